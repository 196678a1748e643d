/*
 * Opens the recent-calls block screen on its own, with calls added to the phone. One test ticks
 * rows and checks what gets blocked; the other counts the call rows among the adapter's ad slots.
 * Both wait through waitFor for the list to fill before touching it.
 */
package com.quasavel.fragments;

import static com.quasavel.BlockTests.blockedNumbers;
import static com.quasavel.BlockTests.clickRow;
import static com.quasavel.BlockTests.texts;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CallLog;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CallHistoryAdapter;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // every row on screen
public class CallLogBlockFragmentTest {

    @Test
    public void theCheckedRecentCallsAreBlockedWithOrWithoutAName() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 60);
        StartApp.addCall("+15550177", CallLog.Calls.MISSED_TYPE, 0);
        StartApp.addCall("+15550188", CallLog.Calls.OUTGOING_TYPE, 30);
        CallLogBlockFragment screen = Robolectric.buildActivity(CallLogBlockFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogBlockFragment.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvCallLog);
        // A call from a saved contact shows the contact's name; an unknown caller shows the bare
        // number.
        assertTrue(waitFor(() -> texts(list).contains("Alice Smith") && texts(list).contains("+15550177")));

        clickRow(list, "Alice Smith");
        clickRow(list, "+15550177");
        screen.findViewById(R.id.block_button).performClick();

        assertTrue(waitFor(() -> blockedNumbers().size() == 2));
        // Only the two ticked calls are blocked, the contact under its number. Sets are compared
        // because the stored order is not checked, and the screen closes after blocking.
        assertEquals(Set.of("+15550100", "+15550177"), new HashSet<>(blockedNumbers()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyRecentCallKeepsARowBesideTheAdSlots() throws Exception {
        StartApp.installPhone();
        for (int n = 10; n < 36; n++) StartApp.addCall("+155501" + n, CallLog.Calls.INCOMING_TYPE, n);
        CallLogBlockFragment screen = Robolectric.buildActivity(CallLogBlockFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogBlockFragment.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvCallLog);
        // More than 26 items means the ad slots have joined the 26 calls.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 26));
        CallHistoryAdapter adapter = (CallHistoryAdapter) list.getAdapter();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) == adapter.getItemViewType(0)) shown.add(adapter.getCall(i).getPhoneNumber());
        assertEquals(26, shown.size());
    }
}
