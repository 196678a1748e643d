/*
 * Lets the user type a name and number and stores the number as a block. It works like
 * BlockListView.addBlockedContact but gets the store, list view and list through its constructor.
 * After a check against the store, a new number is appended to the shared list, saved with a
 * timestamp, and shown through a fresh adapter. Cancel, back and a non-empty confirm each hide
 * BlockListView's overlay.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.adapters2.ContactListAdapter;
import app.calls.blocking.store.ContactDatabase;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ManualBlockDialog extends Dialog {
    public Activity activity;
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText nameInput;
    private EditText numberInput;
    private ContactDatabase blockStore;
    private ListView listView ;
    private List<BlockedContact> contacts;

    /**
     * The store, list view and list are BlockListView's own, so an added row appears on that
     * screen and survives the next search reload.
     */
    public ManualBlockDialog(Activity activity, ContactDatabase blockStore, ListView listView, List<BlockedContact> contacts) {
        super(activity);
        this.activity = activity;
        this.blockStore = blockStore;
        this.listView = listView;
        this.contacts = contacts;
    }

    /**
     * Back closes the dialog and hides the overlay without storing anything.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BlockListView.hideDialogContainer();
        System.out.println("00000....."+11111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_add_blocked_number);

        nameInput = findViewById(ViewIds.contact_name);
        numberInput = findViewById(ViewIds.contact_number);
        cancelButton = findViewById(ViewIds.cancel_button);
        confirmButton = findViewById(ViewIds.save_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
                BlockListView.hideDialogContainer();
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
                // The typed text is passed to the duplicate check and the store exactly as
                // entered.
                String normalizedNumber = numberInput.getText().toString();


                // An empty number only raises a toast and leaves the dialog open so the user can
                // correct it.
                if (normalizedNumber.length() <= 0) {
                    Toast.makeText(activity, "Please enter the number", Toast.LENGTH_SHORT).show();

                } else {
                    String name ;
                    // A blank name is stored as "Unknown", the same default the contact-picker
                    // path uses.
                    if (nameInput.getText().length() <= 0) {
                        name = "Unknown";
                    } else {
                        name = nameInput.getText().toString();
                    }
                    // A number already in the store only raises a toast; nothing is appended or
                    // saved.
                    if (!ContactDatabase.isBlocked(normalizedNumber, blockStore)) {
                        BlockedContact blockedContact = new BlockedContact(normalizedNumber, name );
                        contacts.add(blockedContact);
                        Calendar calendar = Calendar.getInstance();
                        // The timestamp uses day/month/year 24-hour time in the default locale and
                        // time zone, the same format addBlockedContact writes.
                        BlockedNumber blockedNumber = new BlockedNumber(name, normalizedNumber,new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
                        blockStore.saveContact(blockedNumber);
                        // The list was just appended to, so this branch always runs after a new
                        // number is stored.
                        if (contacts.size() > 0) {
                            ContactListAdapter contactListAdapter = new ContactListAdapter(activity, contacts);
                            listView.setAdapter(contactListAdapter);
                            if (BlockListView.emptyView.getVisibility() == View.VISIBLE) {
                                BlockListView.emptyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
                    }
                    // Reached after both a stored and a duplicate number, so the dialog closes
                    // either way.
                    BlockListView.hideDialogContainer();
                    dismiss();
                }
            }
        });
    }
}
