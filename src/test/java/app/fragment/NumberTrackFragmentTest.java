/*
 * Drives the number tracker through the app's real screens under Robolectric: it types into the
 * number field, taps track and reads the history back through the list's adapter. The static
 * helpers look views up by id on whatever root they are given, so they serve both the tool
 * activity and the home screen's pager page; reset is also used by other test classes. The history
 * store and the local broadcasts live in static fields, so every test nulls them at its start and
 * end. History rows arrive asynchronously, so each check waits for the list to reach the expected
 * count.
 */
package app.fragment;

import static app.fragment.RecordingListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.db.TrackHistory;
import com.app.dashboardnew.db.TrackHistoryManager;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.BlockTests;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberTrackFragmentTest {

    /**
     * Running the reset both before and after each test keeps a test's own store from leaking into
     * whichever test runs next, in this class or another.
     */
    @Before
    @After
    public void freshSingletons() throws Exception {
        // process-wide singletons outlive a test's application: the history store, and the local
        // broadcasts that still reach this test's screens (they are never destroyed)
        reset(TrackHistoryManager.class, "instance");
        reset(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Writes null into a static field found by reflection; a renamed field makes getDeclaredField
     * throw, so the test fails at once instead of silently skipping the reset.
     */
    public static void reset(Class<?> type, String name) throws Exception {
        Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The text is set before the click, as a user would do it, so the click handler reads the
     * typed number.
     */
    static void track(View page, String number) {
        ((EditText) page.findViewById(R.id.numberInput)).setText(number);
        page.findViewById(R.id.trackButton).performClick();
    }

    /**
     * Position 0 is the newest entry, which the ordering checks rely on.
     */
    static TrackHistory row(View page, int i) {
        return (TrackHistory) ((ListView) page.findViewById(R.id.listView)).getAdapter().getItem(i);
    }

    static int rows(View page) {
        return ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** The drawer's mobile locator opens the tool; a tracked contact's number lands in the history. */
    @Test
    public void drawerToolTracksANumberIntoTheHistory() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        Activity home = StartApp.run(false);
        home.findViewById(R.id.rl_mobile_locator).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowFragmentToolsActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records started intents, so the activity is built here from the
        // captured intent.
        Activity tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
        View page = tool.findViewById(R.id.numberInput).getRootView();
        // Waiting for the empty state first makes sure the initial history load has finished
        // before a number is added.
        waitFor(() -> rows(page) == 0 && page.findViewById(R.id.emptyText).isShown());
        track(page, "+15550100");
        waitFor(() -> rows(page) == 1);

        assertEquals("+15550100", row(page, 0).getContactNumber());
        View item = ((ListView) page.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
        String detail = ((TextView) item.findViewById(R.id.detail_text)).getText().toString();
        // The detail is a date written as two digits, two digits and four digits joined by dashes,
        // then " | " and a clock time with seconds.
        assertTrue(detail, detail.matches("\\d\\d-\\d\\d-\\d{4} \\| \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", ((EditText) page.findViewById(R.id.numberInput)).getText().toString());
        assertTrue(page.findViewById(R.id.emptyLayout).isShown());
    }

    /** The caller-ID screen that a search opened: its texts. */
    static String callerId() {
        // Reads from the application's shadow, where the search's start is recorded; each call
        // consumes one started intent, so it is called once per search.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), intent.getComponent().getClassName());
        // The whole string form of the collected texts is compared, so callers spell out its
        // bracketed list form.
        return BlockTests.texts(Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get().findViewById(android.R.id.content)).toString();
    }

    /** Page 2 of the home screen: an empty number is refused; a contact's number shows its name on the caller-ID screen,
     * an unknown one that no information was found; the history is newest first, a row tap tracks again. */
    @Test
    public void homePageRefusesEmptyShowsTheCallerIdResultListsNewestFirstAndRetracksATappedRow() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550123");
        Activity home = StartApp.run(false);
        // Intents started while the home screen launched are dropped, so callerId reads only the
        // search's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ViewPager pager = home.findViewById(R.id.container);
        pager.setCurrentItem(2, false);
        // Idling lets the pager create the page's fragment and its view before requireView, which
        // throws when no view exists yet.
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).requireView();

        // Blanks alone count as an empty number.
        track(page, "   ");
        EditText input = page.findViewById(R.id.numberInput);
        assertEquals("Enter a number", String.valueOf(input.getError()));
        // A wait cannot prove that nothing arrives, so a short sleep and a drained main looper
        // give any stray save its chance before zero rows are asserted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(page));

        track(page, "+15550123");
        assertEquals("[Alice Smith\n+15550123]", callerId());
        waitFor(() -> rows(page) == 1);
        track(page, "+15550456");
        assertEquals("[No caller information found for +15550456]", callerId());
        waitFor(() -> rows(page) == 2);
        assertEquals("+15550456", row(page, 0).getContactNumber());
        assertEquals("+15550123", row(page, 1).getContactNumber());

        // a tap on the older row tracks it again: it comes back on top
        ((ListView) page.findViewById(R.id.listView)).getAdapter().getView(1, null, null)
                .findViewById(R.id.row_layout).performClick();
        // A tap on a row adds a new entry instead of moving the old one, so the count grows to
        // three and the tapped number's older row stays further down.
        waitFor(() -> rows(page) == 3);
        assertEquals("+15550123", row(page, 0).getContactNumber());
        assertEquals("+15550456", row(page, 1).getContactNumber());

        // the clear row asks first: No keeps every row, Yes empties the history for good
        page.findViewById(R.id.emptyLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(page));
        assertEquals("+15550123", row(page, 0).getContactNumber());
        page.findViewById(R.id.emptyLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(page) == 0 && page.findViewById(R.id.emptyText).isShown());
        assertFalse(page.findViewById(R.id.emptyLayout).isShown());

        // opened again, the tracker finds no history, and a new number is listed alone
        reset(TrackHistoryManager.class, "instance");
        home.findViewById(R.id.rl_mobile_locator).performClick();
        Activity tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class,
                RecordingListFragmentTest.started(home, ShowFragmentToolsActivity.class, null)).setup().get();
        View again = tool.findViewById(R.id.numberInput).getRootView();
        waitFor(() -> again.findViewById(R.id.emptyText).isShown());
        assertEquals(0, rows(again));
        track(again, "+15550789");
        waitFor(() -> rows(again) == 1);
        assertEquals("+15550789", row(again, 0).getContactNumber());
    }
}
