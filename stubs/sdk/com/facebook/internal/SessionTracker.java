/*
 * Stand-in for the Facebook Android SDK's SessionTracker (not the real SDK).
 * The app only declares fields of this type, so it is empty.
 */
package com.facebook.internal;

public class SessionTracker {
}
