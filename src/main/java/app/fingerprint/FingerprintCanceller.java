/*
 * Process-wide singleton that holds at most one pending cancellation signal and cancels it on
 * demand.
 */
package app.fingerprint;

import androidx.core.os.CancellationSignal;

import java.util.concurrent.atomic.AtomicReference;

enum FingerprintCanceller {
    INSTANCE;
    private AtomicReference<CancellationSignal> taskRef = new AtomicReference<>();


    public void cancelTask() {
        // getAndSet clears the slot atomically, so repeated or concurrent calls cancel a given
        // signal only once.
        CancellationSignal cancellationSignal = this.taskRef.getAndSet(null);
        if (cancellationSignal != null) {
            try {
                cancellationSignal.cancel();
            } catch (NullPointerException ignored) {
            }
        }
    }
}
