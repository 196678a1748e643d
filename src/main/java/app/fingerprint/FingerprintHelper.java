/*
 * Static entry point that cancels any pending authentication through the shared
 * FingerprintCanceller, plus callback contracts for error handling and messages.
 */
package app.fingerprint;

public class FingerprintHelper {

    public static void cancelAuthentication() {
        FingerprintCanceller.INSTANCE.cancelTask();
    }

    public interface ErrorHandler {
        boolean handleError(FingerprintError error, int errorCode);
    }

    public interface Callback {
        void onFailure(Throwable throwable, String message);
        void onMessage(String message);
    }
}
