/*
 * Runs the app's main screen: a four-page pager for call logs, blocking, caller ID and recordings,
 * with a custom bottom tab bar, a navigation drawer and a toolbar search that filters the page on
 * screen. Startup asks for permissions and builds the pager only once they are granted, either at
 * once or from the permission callbacks. Deep-link and notification extras are routed after an
 * optional overlay-permission prompt, or from a local broadcast that can also close the activity.
 * Each page change recolors the app chrome, restyles every tab, rebuilds the menu and retitles the
 * toolbar. Search text goes to the pager adapter's loadDataFor with a page index, so the adapter
 * must exist before any search callback runs.
 */
package com.quasavel.activities

import android.Manifest
import android.app.Activity
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import app.adapter.MainPagerAdapter
import app.fragment.RecordingListFragment
import app.model.ToolType
import com.app.autocallrecorder.activities.AddNoteActivity
import com.app.autocallrecorder.views.CustomViewPager
import com.app.autocallrecorder.activities.CallPlayerActivity
import com.app.dashboardnew.activity.ShowFragmentToolsActivity
import com.quasavel.fragments.CallLogBlockFragment
import com.quasavel.fragments.BlockFragment
import com.quasavel.fragments.CallLogFragment
import com.quasavel.utils.AppPreferences
import com.obvorio.apps.R
import com.calldorado.Calldorado
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import engine.app.adshandler.AdManager
import engine.app.adshandler.RateAppHelper
import engine.app.analytics.AnalyticsKt
import engine.app.listener.AppHostListener
import engine.app.inapp.InAppUpdateManager
import engine.app.ads.utils.AdUtils
import engine.app.server.config.OverlayCounter
import engine.app.utils.ConnectionUtils

/**
 * Listens for text in its own search view and for clicks on the four bottom tab rows; getViewPager
 * and getDrawerLayout are overrides that expose its pager and drawer.
 */
class MainActivity : BaseActivity(), AppHostListener, SearchView.OnQueryTextListener, View.OnClickListener {
    private var appBarLayout: AppBarLayout? = null
    private var callLogLayout: RelativeLayout? = null
    private var callerIdLayout: RelativeLayout? = null
    private var quasaVelLayout: RelativeLayout? = null
    private var recordingsLayout: RelativeLayout? = null


    private var firstTabLabel: TextView? = null
    private var fourthTabLabel: TextView? = null
    private var secondTabLabel: TextView? = null
    private var thirdTabLabel: TextView? = null

    private var firstTabIcon: ImageView? = null
    private var secondTabIcon: ImageView? = null
    private var fourthTabIcon: ImageView? = null
    private var thirdTabIcon: ImageView? = null
    private var rootLayout: RelativeLayout? = null
    /**
     * Set when the rationale dialog sends the user to app settings. onResume clears it only once
     * every entry of requiredPermissions is granted, so it stays set across resumes until then.
     */
    private var awaitingSettingsReturn = false
    private var bottomNavigation: BottomNavigationView? = null
    /**
     * Assigned in initViews; getDrawerLayout and onBackPressed throw if they run before that, as
     * lateinit requires.
     */
    private lateinit var mDrawerLayout: DrawerLayout

    private lateinit var mToggle: ActionBarDrawerToggle
    /**
     * Stays null until setUpViewPager runs, which waits on permissions; the search callbacks
     * dereference it with !!.
     */
    private var pagerAdapter: MainPagerAdapter? = null
    private var viewPager: CustomViewPager? = null
    /**
     * Created at the end of initViews; onResume and onActivityResult use it without a check.
     */
    private lateinit var inAppUpdateManager: InAppUpdateManager
    private var searchMenuItem: MenuItem? = null

    private var searchView: SearchView? = null

    private var toolbar: Toolbar? = null
    private var currentFragment: Fragment? = null
    private var prefsWriter: PrefsWriter? = null
    /**
     * True after page 0 is selected and false after page 1. Pages 2 and 3 leave it unchanged, and
     * it is null until the first selection.
     */
    private var blockCallsSelected: Boolean? = null
    private var mainLayout: RelativeLayout? = null
    private var firstResume = true

    /**
     * Set on selection to 1, 2, 4 and 3 for pages 0, 1, 2 and 3, so it does not equal the pager
     * index.
     */
    private var currentPageIndex: Int? = 0
    // The page the search last filtered; a search closed by a page change clears that page.
    private var searchedPage = -1

    /**
     * Logs the dashboard share event, then lets ConnectionUtils start sharing from this activity.
     */
    private fun shareApp(view: View) {
        AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_SHARE")
        ConnectionUtils().shareApp(this@MainActivity)
    }


    private fun sendFeedback(view: View) {
        AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_FEEDBACK")

        ConnectionUtils().sendFeedback(this@MainActivity)
    }


