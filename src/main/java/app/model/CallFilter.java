/*
 * Seven call-list filter constants, with no fields or behaviour.
 */
package app.model;

public enum CallFilter {
    RECENT_CALL, OLDEST_CALL, ONLY_RECEIVED_CALL, ONLY_DIALED_CALL, ONLY_FAVORITE_CALL, ONLY_CALL_RECORD, ONLY_AUDIO
}
