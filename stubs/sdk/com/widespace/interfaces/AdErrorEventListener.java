/*
 * Stand-in for the Widespace ad SDK's AdErrorEventListener (not the real SDK).
 * The error callback the app implements; the stand-in AdSpace never calls it.
 */
package com.widespace.interfaces;

import com.widespace.exception.ExceptionTypes;

public interface AdErrorEventListener {

    void onFailedWithError(Object sender, ExceptionTypes type, String message, Exception exception);
}
