package com.app.autocallrecorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.app.autocallrecorder.model.ContactItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void contactListsRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Prefs.getContactList(context, "PREF_LIST_SELECTED").isEmpty());

        ContactItem ann = new ContactItem();
        ann.name = "Ann";
        ann.number = "+44 20 7946 0018";
        ann.selected = true;
        ContactItem bob = new ContactItem();
        bob.name = "Bob";
        bob.number = "5550100";
        List<ContactItem> selected = new ArrayList<>();
        selected.add(ann);
        selected.add(bob);
        Prefs.putString(context, "PREF_LIST_SELECTED", new Gson().toJson(selected));

        ArrayList<ContactItem> read = Prefs.getContactList(context, "PREF_LIST_SELECTED");
        assertEquals(2, read.size());
        assertEquals("Ann", read.get(0).name);
        assertEquals("+44 20 7946 0018", read.get(0).number);
        assertTrue(read.get(0).selected);
        assertEquals("5550100", read.get(1).number);
        assertTrue(Prefs.getContactList(context, "PREF_LIST_IGNORED").isEmpty());
    }
}
