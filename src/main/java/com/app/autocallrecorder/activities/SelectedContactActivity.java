package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.app.autocallrecorder.adapters.ContactListAdapter;
import com.app.autocallrecorder.model.ContactItem;
import com.app.autocallrecorder.recordings.SettingsFragment;
import com.app.autocallrecorder.utils.Prefs;
import com.google.gson.Gson;
import com.obvorio.apps.R;

import java.util.ArrayList;

import app.fragment.RecordingSettingsFragment;
import commons.helpers.ContactsLoader;
import commons.models.ContactInfo;
import kotlin.Unit;

/**
 * Picks the contacts whose calls are the only ones recorded (PREF_LIST_SELECTED) or, with
 * "isIgnored", never recorded (PREF_LIST_IGNORED), where CallRecordService reads them. Saving also
 * stores the count shown as the settings summary and flags the settings pages to reread it.
 */
public class SelectedContactActivity extends BaseActivity {
    private final ArrayList<ContactItem> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact);
        boolean isIgnored = getIntent().getBooleanExtra("isIgnored", false);
        String listKey = isIgnored ? "PREF_LIST_IGNORED" : "PREF_LIST_SELECTED";

        ArrayList<String> stored = new ArrayList<>();
        for (ContactItem item : Prefs.getContactList(this, listKey)) stored.add(item.number);
        new ContactsLoader(this).loadContacts(false, list -> {
            for (ContactInfo info : list) {
                for (String phone : info.getPhoneNumbers()) {
                    // As CallRecordService compares numbers: no dashes or brackets, only spaces.
                    String number = phone.replaceAll("[^0-9+ ]", "");
                    ContactItem item = new ContactItem();
                    item.name = info.getName();
                    item.number = number;
                    item.selected = stored.contains(number);
                    contacts.add(item);
                }
            }
            return Unit.INSTANCE;
        });

        ContactListAdapter adapter = new ContactListAdapter(this);
        adapter.setContacts(contacts);
        ListView listView = findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> adapter.toggleItem(position));

        findViewById(R.id.save_contacts_button).setOnClickListener(v -> {
            ArrayList<ContactItem> chosen = new ArrayList<>();
            for (ContactItem item : contacts) if (item.selected) chosen.add(item);
            Prefs.putString(this, listKey, new Gson().toJson(chosen));
            Prefs.putString(this, isIgnored ? "PREF_IGNORED_CONTACT_TXT" : "PREF_SELECTED_CONTACT_TXT", chosen.size() + " "
                    + getString(isIgnored ? R.string.contacts_ignored : R.string.contacts_selected));
            RecordingSettingsFragment.contactsChanged = true;
            SettingsFragment.isNeedRefreshContacts = true;
            finish();
        });
    }
}
