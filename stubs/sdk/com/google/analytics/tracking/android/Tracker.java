/*
 * Stand-in for Google Analytics v3's Tracker (not the real SDK).
 * Nothing is sent anywhere: each hit is written to android.util.Log (tag "GAStandIn", level
 * INFO) as one line, e.g. "hit &t=appview &cd=Hottest_Page". Fields set with set() (such as
 * the screen name "&cd") are merged into every later hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GAStandIn";

    // Fields come first in this order; any others follow sorted by key.
    private static final String[] FIELD_ORDER = {"&t", "&cd", "&ec", "&ea", "&el", "&ev"};

    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }

        StringBuilder line = new StringBuilder("hit");
        for (String key : FIELD_ORDER) {
            String value = hit.remove(key);
            if (value != null) {
                line.append(' ').append(key).append('=').append(value);
            }
        }
        for (Map.Entry<String, String> field : hit.entrySet()) {
            if (field.getValue() != null) {
                line.append(' ').append(field.getKey()).append('=').append(field.getValue());
            }
        }
        Log.i(TAG, line.toString());
    }
}
