/*
 * Screens calls. On API 28 and below, and for calls that are not incoming, it allows them at once.
 * For an incoming call it extracts the number, stores it, and starts BlockedNumberTask, which
 * reports through onResult; that then rejects or allows the call kept in pendingDetails. Only the
 * most recently screened call's details are held, so each result is applied to the latest call.
 */
package com.quasavel.services;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import app.listener.ResultCallback;
import com.app.autocallrecorder.utils.Prefs;
import com.quasavel.utils.BlockedNumberTask;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CallerIDServices extends CallScreeningService implements ResultCallback {
    /**
     * Written by onScreenCall and read by onResult once the lookup finishes.
     */
    private Call.Details pendingDetails;

    @Override
    public void onScreenCall(Call.Details d) {
        Intrinsics.checkNotNullParameter(d, "d");
        this.pendingDetails = d;
        // getCallDirection needs API 29, so on 28 and below no check is made and the call is let through.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            this.allowCall(d);
            return;
        }
        // Only incoming calls are checked
        if (d != null && d.getCallDirection() == Call.Details.DIRECTION_INCOMING) {
            Call.Details details = this.pendingDetails;
            // A handle of "tel:%2B100" decodes to "tel:+100", and substringAfter yields "+100".
            // Without "tel:" the whole string is kept, and a null handle becomes "null".
            String uri = Uri.decode(String.valueOf(details != null ? details.getHandle() : null));
            Intrinsics.checkNotNullExpressionValue(uri, "uri");
            String number = StringsKt.substringAfter(uri, "tel:", uri);

            // the after-call screen shows the block state of this last caller
            Prefs.putString(this, "CALLER_NUMBER", number);
            (new BlockedNumberTask(this, this, number)).execute(new Void[0]);
        } else {
            this.allowCall(d);
        }

    }

    /**
     * A default builder yields a response that lets the call ring normally.
     */
    private final void allowCall(Call.Details details) {
        this.respondToCall(details, new CallScreeningService.CallResponse.Builder().build());
    }

    /**
     * Rejects and disallows the call and suppresses its notification, but still writes it to the
     * call log.
     */
    private final void rejectCall(Call.Details details) {
        CallScreeningService.CallResponse.Builder response = new CallScreeningService.CallResponse.Builder();
        response.setRejectCall(true);
        response.setDisallowCall(true);
        response.setSkipCallLog(false);
        response.setSkipNotification(true);
        this.respondToCall(details, response.build());
    }

    @Override
    public void onResult(boolean isBlocked, String number) {
        Intrinsics.checkNotNullParameter(number, "number");

        // A blocked number is rejected; any other is let through.
        if (isBlocked) {
            Call.Details details = this.pendingDetails;
            if (details != null) {
                this.rejectCall(details);
            }
        } else if (this.pendingDetails != null) {
            this.allowCall(this.pendingDetails);
        }

    }
}
