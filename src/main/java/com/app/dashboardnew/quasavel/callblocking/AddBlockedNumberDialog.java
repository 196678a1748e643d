/*
 * Collects a phone number and an optional name for the block list, then saves them. An empty
 * number only shows a toast and the dialog stays open. Otherwise the store is checked for the
 * number. A new number is added to the caller's in-memory list and saved to the store with a
 * timestamp, and the caller's list view gets a fresh adapter. A duplicate only shows a toast.
 * Cancel, back, and both save outcomes call BlockListView.hideDialogContainer before the dialog
 * closes, so the host's overlay is cleared with it.
 */
package com.app.dashboardnew.quasavel.callblocking;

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
import app.calls.blocking.store.ContactDatabase;
import app.calls.blocklist.BlockListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AddBlockedNumberDialog extends Dialog{

    public  Activity activity;
    private TextView save, cancel;
    private EditText name, number;
    private ContactDatabase blockStore;
    private ListView listView;
    /**
     * This is the caller's own list, changed in place here. It is also the list the new adapter is
     * built over, so the screen and the list stay in step.
     */
    private List<BlockedContact> blockedList;
    public AddBlockedNumberDialog(Activity a, ContactDatabase store, ListView listView, List<BlockedContact> blockedList) {
        super(a);
        this.activity = a;
        this.blockStore = store;
        this.listView = listView;
        this.blockedList = blockedList;
    }

    @Override
    public void onBackPressed() {
        // Closing with back must also clear the host's overlay, just as the buttons do.
        super.onBackPressed();
        BlockListView.hideDialogContainer();
        System.out.println("00000.....11111");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_add_blocked_number);

        name = findViewById(ViewIds.contact_name);
        number = findViewById(ViewIds.contact_number);
        cancel = findViewById(ViewIds.cancel_button);
        save = findViewById(ViewIds.save_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the save or cancel button's window token before
                // the dialog goes, so it does not linger over the screen below.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cancel.getWindowToken(), 0);
                BlockListView.hideDialogContainer();
                dismiss();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(save.getWindowToken(), 0);

                String newNumber = number.getText().toString();

                // Only an empty field is rejected; a number of just spaces has length above zero
                // and passes.
                if (newNumber.length() <= 0) {
                    Toast.makeText(activity,"Please enter the number" , Toast.LENGTH_SHORT).show();
                } else {
                    String newName;

                    // A blank name is stored as "Unknown", so every saved entry has some label.
                    if (name.getText().length() > 0) {
                        newName = name.getText().toString();
                    } else {
                        newName = "Unknown";
                    }

                    // The store decides what counts as a duplicate. When it already holds the
                    // number, nothing is added and only a toast is shown, but the dialog still
                    // closes below.
                    if (!ContactDatabase.isBlocked(newNumber, blockStore)) {
                        BlockedContact contact = new BlockedContact(newNumber,newName);
                        // The in-memory list is updated before the store write, so the adapter
                        // built next already has the new row.
                        blockedList.add(contact);
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        // The timestamp is day/month/year with 24-hour time to the second, taken
                        // from the device clock at the moment of saving.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "dd/MM/yyyy HH:mm:ss");
                        String dateName = dateFormat.format(calendar.getTime());
                        // The three-argument constructor also fills the normalized number with
                        // spaces removed, for example "98 76" becomes "9876".
                        BlockedNumber receivedItem = new BlockedNumber(newName, newNumber, dateName);
                        blockStore.saveContact(receivedItem);
                        if (blockedList.size() > 0) {
                            // A new adapter replaces the old one, so the list view redraws with
                            // the added contact.
                            BlockListAdapter adapter = new BlockListAdapter(activity, blockedList);

                            listView.setAdapter(adapter);
                            // Once a contact exists, the host's empty placeholder is hidden.
                            if (BlockListView.emptyLayout.getVisibility() == View.VISIBLE) {
                                BlockListView.emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(activity,"Contact Is Already Added" , Toast.LENGTH_SHORT).show();
                    }
                    // Reached after both a new save and a duplicate, but not after an empty
                    // number, which returns early and keeps the dialog open for correction.
                    BlockListView.hideDialogContainer();
                    dismiss();
                }
            }
        });
    }
}
