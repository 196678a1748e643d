package app.recording.callback;

import com.app.dashboardnew.db.TrackHistory;

import java.util.List;

/**
 * Receives either the loaded TrackHistory list or a number tapped in it.
 */
public interface ResultListener {
    void onResultsLoaded(List<TrackHistory> trackHistories);

    void onNumberSelected(String number);
}
