/*
 * Stand-in for the Facebook Android SDK's FacebookOperationCanceledException (not the real SDK).
 * Reported when the user cancels the feed dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException() {
        super("The operation was canceled");
    }
}
