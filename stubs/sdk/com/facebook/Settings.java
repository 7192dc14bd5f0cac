/*
 * Stand-in for the Facebook Android SDK's Settings (not the real SDK).
 * Logging behaviours are accepted and ignored: the stand-in logs nothing.
 */
package com.facebook;

public final class Settings {

    private Settings() {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
