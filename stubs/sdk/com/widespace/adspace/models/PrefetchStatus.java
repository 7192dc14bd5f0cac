/*
 * Stand-in for the Widespace ad SDK's PrefetchStatus (not the real SDK).
 * The outcome passed to onPrefetchAd; the stand-in never prefetches.
 */
package com.widespace.adspace.models;

public enum PrefetchStatus {
    SUCCESS,
    FAILED
}
