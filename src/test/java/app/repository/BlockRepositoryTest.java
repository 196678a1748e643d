package app.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.model2.BlockContact;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockRepositoryTest {

    @Test
    public void storedNumberIsFoundAndUnknownIsNot() throws Exception {
        BlockRepository repository = new BlockRepository(RuntimeEnvironment.getApplication());
        // the block page's live list is delivered again after each write
        List<Integer> delivered = new java.util.ArrayList<>();
        repository.getAllBlockedLive().observeForever(list -> delivered.add(list.size()));
        repository.insertContact(new BlockContact("Alice", "", "+44 7700 900123"));

        // Room refuses reads on the main thread; the app reads from background tasks too
        ExecutorService background = Executors.newSingleThreadExecutor();
        List<BlockContact> found = null;
        for (int i = 0; i < 100 && (found == null || found.isEmpty()); i++) {
            Thread.sleep(20);
            found = background.submit(() -> repository.getBlockedByNumber("+44 7700 900123")).get();
        }
        assertEquals(1, found.size());
        assertEquals("Alice", found.get(0).getName());
        // a longer form of the number matches on its last ten digits
        assertEquals(1, background.submit(() -> repository.findByPhoneNumber("0044 7700 900123")).get().size());
        assertTrue(background.submit(() -> repository.getBlockedByNumber("+44 7700 900999")).get().isEmpty());
        for (int i = 0; i < 100 && !delivered.contains(1); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(delivered.toString(), delivered.contains(1));
    }
}
