/*
 * Drive tab that shows the signed-in account and reacts to three taps: sign in or out, restore a
 * backup, and open the tools panel. The host is cast to DriveBackupActivity in setup and in
 * clicks, so that is the host it needs. Showing an account loads a DriveFragment2 into the tools
 * container, and showing the signed-out state removes it. The static clickLocked flag, shared by
 * every instance, makes each tap do nothing while it is set.
 */
package com.app.dashboardnew.drive;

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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.recordings.BaseFragment;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import engine.app.adshandler.AdManager;

public class DriveFragment extends BaseFragment implements View.OnClickListener {
    public static boolean clickLocked;
    private RelativeLayout accountLayout, backupLayout, toolsLayout;
    private TextView emailText, nameText, statusText;
    private   ImageView avatarView;
    /**
     * Set by showAccount and never cleared in this class. onViewCreated fills in the account only
     * while it is false.
     */
    private  boolean profileShown;

    private    LinearLayout adContainer;


    public static DriveFragment newInstance( int sectionNumber) {
        DriveFragment fragment = new DriveFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Removes the DriveFragment2 in the tools container. If there is no host or no fragment,
     * nothing happens.
     */
    private void removeToolsFragment() {
        FragmentActivity parent = getActivity();
        if (parent != null) {
            FragmentManager manager = parent.getSupportFragmentManager();
            DriveFragment2 fragment = (DriveFragment2) manager.findFragmentById(ViewIds.tools_container);
            if (fragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }


    /**
     * The backup tap passes false for finishOnFail, so a failed or declined restore leaves this
     * screen open.
     */
    @Override
    public void onClick(View v) {
        if (!clickLocked) {
            int i = v.getId();
            if (i == ViewIds.account_layout) {
                DriveBackupActivity activity = (DriveBackupActivity) getActivity();
                if (activity != null) {
                    activity.toggleAccount();
                }
            } else if (i == ViewIds.backup_layout) {
                if (getActivity() != null) {
                    ((DriveBackupActivity) getActivity()).findBackupFile(false);
                }
            } else if (i == ViewIds.tools_layout) {
                openToolsFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_drive, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.accountLayout = view.findViewById(ViewIds.account_layout);
        this.backupLayout = view.findViewById(ViewIds.backup_layout);
        this.toolsLayout = view.findViewById(ViewIds.tools_layout);
        this.avatarView = view.findViewById(ViewIds.avatar_image);
        this.emailText = view.findViewById(ViewIds.email_text);
        this.statusText = view.findViewById(ViewIds.status_text);
        this.nameText = view.findViewById(ViewIds.name_text);
        this.accountLayout.setOnClickListener(this);
        this.backupLayout.setOnClickListener(this);
        this.toolsLayout.setOnClickListener(this);
        DriveBackupActivity activity = (DriveBackupActivity) getActivity();

        adContainer = view.findViewById(ViewIds.ad_container);
        attachContainer(adContainer);

// Inside ShowFragmentToolsActivity, every view creation starts an interactive sign-in, which shows
// the loader and may open the account chooser.
if(activity instanceof ShowFragmentToolsActivity){
    activity.signIn();
}
        // Fills in the account row only when a host exists, it is signed in, and showAccount has
        // not run. A photo still loading, and so null, leaves the avatar as the layout shows it.
        if (!(activity == null || this.profileShown || !activity.isSignedIn())) {
            showAccount(activity.getAccountEmail(), activity.getAccountName());
            Bitmap avatar = activity.getPhoto();
            if (avatar != null) {
                this.avatarView.setImageBitmap(avatar);
            }
        }
        // A launch whose intent carries NOTI set to true is passed to AdManager.
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("NOTI", false)) {
            AdManager.getInstance().handleNotificationLaunch(getActivity());
        }
    }

    public void setAvatar( Bitmap bitmap) {
        this.avatarView.setImageBitmap(bitmap);
    }


    /**
     * A null or empty name falls back to the default user name string. Each call also loads a new
     * DriveFragment2 into the tools container.
     */
    public void showAccount( String email,  String name) {
        this.profileShown = true;
        this.nameText.setText(TextUtils.isEmpty(name) ? getString(StringIds.default_user_name) : name);
        this.emailText.setText(email);
        this.emailText.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.GONE);
        openToolsFragment();
    }

    /**
     * Restores the signed-out look and removes the tools panel. profileShown stays true.
     */
    public void showLoggedOut() {
        this.nameText.setText(getString(StringIds.signed_out_label));
        this.emailText.setText("");
        this.emailText.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
        this.avatarView.setImageResource(DrawableIds.default_avatar);
        removeToolsFragment();
    }

    /**
     * Each call hands a new DriveFragment2 to the host's loadFragment, and nothing happens while
     * the fragment is detached. The host must be a BaseActivity.
     */
    public void openToolsFragment() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).loadFragment(new DriveFragment2(), false, ViewIds.tools_container);
        }
    }
}
