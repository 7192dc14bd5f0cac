/*
 * Stand-in for the Facebook Android SDK's FacebookException (not the real SDK).
 * The error type handed to a feed dialog's OnCompleteListener.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
