/*
 * Drives the home screen's block page under Robolectric: numbers are blocked through the
 * BlockTests helpers, the app is started, and the pager is turned to the block page. The tests
 * then check the list, the home screen's search, the unblock dialog, the add button's popup and
 * the refresh broadcast. openBlockPage must run before a test reads getNextStartedActivity,
 * because it empties the queue of started activities. The contact picker and dial each then take
 * exactly one entry from that queue.
 */
package com.quasavel.fragments;

import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.blockedNumbers;
import static com.quasavel.BlockTests.clickRow;
import static com.quasavel.BlockTests.texts;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.BlockListAdapter;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.BlockContactActivity;
import com.quasavel.activities.BlockNumberActivity;
import com.quasavel.activities.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockFragmentTest {

    /** The home screen, turned to page 1, the block page. */
    static BlockFragment openBlockPage(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.container);
        // Switches without scrolling so the page is set at once. The empty loop after it pops
        // every activity started so far, so a later getNextStartedActivity returns only what the
        // test's own click launched.
        pager.setCurrentItem(1, false);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return (BlockFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void theBlockPageListsSearchesAndUnblocksThroughItsDialog() throws Exception {
        StartApp.installPhone();
        block("Alice Smith", "+15550100");
        block("Bob Jones", "+15550122");
        MainActivity home = (MainActivity) StartApp.run(false);
        BlockFragment page = openBlockPage(home);
        RecyclerView list = page.requireView().findViewById(R.id.mRecyclerView);

        // newest first
        assertTrue(waitFor(() -> texts(list).size() == 2));
        // The second block call is listed first: the order is the reverse of the order of
        // blocking.
        assertEquals(List.of("Bob Jones", "Alice Smith"), texts(list));

        // the home screen's search filters the current page
        home.onQueryTextChange("Bob");
        assertTrue(waitFor(() -> texts(list).equals(List.of("Bob Jones"))));
        home.onQueryTextChange("");
        assertTrue(waitFor(() -> texts(list).size() == 2));

        clickRow(list, "Alice Smith");
        // The row click opens a dialog. Its unblock button removes the number from the store,
        // which blockedNumbers shows, and then the page drops the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.unblock_contact).performClick();
        assertTrue(waitFor(() -> blockedNumbers().equals(List.of("+15550122"))));
        assertTrue(waitFor(() -> texts(list).equals(List.of("Bob Jones"))));
    }

    /** The numbers the list shows: every row but the adapter's ad slots. */
    static List<String> shown(RecyclerView list) {
        // A row counts as a number only when its view type equals that of position 0, so the list
        // is expected to start with a number rather than an ad slot. An empty adapter gives an
        // empty list without any view type being read.
        BlockListAdapter adapter = (BlockListAdapter) list.getAdapter();
        List<String> numbers = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) == adapter.getItemViewType(0)) numbers.add(adapter.getBlockItem(i).getNumber());
        return numbers;
    }

    @Test
    public void eachBlockedNumberIsShownOnceAroundTheAdSlotsInTheListAndInSearchResults() throws Exception {
        StartApp.installPhone();
        List<String> newestFirst = new java.util.ArrayList<>();
        // The 14 numbers ending 10 to 23 are each put at the front, so the list runs from the one
        // ending 23 down to the one ending 10.
        for (int i = 10; i < 24; i++) newestFirst.add(0, "+15550000" + i);
        // Put in front the same way, the four end up in the order 4440001, 4440002, 9990000,
        // 4440003 ahead of the others.
        for (String number : new String[]{"+15554440003", "+15559990000", "+15554440002", "+15554440001"}) newestFirst.add(0, number);
        // Blocking walks the list from its end. The oldest entry is blocked first, and the last
        // one blocked heads the expected list, as the newest-first page should show it.
        for (int i = newestFirst.size() - 1; i >= 0; i--) block("", newestFirst.get(i));
        MainActivity home = (MainActivity) StartApp.run(false);
        RecyclerView list = openBlockPage(home).requireView().findViewById(R.id.mRecyclerView);

        // 18 numbers: the oldest sits past the slot at 18
        assertTrue(waitFor(() -> list.getAdapter() != null && shown(list).size() >= 18));
        // shown leaves out the ad slots, so an exact match means each of the 18 numbers has
        // exactly one number row, in newest-first order.
        assertEquals(newestFirst, shown(list));
        home.onQueryTextChange("99900");
        // The size bound lets the wait end only once the filter has run, since the unfiltered list
        // already contains the searched number.
        assertTrue(waitFor(() -> shown(list).contains("+15559990000") && shown(list).size() < 5));
        assertEquals(List.of("+15559990000"), shown(list));
        home.onQueryTextChange("4440");
        assertTrue(waitFor(() -> shown(list).contains("+15554440001") && shown(list).size() < 5));
        // The three numbers holding 4440 keep their newest-first order. The number between them in
        // the full list is dropped because it does not contain the query.
        assertEquals(List.of("+15554440001", "+15554440002", "+15554440003"), shown(list));
    }

    @Test
    public void aNewNumberIsBlockedWithoutTheDuplicateWarningAndTheSameNumberAgainGetsIt() throws Exception {
        String duplicate = "You may have added Duplicate contact";
        // the block pages of earlier tests still listen on the shared broadcast manager, and would warn too
        app.fragment.NumberTrackFragmentTest.reset(LocalBroadcastManager.class, "mInstance");
        StartApp.installPhone();
        // The contact is only added to the phone here. It is blocked later through the contact
        // picker, and its number is dialed again at the end.
        StartApp.addContact("Alice Smith", "+15550100");
        // three numbers: the list shows a copy of one among them (an ad slot), which the check must not count
        for (String number : new String[]{"+15550111", "+15550112", "+15550113"}) block("", number);
        MainActivity home = (MainActivity) StartApp.run(false);
        BlockFragment page = openBlockPage(home);
        RecyclerView list = page.requireView().findViewById(R.id.mRecyclerView);
        // Three blocked numbers plus the one ad slot give 4 items.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));

        page.requireView().findViewById(R.id.fab_block).performClick();
        page.requireView().findViewById(R.id.blockContList).performClick();
        BlockContactActivity contacts = Robolectric.buildActivity(BlockContactActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> texts(rows).contains("Alice Smith")));
        clickRow(rows, "Alice Smith");
        contacts.findViewById(R.id.done).performClick();
        // Blocking the picked contact adds one row, so 4 items become 5.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 5));

        // new numbers from the dial pad, one after another: each is listed at once, the first while
        // the storage is slow (another writer holds the file for a moment)
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // The thread opens the block database directly and keeps a transaction open for 500 ms.
        // The latch counts down only after the transaction has begun, and await holds the test
        // until then, so the first dial lands inside the hold.
        new Thread(() -> {
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                    RuntimeEnvironment.getApplication().getDatabasePath("db_contact_block").getPath(), null, 0)) {
                db.beginTransactionNonExclusive();
                held.countDown();
                Thread.sleep(500);
                db.endTransaction();
            } catch (InterruptedException ignored) {
            }
        }).start();
        held.await();
        for (String number : new String[]{"+15550199", "+15550198", "+15550197"}) {
            // Each dial must add exactly one item to the count taken just before it. The number is
            // the failure message, naming the dial that fell short.
            int listed = list.getAdapter().getItemCount() + 1;
            dial(page, home, number);
            assertTrue(number, waitFor(() -> list.getAdapter().getItemCount() == listed, 2));
        }
        assertFalse(ShadowToast.showedToast(duplicate));

        // Dialing the contact's number, blocked earlier through the picker, must raise both the
        // number's own toast and the duplicate toast.
        dial(page, home, "+15550100");
        assertTrue(waitFor(() -> ShadowToast.showedToast("+15550100 Contact already exits")));
        assertTrue(waitFor(() -> ShadowToast.showedToast(duplicate)));
    }

    /** The dial pad, opened from the block page's add button: a number typed and Block tapped. */
    static void dial(BlockFragment page, MainActivity home, String number) {
        // Opens the add popup and picks the number option. The dial pad is built from the next
        // started activity, so nothing else may be queued when this runs.
        page.requireView().findViewById(R.id.fab_block).performClick();
        page.requireView().findViewById(R.id.blockNumList).performClick();
        BlockNumberActivity dialer = Robolectric.buildActivity(BlockNumberActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) dialer.findViewById(R.id.dialpad_input)).setText(number);
        dialer.findViewById(R.id.block_button).performClick();
    }

    @Test
    public void theAddButtonOpensEachOfTheThreeBlockScreens() throws Exception {
        StartApp.installPhone();
        MainActivity home = (MainActivity) StartApp.run(false);
        View root = openBlockPage(home).requireView();
        View popup = root.findViewById(R.id.custom_floating_popup);
        int[] options = {R.id.blockNumList, R.id.blockContList, R.id.blockLogList};
        Class<?>[] screens = {BlockNumberActivity.class, BlockContactActivity.class, CallLogBlockFragment.class};
        for (int i = 0; i < options.length; i++) {
            // Each round clicks the add button again, since choosing an option hides the popup, as
            // the loop's last assertion checks.
            root.findViewById(R.id.fab_block).performClick();
            assertEquals(View.VISIBLE, popup.getVisibility());
            root.findViewById(options[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, popup.getVisibility());
        }
    }

    @Test
    public void aRefreshThatArrivesWhileThePageHasNoViewIsSkipped() throws Exception {
        StartApp.installPhone();
        MainActivity home = (MainActivity) StartApp.run(false);
        BlockFragment page = openBlockPage(home);
        // commitNow detaches at once, so the page has lost its view before the broadcast goes out.
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new android.content.Intent("ACTION_REFRESH_RECEIVER"));
        // The local broadcast is delivered through the main thread, so the test idles before
        // checking. It passes only if the receiver neither throws nor brings the view back.
        StartApp.idle();
        assertEquals(null, page.getView());
    }
}
