/*
 * Deletes the call-log entries selected on the call details screen, off the main thread.
 * onPreExecute shows a wait dialog. doInBackground walks the adapter's selection flags and deletes
 * each checked call by the screen's phone number and that call's start timestamp. onPostExecute
 * dismisses the dialog, shows a toast and finishes the activity. The activity is held only through
 * a weak reference and is read again at each use, so the task does not keep it alive; every read
 * is null-checked and throws NullPointerException once the activity has been collected.
 */
package com.quasavel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quasavel.utils.AppUtils;
import com.obvorio.apps.R;

import app.adapter.CallHistoryAdapter2;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class CallDeleteTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak so that a task outliving its screen does not hold the activity; each use calls get()
     * again rather than keeping a strong copy.
     */
    private final WeakReference<CallDetailsActivity> activityRef;
    /**
     * Set in onPreExecute only when the dialog was shown; it stays null otherwise, and
     * onPostExecute then skips dismissing.
     */
    private ProgressDialog progressDialog;

    public CallDeleteTask(CallDetailsActivity callDetailsActivity) {
        super();
        this.activityRef = new WeakReference<>(callDetailsActivity);
    }

    protected Boolean doInBackground(Void... params) {
        CallDetailsActivity callDetailsActivity = activityRef.get();
        Objects.requireNonNull(callDetailsActivity);
        // Returns false without deleting anything when the activity has no adapter or the adapter
        // is empty.
        if (CallDetailsActivity.adapterOf(callDetailsActivity) != null) {
            CallDetailsActivity callDetailsActivity2 = activityRef.get();
            Objects.requireNonNull(callDetailsActivity2);
            CallHistoryAdapter2 callHistoryAdapter2 = CallDetailsActivity.adapterOf(callDetailsActivity2);
            Objects.requireNonNull(callHistoryAdapter2);
            if (callHistoryAdapter2.getItemCount() > 0) {
                int i = 0;
                CallDetailsActivity callDetailsActivity3 = activityRef.get();
                Objects.requireNonNull(callDetailsActivity3);
                CallHistoryAdapter2 callHistoryAdapter22 = CallDetailsActivity.adapterOf(callDetailsActivity3);
                Objects.requireNonNull(callHistoryAdapter22);
                // The count is taken once, and the selected flags and the call list are read by
                // the same index, so both must have at least this many entries.
                int itemCount = callHistoryAdapter22.getItemCount();
                while (i < itemCount) {
                    CallDetailsActivity callDetailsActivity4 = activityRef.get();
                    Objects.requireNonNull(callDetailsActivity4);
                    CallHistoryAdapter2 callHistoryAdapter23 = CallDetailsActivity.adapterOf(callDetailsActivity4);
                    Objects.requireNonNull(callHistoryAdapter23);
                    // Example: three rows with flags true, false, true delete the calls at indexes
                    // 0 and 2, and the method then returns true.
                    if (callHistoryAdapter23.getSelectedFlags()[i]) {
                        AppUtils.Companion companion = AppUtils.Companion;
                        CallDetailsActivity callDetailsActivity5 = activityRef.get();
                        Objects.requireNonNull(callDetailsActivity5);
                        Context context = callDetailsActivity5;
                        CallDetailsActivity callDetailsActivity6 = activityRef.get();
                        Objects.requireNonNull(callDetailsActivity6);
                        String number = CallDetailsActivity.phoneNumberOf(callDetailsActivity6);
                        CallDetailsActivity callDetailsActivity7 = activityRef.get();
                        Objects.requireNonNull(callDetailsActivity7);
                        CallHistoryAdapter2 adapter = CallDetailsActivity.adapterOf(callDetailsActivity7);
                        Objects.requireNonNull(adapter);
                        // Each deletion pairs the screen's single phone number with the selected
                        // call's start timestamp, converted to its decimal string.
                        companion.deleteCallLogByNumberAndTime(
                                context, number, String.valueOf(
                                        adapter.getCalls()
                                                .get(i)
                                                .getStartTs()));
                    }
                    i++;
                }
                // True once the loop ends, whether or not any flag was set.
                return true;
            }
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ProgressDialog progressDialog2 = progressDialog;
        if (progressDialog2 != null) {
            try {
                Objects.requireNonNull(progressDialog2);
                // Any exception from dismissing is printed and does not stop the toast and the
                // finish below.
                progressDialog2.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Context context = activityRef.get();
        CallDetailsActivity callDetailsActivity = activityRef.get();
        Objects.requireNonNull(callDetailsActivity);

        CallDetailsActivity callDetailsActivity2 = activityRef.get();
        Objects.requireNonNull(callDetailsActivity2);
        // The toast shows the contact name followed by the deleted string, for either result.
        Toast.makeText(context, CallDetailsActivity.contactNameOf(callDetailsActivity) + " " + callDetailsActivity2.getString(R.string.deleted), Toast.LENGTH_SHORT)
                .show();
        CallDetailsActivity callDetailsActivity3 = activityRef.get();
        Objects.requireNonNull(callDetailsActivity3);
        // Closes the details screen once deletion has finished.
        callDetailsActivity3.finish();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // If the activity is already gone, no dialog is created; any exception from showing it is
        // printed and leaves progressDialog null.
        if (activityRef.get() != null) {
            try {
                CallDetailsActivity callDetailsActivity = activityRef.get();
                Objects.requireNonNull(callDetailsActivity);
                CallDetailsActivity callDetailsActivity2 = activityRef.get();
                Objects.requireNonNull(callDetailsActivity2);
                progressDialog = ProgressDialog.show(callDetailsActivity, null, callDetailsActivity2.getString(R.string.please_wait));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
