// Stand-in for the Calldorado caller-ID SDK's static entry points: e/a read and accept the
// conditions, start and onOverlayPermissionGranted, isPermissionGranted/requestOverlayPermission answer
// the overlay permission from Settings.canDrawOverlays, openSettings opens the settings page, search is
// the manual caller-ID search (answered
// from the contacts provider, its result shown on CallerIdActivity). The application registers its
// after-call view with setAftercallCustomView; CallerIdActivity, which AftercallReceiver opens when a
// call ends once the conditions are accepted, creates it for the call's number.
package com.calldorado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.ContactLookup;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

import java.util.HashMap;
import java.util.Map;

public class Calldorado {
    public enum Condition {EULA, PRIVACY_POLICY}

    public interface OverlayCallback {
        void onPermissionResult(boolean granted);
    }

    public interface CustomViewFactory {
        CalldoradoCustomView create(Context context);
    }

    private static CustomViewFactory aftercallViewFactory;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("calldorado_conditions", Context.MODE_PRIVATE);
    }

    public static Map<Condition, Boolean> e(Context context) {
        Map<Condition, Boolean> map = new HashMap<>();
        for (Condition condition : Condition.values()) {
            map.put(condition, prefs(context).getBoolean(condition.name(), false));
        }
        return map;
    }

    public static void a(Context context, Map<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
            editor.putBoolean(entry.getKey().name(), entry.getValue());
        }
        editor.apply();
    }

    /** Start: the stand-in has no service to start (its call-state receiver is in the manifest). */
    public static void start(Context context) {
    }

    /** Called once the overlay permission is granted: nothing more to set up here. */
    public static void onOverlayPermissionGranted(Context context) {
    }

    public static boolean isPermissionGranted(Context context, String action) {
        return Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action) && Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Context context, OverlayCallback callback) {
        callback.onPermissionResult(Settings.canDrawOverlays(context));
    }

    /** The SDK's settings page: here the system's page for this app. */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void search(Context context, CDOPhoneNumber phoneNumber, CDOSearchProcessListener listener) {
        ContactLookup.search(context, phoneNumber, listener);
    }

    public static void setAftercallCustomView(CustomViewFactory factory) {
        aftercallViewFactory = factory;
    }

    /** The registered after-call view for a number, hosted by the given context; null if none is registered. */
    public static CalldoradoCustomView createAftercallCustomView(Context host, String phoneNumber) {
        if (aftercallViewFactory == null) {
            return null;
        }
        CalldoradoCustomView view = aftercallViewFactory.create(host);
        view.attach(host, phoneNumber);
        return view;
    }
}
