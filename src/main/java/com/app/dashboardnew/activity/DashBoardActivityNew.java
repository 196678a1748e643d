/*
 * Runs the home screen: a three-page pager with custom tab views, a navigation drawer, a banner ad
 * and an in-app update check, all wired up in onCreate. Page changes restyle the tabs through
 * currentTab, show a full-screen ad unless the screen was opened from a notification, and apply a
 * recordings refresh that the local broadcast receiver may have deferred in pendingListRefresh.
 * The receiver is registered in onCreate and unregistered in onDestroy. Update callbacks lead
 * either to the settings page or, when no update is pending, to a prompt to turn call recording
 * on. Drawer items, toolbar buttons and More-page rows open tools, pages or sharing actions.
 */
package com.app.dashboardnew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.app.autocallrecorder.activities.BaseHomeActivity;

import com.app.autocallrecorder.ArrayIds;
import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.drive.DriveFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import engine.app.adshandler.AdManager;
import engine.app.ads.utils.AdUtils;
import engine.app.utils.ConnectionUtils;
import engine.app.inapp.InAppUpdateManager;
import engine.app.listener.InAppUpdateListener;
import engine.app.utils.info.AppInfoUtils;

import app.recordings.list.RecordingPagerAdapter;
import app.fragment.RecordingListFragment;
import app.model.ToolType;
import app.recorder.RecordManager;

public class DashBoardActivityNew extends BaseHomeActivity implements
        NavigationView.OnNavigationItemSelectedListener,

        InAppUpdateListener {

    /**
     * Page titles from the dashboard tab array; the pager adapter is built from them, and the tab
     * code below expects at least three.
     */
    private String[] tabTitles;
    private RecordingPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Index of the page selected last; onPageSelected compares the new position with it to pick
     * which tab to shrink, then stores the new one.
     */
    private int currentTab = 0;

    /**
     * Read by onUpdateNotAvailable to skip the record-calls prompt when the screen was opened from
     * a notification.
     */
    private boolean fromNotification;
    /**
     * Set by refreshReceiver for a backup refresh; the next arrival on page 0, by swipe or back
     * press, clears it and refreshes the list once.
     */
    private boolean pendingListRefresh = false;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    private DriveFragment driveHelper;
    private InAppUpdateManager inAppUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDashboard);

        toolbar = findViewById(ViewIds.toolbar);
        // The toolbar must be the action bar before getSupportActionBar is used, and before
        // setupNavigationDrawer hands it to the drawer toggle.
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupNavigationDrawer();
        boolean fromNotiExtra = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
        setFromNotification(fromNotiExtra);

        tabTitles = getResources().getStringArray(ArrayIds.dashboardTabs);
        pagerAdapter = new RecordingPagerAdapter(getSupportFragmentManager(), tabTitles);
        // Page 1 is kept as the presenter that onMenuOptionClicked forwards row clicks to.
        presenter = (com.app.autocallrecorder.recordings.MoreFragment) pagerAdapter.getItem(1);
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
        // Keeps every page but the visible one alive off screen: with three pages the limit is 2,
        // and a single page still gets 1.
        final int limit = (pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
        viewPager.setOffscreenPageLimit(limit);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                System.out.println("HomeActivity.onPageSelected.." + position + "  " + pendingListRefresh);
                // fromNotiExtra is captured here, so later setFromNotification calls do not change
                // whether page changes show ads.
                if (!fromNotiExtra) {
                    System.out.println("HomeActivity.onPageSelected.. noti coming" + position + "  " + pendingListRefresh);
                    AdManager.getInstance().showFullAds(DashBoardActivityNew.this, false);
                }
                // Only arriving at page 0 consumes the deferred refresh; the flag is cleared first
                // so the list refreshes once.
                if (pendingListRefresh && position == 0) {
                    pendingListRefresh = false;
                    final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof RecordingListFragment) {
                        ((RecordingListFragment) fragment).onRefresh();
                    }
                }
                // Both directions restyle the same way, and reselecting the current page changes
                // nothing. For a move from 0 to 2, tab 2 grows and tab 0 shrinks.
                if (position > currentTab) {
                    // moving to the right
                    animateTabSelection(position, currentTab);
                } else if (currentTab > position) {
                    animateTabSelection(position, currentTab);
                }
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("DashBoardActivityNew", "Hey CHECK CHECK 1 PRO 0007777,,,," + fromNotiExtra);
            }
        });

        // Tab views can only be set after setupWithViewPager has created the tabs.
        initTabViews();

        String noti = getIntent().getStringExtra("type");
        System.out.println("Hey DashBoardActivityNew.onCreate 1123 " + noti);
        // The notification type extra is only logged.
        if (noti != null) {
            logMessage(noti);
        }

        LinearLayout bannerContainer = findViewById(ViewIds.bannerContainer);
        bannerContainer.addView(AdManager.getInstance().createBannerView(this));
// Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new
                IntentFilter("Saved_AUdio_Recording"));
        // The update check reports back through the InAppUpdateListener methods; onResume resumes
        // it, so it has to exist before the first onResume.
        inAppUpdater = new InAppUpdateManager(this);
        inAppUpdater.checkForUpdate(this);
    }

    /**
     * Gives each of the first three tabs an inflated view with its own title; getTabAt returns
     * null, and this fails, when the adapter has fewer pages. The initial page gets its selected
     * look here, since animateTabSelection only runs on a page change.
     */
    private void initTabViews() {
        View tab1 = LayoutInflater.from(this).inflate(LayoutIds.tabItem, null);
        TextView tv1 = tab1.findViewById(ViewIds.tabTitle);
        tv1.setText(getResources().getString(StringIds.firstTabTitle));
        tabLayout.getTabAt(0).setCustomView(tab1);
        View tab2 = LayoutInflater.from(this).inflate(LayoutIds.tabItem, null);
        TextView tv2 = tab2.findViewById(ViewIds.tabTitle);
        tv2.setText(getResources().getString(StringIds.secondTabTitle));
        tabLayout.getTabAt(1).setCustomView(tab2);
        View tab3 = LayoutInflater.from(this).inflate(LayoutIds.tabItem, null);
        TextView tv3 = tab3.findViewById(ViewIds.tabTitle);
        tv3.setText(getResources().getString(StringIds.thirdTabTitle));
        tabLayout.getTabAt(2).setCustomView(tab3);
        highlightSelectedTab();
    }

    /**
     * Styles selectedTab as chosen (scaled to 1.016, selected colour and background) and
     * tabToScaleDown as not (0.984, unselected colour and background); any other tab keeps its
     * look.
     */
    private void animateTabSelection(int selectedTab, int tabToScaleDown) {
        View mHomeTabView = tabLayout.getTabAt(selectedTab).getCustomView();
        View mTabToScaleDown = tabLayout.getTabAt(tabToScaleDown).getCustomView();
        TextView mHomeTabTextView = mHomeTabView.findViewById(ViewIds.tabTitle);
        TextView mTabToScaleDownTextView = mTabToScaleDown.findViewById(ViewIds.tabTitle);
        RelativeLayout mHomeTabBoldRelativeLayout = mHomeTabView.findViewById(ViewIds.tabBackground);
        RelativeLayout mRelativeLayoutToScaleDown = mTabToScaleDown.findViewById(ViewIds.tabBackground);
        mHomeTabView.setScaleX(1.016f);
        mHomeTabView.setScaleY(1.016f);
        mTabToScaleDown.setScaleX(0.984f);
        mTabToScaleDown.setScaleY(0.984f);
        mHomeTabTextView.setTextColor(getResources().getColor(ColorRes.tabSelectedText));
        mTabToScaleDownTextView.setTextColor(getResources().getColor(ColorRes.tabUnselectedText));
        mHomeTabBoldRelativeLayout.setBackground(getResources().getDrawable(DrawableIds.tabSelectedBackground));
        mRelativeLayoutToScaleDown.setBackground(getResources().getDrawable(DrawableIds.tabUnselectedBackground));
    }

    /**
     * Only styles the current page's tab; the other tabs are left untouched.
     */
    private void highlightSelectedTab() {
        View mHomeTabView = tabLayout.getTabAt(viewPager.getCurrentItem()).getCustomView();
        RelativeLayout mHomeTabBoldRelativeLayout = mHomeTabView.findViewById(ViewIds.tabBackground);
        TextView mHomeTabTextView = mHomeTabView.findViewById(ViewIds.tabTitle);

        mHomeTabView.setScaleX(1.016f);
        mHomeTabView.setScaleY(1.016f);

        mHomeTabBoldRelativeLayout.setBackground(getResources().getDrawable(DrawableIds.tabSelectedBackground));
        mHomeTabTextView.setTextColor(getResources().getColor(ColorRes.tabSelectedText));
    }

    /**
     * Both drawer helpers tolerate a missing drawer layout and only look at the start-side drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
    }

    private boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    private void logMessage(String msg) {
        Log.d("DashBoardActivityNew", "Hey DashBoardActivityNew.onCreate 1111..." + msg);

    }

    private void setupNavigationDrawer() {
        navigationView = findViewById(ViewIds.navView);
        drawerLayout = findViewById(ViewIds.drawerLayout);

        // The toggle shows the drawer icon in the toolbar and tracks the drawer opening and
        // closing; syncState at the end matches the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, StringIds.navigationDrawerOpen, StringIds.navigationDrawerClose);
        drawerLayout.addDrawerListener(toggle);

        // Clearing first keeps items from being added twice if the view already carries a menu.
        navigationView.getMenu().clear(); //clear menu
        navigationView.inflateMenu(MenuIds.navigationMenu); //add new items from xml
        // A null tint list keeps each icon's own colours.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(this);
        // Ad-free users don't see the first menu item.
        if (AdUtils.isAdFree(this)) {
            navigationView.getMenu().getItem(0).setVisible(false);
        }

        View headerView = navigationView.getHeaderView(0);
        TextView tv = headerView.findViewById(ViewIds.appVersion);
        // The shown version is built from the version code alone, e.g. code 45 gives "Version -
        // 1.45".
        String version = "Version - " + "1." + AppInfoUtils.getVersionCode(this);
        tv.setText(version);
        toggle.syncState();
    }

    @Override
    public void onUpdateInstalled() {

    }

    /**
     * Forwards the signed-in account and hides the loader an interactive sign-in check showed. The
     * drive view is updated only when driveHelper has been set.
     */
    @Override
    protected void onDriveReady() {
        hideLoader();
        String email = getAccountEmail();
        String name = getAccountName();
        updateHeader(name, email);

        System.out.println("Hey DashBoardActivityNew.onDriveClientReady");
        if (driveHelper != null) {
            driveHelper.showAccount(email, name);
        }
    }

    @Override
    protected void onRecordingEnabled() {
        // Index 2 selects the third tab, whose switch was set when its view was made.
        viewPager.setCurrentItem(2);
        // The switch is only set when the page's view exists; a page without one is left as it is.
        View settings = pagerAdapter.getItem(2).getView();
        if (settings != null) ((CompoundButton) settings.findViewById(ViewIds.callRecordingToggle)).setChecked(true);
    }

    /** The recordings tab asks with 123 and lists the recordings once it hears they are allowed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The recordings need the microphone; a newer system never grants the storage permissions.
        int audio = java.util.Arrays.asList(permissions).indexOf(android.Manifest.permission.RECORD_AUDIO);
        if (requestCode == 123 && audio >= 0 && grantResults[audio] == PackageManager.PERMISSION_GRANTED)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ALLOW_PERMISSIONS"));
    }

    /**
     * The More page's rows pass their view id here; the page maps it to its action.
     */
    @Override
    public void onMenuOptionClicked(int viewId) {
        // presenter is the page-1 fragment taken in onCreate; clicks are dropped while it is null.
        if (presenter != null) {
            presenter.onMenuItemClick(viewId);
        }
    }

    /**
     * The record button opens the voice recorder tool.
     */
    @Override
    public void onRecorderRequested() {
        openTool(ToolType.VOICERECORDING);
    }

    /**
     * The settings button shows the settings tab.
     */
    @Override
    public void onSettingsRequested() {
        viewPager.setCurrentItem(2);
    }

    /**
     * The mobile locator button opens the number tracking tool.
     */
    @Override
    public void onMobileLocatorRequested() {
        openTool(ToolType.MOBILE_LOCATOR);
    }

    private void openTool(ToolType type) {
        Intent intent = new Intent(this, ShowFragmentToolsActivity.class);
        // The target screen gets the tool as its enum constant name in the type extra, the same
        // form the FAQ drawer item uses.
        intent.putExtra("type", type.name());
        startActivity(intent);
    }

    @Override
    public void onUpdateAvailable() {
        // An available update switches to the settings page.
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onUpdateFailed() {

    }

    @Override
    public void onUpdateDownloaded() {

    }

    @Override
    public void onUpdateStatus(int flag) {

    }

    @Override
    public void onUpdateNotAvailable() {
        Log.d("DashBoardActivityNew", "Hey DashBoardActivityNew.onCreate 2222" + isFromNotification() + "  " + Prefs.getBoolean(this, "PREF_RECORD_CALLS", true));
        // A missing preference counts as recording on, so the prompt only appears once it has been
        // turned off, and never for a launch from a notification.
        if (!Prefs.getBoolean(this, "PREF_RECORD_CALLS", true) && !isFromNotification()) {
            showRecordCallsDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 530 is the update flow's result; anything but RESULT_OK cancels the update and continues
        // as if none were available, so the record-calls prompt can still show.
        if (requestCode == 530) {//NOSONAR
            if (resultCode != RESULT_OK) {
                inAppUpdater.cancelUpdate();
                onUpdateNotAvailable();
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED " + resultCode);
            } else {
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK " + resultCode);
            }
        }
    }

    /**
     * The drawer closes first. Otherwise, from any other tab, this returns to the first tab and
     * applies a pending refresh. On the first tab with the drawer closed the default back handling
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        System.out.println("sdjbcjdfhbvjdfh.." + viewPager.getCurrentItem());
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (viewPager.getCurrentItem() > 0) {
            Log.d("DashBoardActivityNew", "Test onBackPressedReferesh..." + pendingListRefresh);
            viewPager.setCurrentItem(0);
            // The flag is cleared before refreshing, so the list refreshes once whichever of this
            // path and onPageSelected sees it first.
            if (pendingListRefresh) {
                pendingListRefresh = false;
                final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof RecordingListFragment) {
                    ((RecordingListFragment) fragment).onRefresh();
                }
            }
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == ViewIds.navShare) {
            closeDrawer();
            (new ConnectionUtils()).shareApp(this);
        } else if (id == ViewIds.navHome) {
            closeDrawer();
        } else if (id == ViewIds.navSettings) {
            closeDrawer();
            viewPager.setCurrentItem(2);
        } else if (id == ViewIds.navRate) {
            closeDrawer();
            (new ConnectionUtils()).rateApp(this);
        } else if (id == ViewIds.navFeedback) {
            closeDrawer();
            (new ConnectionUtils()).sendFeedback(this);
        } else if (id == ViewIds.navPrivacy) {
            closeDrawer();
            (new ConnectionUtils()).openPrivacyPolicy(this);
        } else if (id == ViewIds.navFaq) {
            closeDrawer();
            Intent intent = new Intent(this, ShowFragmentToolsActivity.class);
            intent.putExtra("type", ToolType.FAQ.name());
            startActivity(intent);
        }
        // Returning false leaves the tapped item unmarked as the drawer's selected item.
        return false;
    }

    /**
     * Listens for the local Saved_AUdio_Recording broadcast: a new recording jumps to page 0 and
     * refreshes it at once, while a backup refresh only sets pendingListRefresh for later.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                // Both extras default to false, so a broadcast carrying neither changes nothing.
                Boolean refreshRecyclerView = intent.getBooleanExtra("Saved_AUdio_Recording", false);
                boolean refreshBackup = intent.getBooleanExtra("backupRefresh", false);

                System.out.println("12345 got the message for listRefresh" + refreshRecyclerView + "   " + refreshBackup);
                if (refreshRecyclerView) {
                    viewPager.setCurrentItem(0);
                    final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof RecordingListFragment) {
                        ((RecordingListFragment) fragment).onRefresh();
                    }
                }
                if (refreshBackup) {
                    if (refreshBackup) {
                        pendingListRefresh = true;
                    }
                }
            } catch (Exception e) {
            }

        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the stopped state hands this activity to the record manager again.
        RecordManager.getInstance().resume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; inAppUpdater was created in onCreate, which runs before the
        // first onResume.
        inAppUpdater.resumeUpdate();
    }

    /**
     * Set once from the PARAM_FROM_NOTI extra in onCreate.
     */
    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }
}
