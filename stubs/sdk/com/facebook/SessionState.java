/*
 * Stand-in for the Facebook Android SDK's SessionState (not the real SDK).
 * The states a stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED,
    CLOSED_LOGIN_FAILED
}
