/*
 * Checks that the repository's live list of blocked contacts delivers again when a different
 * repository instance writes a contact. An observer records the size of every list it receives.
 * The test first waits for the initial empty list, then inserts through a second repository and
 * waits for a delivery of size one.
 */
package app.repository;

import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.model2.BlockContact;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockRepositoryTest {

    @Test
    public void theLiveListIsDeliveredAgainAfterAWrite() throws Exception {
        // Sets up the phone environment the repository's storage depends on, before any repository
        // is built.
        com.obvorio.apps.StartApp.installPhone();
        BlockRepository repository = new BlockRepository(RuntimeEnvironment.getApplication());
        // the block page's live list is delivered again after each write
        List<Integer> delivered = new java.util.ArrayList<>();
        // observeForever needs no lifecycle owner, so every delivery is recorded for as long as
        // the test runs.
        repository.getAllBlockedLive().observeForever(list -> delivered.add(list.size()));
        // the empty list first, so the write's list can only come as a second delivery
        assertTrue(waitFor(() -> !delivered.isEmpty()));
        // Exactly one delivery of size zero, so the later 1 cannot be from the initial load.
        assertEquals(List.of(0), delivered);
        // the write goes through another repository, as each screen makes its own
        new BlockRepository(RuntimeEnvironment.getApplication()).insertContact(new BlockContact("Alice", "", "+44 7700 900123"));

        // The message shows every size delivered if the wait times out.
        assertTrue(delivered.toString(), waitFor(() -> delivered.contains(1)));
    }
}
