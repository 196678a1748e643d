// Stand-in for Simple-Commons' Context extensions, the one class for its renamed copies (commons.extensions,
// app.commons.core.extensions, app.common.base.util, phonebook.calllog): telecom, toasts, permissions, call-log loader.
package commons.extensions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

public class CallLogLoader {
    /** Permission ids the callers pass. */
    public static final int PERMISSION_CALL_PHONE = 9;
    public static final int PERMISSION_READ_PHONE_STATE = 15;

    public static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    /** The call log, newest first. */
    public static CursorLoader getCursorLoader(Context context) {
        return new CursorLoader(context, CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
    }

    public static CursorLoader createCursorLoader(Context context) {
        return getCursorLoader(context);
    }

    /** The callers pass Kotlin's default-argument form (mask, marker), which is ignored. */
    public static void showToast(Context context, int resId, int length, int mask, Object marker) {
        Toast.makeText(context, resId, length).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String getPermissionString(Context context, int id) {
        if (id == PERMISSION_READ_PHONE_STATE) return Manifest.permission.READ_PHONE_STATE;
        return id == PERMISSION_CALL_PHONE ? Manifest.permission.CALL_PHONE : "";
    }

    public static boolean hasPermission(Context context, int id) {
        return ContextCompat.checkSelfPermission(context, getPermissionString(context, id)) == PackageManager.PERMISSION_GRANTED;
    }
}
