/*
 * Robolectric tests of the screen shown after a call ends. afterCall feeds phone-state changes
 * through the shared phone helper, logs the call before the phone goes idle, builds the screen
 * started at idle, and waits until its block label leaves the layout default. detailsNumber taps
 * the call-details button and reads the first number in the history it sends. One test runs a call
 * with a contact and then a call to a blocked number, checking labels, saved reminders, a
 * scheduled alarm and an unclipped reminder list. The other checks that the three buttons each
 * start their page and that the screen then finishes.
 */
package com.quasavel.calldorado;

import static com.app.autocallrecorder.services.CallRecordServiceTest.phone;
import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.screen;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderItem;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderList;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.CallDetailsActivity;
import com.quasavel.activities.MainActivity;

import app.model2.RecentCall;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AftercallViewTest {

    /** The phone: a call (incoming ones ring first) is answered, logged and ended; the screen that opens after it. */
    static ActivityController<CallerIdActivity> afterCall(String number, int type) throws Exception {
        // Only an incoming call rings first; an outgoing one starts off the hook.
        if (type == CallLog.Calls.INCOMING_TYPE) phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        // The call is logged before the phone goes idle, so the screen opened at idle can find it.
        StartApp.addCall(number, type, 30);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Going idle must have started the after-call screen as the next queued launch.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallerIdActivity> screen = Robolectric.buildActivity(CallerIdActivity.class, intent).setup();
        TextView label = screen.get().findViewById(R.id.blockTV);
        // the layout's own label stays until the block list answers
        waitFor(() -> !"Block this number".contentEquals(label.getText()));
        return screen;
    }

    /** The number whose history the screen's call-details button opens. */
    static String detailsNumber(CallerIdActivity screen) {
        screen.findViewById(R.id.cv2).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The details screen gets its history as a list, and the number of its first entry is
        // returned.
        return ((RecentCall) ((List<?>) details.getSerializableExtra("CONTACT_PHOTO_LIST")).get(0)).getPhoneNumber();
    }

    /** Issue 23: from the app's start, a call from a contact and then a call to a blocked number each end on the
     * after-call screen for that number, with the reminders page below it, its list not clipped. */
    @Test
    public void eachCallEndsOnTheAfterCallScreenForItsNumberWithTheRemindersBelow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        // The second call's number is on the block list before the app starts.
        block("", "+15550177");
        StartApp.run(false);
        // Clears the start-up launches so afterCall's next started activity is the after-call
        // screen.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<CallerIdActivity> first = afterCall("+15550100", CallLog.Calls.INCOMING_TYPE);
        // A contact who is not blocked gets the Block label.
        assertEquals("Block", ((TextView) first.get().findViewById(R.id.blockTV)).getText().toString());
        // Create, text and save: the reminder is stored first in the "cdo_reminders_list" list and
        // one alarm is scheduled.
        first.get().findViewById(R.id.create_button).performClick();
        ((TextView) first.get().findViewById(R.id.reminder_edit_text)).setText("Call Alice back");
        first.get().findViewById(R.id.save_button).performClick();
        assertEquals("Call Alice back", ((ReminderItem) new ReminderList(app, "cdo_reminders_list").get(0)).getTitle());
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals("+15550100", detailsNumber(first.get()));
        // The first screen is destroyed before the second call.
        first.destroy();

        CallerIdActivity screen = afterCall("+15550177", CallLog.Calls.OUTGOING_TYPE).get();
        // The blocked number gets the Unblock label.
        assertEquals("Unblock", ((TextView) screen.findViewById(R.id.blockTV)).getText().toString());
        // the stored reminder and a new one: two rows, shown in full (outside this screen the list is clipped to 100 px)
        screen.findViewById(R.id.create_button).performClick();
        screen.findViewById(R.id.save_button).performClick();
        View list = screen.findViewById(R.id.reminders_recycler_view);
        // Two rows must make the list taller than the 100 px it is clipped to elsewhere.
        assertTrue(waitFor(() -> list.getHeight() > 100, 2));
        assertEquals("+15550177", detailsNumber(screen));
    }

    /** Issue 18: the view's buttons open the recordings, the last caller's details and the block page, and close the screen. */
    @Test
    public void itsButtonsOpenTheRecordingsTheCallDetailsAndTheBlockPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installPhone();
        StartApp.addCall("+15550199", CallLog.Calls.INCOMING_TYPE, 20);
        screen("+15550199", Call.Details.DIRECTION_INCOMING);
        // The screen is built directly with the caller's number as EXTRA_PHONE_NUMBER.
        CallerIdActivity host = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, "+15550199")).setup().get();

        int[] buttons = {R.id.cv1, R.id.cv2, R.id.cv3};
        String[] opened = {"DL_LAUNCH_RECORDING", CallDetailsActivity.class.getName(), "DL_BLOCK_PAGE"};
        for (int i = 0; i < buttons.length; i++) {
            host.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            String name = intent.getComponent().getClassName();
            // A button that opens the home screen is identified by its click_value deep link, and
            // any other by the class it starts: recordings, then call details, then the block
            // page.
            assertEquals(opened[i], name.equals(MainActivity.class.getName()) ? intent.getStringExtra("click_value") : name);
        }
        // After the buttons are used, the screen is finishing.
        assertTrue(host.isFinishing());
    }
}
