/*
 * Drive backup screen whose three clickable rows route to the hosting DriveBaseActivity: sign-in
 * or logout, the backup-folder search, and the Drive file list. The host must be a
 * DriveBaseActivity, because both onClick and onViewCreated cast getActivity() to it. Account
 * details arrive through showAccount, showSignIn and setAvatar. Showing an account also loads
 * DriveFragment2 into the child container, and showSignIn removes it.
 */
package com.app.drive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.autocallrecorder.recordings.BaseFragment;
import engine.app.adshandler.AdManager;

public class DriveFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout signInLayout, backupLayout, switchLayout;
    private ImageView avatarView;
    private TextView emailView;
    private TextView signInHintView;
    private TextView statusView;

    /**
     * Once true, onViewCreated skips filling in the account, even when the view is recreated on
     * this same instance.
     */
    private boolean accountShown;

    /**
     * Static and shared by every instance; while it is true, onClick ignores all clicks.
     */
    public static boolean navigating = false;

    public static DriveFragment newInstance(int sectionNumber) {
        DriveFragment fragment = new DriveFragment();
        Bundle args = new Bundle();

        args.putInt("section_number", sectionNumber);


        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up whatever sits in the drive container of the activity's fragment manager, casts it
     * to DriveFragment2 and removes it. Nothing happens when the fragment is detached or the
     * container is empty.
     */
    private void removeChildFragment() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            DriveFragment2 fragment = (DriveFragment2) fm.findFragmentById(ViewIds.driveFragmentContainer);
            if (fragment != null) {
                FragmentTransaction tran = fm.beginTransaction();
                tran.remove(fragment);
                tran.commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (DriveFragment.navigating) return;
        int id = view.getId();
        if (id == ViewIds.signInLayout) {
            DriveBaseActivity activity = (DriveBaseActivity) getActivity();
            if (activity != null) activity.onDriveButtonClick();
        } else if (id == ViewIds.backupLayout) {
            if (getActivity() != null) {
                DriveBaseActivity activity = (DriveBaseActivity) getActivity();
                // false keeps the activity open when the search or the later picker fails or is
                // cancelled.
                activity.searchBackupFolder(false);
            }
        } else if (id == ViewIds.driveFilesLayout) {
            showDriveFragment();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentDrive, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signInLayout = view.findViewById(ViewIds.signInLayout);
        backupLayout = view.findViewById(ViewIds.backupLayout);
        switchLayout = view.findViewById(ViewIds.driveFilesLayout);

        avatarView = view.findViewById(ViewIds.avatarImage);
        emailView = view.findViewById(ViewIds.emailText);
        signInHintView = view.findViewById(ViewIds.signInHintText);

        statusView = view.findViewById(ViewIds.statusText);

        signInLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);

        LinearLayout adbLayout = view.findViewById(ViewIds.adLayout);

        // Only ShowFragmentToolsActivity hosts run the sign-in check here, and that check is
        // interactive, so it may open the sign-in screen.
        DriveBaseActivity activity = (DriveBaseActivity) getActivity();
        if (getActivity() instanceof ShowFragmentToolsActivity) {
            activity.signIn();
        }
        // Reads the activity's current sign-in state; a null avatar leaves the image view as it
        // is.
        if (activity != null && !accountShown && activity.isSignedIn()) {
            showAccount(activity.getAccountEmail(), activity.getAccountName());
            Bitmap bitmap = activity.getAvatar();
            if (bitmap != null) avatarView.setImageBitmap(bitmap);
        }
        // A launch intent whose boolean extra NOTI is true shows a full-screen ad each time the
        // view is created.
        if (getActivity().getIntent() != null) {
            boolean isNoti = getActivity().getIntent().getBooleanExtra("NOTI", false);
            if (isNoti) {
                AdManager.getInstance().showFullAds(getActivity());
            }
        }
    }

    public void setAvatar(Bitmap bitmap) {
        this.avatarView.setImageBitmap(bitmap);
    }

    /**
     * Besides filling the labels, this swaps the hint for the email and loads DriveFragment2. An
     * empty or null name falls back to the default account string.
     */
    public void showAccount(String email, String name) {
        accountShown = true;
        this.statusView.setText(TextUtils.isEmpty(name) ? getString(StringIds.defaultAccountName) : name);
        this.emailView.setText(email);
        emailView.setVisibility(View.VISIBLE);
        signInHintView.setVisibility(View.GONE);
        showDriveFragment();
    }

    /**
     * Undoes showAccount: it clears and hides the email, restores the hint and the default avatar,
     * and removes the child list. accountShown keeps its value.
     */
    public void showSignIn() {
        this.statusView.setText(getString(StringIds.signedOutStatus));
        this.emailView.setText("");
        emailView.setVisibility(View.GONE);
        signInHintView.setVisibility(View.VISIBLE);
        avatarView.setImageResource(DrawableIds.defaultAvatar);
        removeChildFragment();
    }

    /**
     * Each call hands a new DriveFragment2 to the activity's loadFragment for the container, and
     * does nothing when detached.
     */
    public void showDriveFragment() {

        if (getActivity() != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.loadFragment(new DriveFragment2(), false, ViewIds.driveFragmentContainer);
        }
    }
}
