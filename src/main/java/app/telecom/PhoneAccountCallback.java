/*
 * Wraps a handle callback as a one-argument Kotlin Lambda, so placeCall can pass it to
 * SimSelectDialog; each invoke forwards the handle and returns Unit.
 */
package app.telecom;

import android.telecom.PhoneAccountHandle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PhoneAccountCallback extends Lambda implements Function1 {
    final Function1<PhoneAccountHandle, Unit> callback;

    PhoneAccountCallback(Function1<? super PhoneAccountHandle, Unit> callback) {
        super(1);
        this.callback = (Function1<PhoneAccountHandle, Unit>) callback;
    }

    public final void handleResult(PhoneAccountHandle handle) {
        callback.invoke(handle);
    }

    @Override
    public Object invoke(Object p1) {
        // A null argument is passed on as is; any other non-handle type throws ClassCastException.
        handleResult((PhoneAccountHandle) p1);
        return Unit.INSTANCE;
    }
}
