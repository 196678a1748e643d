package com.app.dashboardnew.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.recording.callback.ResultListener;

@RunWith(RobolectricTestRunner.class)
public class TrackHistoryManagerTest {

    private final List<List<TrackHistory>> results = new ArrayList<>();

    private final ResultListener listener = new ResultListener() {
        @Override
        public void onResultsLoaded(List<TrackHistory> trackHistories) {
            results.add(trackHistories);
        }

        @Override
        public void onError(String error) {
            throw new AssertionError(error);
        }
    };

    private List<TrackHistory> await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    private static TrackHistory track(String number, String date, String time) {
        TrackHistory t = new TrackHistory();
        t.setContactNumber(number);
        t.setCreatedDate(date);
        t.setCreatedTime(time);
        return t;
    }

    @Test
    public void tracksComeBackNewestFirst() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackHistoryManager manager = TrackHistoryManager.getInstance();

        manager.insertTrack(activity, track("111", "31-12-2026", "23:59:00"), listener);
        manager.insertTrack(activity, track("222", "01-01-2027", "00:00:05"), listener);
        manager.insertTrack(activity, track("333", "01-01-2027", "08:30:00"), listener);
        List<TrackHistory> afterInsert = await(3);
        assertEquals("333", afterInsert.get(0).getContactNumber());

        manager.loadTracksReversed(activity, listener);
        List<TrackHistory> reversed = await(4);
        assertEquals(3, reversed.size());
        assertEquals("333", reversed.get(0).getContactNumber());
        assertEquals("01-01-2027", reversed.get(0).getCreatedDate());
        assertEquals("08:30:00", reversed.get(0).getCreatedTime());
        assertEquals("222", reversed.get(1).getContactNumber());
        assertEquals("111", reversed.get(2).getContactNumber());

        manager.loadAllTracks(activity, listener);
        List<TrackHistory> all = await(5);
        assertEquals("111", all.get(0).getContactNumber());
        assertEquals("333", all.get(2).getContactNumber());
    }
}
