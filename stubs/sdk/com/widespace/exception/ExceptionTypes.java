/*
 * Stand-in for the Widespace ad SDK's ExceptionTypes (not the real SDK).
 * The error kind passed to onFailedWithError; the stand-in never reports an error.
 */
package com.widespace.exception;

public enum ExceptionTypes {
    NETWORK,
    UNKNOWN
}
