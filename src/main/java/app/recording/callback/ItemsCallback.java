/*
 * Delivers a loaded list of RecordingBase items to a listener.
 */
package app.recording.callback;

import java.util.List;

public interface ItemsCallback extends CallbackBase {
    public abstract void onItemsLoaded(List<RecordingBase> itemsList);
}
