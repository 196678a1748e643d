/*
 * One Robolectric test reaches the settings screen from the home screen's drawer and checks that
 * it hosts the recording settings fragment. It then checks the default-dialer switch and the
 * caller-ID entry. The steps depend on order: the dialer role is marked as held only after the
 * first tap has sent the role request, so that tap asks for the role, and the second tap, with the
 * role held, opens the system's default-apps page instead.
 */
package com.quasavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ToggleButton;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.fragment.RecordingSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theHomeScreensSettingsEntryOpensTheSettingsAndTheDefaultDialerSwitch() throws Exception {
        StartApp.installPhone();
        Activity home = StartApp.run(false);
        home.findViewById(R.id.rl_settings).performClick();
        // The settings row must start SettingActivity, which is then built from that same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // One second of looper time lets the fragment transaction commit before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container_acr_settings)
                instanceof RecordingSettingsFragment);

        // Not the default dialer: the row asks the system for the role, and the switch follows the answer.
        ToggleButton toggle = settings.findViewById(R.id.toggle_default);
        assertFalse(toggle.isChecked());
        RoleManager roles = settings.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_DIALER);
        settings.findViewById(R.id.defaultAppRow).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The role request goes out with request code 1005.
        assertEquals(1005, request.requestCode);
        // The role is marked held before the result is delivered, so the switch reads the held
        // state when it handles the answer.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_DIALER);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
        // Now the default: the row opens the system's default-apps page.
        settings.findViewById(R.id.defaultAppRow).performClick();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // The caller-ID entry opens the caller-ID settings page.
        settings.findViewById(R.id.callerIdText).performClick();
        // The caller-ID entry starts the application-details settings action.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
