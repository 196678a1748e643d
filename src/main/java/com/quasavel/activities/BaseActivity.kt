/*
 * Shared base for the app's screens. onCreate applies the saved theme and then calls the
 * subclass's setContentLayout and initViews in that order, so views exist before they are wired
 * up. It also provides permission requests answered through one stored callback, checks and
 * requests for the default dialer role, call placing, keyboard hiding, dialog display, and banner
 * and interstitial ads through AdManager. Because the callback is a single field, only the most
 * recent requestPermission call is answered in onRequestPermissionsResult.
 */
package com.quasavel.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quasavel.utils.AppPreferences
import com.quasavel.utils.AppUtils
import com.obvorio.apps.R
import engine.app.adshandler.AdManager
import commons.extensions.CallLogLoader
import commons.helpers.VersionUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : com.app.autocallrecorder.activities.BaseActivity() {

    /**
     * Request code used for every requestPermission prompt. onRequestPermissionsResult answers the
     * stored callback only for this code, so prompts from requestPermissionsIfNeeded with other
     * codes never reach it.
     */
    private val permissionRequestCode = 100
    /**
     * Callback of the pending requestPermission prompt. It is cleared at the start of each request
     * so an earlier callback is not answered for a new prompt.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    abstract fun initViews()

    abstract fun setContentLayout()

    open fun getBannerAd(): View {
        return   AdManager.getInstance().getBannerAd(this)
    }
    /**
     * The requestCode argument only selects which permission CallLogLoader checks and names; the
     * system prompt always uses permissionRequestCode. If the permission is already granted, the
     * callback runs synchronously with true; otherwise it runs later from
     * onRequestPermissionsResult.
     */
    fun requestPermission(requestCode: Int, callback: (Boolean) -> Unit) {
        permissionCallback = null
        if (!CallLogLoader.hasPermission(this, requestCode)) {
            permissionCallback = callback
            ActivityCompat.requestPermissions(
                this,
                arrayOf(CallLogLoader.getPermissionString(this, requestCode)),
                permissionRequestCode
            )
        } else {
            callback(true)
        }
    }

    fun isDefaultDialer(): Boolean {
        // From Q on, the role decides. Below Q, the telecom default package is compared, and when
        // VersionUtils.isAtLeastM() is false the answer is false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)!!
            return roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) &&
                    roleManager.isRoleHeld(RoleManager.ROLE_DIALER)
        }
        if (VersionUtils.isAtLeastM()) {
            val telecomManager =
                CallLogLoader.getTelecomManager(this)
            return telecomManager.defaultDialerPackage == packageName
        }
        return false
    }

    override fun hideKeyBoard(view: View?) {
        if (view == null) return
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun hideKeyboardIfOpen() {
        // Falls back from the focused view to the content root, then to the decor view, so a
        // window token is available to hide from.
        val view = currentFocus ?: findViewById<View>(android.R.id.content)
        hideKeyBoard(view ?: window.decorView.rootView)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                newBase!!
            )
        )
    }

    fun callNumber(recipient: String, phoneAccountHandle: PhoneAccountHandle?) {
        // Selector 9 is handed to CallLogLoader. A grant places the call directly with
        // ACTION_CALL, while a denial uses ACTION_DIAL, which only opens a dialer with the number
        // filled in.
        requestPermission(9) { isGranted ->
            val intent = Intent(if (isGranted) Intent.ACTION_CALL else Intent.ACTION_DIAL).apply {
                data = Uri.fromParts("tel", recipient, null)
            }

            if (phoneAccountHandle != null && VersionUtils.isAtLeastM()) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle)
            }

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                CallLogLoader.showToast(this, R.string.no_app_found)
            }
        }
    }

    @SuppressLint("InlinedApi")
    protected fun requestDefaultDialer() {
        // On Q and later the role prompt appears only if the role exists and is not already held.
        // Below Q the change-default-dialer intent is sent, or a toast is shown when nothing can
        // handle it.
        if (VersionUtils.isAtLeastQ()) {
            val roleManager = getSystemService(RoleManager::class.java)?:return
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER) && !roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
                startActivityForResult(intent, 1005)
            }
        } else {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName
                )
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, 1005)
            } else {
                CallLogLoader.showToast(
                    this,
                    R.string.no_app_found
                )
            }
        }
    }

    /**
     * Returns true only when every permission is granted, so an empty array gives true.
     */
    fun hasPermissions(permissions: Array<out String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Requests the whole array as soon as one permission is missing and returns false. The outcome
     * then arrives in onRequestPermissionsResult under requestCode. True means all were already
     * granted, including for an empty array.
     */
    fun requestPermissionsIfNeeded(permissions: Array<String>, requestCode: Int): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, permissions, requestCode)
                return false
            }
        }
        return true
    }

    /**
     * Stops at the first missing permission. If that one is ANSWER_PHONE_CALLS, the result is true
     * and later entries are not checked; any other missing permission gives false. Example:
     * [ANSWER_PHONE_CALLS, READ_PHONE_STATE] with neither granted returns true.
     */
    fun checkPhoneStatePermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            Log.d("TAG", "permittedPhoneState: $permission")

            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (permission.equals(Manifest.permission.ANSWER_PHONE_CALLS)) {
                    return true
                }
                return false
            }
        }
        return true
    }

    fun setupDialogStuff(view: View,dialog: androidx.appcompat.app.AlertDialog,action: (() -> Unit)? = null)
    {
        // Nothing is shown when the activity is finishing or destroyed, since a dialog cannot
        // attach to a window that is going away; in that case action never runs either.
        if (!isDestroyed && !isFinishing) {
            dialog.setView(view)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            action?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentLayout so the inflated views pick it up.
        AppUtils.applyTheme(this, AppPreferences(this).getTheme())
        setContentLayout()
        initViews()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // An empty result array comes from an interrupted request, and then the callback is
            // not invoked at all.
            if (grantResults.isNotEmpty()) {
                permissionCallback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            }
        }
    }

    open fun showInterstitialAd() {
        AdManager.getInstance().showFullAds(this,false)
    }
}
