/*
 * Five tool constants, with no fields or behaviour.
 */
package app.model;

public enum ToolType {
    VOICERECORDING, QUASAVEL, MOBILE_LOCATOR, BACKUP, FAQ
}
