package com.quasavel.calldorado;

import static com.quasavel.BlockTests.block;
import static com.quasavel.BlockTests.screen;
import static com.quasavel.BlockTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telecom.Call;
import android.widget.TextView;

import com.calldorado.ui.aftercall.CallerIdActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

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
}
