/*
 * Checks the contact picker that blocks contacts. It seeds three contacts and opens the screen,
 * then waits for the three rows. Pressing Done with nothing checked only shows a toast. A contact
 * checked under a search filter stays checked after the filter is cleared. The two checked
 * contacts are then stored and the screen finishes. Rows are found by their shown text, and
 * storage is checked in the Room file, both by polling.
 */
package com.quasavel.activities;

import static com.quasavel.BlockTests.blockedNumbers;
import static com.quasavel.BlockTests.clickRow;
import static com.quasavel.BlockTests.texts;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // every row on screen
public class BlockContactActivityTest {

    @Test
    public void theCheckedContactsAreBlocked() throws Exception {
        // The providers must be registered before contacts can be inserted.
        StartApp.installPhone();
        // Stored with spaces; the block list later holds it as "+15550100".
        StartApp.addContact("Alice Smith", "+1 555 0100");
        StartApp.addContact("Bob Jones", "+15550122");
        StartApp.addContact("Carol White", "+15550133");
        BlockContactActivity screen = Robolectric.buildActivity(BlockContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockContactActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        // Rows load off the main thread, so the test waits until three names show.
        assertTrue(waitFor(() -> texts(list).size() == 3));

        // Done with nothing checked says so and blocks nothing
        screen.findViewById(R.id.done).performClick();
        // The toast shows the no_item_selected text, and nothing is blocked by this press.
        assertEquals(screen.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast());

        // a contact checked in a search stays checked when the search is cleared
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.mToolbar)).getMenu().findItem(R.id.block_search).getActionView();
        // false filters without submitting; the list is narrowed to Carol alone.
        search.setQuery("car", false);
        assertTrue(waitFor(() -> texts(list).equals(List.of("Carol White"))));
        clickRow(list, "Carol White");
        // Clearing the query brings all three rows back, with Carol's check kept.
        search.setQuery("", false);
        assertTrue(waitFor(() -> texts(list).size() == 3));
        clickRow(list, "Alice Smith");
        screen.findViewById(R.id.done).performClick();

        // Only Alice and Carol were checked; Bob stays out.
        assertTrue(waitFor(() -> blockedNumbers().size() == 2));
        // Compared as a set, since the storage order is not asserted.
        assertEquals(Set.of("+15550100", "+15550133"), new HashSet<>(blockedNumbers()));
        // A successful Done finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
