/*
 * Builds and shows the dialog in one call and keeps nothing afterwards, so the broadcast is the
 * only link back to the caller. The tag is passed through unchanged, and a null tag is sent as a
 * null extra.
 */
package com.app.dashboardnew.custom_prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A prompt with a title, a text and one button. The button sends the local broadcast
 * "custom-event-name" with the tag as "listenerEvent", which the page that asked for the prompt
 * acts on (for "page_recording_save", RecordingFragment opens the saved recording).
 */
public class CustomPromptLauncher {

    /**
     * The context must be able to host a dialog window, such as an activity, and the call belongs
     * on the main thread.
     */
    public static void start(final Context context, String title, String text, String buttonLabel, final String tag) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("listenerEvent", tag);
                        // LocalBroadcastManager delivers only to receivers in this process
                        // registered with it for this action. Closing the dialog with back or an
                        // outside touch sends nothing.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                })
                .show();
    }
}
