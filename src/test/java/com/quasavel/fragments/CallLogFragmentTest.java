/*
 * Checks the call-log page, the pager's first item: its rows built from calls added to the phone,
 * the tap that opens call details, rows kept among ad slots, and the toolbar search and type
 * filter. startHome, or the test itself, sets the home and page fields that the helpers read.
 * rows() waits out the background search before reading the visible rows. filter() opens the
 * popup, records its four boxes and clicks one.
 */
package com.quasavel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CallerListAdapter;
import app.model2.RecentCall;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.BlockTests;
import com.quasavel.activities.CallDetailsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
    private Activity home;
    private CallLogFragment page;

    /** Alice's two calls (oldest, one after the other), Bob's missed call, then an unknown number's. */
    private void startHome() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addContact("Bob Jones", "+15550133");
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 400);
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 300);
        StartApp.addCall("+15550133", CallLog.Calls.MISSED_TYPE, 200);
        StartApp.addCall("+15550177", CallLog.Calls.OUTGOING_TYPE, 100);
        home = StartApp.run(false);
        ViewPager pager = home.findViewById(R.id.container);
        page = (CallLogFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
    }

    /** The names the rows show, top to bottom (ad rows have none). */
    private List<String> rows() throws Exception {
        // the search runs on a background thread
        for (int i = 0; i < 10; i++) {
            // Ten rounds of a 20 ms sleep and 100 ms of main-looper time give the background
            // search real time to finish, then run the results it posts to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        RecyclerView list = page.requireView().findViewById(R.id.mRecyclerView);
        List<String> names = new ArrayList<>();
        // A hidden list adds nothing, so a search with no match reads as empty even if old rows
        // are still attached. Rows without the name view, the ad rows, are skipped.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_recents_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private View rowOf(String name) {
        RecyclerView list = page.requireView().findViewById(R.id.mRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_recents_name);
            // Returns the row's frame rather than its name text; the frame is the view the test
            // clicks to open the details.
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.item_recents_frame);
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the filter popup and clicks one of its boxes; returns the popup's boxes as they were shown. */
    private boolean[] filter(int box) {
        page.requireView().findViewById(R.id.filter_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // Index 0 is All calls, then incoming, outgoing and missed. The boxes are read before the
        // click, so the array holds the state the popup opened with.
        int[] ids = {R.id.cb_all_calls, R.id.cb_incoming_calls, R.id.cb_outgoing_calls, R.id.cb_missed_calls};
        boolean[] shown = new boolean[4];
        for (int i = 0; i < 4; i++) shown[i] = ((CheckBox) content.findViewById(ids[i])).isChecked();
        content.findViewById(box).performClick();
        // Clicking any box must also close the popup, so each call to filter opens a fresh one
        // from the filter button.
        assertFalse(popup.isShowing());
        return shown;
    }

    @Test
    public void listsTheCallsNewestFirstWithNamesAndATapOpensTheNumbersDetails() throws Exception {
        startHome();
        // The two calls from the same number, added one after the other, merge into one row marked
        // (2), and the last call added sits on top.
        assertEquals(Arrays.asList("+15550177", "Bob Jones", "Alice Smith (2)"), rows());

        rowOf("Alice Smith (2)").performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<RecentCall> history = (ArrayList<RecentCall>) details.getSerializableExtra("CONTACT_PHOTO_LIST");
        assertEquals(2, history.size());
        for (RecentCall call : history) {
            assertEquals("+15550100", call.getPhoneNumber());
            assertEquals("Alice Smith", call.getName());
        }
    }

    /** The numbers on the adapter's call rows (ad rows left out), top to bottom. */
    private static List<String> callRows(CallerListAdapter adapter) {
        List<String> numbers = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++)
            if (adapter.getItemViewType(p) == 1) numbers.add(adapter.getCall(p).getPhoneNumber());
        return numbers;
    }

    @Test
    public void amongAdRowsEveryCallKeepsItsRowAndItsNumber() throws Exception {
        StartApp.installPhone();
        BlockTests.block("Spam", "+15559999");
        BlockTests.block("Other", "+15558888");
        List<String> numbers = new ArrayList<>();
        // The sixth number is written with a leading 00 and no plus sign, so a number in another
        // form must keep its row too.
        for (int i = 0; i < 26; i++) numbers.add(i == 5 ? "00441632960005" : "+155502" + (10 + i));
        for (int i = 0; i < 26; i++) StartApp.addCall(numbers.get(i), CallLog.Calls.INCOMING_TYPE, 1000 - i);
        home = StartApp.run(false);
        page = (CallLogFragment) ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.container)).getAdapter()).getItem(0);
        rows();
        CallerListAdapter adapter = (CallerListAdapter) ((RecyclerView) page.requireView().findViewById(R.id.mRecyclerView)).getAdapter();
        java.util.Collections.reverse(numbers);
        assertEquals(numbers, callRows(adapter));

        ArrayList<RecentCall> calls = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) if (adapter.getItemViewType(p) == 1) calls.add(adapter.getCall(p));
        // Passing the same calls back through updateCalls must give the same call rows, so
        // rebuilding the list places the ad rows without dropping or repeating a call.
        adapter.updateCalls(calls);
        assertEquals(numbers, callRows(adapter));
    }

    @Test
    public void theToolbarSearchAndTheFilterBoxesNarrowTheList() throws Exception {
        startHome();
        Toolbar toolbar = home.findViewById(R.id.mToolbar);
        // search follows the page: shown on the call log, block and recordings pages, not on caller ID; no Delete
        for (int page : new int[]{3, 2, 1, 2, 0}) {
            ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(page, false);
            StartApp.idle();
            // Inside the loop the int page hides the page field, so page != 2 tests the pager
            // index.
            assertEquals(page != 2, toolbar.getMenu().findItem(R.id.action_search).isVisible());
            assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        }
        // a search closed by a page change leaves no page filtered
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ali", false);
        assertEquals(Arrays.asList("Alice Smith (2)"), rows());
        for (int page : new int[]{1, 0}) {
            ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(page, false);
            StartApp.idle();
        }
        // Turning to another page and back collapses the search, and the call log shows all three
        // rows again.
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded());
        assertEquals(3, rows().size());
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // by name, ignoring case, and by part of the number
        search.setQuery("ali", false);
        assertEquals(Arrays.asList("Alice Smith (2)"), rows());
        search.setQuery("0133", false);
        // The search also matches part of a number: 0133 finds the row named for the contact with
        // that number.
        assertEquals(Arrays.asList("Bob Jones"), rows());
        search.setQuery("nobody", false);
        assertEquals(new ArrayList<String>(), rows());
        assertTrue(page.requireView().findViewById(R.id.no_calls_found).isShown());
        search.setQuery("", false);
        assertEquals(3, rows().size());

        // "All calls" is checked until a type is chosen; the types add up
        assertTrue(filter(R.id.cb_incoming_calls)[0]);
        assertEquals(Arrays.asList("Alice Smith (2)"), rows());
        boolean[] shown = filter(R.id.cb_missed_calls);
        // Before this click All calls was off and incoming on, so adding missed lists both types,
        // newest first.
        assertFalse(shown[0]);
        assertTrue(shown[1]);
        assertEquals(Arrays.asList("Bob Jones", "Alice Smith (2)"), rows());
        // the search still narrows the chosen types
        search.setQuery("jones", false);
        assertEquals(Arrays.asList("Bob Jones"), rows());
        search.setQuery("", false);
        // "All calls" clears the type boxes
        filter(R.id.cb_all_calls);
        assertEquals(3, rows().size());
        shown = filter(R.id.cb_outgoing_calls);
        // Choosing All calls cleared incoming and missed, so outgoing is now the only type and
        // only the unknown number's call remains.
        assertTrue(shown[0]);
        assertFalse(shown[1] || shown[3]);
        assertEquals(Arrays.asList("+15550177"), rows());
        // unchecking the last type brings "All calls" back
        filter(R.id.cb_outgoing_calls);
        assertEquals(3, rows().size());
        shown = filter(R.id.cb_all_calls);
        assertTrue(shown[0]);
        assertFalse(shown[2]);
    }
}
