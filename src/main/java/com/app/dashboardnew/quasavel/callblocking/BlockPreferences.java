/*
 * Wraps the app's default SharedPreferences around a single boolean, stored under the key
 * "delete", which reads false until it is first written. One editor is created up front and reused
 * for every write. Each write uses commit, so it is saved synchronously before the setter returns.
 */
package com.app.dashboardnew.quasavel.callblocking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BlockPreferences {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/* Setup Data */
	public BlockPreferences(Context context) {
		setPrefs(PreferenceManager.getDefaultSharedPreferences(context));
		editor = getPrefs().edit();
	}

	private SharedPreferences getPrefs() {
		return prefs;
	}

	private void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	
	/* Get Values */
	public boolean isDeleteEnabled() {
		return getPrefs().getBoolean("delete", false);
	}
	
	/* save Values */
	public void setDeleteEnabled(boolean bool) {
		editor.putBoolean("delete", bool);
		editor.commit();
	}
}
