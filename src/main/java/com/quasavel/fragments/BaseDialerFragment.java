/*
 * Shared base for dialer fragments: it launches system screens for its subclasses (the
 * default-dialer request and the call-details activity), passes full-screen ad requests to the ad
 * manager, and routes a permission result into a stored Boolean callback. The dialer request
 * always starts with request code 1005. Permission results are handled only under code 101. The
 * view cache lasts as long as the fragment's view and is emptied in onDestroyView.
 */
package com.quasavel.fragments;

import android.annotation.SuppressLint;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model2.RecentCall;
import commons.helpers.VersionUtils;
import commons.extensions.CallLogLoader;

import com.quasavel.activities.CallDetailsActivity;
import com.obvorio.apps.R;

import engine.app.adshandler.AdManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public  abstract class BaseDialerFragment extends Fragment {

    private Function1<? super Boolean, Unit> permissionCallback;
    private final int permissionRequestCode = 101;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @SuppressLint({"InlinedApi"})
    protected final void requestDialerRole(Context context) {
        // Before Android Q, the legacy change-default-dialer intent carries this package's name.
        // From Q on, the RoleManager route is used instead.
        if (!VersionUtils.isAtLeastQ()) {
            Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER").putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", context.getPackageName());
            // resolveActivity returns null when no activity can handle the intent, so a
            // no_app_found toast is shown instead of starting it.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(intent, 1005);
            } else {
                CallLogLoader.showToast(context, R.string.no_app_found, 0, 2, null);
            }
        } else {
            Object systemService = context.getSystemService(RoleManager.class);
            // getSystemService may return null, and the Kotlin check turns that into an exception
            // before the cast.
            Intrinsics.checkNotNull(systemService);
            RoleManager roleManager = (RoleManager) systemService;
            // If the dialer role is unavailable or already held, no request screen is started.
            if (roleManager.isRoleAvailable("android.app.role.DIALER") && !roleManager.isRoleHeld("android.app.role.DIALER")) {
                Intent intent2 = roleManager.createRequestRoleIntent("android.app.role.DIALER");
                startActivityForResult(intent2, 1005);
            }
        }
    }

    public final void openCallDetails(ArrayList<RecentCall> history, String photoUri) {
        Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
        // An ArrayList is not Parcelable, so putExtra's Serializable overload is chosen, and the
        // RecentCall elements have to serialize when the intent is sent.
        intent.putExtra("CONTACT_PHOTO_LIST", history);
        intent.putExtra("CONTACT_PHOTO_URI", photoUri);
        startActivity(intent);
    }


    public void showInterstitialAd() {
        AdManager.getInstance().showFullAds(getActivity(), false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is routed to the callback; results for any other code stop after
        // the superclass call.
        if (requestCode == this.permissionRequestCode) {
            // An empty grantResults array leaves the callback uncalled, so it receives neither
            // true nor false.
            if (!(grantResults.length == 0)) {
                Function1<? super Boolean, Unit> callback = this.permissionCallback;
                if (callback != null) {
                    // Only the first permission counts.
                    callback.invoke(Boolean.valueOf(grantResults[0] == PackageManager.PERMISSION_GRANTED));
                }
            }
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied every time the view is destroyed, so cached entries do not carry
        // over to a view created later.
        clearViewCache();
    }
}
