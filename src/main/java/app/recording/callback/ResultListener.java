package app.recording.callback;

import com.app.dashboardnew.db.TrackHistory;

import java.util.List;

/**
 * Receives either the loaded TrackHistory list or an error message.
 */
public interface ResultListener {
    void onResultsLoaded(List<TrackHistory> trackHistories);

    void onError(String error);
}
