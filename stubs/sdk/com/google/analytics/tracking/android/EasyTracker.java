/*
 * Stand-in for Google Analytics v3's EasyTracker (not the real SDK).
 * One shared Tracker for the whole process; hits are logged as the stand-in Tracker describes.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }
}
