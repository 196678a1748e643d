/*
 * Callback contract reporting fingerprint status changes and raw error codes.
 */
package app.fingerprint;

public interface FingerprintCallback {
    void onStatusChanged(FingerprintError error, boolean isHardError, CharSequence message, int helpCode, int errorCode);
    void onErrorCode(int code);
}
