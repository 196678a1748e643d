package com.quasavel.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import com.app.autocallrecorder.utils.Prefs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.CallDetailsActivity;
import com.quasavel.activities.MainActivity;

import app.model2.BlockContact;
import app.repository.BlockRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 18: the after-call view the application registers, as the caller-ID host shows it after a call. */
@RunWith(RobolectricTestRunner.class)
public class AftercallViewTest {

    @Test
    public void afterACallFromABlockedNumberItOffersUnblockAndItsButtonsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installPhone();
        StartApp.addCall("+15550199", CallLog.Calls.INCOMING_TYPE, 20);
        new BlockRepository(app).insertContact(new BlockContact("Spam", "", "+15550199"));
        // the last caller, as the call receiver stores it
        Prefs.putString(app, "CALLER_NUMBER", "+15550199");

        CallerIdActivity host = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, "+15550199")).setup().get();
        TextView label = host.findViewById(R.id.blockTV);
        String unblock = app.getString(R.string.unblock);
        for (int i = 0; i < 100 && !unblock.contentEquals(label.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(unblock, label.getText().toString());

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
