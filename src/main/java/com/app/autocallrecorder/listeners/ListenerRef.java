/*
 * Contract for a callback that is handed a CallRecord and that holds an ImageLoadCallback through
 * a WeakReference, which does not keep that callback reachable.
 */
package com.app.autocallrecorder.listeners;

import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.ImageLoadCallback;

import java.lang.ref.WeakReference;

public interface ListenerRef {

    void notifyRecord(CallRecord record);

    void setListener(WeakReference<ImageLoadCallback> parentCallback);

    WeakReference<ImageLoadCallback> getListener();
}
