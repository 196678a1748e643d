/*
 * Helpers for the blocking tests. Tests wait on Room's background work by polling with waitFor.
 * They read the block list straight from the database file, collect the visible texts of a view,
 * and tap list rows by text. screen runs CallerIDServices on one built call and reads its answer
 * from the shadow. block stores a number through BlockRepository and waits until the file shows
 * it.
 */
package com.quasavel;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.services.CallerIDServices;

import app.model2.BlockContact;
import app.repository.BlockRepository;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;

/** Shared steps of the blocking tests: Room answers on its own threads, so tests wait for it. */
public final class BlockTests {
    /** Lets the main looper and the background threads run until the condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10);
    }

    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each round advances the looper 100 ms and sleeps 50 ms of real time so other threads
        // progress. With 10 seconds that is 200 rounds, 20 s of looper time and 10 s of sleep.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked right after each idle, so it returns as soon as the condition holds; false
            // only after every round fails.
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The numbers in the block list, read from Room's file. */
    public static List<String> blockedNumbers() {
        List<String> numbers = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("db_contact_block");
        // If there is no file yet the list is empty, and no database is created.
        if (!file.exists()) return numbers;
        // Opened read-only, so reading never changes the file the app writes.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT number FROM BlockContact", null)) {
            while (c.moveToNext()) numbers.add(c.getString(0));
        } catch (SQLiteException e) {
            // the table is not made yet
        }
        return numbers;
    }

    /** The visible texts under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(view, texts);
        return texts;
    }

    /** Taps the list row that shows the text. */
    public static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches when one of its shown texts equals the text exactly; the first such
            // child is used.
            if (texts(row).contains(text)) {
                // The click goes to the row's R.id.rl view rather than the row itself.
                row.findViewById(R.id.rl).performClick();
                return;
            }
        }
        // The failure lists every shown text of the list, to show what was there instead.
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** Screens one call the way the system does; returns the service's answer, if it gave one. */
    public static Optional<ShadowCallScreeningService.RespondToCallInput> screen(String number, int direction) throws Exception {
        CallerIDServices service = Robolectric.setupService(CallerIDServices.class);
        // The number is URI-encoded so a "+" or spaces survive inside the tel: handle.
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + Uri.encode(number)))
                .setCallDirection(direction).build());
        ShadowCallScreeningService shadow = Shadow.extract(service);
        // Waits at most 2 s; with no answer by then the returned Optional is empty.
        waitFor(() -> shadow.getLastRespondToCallInput().isPresent(), 2);
        return shadow.getLastRespondToCallInput();
    }

    /** Blocks a number the way the app's screens do, and waits until it is stored. */
    public static void block(String name, String number) throws InterruptedException {
        // The second field is stored as an empty string.
        new BlockRepository(RuntimeEnvironment.getApplication()).insertContact(new BlockContact(name, "", number));
        // Waits up to 10 s for the number to appear in the file; the wait's result is not checked.
        waitFor(() -> blockedNumbers().contains(number));
    }
}
