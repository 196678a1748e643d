/*
 * Picks the phone account for an outgoing call and hands it to a callback, after READ_PHONE_STATE
 * is granted. The order is: a handle in the intent's extras; then an account whose label matches
 * the SIM saved for the number; then the default outgoing account; otherwise a SimSelectDialog. If
 * the permission is refused, the callback is never invoked and no call is placed. callRecipient
 * goes through this selection only when the activity is the default dialer, and otherwise calls
 * with a null handle.
 */
package app.telecom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.quasavel.activities.BaseActivity;

import app.sim.dialog.SimSelectDialog;
import app.model2.SimAccount;

import commons.extensions.CallLogLoader;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class CallActionsKt {
    /**
     * getDefaultOutgoingPhoneAccount is reached only inside the branch where the permission was
     * granted.
     */
    @SuppressLint("MissingPermission")
    public static final void placeCall(final BaseActivity activity, final Intent intent, final String phoneNumber, final Function1<? super PhoneAccountHandle, Unit> callback) {
        activity.requestPermission(CallLogLoader.PERMISSION_READ_PHONE_STATE, new Function1<Boolean, Unit>() {
            public void onResult(final boolean granted) {
                if (granted) {
                    // This is fetched before the intent check, although a handle in the intent
                    // leaves it unused.
                    final PhoneAccountHandle defaultOutgoingHandle = CallLogLoader.getTelecomManager(activity).getDefaultOutgoingPhoneAccount("tel");
                    if (intent != null && intent.hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE)) {
                        ((Function1) callback).invoke(intent.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
                        return;
                    }
                    // A SIM saved for this number takes precedence over the default outgoing account.
                    final CharSequence simLabel = TelephonyUtilsKt.getSettingsDatabase(activity).getSimLabelForNumber(phoneNumber);
                    if (simLabel != null && simLabel.length() > 0) {
                        // The stored label is fetched again and URI-decoded before comparison, so
                        // a stored "SIM%201" matches an account labelled "SIM 1".
                        final String label = Uri.decode(TelephonyUtilsKt.getSettingsDatabase(activity).getSimLabelForNumber(phoneNumber));
                        final ArrayList<SimAccount> callCapableAccounts = TelephonyUtilsKt.getCallCapableAccounts(activity);
                        SimAccount associatedSim = null;
                        for (final SimAccount account : callCapableAccounts) {
                            // areEqual is null-safe, and the first account with an equal label
                            // wins.
                            if (Intrinsics.areEqual(account.getLabel(), label)) {
                                associatedSim = account;
                                break;
                            }
                        }
                        PhoneAccountHandle phoneAccountHandle;
                        // If nothing matches, or the match has no handle, the handle comes from
                        // the first call-capable account; with none (the SIM removed), from the
                        // default account, which may be none as well. It never opens the dialog.
                        if (associatedSim == null || (phoneAccountHandle = associatedSim.getHandle()) == null) {
                            phoneAccountHandle = callCapableAccounts.isEmpty() ? defaultOutgoingHandle : CollectionsKt.first(callCapableAccounts).getHandle();
                        }
                        // This may pass null to the callback when no account or default exists.
                        callback.invoke(phoneAccountHandle);
                    }
                    else if (defaultOutgoingHandle != null) {
                        callback.invoke(defaultOutgoingHandle);
                    }
                    else {
                        // This is the only branch that defers the choice to the user; the callback
                        // reaches the dialog wrapped in PhoneAccountCallback.
                        new SimSelectDialog(activity, phoneNumber, (Function1<? super PhoneAccountHandle, Unit>) new PhoneAccountCallback(callback));
                    }
                }
            }

            @Override
            public Unit invoke(final Boolean p1) {
                this.onResult(p1.booleanValue());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * With a null handle, the choice of account is left to callNumber.
     */
    public static final void callRecipient(final BaseActivity activity, final String recipient) {
        if (activity.isDefaultDialer()) {
            placeCall(activity, null, recipient, (PhoneAccountHandle handle) -> {
                activity.callNumber(recipient, handle);
                return Unit.INSTANCE;
            });
        }
        else {
            activity.callNumber(recipient, null);
        }
    }
}
