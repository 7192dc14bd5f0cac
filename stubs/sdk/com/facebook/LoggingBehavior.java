/*
 * Stand-in for the Facebook Android SDK's LoggingBehavior (not the real SDK).
 * Only the behaviour the app turns on.
 */
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
