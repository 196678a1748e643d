/*
 * Blocks one number in its local form, then passes calls through Robolectric's call-screening
 * shadow via BlockTests.screen and checks the response. The same number with a country code is
 * rejected; another number and an outgoing call are allowed.
 */
package com.quasavel.services;

import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.CallScreeningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCallScreeningService;

import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class CallerIDServicesTest {

    @Test
    public void anIncomingCallIsRejectedOnlyWhenItsNumberIsBlocked() throws Exception {
        // typed on the phone in its local form
        block("", "07700900123");

        // the network gives the same number with its country code: matched on its last ten digits
        Optional<ShadowCallScreeningService.RespondToCallInput> answer = screen("+447700900123", Call.Details.DIRECTION_INCOMING);
        // A response must be sent for the blocked call, with both reject and disallow set.
        assertTrue(answer.isPresent());
        CallScreeningService.CallResponse response = answer.get().getCallResponse();
        assertTrue(response.getRejectCall());
        assertTrue(response.getDisallowCall());

        // another number, and a call the phone makes to the blocked number, are let through at once
        assertFalse(screen("+447700900999", Call.Details.DIRECTION_INCOMING).get().getCallResponse().getDisallowCall());
        assertFalse(screen("07700900123", Call.Details.DIRECTION_OUTGOING).get().getCallResponse().getDisallowCall());
    }
}
