/*
 * Replaces TelecomManager with a shadow that records accept and end requests. The test sends three
 * broadcasts limited to the app's package and runs the main looper to deliver them. Only the
 * accept and decline actions may reach the telecom service, in that order.
 */
package com.quasavel.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Issue 18: the call notification's accept and decline broadcasts answer or end the ringing call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallActionReceiverTest.Telecom.class)
public class CallActionReceiverTest {
    /**
     * Static, as Robolectric creates the shadow itself. It is never cleared, so it collects the
     * requests of every test in this class.
     */
    static final List<String> calls = new ArrayList<>();

    /** The phone's telecom service, noting what it is asked to do. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        @Implementation
        protected void acceptRingingCall() {
            calls.add("accept");
        }

        @Implementation
        public boolean endCall() {
            calls.add("end");
            // Reports the call as ended without ending anything.
            return true;
        }
    }

    @Test
    public void acceptAndDeclineBroadcastsReachTheRingingCall() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.quantum.callerid.action.accept_call").setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent("com.quantum.callerid.action.decline_call").setPackage(app.getPackageName()));
        // An action with no handling, which must add nothing to the list.
        app.sendBroadcast(new Intent("com.quantum.callerid.action.other").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("accept", "end"), calls);
    }
}
