/*
 * Asks the user to confirm blocking one number, with the name and number filled in by whoever
 * opens it. Save hands them to BlockListView.saveBlockedContact, along with the list view and list
 * to update. When opened from a fragment, it also pops the fragment back stack. Cancel and back
 * set the shared "delete" preference flag to true, which lets the call log open a dialog on tap
 * again. Every exit also clears the host's overlay through BlockListView.hideDialogContainer.
 */
package com.app.dashboardnew.quasavel.callblocking;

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

public class BlockConfirmDialog extends Dialog{
	String number, name;
	private TextView nameV, numberV, cancelButton, saveButton;
	public  Activity activity;
	private BlockPreferences prefs;
	/**
	 * When true, a confirmed save also leaves the current fragment by popping the back stack.
	 */
	private boolean fromFragment;
	private List<BlockedContact> blockedList;
	private ListView listView;	
	public BlockConfirmDialog(Activity a, boolean fromFragment, String name, String number, ListView listView, List<BlockedContact> blockedList) {
		super(a);
		this.activity = a;
		this.fromFragment = fromFragment;
		this.name = name;
		this.number = number;
		this.listView = listView;
		this.blockedList = blockedList;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Lets the call log take taps again, as the cancel button does.
		prefs.setDeleteEnabled(true);
		BlockListView.hideDialogContainer();
		System.out.println("00000.....3333");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.dialog_block_confirm);
		// prefs is created only here, so onBackPressed and the cancel button depend on onCreate
		// having run first.
		prefs = new BlockPreferences(activity);
		nameV = findViewById(ViewIds.contact_name);
		numberV = findViewById(ViewIds.contact_number);
		cancelButton = findViewById(ViewIds.cancel_button);
		saveButton = findViewById(ViewIds.save_button);
		
		// The name and number given to the constructor are shown unchanged.
		numberV.setText(number);
		nameV.setText(name);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.setDeleteEnabled(true);
				BlockListView.hideDialogContainer();
				dismiss();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving, and refreshing the given list view and list, are left entirely to
				// BlockListView.
				BlockListView.saveBlockedContact(number, name, listView, blockedList, activity);
				if(fromFragment)
				{
					// Pops the top entry of the framework fragment back stack, so the user returns
					// from the call log screen to the screen beneath it.
					activity.getFragmentManager().popBackStack();
				}
				BlockListView.hideDialogContainer();
				dismiss();
			}
		});
	}
}