    /**
     * Requested under code 123 from the rationale dialog and checked in onResume after a return
     * from app settings; it is a separate set from the PermissionActivity lists used at startup.
     */
    val requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.VIBRATE,
        Manifest.permission.FOREGROUND_SERVICE

    )

    /**
     * Puts the text into the search field without submitting it (second argument false), so
     * onQueryTextSubmit is not triggered by this call.
     */
    private fun submitSearchQuery(query: String?) {
        hideKeyboardIfOpen()
        searchView?.setQuery(query, false)
    }

    /**
     * Builds a four-page adapter, selects page 0 and attaches the listener that restyles the
     * screen for each page. It runs only once permissions are granted, and is called from
     * initViews, onActivityResult or onRequestPermissionsResult.
     */
    private fun setUpViewPager() {
        Log.d("TAG", "setUpBottomNavigation: " + AdUtils.bottomNavFlag)
        val fragmentManager = supportFragmentManager
        // The page count of 4 has to match the four branches of onPageSelected and the titles in
        // updateActivityTitle.
        pagerAdapter = MainPagerAdapter(fragmentManager, 4)
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.setCurrentItem(0, true)
        // viewPager must be set before this call: the ?. calls above skip silently on null, but
        // this !! throws.
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each selection restyles the app bar, status bar, main background and every tab label
            // and icon. Tab views are numbered differently from pages: page 2 highlights the
            // fourth label and icon, and page 3 highlights the third.
            override fun onPageSelected(position: Int) {
                // Runs on every page change, including taps on the bottom tabs and setCurrentItem
                // calls from deep links, notifications and the back key.
                AdManager.getInstance().showFullAds(this@MainActivity, false)
                println("MainActivity.onPageSelected sdfjhadkshf $position")
                // The menu decides search's visibility from the page, so it is rebuilt on each change.
                invalidateOptionsMenu()
                // Each branch writes the style of every tab, so the result does not depend on
                // which page was shown before.
                when (position) {
                    0 -> {
                        if (appBarLayout != null) appBarLayout!!.setBackground(
                            resources.getDrawable(
                                R.drawable.app_bar_bg, null
                            )
                        )
                        window.statusBarColor = resources.getColor(R.color.theme_blue)
                        if (mainLayout != null) mainLayout!!.setBackgroundColor(
                            resources.getColor(
                                R.color.theme_blue
                            )
                        )
                        if (firstTabLabel != null) firstTabLabel!!.setTextColor(resources.getColor(R.color.theme_blue))
                        if (fourthTabLabel != null) fourthTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (thirdTabLabel != null) thirdTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (secondTabLabel != null) secondTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))

                        if (secondTabIcon != null) secondTabIcon!!.setImageResource(R.drawable.ic_block_inactive)
                        if (fourthTabIcon != null) fourthTabIcon!!.setImageResource(R.drawable.ic_caller_icon_inactive)
                        if (thirdTabIcon != null) thirdTabIcon!!.setImageResource(R.drawable.ic_recording_inactive)
                        if (firstTabIcon != null) firstTabIcon!!.setImageResource(R.drawable.ic_active_call_fragment)

                        currentPageIndex = 1
                        blockCallsSelected = true
                        // Positions 0 and 1 both save 1 under PositionKeys.INSTANCE.getPosition().
                        // Positions 2 and 3 save nothing.
                        if (prefsWriter != null) prefsWriter!!.saveInt(
                            PositionKeys.INSTANCE.getPosition(),
                            1
                        )

                        updateActivityTitle()

                    }

                    // Page 1 is the only page that switches to the red app bar, status bar and
                    // background, and it shows the active blocker icon on the second tab.
                    1 -> {
                        if (appBarLayout != null) appBarLayout!!.setBackground(
                            resources.getDrawable(
                                R.drawable.app_bar_red_bg, null
                            )
                        )
                        window.statusBarColor = resources.getColor(R.color.custom_red)
                        if (mainLayout != null) mainLayout!!.setBackgroundColor(
                            resources.getColor(
                                R.color.custom_red
                            )
                        )
                        if (firstTabLabel != null) firstTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (fourthTabLabel != null) fourthTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (thirdTabLabel != null) thirdTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (secondTabLabel != null) secondTabLabel!!.setTextColor(resources.getColor(R.color.new_red))

                        if (secondTabIcon != null) secondTabIcon!!.setImageResource(R.drawable.ic_quasavel_fragment)
                        if (fourthTabIcon != null) fourthTabIcon!!.setImageResource(R.drawable.ic_caller_icon_inactive)
                        if (thirdTabIcon != null) thirdTabIcon!!.setImageResource(R.drawable.ic_recording_inactive)
                        if (firstTabIcon != null) firstTabIcon!!.setImageResource(R.drawable.ic_call_log_inactive)

                        currentPageIndex = 2
                        blockCallsSelected = false
                        if (prefsWriter != null) prefsWriter!!.saveInt(
                            PositionKeys.INSTANCE.getPosition(),
                            1
                        )

                        updateActivityTitle()
                    }

                    // Page 2 lights the fourth label and icon in the theme blue.
                    2 -> {
                        if (appBarLayout != null) appBarLayout!!.setBackground(
                            resources.getDrawable(
                                R.drawable.app_bar_bg, null
                            )
                        )
                        window.statusBarColor = resources.getColor(R.color.theme_blue)
                        if (mainLayout != null) mainLayout!!.setBackgroundColor(
                            resources.getColor(
                                R.color.theme_blue
                            )
                        )
                        if (firstTabLabel != null) firstTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (fourthTabLabel != null) fourthTabLabel!!.setTextColor(resources.getColor(R.color.theme_blue))
                        if (thirdTabLabel != null) thirdTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (secondTabLabel != null) secondTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))

                        if (secondTabIcon != null) secondTabIcon!!.setImageResource(R.drawable.ic_block_inactive)
                        if (fourthTabIcon != null) fourthTabIcon!!.setImageResource(R.drawable.ic_caller_icon_active)
                        if (thirdTabIcon != null) thirdTabIcon!!.setImageResource(R.drawable.ic_recording_inactive)
                        if (firstTabIcon != null) firstTabIcon!!.setImageResource(R.drawable.ic_call_log_inactive)

                        currentPageIndex = 4
                        updateActivityTitle()

                    }

                    // Page 3 lights the third label and icon, and it is the only branch that gives
                    // the adapter the bottom-nav layouts.
                    3 -> {
                        if (appBarLayout != null) appBarLayout!!.setBackground(
                            resources.getDrawable(
                                R.drawable.app_bar_bg, null
                            )
                        )
                        window.statusBarColor = resources.getColor(R.color.theme_blue)
                        if (mainLayout != null) mainLayout!!.setBackgroundColor(
                            resources.getColor(
                                R.color.theme_blue
                            )
                        )
                        if (firstTabLabel != null) firstTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (fourthTabLabel != null) fourthTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))
                        if (thirdTabLabel != null) thirdTabLabel!!.setTextColor(resources.getColor(R.color.theme_blue))
                        if (secondTabLabel != null) secondTabLabel!!.setTextColor(resources.getColor(R.color.hint_color))

                        if (secondTabIcon != null) secondTabIcon!!.setImageResource(R.drawable.ic_block_inactive)
                        if (fourthTabIcon != null) fourthTabIcon!!.setImageResource(R.drawable.ic_caller_icon_inactive)
                        if (thirdTabIcon != null) thirdTabIcon!!.setImageResource(R.drawable.ic_recordign_fragment)
                        if (firstTabIcon != null) firstTabIcon!!.setImageResource(R.drawable.ic_call_log_inactive)

                        currentPageIndex = 3
                        // currentFragment is assigned a RecordingListFragment in initViews and
                        // never reassigned, so this first branch is the one taken.
                        if (currentFragment is RecordingListFragment) {
                            Log.d("TAG", "callBottomNav  true: ")
                            if (pagerAdapter != null) pagerAdapter!!.setBottomNavLayouts(
                                callLogLayout,
                                quasaVelLayout
                            )
                        } else {
                            Log.d("TAG", "callBottomNav  false: ")
                        }


                        updateActivityTitle()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Sets the title for page 0 straight away, because the listener is attached after
        // setCurrentItem(0) and does not run for it.
        updateActivityTitle()
    }

    /**
     * Returns shouldShowRequestPermissionRationale for RECORD_AUDIO. That is true after a plain
     * denial, and false if the permission was never asked, is granted, or was denied with
     * do-not-ask-again. showPermissionRationale treats false as the case that needs app settings.
     */
    fun hasRecordAudioPermission(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Button presses go straight to the listener. The back key cancels the dialog and reaches
     * onDialogCancelled, which does nothing, while a touch outside does not cancel it.
     */
    fun showPermissionDialog(
        message: String, positiveText: String?, negativeText: String?, listener: PermissionDialogListener
    ) {


        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this@MainActivity,
            R.style.AlertDialogCustomNew

        )
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage("" + message)
        builder.setCancelable(true)
        builder.setPositiveButton(positiveText) { dialog, which ->
            listener.onPositive(dialog)
        }
        builder.setNegativeButton(negativeText) { dialog, which ->
            listener.onNegative(dialog)
        }
        builder.setOnCancelListener { dialog ->
            onDialogCancelled(dialog)

        }


        val dialog = builder.create()
        // An exception from show is printed, and the dialog is then not shown.
        try {
            dialog.setCanceledOnTouchOutside(false)

            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun onDialogCancelled(dialog: DialogInterface?) {}

    /**
     * Maps the pager's current item to a title: 0 gives call logs, 1 block calls, 2 caller ID, and
     * anything else, including 3 or a null pager, gives call recordings. It sets both the activity
     * title and the toolbar title.
     */
    private fun updateActivityTitle() {
        Log.d("TAG", "updateActivityTitle: " + viewPager?.getCurrentItem())
        val stringId: Int = when (viewPager?.getCurrentItem()) {
            0 -> R.string.lbl_call_logs
            1 -> R.string.block_calls
            2 -> R.string.caller_id


            else -> R.string.call_recordings

        }

        title = getString(stringId)
        if (toolbar != null) {
            toolbar!!.title = (getString(stringId))
        }
    }

    override fun getViewPager(): CustomViewPager? {
        return viewPager
    }

    /**
     * Throws if called before initViews has assigned the drawer.
     */
    override fun getDrawerLayout(): DrawerLayout {
        return mDrawerLayout
    }

    /**
     * Acts only when both the file path and the file type extras are present. It selects page 3
     * first, then opens the note editor or the player by a case-insensitive type match; any other
     * type just leaves page 3 shown. PARAM_FROM_NOTI is forwarded as whether the extra exists, not
     * as its value.
     */
    private fun handleNotificationIntent() {
        val isFromNotification = intent.hasExtra("PARAM_FROM_NOTI")
        val filePath = intent.getStringExtra("PARAM_FILE_PATH")
        val fileType = intent.getStringExtra("PARAM_FILE_TYPE")

        if (filePath != null && fileType != null) {
            viewPager?.setCurrentItem(3)

            if (fileType.equals("PARAM_FILE_NOTE", ignoreCase = true)) {
                // Open note editor
                val editorIntent = Intent(this, AddNoteActivity::class.java)
                editorIntent.putExtra("PARAM_FILE_PATH", filePath)
                editorIntent.putExtra("PARAM_FROM_NOTI", isFromNotification)
                startActivity(editorIntent)
            } else if (fileType.equals("PARAM_FILE_PLAYER", ignoreCase = true)) {
                // Open call player
                val playerIntent = Intent(this, CallPlayerActivity::class.java)
                playerIntent.putExtra("PARAM_FILE_PATH", filePath)
                playerIntent.putExtra("PARAM_FROM_NOTI", isFromNotification)

                startActivity(playerIntent)
            }
        }
    }


    /**
     * Reads click_value from the given activity's intent; unmatched or absent values do nothing,
     * and exceptions from any branch are printed and swallowed. Four values select page 1 and then
     * open a screen over it, four only select a page, and DL_Permission_CDO shows the overlay
     * dialog.
     */
    private fun handleClickValue(activity: Activity) {
        val value = activity.intent.getStringExtra("click_value")
        value?.let {
            try {
                when (it) {
                    "DL_SETTINGS" -> {
                        viewPager?.setCurrentItem(1)
                        val intent = Intent(activity, SettingActivity::class.java)
                        activity.startActivity(intent)
                    }

                    "DL_ADD_BLOCK_CONTACT" -> {
                        viewPager?.setCurrentItem(1)
                        val intent = Intent(activity, BlockContactActivity::class.java)
                        activity.startActivity(intent)
                    }

                    "DL_LAUNCH_RECORDING" -> {
                        viewPager?.setCurrentItem(3)

                    }

                    "DL_CALL_LOG_BLOCK" -> {
                        viewPager?.setCurrentItem(1)
                        val intent = Intent(activity, CallLogBlockFragment::class.java)
                        activity.startActivity(intent)
                    }

                    "DL_ADD_BLOCK_DIAL" -> {
                        viewPager?.setCurrentItem(1)
                        val intent = Intent(activity, BlockNumberActivity::class.java)
                        activity.startActivity(intent)

                    }

                    "DL_Permission_CDO" -> {
                        showOverlayPermissionDialog()
                    }

                    "DL_CALL_LOG_PAGE" -> {
                        viewPager?.setCurrentItem(0)


                    }

                    "DL_CONTACT_PAGE" -> {
                        // DL_CONTACT_PAGE selects page 0, the same page as DL_CALL_LOG_PAGE.
                        viewPager?.setCurrentItem(0)


                    }

                    "DL_BLOCK_PAGE" -> {
                        viewPager?.setCurrentItem(1)


                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * If drawing over other apps is already allowed, only a toast appears. Otherwise Allow opens
     * the system overlay settings for this package with request code 202, and Not Now just
     * cancels.
     */
    private fun showOverlayPermissionDialog() {
        if (!Settings.canDrawOverlays(this)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setIcon(R.drawable.app_icon)
            builder.setMessage("Call BLocker would like to appear above other apps")
            builder.setPositiveButton("Allow") { dialog, which ->
                dialog.cancel()
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + applicationContext.packageName)
                    ), 202
                )
            }
            builder.setNegativeButton("Not Now") { dialog, which ->
                dialog.cancel()
            }
            val dialog = builder.create()
            dialog.show()
        } else {
            Toast.makeText(this, "CallerID Activated", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles only click types equal to deeplink, ignoring case. The six gcm_ values go to
     * AdManager.handleDeepLink. Any other value is written into this activity's intent and acted
     * on by handleClickValue, and then the activity finishes. Exceptions only print their message.
     */
    private fun handleMappedExit(clickType: String, clickValue: String) {
        try {
            Log.d(
                "EXitPageWithType",
                "Checking ExitPage On Mapper Calling.." + "${clickType}  ${clickValue}"
            )
            if (clickType.equals("deeplink", ignoreCase = true)) {

                when (clickValue) {
                    "gcm_force_appUpdate", "gcm_shareapp", "gcm_feedback", "gcm_rateapp", "gcm_removeads", "gcm_moreapp" -> {
                        AdManager.getInstance().handleDeepLink(this, clickValue)
                    }

                    else -> {
                        // The extras must be written before handleClickValue(this), which reads
                        // click_value from this same intent.
                        intent.putExtra("click_type", clickType).putExtra(
                            "click_value",
                            clickValue
                        )
                        handleClickValue(this)
                        finish()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            println("AHandler.callingForMapper excep ${e.message}")
        }
    }

    /**
     * Registered with LocalBroadcastManager for Exit_Mapper_For_App in onCreate and unregistered
     * in onDestroy. A broadcast lacking either extra is ignored.
     */
    private val exitPageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val clickType = intent.getStringExtra("click_type")
            val clickValue = intent.getStringExtra("click_value")
            Log.d(
                "EXitPageWithType",
                "Checking ExitPage On Receive.." + "${clickType}  ${clickValue}"
            )
            if (clickType != null && clickValue != null) {
                handleMappedExit(clickType, clickValue)
            }
        }
    }


    /**
     * Looks up the views, wires the tab rows and the drawer, then asks for startup permissions:
     * API 26 and above use the full list under code 198, older versions the default list under
     * 100. The pager is built here only when requestPermissionsIfNeeded returns true; otherwise
     * onRequestPermissionsResult builds it for the same code. The banner ad, drawer row listeners
     * and an in-app update check come after.
     */
    override fun initViews() {
        toolbar = findViewById(R.id.mToolbar)

        // Makes this toolbar host the options menu built in onCreateOptionsMenu.
        setSupportActionBar(toolbar)
        prefsWriter = PrefsWriter(this)
        rootLayout = findViewById(R.id.root_layout)
        viewPager = findViewById(R.id.container)
        val preferences: AppPreferences = AppPreferences(this)
        val bottomCard = findViewById<RelativeLayout>(R.id.bottom_card)
        callLogLayout = findViewById(R.id.rl_call_log)
        callLogLayout?.apply {
            setOnClickListener(this@MainActivity)
        }

        quasaVelLayout = findViewById(R.id.rl_call_blocker)
        quasaVelLayout?.apply {
            setOnClickListener(this@MainActivity)
        }

        recordingsLayout = findViewById(R.id.rl_recordings)
        if (recordingsLayout != null) recordingsLayout!!.visibility = View.VISIBLE
        fourthTabIcon = findViewById(R.id.img4)
        recordingsLayout?.apply {
            setOnClickListener(this@MainActivity)
        }
        callerIdLayout = findViewById(R.id.rl_caller_id)
        callerIdLayout?.apply {
            setOnClickListener(this@MainActivity)
        }
        // tv4 and img4 are the label and icon highlighted for page 2, and tv3 and img3 are those
        // for page 3.
        fourthTabLabel = findViewById(R.id.tv4)
        firstTabLabel = findViewById(R.id.tv1)
        secondTabLabel = findViewById(R.id.tv2)
        thirdTabLabel = findViewById(R.id.tv3)


        firstTabIcon = findViewById(R.id.img1)
        secondTabIcon = findViewById(R.id.img2)
        thirdTabIcon = findViewById(R.id.img3)

        mainLayout = findViewById(R.id.rel_main)

        val callLogFragment: CallLogFragment = CallLogFragment()
        currentFragment = RecordingListFragment()
        val blockFragment: BlockFragment = BlockFragment()

        bottomNavigation = findViewById(R.id.bottom_navigation)





        appBarLayout = findViewById(R.id.appbar)

        mDrawerLayout = findViewById(R.id.mDrawerLayout)
        mToggle = ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // The default indicator is turned off and replaced with ic_drawer_menu, so the navigation
        // click has to open the drawer explicitly.
        mToggle.setDrawerIndicatorEnabled(false)
        mToggle.setHomeAsUpIndicator(R.drawable.ic_drawer_menu)
        mToggle.setToolbarNavigationClickListener { mDrawerLayout.openDrawer(GravityCompat.START) }
        mToggle.syncState()

        val navigationView: NavigationView? = findViewById(R.id.nav_view_main)


        // The back arrow inside the drawer closes it.
        val arrowImg = findViewById<ImageView>(R.id.back)
        arrowImg.setOnClickListener { mDrawerLayout.closeDrawer(GravityCompat.START) }
        // The upgrade row is shown only when AdUtils.upgradeFlag equals "1"; a null flag hides it.
        if (AdUtils.upgradeFlag != null && AdUtils.upgradeFlag == "1") {
            findViewById<RelativeLayout>(R.id.rl_upgrade).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_upgrade).visibility = View.GONE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (requestPermissionsIfNeeded(PermissionActivity.getAllPermissions(),
                    198))
                setUpViewPager()

        } else {
            if (requestPermissionsIfNeeded(PermissionActivity.getDefaultPermissions(),
                    100))
                setUpViewPager()

        }

        // The view from getBannerAd goes into the adsbanner container.
        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAd())
        setupClickListeners()


        // onResume forwards to this manager, and onActivityResult tells it about a cancelled
        // result under code 530.
        inAppUpdateManager = InAppUpdateManager(this)
        inAppUpdateManager.checkForUpdate(this)


    }


    /**
     * Callbacks for the two buttons of showPermissionDialog; each receives the dialog.
     */
    interface PermissionDialogListener {
        fun onNegative(dialog: DialogInterface?)
        fun onPositive(dialog: DialogInterface?)
    }

    override fun setContentLayout() {


        setContentView(R.layout.activity_main)
    }

    /**
     * Code 1005 repeats the default permission request under 100 and builds the pager if nothing
     * is missing. Code 530 with any result other than RESULT_OK cancels the pending update and
     * runs onUpdateNotAvailable, which loads ads. Other codes, including 202 from the overlay
     * dialog, only reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1005) {
            if (requestPermissionsIfNeeded(
                    PermissionActivity.getDefaultPermissions(),
                    100
                )
            ) {
                setUpViewPager()
            }
        }

        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                inAppUpdateManager.onUpdateCanceled()
                onUpdateNotAvailable()
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED $resultCode")
            } else {
                println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK $resultCode")
            }
        }
    }

    /**
     * Handles back in this order: an expanded search collapses; on page 0 with the drawer closed,
     * the exit prompt is shown; in every other case the drawer is closed and page 0 is selected.
     * super is never called, so this method does not finish the activity on its own.
     */
    override fun onBackPressed() {
        if (searchView != null) {
            if (!searchView!!.isIconified) {
                if (searchView != null) searchView!!.onActionViewCollapsed()
                return
            }
        }
        if (viewPager != null && viewPager!!.getCurrentItem() == 0) {
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                AdManager.getInstance().showExitPrompt(this, rootLayout)
                return
            } else {
                mDrawerLayout.closeDrawer(GravityCompat.START)
                viewPager!!.setCurrentItem(0)
            }
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.START)
            viewPager?.setCurrentItem(0)
        }
    }

    /**
     * The four bottom tab rows select pages 0 to 3 with smooth scrolling. onPageSelected does the
     * restyling, and the title is also set here directly. Other ids do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.rl_call_log -> {
                viewPager?.setCurrentItem(0, true)
                updateActivityTitle()
            }

            R.id.rl_call_blocker -> {
                viewPager?.setCurrentItem(1, true)

                updateActivityTitle()
            }

            R.id.rl_caller_id -> {
                viewPager?.setCurrentItem(2, true)

                updateActivityTitle()
            }


            R.id.rl_recordings -> {
                viewPager?.setCurrentItem(3, true)

                updateActivityTitle()
            }
        }
    }

    /**
     * Registers the exit receiver, then decides whether to show the overlay prompt. OverlayCounter
     * caps the prompt at two launches: counts 0 and 1 are raised to 1 and 2 and the prompt is
     * shown, with deep-link and notification handling left to its callback. From count 2 on, or
     * once overlay permission is held, both run at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            exitPageReceiver,
            IntentFilter("Exit_Mapper_For_App")
        )
        val overlayCounter = OverlayCounter(this)
        val count: Int = overlayCounter.getCount()
        if (count < 2 && !Calldorado.isPermissionGranted(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            overlayCounter.setCount(count + 1)
            initCalldorado(savedInstanceState)
        } else {
            handleClickValue(this)
            handleNotificationIntent()
        }

    }

    /**
     * Rebuilt after each page change through invalidateOptionsMenu. Search is hidden on page 2. In
     * the adapter's selection mode, delete is shown and search is hidden, which overrides the page
     * rule.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        searchMenuItem = menu!!.findItem(R.id.action_search)

        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager

        // The cast requires the search item's action view to be a SearchView, and the !! uses
        // below require it to be non-null.
        searchView = searchMenuItem?.actionView as SearchView
        if (viewPager != null && viewPager!!.getCurrentItem() == 2) {
            menu.findItem(R.id.action_search).setVisible(false)
        } else {
            menu.findItem(R.id.action_search).setVisible(true)
        }
        val closeButton: ImageView =
            searchView!!.findViewById<ImageView>(com.appnext.R.id.search_close_btn)
        closeButton.setImageResource(R.drawable.ic_search_close)
        val searchEditText: EditText =
            searchView!!.findViewById<EditText>(com.appnext.R.id.search_src_text)

        // Set the maximum width
        searchEditText.maxWidth = Integer.MAX_VALUE

        // Set the text color
        searchEditText.setTextColor(resources.getColor(R.color.theme_text))

        // Set the hint text color
        searchEditText.setHintTextColor(resources.getColor(R.color.hint_color))

        // Set the text size
        searchEditText.textSize = 15f

        // Set the gravity to center vertically
        searchEditText.gravity = Gravity.CENTER_VERTICAL


        searchEditText.isCursorVisible = true

        // API 29 and above have a public setter for the cursor drawable. Older versions set
        // TextView's private mCursorDrawableRes field by reflection, and a failure there is only
        // logged, leaving the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchEditText.setTextCursorDrawable(R.drawable.ic_cursor_bg)

        } else {
            try {
                val cursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                cursorDrawableRes.setAccessible(true)
                cursorDrawableRes.set(searchEditText, R.drawable.ic_cursor_bg)
            } catch (t: Throwable) {
                Log.d("TAG", "onCreateOptionsMenu: ${t.message}")
            }
        }

        // Get and set the custom background drawable
        searchView!!.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_search_new_bg,
            null
        )

        // Configure SearchView
        if (searchView != null) {
            // Uses the searchable configuration that SearchManager holds for this activity's
            // component.
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            searchView?.apply {
                queryHint = resources.getString(R.string.search_title)

            }


            // Text changes and submits come back to this activity's onQueryTextChange and
            // onQueryTextSubmit.
            searchView?.setOnQueryTextListener(this)


            // Set a custom key listener
            searchView?.setOnKeyListener { v, keyCode, event ->
                onSearchKey(v, keyCode, event)
            }


        }

        // Set the expand listener
        if (searchMenuItem != null) {
            // SearchExpandListener allows both expanding and collapsing.
            searchMenuItem!!.setOnActionExpandListener(SearchExpandListener())
        }

        if (null != pagerAdapter) {
            if (pagerAdapter!!.isSelectionMode()) {
                menu.findItem(R.id.action_delete).setVisible(true)
                menu.findItem(R.id.action_search).setVisible(false)
            }
        }

        // Returning true makes the menu display.
        return true
    }

    /**
     * An exception while unregistering the receiver is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitPageReceiver)
        } catch (_: Exception) {
        }
    }

    /**
     * Consumes only an Enter key-up, cancelling any pending long press and returning true so the
     * event goes no further; every other key event returns false.
     */
    private fun onSearchKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

// If the event is a key-up event on the "enter" button
        return if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            v.cancelLongPress()
            true
        } else false
    }

    /**
     * Takes SearchManager.QUERY from the new intent and puts it in the search field without
     * submitting. The activity's stored intent is not replaced here, so methods that read intent
     * still see the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        submitSearchQuery(intent.getStringExtra(SearchManager.QUERY)) // Handle incoming query

    }

    /**
     * action_rate opens the rate dialog; every other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.getItemId()) {
            R.id.action_rate -> {
                RateAppHelper().showRateDialog(true, this)
                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onQueryTextChange(newText: String): Boolean {
        Log.d("TAG",
            "onQueryTextChange: " + newText + " " + currentPageIndex + " " + bottomNavigation?.getSelectedItemId())
        // Both branches call loadDataFor. An empty string clears the filter on the page searched,
        // which a page change has left. pagerAdapter must already have been built by
        // setUpViewPager, and a null viewPager passes -1 as the page.
        if (newText.length > 0) {


            Log.d("TAG", "onQueryTextChange: ${viewPager?.getCurrentItem()}")
            // For example, typing "ab" on page 3 stores 3 and calls loadDataFor(3, "ab"); a null
            // pager stores -1.
            searchedPage = viewPager?.getCurrentItem() ?: -1
            pagerAdapter!!.loadDataFor(searchedPage, newText)

        } else if (newText.length == 0) {

            // For example, after that, swiping to page 1 and clearing the field calls
            // loadDataFor(3, ""), because searchedPage is only ever assigned above and still holds
            // 3.
            pagerAdapter!!.loadDataFor(if (searchedPage >= 0) searchedPage else viewPager?.getCurrentItem() ?: -1, "")

        }
        return true

    }

    /**
     * Filters whichever page is showing now, not searchedPage, and leaves searchedPage unchanged.
     * Like onQueryTextChange, it needs pagerAdapter to be built already.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        hideKeyboardIfOpen()

        pagerAdapter!!.loadDataFor(viewPager?.getCurrentItem() ?: -1, query)
        return true
    }

    /**
     * Codes 100 and 198 build the pager when hasPermissions passes for the requested list, and
     * otherwise finish the activity. Code 123 checks only RECORD_AUDIO: if that is not granted the
     * rationale dialog shows again, and if it is granted ALLOW_PERMISSIONS is broadcast locally.
     * Other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("TAG", "onRequestPermissionsResult: " + "main_activity ")
        if (requestCode != 100) {
            if (requestCode != 123) {
                when (requestCode) {
                    198 -> if (hasPermissions(permissions)) {
                        setUpViewPager()
                    } else {
                        finish()
                        return
                    }
                }
            } else if (grantResults.getOrNull(permissions.indexOf(Manifest.permission.RECORD_AUDIO)) != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale()
            } else {
                val intent = Intent("ALLOW_PERMISSIONS")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        } else if (hasPermissions(permissions)) {
            setUpViewPager()
        } else {
            finish()
        }
    }

    /**
     * When the system would show no rationale, the header is the do-not-ask one and Grant opens
     * this app's details page in settings, and onResume watches for the return. Otherwise Grant
     * requests again under code 123. Both buttons dismiss the dialog.
     */
    fun showPermissionRationale() {

        Log.d("TAG", "onRequestPermissionsResult33:")
        val header: String
        if (!hasRecordAudioPermission()) {
            header = resources.getString(R.string.dont_ask_permission_header)
        } else {
            header = resources.getString(R.string.record_audio_permission_header)
        }

        showPermissionDialog(
            header, resources.getString(R.string.grant), resources.getString(R.string.deny),
            object : PermissionDialogListener {
                override fun onNegative(dialog: DialogInterface?) {
                    dialog?.dismiss()
                }

                override fun onPositive(dialog: DialogInterface?) {
                    if (!hasRecordAudioPermission()) {
                        val intent = Intent()
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.setData(uri)
                        startActivity(intent)
                        awaitingSettingsReturn = true
                    } else {

                        // Requests the full requiredPermissions set under code 123. Only the
                        // RECORD_AUDIO result is checked when it returns.
                        ActivityCompat.requestPermissions(
                            this@MainActivity,
                            requiredPermissions,
                            123
                        )
                    }
                    dialog?.dismiss()
                }

            })
    }

    /**
     * Asks Calldorado for overlay permission. On a true result the library is told that permission
     * was granted, and either way the deferred deep-link and notification handling then runs.
     */
    private fun initCalldorado(savedInstanceState: Bundle?) {
        Calldorado.requestOverlayPermission(this, object : Calldorado.OverlayCallback {
            override fun onPermissionResult(z: Boolean) {
                if (z) {
                    Calldorado.onOverlayPermissionGranted(this@MainActivity)
                }
                handleClickValue(this@MainActivity)
                handleNotificationIntent()

            }


        })
    }

    /**
     * The three extras are read from the activity's launch intent before the local intent below
     * shadows that name. The tool type's name is sent as type, and the notification extras are
     * forwarded only when PARAM_FROM_NOTI was true.
     */
    private fun openToolFragment(toolType: ToolType) {
        Log.d("ToolFragment", "Hello Test openShowFragmentActivity")
        val isFromNotification = intent.getBooleanExtra("PARAM_FROM_NOTI", false)
        val filePath = intent.getStringExtra("PARAM_FILE_PATH")
        val fileType = intent.getStringExtra("PARAM_FILE_TYPE")

        val intent = Intent(this, ShowFragmentToolsActivity::class.java)

        intent.putExtra("type", toolType.name)
        if(isFromNotification){
            intent.putExtra("PARAM_FILE_TYPE",fileType)
            intent.putExtra("PARAM_FILE_PATH", filePath)
            intent.putExtra("PARAM_FROM_NOTI",isFromNotification)
        }


        startActivity(intent)

    }

    /**
     * Wires the drawer rows, several of which log an analytics event before opening their screen.
     * Every row id must exist in the layout, because each lookup is used without a null check.
     */
    private fun setupClickListeners() {
        // Set OnClickListener for rl_settings
        findViewById<RelativeLayout>(R.id.rl_settings).setOnClickListener {
            AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_SETTING")
            startActivity(Intent(this, SettingActivity::class.java))
        }

        // Set OnClickListener for rl_mobile_locator
        findViewById<RelativeLayout>(R.id.rl_mobile_locator).setOnClickListener {
            openToolFragment(ToolType.MOBILE_LOCATOR)
        }

        // Set OnClickListener for rl_free_apps
        findViewById<RelativeLayout>(R.id.rl_free_apps).setOnClickListener {
            AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_FREE_APP")
            ConnectionUtils().openMoreApps(this@MainActivity)
        }

        // Set OnClickListener for rl_share_app
        findViewById<RelativeLayout>(R.id.rl_share_app).setOnClickListener {
            shareApp(it)
        }

        // Set OnClickListener for rl_send_feedback
        findViewById<RelativeLayout>(R.id.rl_send_feedback).setOnClickListener {
            sendFeedback(it)
        }

        // Set OnClickListener for rl_language
        findViewById<RelativeLayout>(R.id.rl_language).setOnClickListener {
            AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_LANGUAGE")
            startActivity(Intent(this, LanguageActivity::class.java))
        }

        // Set OnClickListener for rl_ad
        findViewById<RelativeLayout>(R.id.rl_ad).setOnClickListener {
            AdManager.getInstance().showRemoveAdsPage(this)
        }

        // Set OnClickListener for rl_rate_app
        findViewById<RelativeLayout>(R.id.rl_rate_app).setOnClickListener {
            RateAppHelper().showRateDialog(true, this@MainActivity)
        }

        // Set OnClickListener for rl_upgrade
        findViewById<RelativeLayout>(R.id.rl_upgrade).setOnClickListener {
            AnalyticsKt.logEvent(this, "FIREBASE_DASHBOARD_UPGRADE_TO_PRO")
            AdManager.getInstance().showUpgradePage(this, false)
        }
    }



    /**
     * Only logs that an update is available.
     */
    override fun onUpdateAvailable() {
        println("InAppUpdateManager MainActivity.onUpdateAvailable ")
    }

    /**
     * Loads ads once the update check ends without an update; onActivityResult also calls it when
     * an update is cancelled.
     */
    override fun onUpdateNotAvailable() {
        println("InAppUpdateManager MainActivity.onUpdateNotAvailable ")
        AdManager.getInstance().loadAdsAfterUpdateCheck(this)
    }


    /**
     * Forwards the resume to the in-app update manager. If the user was sent to app settings, it
     * broadcasts ALLOW_PERMISSIONS once all requiredPermissions are held. For example, coming back
     * with RECORD_AUDIO granted but another entry still denied keeps awaitingSettingsReturn true
     * and sends nothing.
     */
    override fun onResume() {
        super.onResume()
        inAppUpdateManager.onResume()
        try {
            firstResume = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (awaitingSettingsReturn) {
            if (hasPermissions(requiredPermissions)) {
                awaitingSettingsReturn = false
                val intent = Intent("ALLOW_PERMISSIONS")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }
    }

}
