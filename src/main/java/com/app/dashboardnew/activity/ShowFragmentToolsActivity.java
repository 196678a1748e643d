/*
 * Reads the tool name once in onCreate, picks a page for it and puts it in
 * R.id.fragment_container. Every page is created with newInstance(0). A name that matches no
 * branch, including a missing extra, closes the activity. The Drive callbacks inherited from
 * DriveBackupActivity look up that container each time and forward account, sign-out and photo
 * changes only while a DriveFragment with a live view sits there.
 */
package com.app.dashboardnew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.quasavel.callblocking.BlockListView;
import com.app.autocallrecorder.recordings.FaqFragment;
import com.app.dashboardnew.drive.DriveBackupActivity;
import com.app.dashboardnew.drive.DriveFragment;

import app.fragment.NumberTrackFragment;
import app.fragment.RecordingFragment;
import app.model.ToolType;

/**
 * Hosts the one tool named by the "type" extra (a ToolType or HomeMenuItem name). QUASAVEL is an
 * activity of its own and is started instead. As the Drive page's host it is a DriveBackupActivity
 * and passes the account state on to that page.
 */
public class ShowFragmentToolsActivity extends DriveBackupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment_tools);
        String type = getIntent().getStringExtra("type");
        // Checked before the saved-state test, so a recreated instance with this type also
        // forwards to the block list and closes at once.
        if (ToolType.QUASAVEL.name().equals(type)) {
            startActivity(new Intent(this, BlockListView.class));
            finish();
            return;
        }
        // On recreation the fragment manager restores the page already in the container, and
        // adding a fresh one here would put a second copy on top of it.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        if (ToolType.MOBILE_LOCATOR.name().equals(type)) {
            fragment = NumberTrackFragment.newInstance(0);
        } else if (ToolType.BACKUP.name().equals(type)) {
            fragment = DriveFragment.newInstance(0);
        } else if (ToolType.FAQ.name().equals(type)) {
            fragment = FaqFragment.newInstance(0);
        } else if (ToolType.VOICERECORDING.name().equals(type)) {
            fragment = RecordingFragment.newInstance(0);
        }
        // The type is unknown or missing, so there is nothing to show and the empty activity is
        // closed rather than left blank.
        if (fragment == null) {
            finish();
            return;
        }
        loadFragment(fragment, false, R.id.fragment_container);
    }

    /**
     * The Drive page when it is the hosted tool, else null.
     */
    private DriveFragment getDriveFragment() {
        // Looks at whatever sits in the container now, so after a restore it finds the restored
        // page, and any other tool yields null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof DriveFragment ? (DriveFragment) fragment : null;
    }

    @Override
    protected void onDriveReady() {
        DriveFragment driveFragment = getDriveFragment();
        // Drops the update when another tool is hosted, or when the Drive page's view is not
        // created yet or already destroyed, so the page only hears of account state while it has a
        // view.
        if (driveFragment != null && driveFragment.getView() != null) {
            driveFragment.showAccount(getAccountEmail(), getAccountName());
        }
    }

    @Override
    protected void onSignInRequired() {
        DriveFragment driveFragment = getDriveFragment();
        if (driveFragment != null && driveFragment.getView() != null) {
            driveFragment.showLoggedOut();
        }
    }

    @Override
    protected void onSignedOut() {
        // The base sign-out handling runs first, then the Drive page is shown the same logged-out
        // state as when sign-in is required.
        super.onSignedOut();
        onSignInRequired();
    }

    @Override
    protected void setPhoto(Bitmap bitmap) {
        // The base class gets the picture first, and the page's avatar changes only under the same
        // conditions as the other callbacks.
        super.setPhoto(bitmap);
        DriveFragment driveFragment = getDriveFragment();
        if (driveFragment != null && driveFragment.getView() != null) {
            driveFragment.setAvatar(bitmap);
        }
    }
}
