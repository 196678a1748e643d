/*
 * Confirms blocking a given name and number. Confirm stores the entry through
 * BlockListView.addBlockedContact into the caller's list and list view. When fromBackStack is set,
 * it also pops the activity's fragment back stack to close the call-log screen that opened it.
 * Cancel, confirm and back all hide BlockListView's overlay, and only cancel and back set the
 * delete-enabled preference to true.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

import java.util.List;

public class ConfirmBlockDialog extends Dialog   {
    private boolean fromBackStack ;
    String name;
    String number;
    private ListView listView ;
    private List<BlockedContact> contacts;
    public Activity activity;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView nameView;
    private TextView numberView;
    private BlockPreferences prefs;
    /**
     * The name is shown and stored exactly as given, so callers substitute "Unknown" for a blank
     * name before constructing the dialog.
     */
    public ConfirmBlockDialog(Activity activity, boolean fromBackStack, String name , String number, ListView listView, List<BlockedContact> contacts ) {
        super(activity);
        this.activity = activity;
        this.fromBackStack = fromBackStack;
        this.name = name;
        this.number = number;
        this.listView=listView;
        this.contacts = contacts;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the container the caller showed and lets the call log take taps again, as cancel does.
        prefs.setDeleteEnabled(true);
        BlockListView.hideDialogContainer();
        System.out.println("00000....."+3333);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_block_confirm);

        // prefs is created here rather than in the constructor, so onBackPressed depends on the
        // dialog having been shown.
        prefs = new BlockPreferences(activity);
        nameView = findViewById(ViewIds.contact_name);
        numberView=findViewById(ViewIds.contact_number);
        cancelButton = findViewById(ViewIds.cancel_button);
        confirmButton = findViewById(ViewIds.save_button);
        numberView.setText(number);
        nameView.setText(name);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setDeleteEnabled(true);
                BlockListView.hideDialogContainer();
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A duplicate only raises a toast inside addBlockedContact, and the dialog still
                // pops and closes in that case.
                BlockListView.addBlockedContact(number,name,listView,contacts,activity);
                if (fromBackStack){
                    activity.getFragmentManager().popBackStack();
                }
                BlockListView.hideDialogContainer();
                dismiss();

            }
        });
    }
}
