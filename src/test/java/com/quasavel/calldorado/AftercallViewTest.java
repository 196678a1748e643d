package com.quasavel.calldorado;

import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.screen;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telecom.Call;
import android.widget.TextView;

import com.calldorado.ui.aftercall.CallerIdActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.CallDetailsActivity;
import com.quasavel.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AftercallViewTest {

    /** A call comes in (the screening service sees it), ends, and the caller-ID host shows the app's after-call view. */
    static String blockLabelAfterCallFrom(String number) throws Exception {
        screen(number, Call.Details.DIRECTION_INCOMING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallerIdActivity.class)
                .putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, number);
        CallerIdActivity host = Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get();
        TextView label = host.findViewById(R.id.blockTV);
        // the layout's own label stays until the block list answers
        String initial = label.getText().toString();
        waitFor(() -> !initial.contentEquals(label.getText()));
        return label.getText().toString();
    }

    @Test
    public void theAfterCallViewOffersUnblockForABlockedLastCaller() throws Exception {
        StartApp.installPhone();
        block("", "+15550133");

        assertEquals("Unblock", blockLabelAfterCallFrom("+15550133"));
        assertEquals("Block", blockLabelAfterCallFrom("+15550144"));
    }

    /** Issue 18: the view's buttons open the recordings, the last caller's details and the block page, and close the screen. */
    @Test
    public void itsButtonsOpenTheRecordingsTheCallDetailsAndTheBlockPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installPhone();
        StartApp.addCall("+15550199", CallLog.Calls.INCOMING_TYPE, 20);
        screen("+15550199", Call.Details.DIRECTION_INCOMING);
        CallerIdActivity host = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, "+15550199")).setup().get();

        int[] buttons = {R.id.cv1, R.id.cv2, R.id.cv3};
        String[] opened = {"DL_LAUNCH_RECORDING", CallDetailsActivity.class.getName(), "DL_BLOCK_PAGE"};
        for (int i = 0; i < buttons.length; i++) {
            host.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            String name = intent.getComponent().getClassName();
            assertEquals(opened[i], name.equals(MainActivity.class.getName()) ? intent.getStringExtra("click_value") : name);
        }
        assertTrue(host.isFinishing());
    }
}
