/*
 * Robolectric tests of the dial-pad screen that adds a number to the block list. The first test
 * reaches the screen from the home screen's block page. Digits typed on the pad narrow a contact
 * list, picking a contact fills in their number, and Block closes the screen and stores the number
 * without spaces, after which the refreshed page shows the contact. The second test opens the
 * screen on its own and checks that a duplicate, a too-short number and an empty field are each
 * refused with a toast, while the screen stays open and the list is unchanged.
 */
package com.quasavel.activities;

import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.blockedNumbers;
import static com.quasavel.BlockTests.clickRow;
import static com.quasavel.BlockTests.texts;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.fragments.BlockFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockNumberActivityTest {

    @Test
    public void aNumberBlockedOnTheDialPadIsListed() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+1 555 0100");
        MainActivity home = (MainActivity) StartApp.run(false);
        ViewPager pager = home.findViewById(R.id.container);
        // Jumps straight to the second page, with no animation, so the block fragment taken from
        // the adapter below is the page the clicks act on.
        pager.setCurrentItem(1, false);
        BlockFragment page = (BlockFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        page.requireView().findViewById(R.id.fab_block).performClick();
        page.requireView().findViewById(R.id.blockNumList).performClick();
        // Builds the dial pad from the exact intent the list click started, as the system would.
        BlockNumberActivity dialer = Robolectric.buildActivity(BlockNumberActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Three fives and the zero key give "5550", which occurs in Alice's "+1 555 0100" once the
        // spaces are dropped (15550100), so she must appear among the matches.
        for (int key : new int[]{R.id.dialpad_5, R.id.dialpad_5, R.id.dialpad_5, R.id.dialpad_0_holder}) {
            dialer.findViewById(key).performClick();
        }
        EditText input = dialer.findViewById(R.id.dialpad_input);
        assertEquals("5550", input.getText().toString());
        // the contacts whose number holds the typed digits; a pick fills the number in
        RecyclerView matches = dialer.findViewById(R.id.contact_list);
        // The matches can arrive after the keys are pressed, so the check polls instead of reading
        // the list once.
        assertTrue(waitFor(() -> texts(matches).contains("Alice Smith")));
        clickRow(matches, "Alice Smith");
        assertEquals("+1 555 0100", input.getText().toString());
        dialer.findViewById(R.id.block_button).performClick();
        assertTrue(waitFor(dialer::isFinishing));
        // The toast names the stored form, with the spaces of "+1 555 0100" removed.
        assertTrue(ShadowToast.showedToast("+15550100 Blocked"));

        // The list must equal exactly one entry, so a second save of the same number would also
        // fail here.
        assertTrue(waitFor(() -> blockedNumbers().equals(List.of("+15550100"))));
        // on a phone the page waits behind the dial pad until it closes; here it stays resumed, so it is pulled to refresh
        page.onRefresh();
        assertTrue(waitFor(() -> texts(page.requireView()).contains("Alice Smith")));
    }

    @Test
    public void aNumberAlreadyBlockedOrTooShortIsRefused() throws Exception {
        StartApp.installPhone();
        // Stores "+15550100" before the screen opens, so the first case below is a duplicate.
        block("", "+15550100");
        BlockNumberActivity dialer = Robolectric.buildActivity(BlockNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockNumberActivity.class)).setup().get();
        EditText input = dialer.findViewById(R.id.dialpad_input);

        // Each row pairs the typed text with the toast it must raise: the spaced form of the
        // stored number counts as already blocked, "1 2" is too short, and an empty field asks for
        // a number first.
        String[][] cases = {{"+1 555 0100", "+15550100 Contact already exits"}, {"1 2", "Add Valid Number"}, {"", "First Add Number"}};
        for (String[] refused : cases) {
            input.setText(refused[0]);
            dialer.findViewById(R.id.block_button).performClick();
            // The expected text doubles as the assertion message, so a failure names the case that
            // broke.
            assertTrue(refused[1], waitFor(() -> ShadowToast.showedToast(refused[1])));
        }
        // No refusal may close the screen or add to the list, which still holds only the one
        // number stored at the start.
        assertFalse(dialer.isFinishing());
        assertEquals(List.of("+15550100"), blockedNumbers());
    }
}
