/*
 * Stand-in for Google Analytics v3's MapBuilder (not the real SDK).
 * Builds the field map of an app view ("&t" = "appview") or an event ("&t" = "event" with
 * "&ec", "&ea", "&el", "&ev"); fields given as null are left out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put("&t", "event")
                .put("&ec", category)
                .put("&ea", action)
                .put("&el", label)
                .put("&ev", value != null ? String.valueOf(value) : null);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }

    private MapBuilder put(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
        return this;
    }
}
