package com.quasavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void firstLaunchReachesTheCallLogPageWithThePhonesCalls() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 60);
        StartApp.addCall("+15550177", CallLog.Calls.OUTGOING_TYPE, 30);

        Activity home = StartApp.run(false);

        assertEquals(MainActivity.class, home.getClass());
        ViewPager pager = home.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        // page 0 is the call log
        StartApp.collectTexts(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).requireView(), texts);
        assertTrue(texts.toString(), texts.contains("Alice Smith"));
        assertTrue(texts.toString(), texts.contains("+15550177"));
    }
}
