/*
 * Builds a menu screen with an account header. onViewCreated binds the option rows and header
 * views, then wires every LinearLayout child of the options layout to pass its click id to the
 * host listener. The header shows the Drive account name, email and avatar when the host reports a
 * signed-in state. setDriveInfo, setAvatar and clearDriveInfo let the host update the header
 * later. They touch views bound in bindViews, so they can only be called after onViewCreated.
 * onMenuItemClick maps an option id to a listener callback, an ad, a sharing or feedback action,
 * or a browser intent.
 */
package com.app.autocallrecorder.recordings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.quasavel.callblocking.BlockListView;
import com.app.autocallrecorder.listeners.HomeMenuListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.drive.DriveBaseActivity;

import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;
import engine.app.utils.ConnectionUtils;

/**
 * Hosts the "more" option rows and the signed-in account header. The host activity must implement
 * HomeMenuListener and extend DriveBaseActivity, because both are cast from getActivity()
 * without a check.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The direct LinearLayout children of this container are the clickable option rows; children
     * of any other type get no click listener.
     */
    private LinearLayout optionsLayout;

    private ImageView profileImage;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Cast from the host in onCreate and null until then, so onClick depends on onCreate having
     * already run.
     */
    private HomeMenuListener listener;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    protected void bindViews(View view) {
        optionsLayout = view.findViewById(ViewIds.moreOptionsLayout);
        profileImage = view.findViewById(ViewIds.profileImage);
        titleText = view.findViewById(ViewIds.profileName);
        subtitleText = view.findViewById(ViewIds.profileEmail);
        // When QuasaVel is to be replaced, its option row and divider are set to GONE, so they
        // take no space and cannot be clicked.
        if (AppUtils.shouldReplaceQuasaVel()) {
            view.findViewById(ViewIds.quasaVelOption).setVisibility(View.GONE);
            view.findViewById(ViewIds.quasaVelDivider).setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {
        // Only the clicked row's view id is passed on, so each row needs a distinct id in the
        // layout for the host to tell the rows apart.
        listener.onMenuOptionClicked(v.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate so the listener exists before any row is clickable. A host that
        // doesn't implement HomeMenuListener throws ClassCastException here.
        listener = (HomeMenuListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentMore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before setupViews, which reads optionsLayout and profileImage.
        bindViews(view);
        setupViews();
    }


    @Override
    protected void setupViews() {
        // Every option row inside the options layout forwards its click to the listener
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            View child = optionsLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                child.setClickable(true);
                child.setOnClickListener(this);
            }
        }

        // getActivity can return null once the fragment is detached, which the null check covers.
        // When the user is not signed in, the header keeps whatever the layout shows.
        final DriveBaseActivity activity = (DriveBaseActivity) getActivity();
        if (activity != null && activity.isSignedIn()) {
            setDriveInfo(activity.getAccountEmail(), activity.getAccountName());
            final Bitmap avatar = activity.getAvatar();
            // A missing avatar leaves the current image in place rather than clearing it.
            if (avatar != null) {
                profileImage.setImageBitmap(avatar);
            }
        }
    }

    /**
     * Dispatches by view id, and an id that matches no branch does nothing. Several ViewIds names
     * do not match their action; for example, recordingFinishedOption opens settings. Go by this
     * mapping rather than by the names.
     */
    public void onMenuItemClick(int id) {

        if (id == ViewIds.recordingReadyOption) {
            listener.onDriveBackupRequested();
        } else if (id == ViewIds.quasaVelOption) {

            // Logs an analytics event with a fixed name and value before BlockListView is opened.
            AnalyticsKt.logEventWithValue(
                    getContext(),
                    "FROMMOREPAGEQuasaVelClick",
                    "Call_Blocker_Button_Click_On_MorePage"
            );

            final Intent intent = new Intent(getActivity(), BlockListView.class);
            startActivity(intent);
        } else if (id == ViewIds.recordingFinishedOption) {
            listener.onSettingsRequested();
        } else if (id == ViewIds.recordingResumedOption) {
            listener.onMobileLocatorRequested();
        } else if (id == ViewIds.recordingPausedOption) {
            listener.onLanguageRequested();
        } else if (id == ViewIds.fullAdsOption) {
            AdManager.getInstance().showFullAds(getActivity(), false);
        } else if (id == ViewIds.rateAppOption) {
            // The rate flow starts first, and a full-screen ad is requested right after it with
            // the same false flag as the ads option.
            new ConnectionUtils().rateApp(getContext());
            AdManager.getInstance().showFullAds(getActivity(), false);

        } else if (id == ViewIds.shareAppOption) {
            new ConnectionUtils().shareApp(getContext());
        } else if (id == ViewIds.feedbackOption) {
            new ConnectionUtils().sendFeedback(getContext());
        } else if (id == ViewIds.privacyPolicyOption) {
            // Opens the policy page in whichever app handles ACTION_VIEW for this URL.
            // startActivity throws ActivityNotFoundException if no app does.
            String url = "http://app-vendor.example/privacy-policy.php";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    public void setAvatar(Bitmap avatar) {
        profileImage.setImageBitmap(avatar);
    }

    public void setDriveInfo(String email, String login) {
        // A null or empty name falls back to the default account name string. The email is shown
        // as given, and the subtitle is made visible again in case clearDriveInfo hid it.
        titleText.setText(TextUtils.isEmpty(login) ? getString(StringIds.defaultAccountName) : login);
        subtitleText.setText(email);
        subtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the header to its signed-out state: the sign-in title, an empty and hidden email
     * line, and the default avatar drawable.
     */
    public void clearDriveInfo() {
        titleText.setText(getString(StringIds.signInTitle));
        subtitleText.setText("");
        subtitleText.setVisibility(View.GONE);
        profileImage.setImageResource(DrawableIds.defaultAvatar);
    }
}
