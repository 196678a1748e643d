/*
 * Drives the reminders page through its static shared binding on a Robolectric activity: it
 * creates three reminders, edits one, marks two done, then rebuilds the page while an edit is
 * open. After each phase it checks two things: the persisted list, read back through a new
 * ReminderList, and the alarms still held by AlarmManager's shadow. The helpers depend on each
 * other in order. layout must run before any row lookup, because an unlaid RecyclerView has no
 * view holders to find.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 18: the after-call reminders page: create, edit with colour and date, mark done, the alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReminderPageTest {
    private Activity host;
    private View root;

    /**
     * Measures the root exactly at 1080x1920 and lays it out, so the RecyclerView binds and places
     * its rows before a holder is looked up.
     */
    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays out again on every lookup because each click may change the list, so a holder fetched
     * earlier can be stale.
     */
    private ReminderAdapter.Holder row(int position) {
        layout();
        return (ReminderAdapter.Holder) ((RecyclerView) ReminderPage.binding.remindersRecyclerView).findViewHolderForAdapterPosition(position);
    }

    /**
     * Builds a fresh ReminderList on the same key rather than reading the adapter, so the result
     * is what was stored.
     */
    private List<String> saved() {
        List<String> titles = new ArrayList<>();
        for (Object item : new ReminderList(host, "cdo_reminders_list")) titles.add(((ReminderItem) item).getTitle());
        return titles;
    }

    /**
     * Counts the alarms the shadow still holds, so a cancelled reminder lowers the count.
     */
    private int alarms() {
        return shadowOf(host.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    @Test
    public void remindersAreCreatedEditedAndDoneWithTheirAlarms() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderPage page = new ReminderPage(host);
        page.aftercallDestroyed(); // its views are shared: an earlier test's after-call screen may still hold them
        root = page.getRootView();
        host.setContentView(root);
        for (String title : new String[]{"Call Ann", "Pay bill", "Buy milk"}) {
            ReminderPage.binding.createButton.performClick();
            ReminderPage.binding.reminderEditText.setText(title);
            ReminderPage.binding.saveButton.performClick();
        }
        assertEquals(3, alarms());
        // newest first, as saved
        assertEquals(Arrays.asList("Buy milk", "Pay bill", "Call Ann"), saved());

        // Whole minutes since the epoch plus one day of minutes, back to milliseconds, which gives
        // an exact minute one day ahead. For example, 1,000,000 ms gives 16 minutes, then (16 +
        // 1440) × 60,000 = 87,360,000.
        long when = (System.currentTimeMillis() / 60_000L + 24 * 60) * 60_000L;
        // Rows are newest first, so position 1 is "Pay bill".
        row(1).text.performClick();
        ReminderPage.binding.colorOption5.performClick();
        ReminderPage.binding.datePicker.setDate(when);
        ReminderPage.binding.reminderEditText.setText("Pay rent");
        ReminderPage.binding.saveButton.performClick();
        ReminderItem edited = (ReminderItem) new ReminderList(host, "cdo_reminders_list").get(1);
        assertEquals("Pay rent", edited.getTitle());
        // The fifth colour option matches index 4 of colors.
        assertEquals(ReminderPage.colors[4], edited.getColor());
        assertEquals(when, edited.getDate());
        // The edit keeps the alarm count at three, so saving an existing reminder adds no alarm.
        assertEquals(3, alarms());

        // two marked done within a few seconds: both leave the list and both alarms are cancelled
        row(0).done.performClick();
        row(0).done.performClick();
        // Six seconds of looper time lets any removal posted with a delay run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("Call Ann"), saved());
        assertEquals(1, alarms());

        // an edit left open when the page is rebuilt: the next save makes a new reminder
        row(0).text.performClick();
        // Rebuilding the page replaces its views, so the new root has to be fetched and set as the
        // content again before the binding is used.
        page.onDarkModeChanged(false);
        root = page.getRootView();
        host.setContentView(root);
        ReminderPage.binding.createButton.performClick();
        ReminderPage.binding.reminderEditText.setText("Walk dog");
        ReminderPage.binding.saveButton.performClick();
        // "Pay rent"'s edit was open, yet "Call Ann" keeps its title and a new reminder comes
        // first.
        assertEquals(Arrays.asList("Walk dog", "Call Ann"), saved());
    }
}
