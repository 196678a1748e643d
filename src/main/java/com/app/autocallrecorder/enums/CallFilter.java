/*
 * Five constants naming ways to order or narrow a list of calls.
 */
package com.app.autocallrecorder.enums;

public enum CallFilter {
    RECENT_CALL,
    OLDEST_CALL,
    ONLY_RECEIVED_CALL,
    ONLY_DIALED_CALL,
    ONLY_FAVORITE_CALL
}
