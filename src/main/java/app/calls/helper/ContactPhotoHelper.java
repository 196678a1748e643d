/*
 * Queries the call log provider with a fixed column list, newest first, and turns each row into a
 * RecentCall. getRecentCalls folds runs of the same number into one entry, while getCallsByNumber
 * returns the filtered rows as they are.
 */
package app.calls.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;

import app.model2.RecentCall;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reads the call log into RecentCall lists, newest call first. The name and photo are the ones
 * the call log cached; a call without a cached name is named by its number.
 */
public class ContactPhotoHelper {
    /**
     * The cursor is read by position, so the indexes used in query follow this order; change both
     * together.
     */
    private static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.DATE,
            CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    private final Context context;

    public ContactPhotoHelper(Context context) {
        this.context = context;
    }

    /**
     * Consecutive calls with the same number make one entry; the ids of the older ones go into
     * its neighbourIds. The callback runs on the calling thread.
     */
    public void getRecentCalls(Function1<ArrayList<RecentCall>, Unit> callback) {
        ArrayList<RecentCall> recentCalls = new ArrayList<>();
        RecentCall previous = null;
        for (RecentCall call : query(null, null)) {
            // Only adjacent rows merge, by exact string equality: numbers A, A, B, A (newest
            // first) give three entries, the first A holding the second A's id.
            if (previous != null && previous.getPhoneNumber().equals(call.getPhoneNumber())) {
                previous.getNeighbourIds().add(call.getId());
            } else {
                recentCalls.add(call);
                previous = call;
            }
        }
        callback.invoke(recentCalls);
    }

    /**
     * Every call with exactly this number, newest first.
     */
    public ArrayList<RecentCall> getCallsByNumber(String number) {
        return query(CallLog.Calls.NUMBER + " = ?", new String[]{number});
    }

    private ArrayList<RecentCall> query(String selection, String[] args) {
        ArrayList<RecentCall> calls = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                selection, args, CallLog.Calls.DATE + " DESC")) {
            // A null cursor yields an empty list.
            while (c != null && c.moveToNext()) {
                String number = c.getString(1) != null ? c.getString(1) : "";
                // A null number becomes "", and a null or empty cached name falls back to that
                // number.
                String name = c.getString(2) != null && !c.getString(2).isEmpty() ? c.getString(2) : number;
                String photo = c.getString(3) != null ? c.getString(3) : "";
                // No SIM index is known from the call log row, so -1.
                calls.add(new RecentCall(c.getInt(0), number, name, photo, c.getLong(4), c.getInt(5),
                        c.getInt(6), new ArrayList<>(), -1, false));
            }
        }
        return calls;
    }
}
