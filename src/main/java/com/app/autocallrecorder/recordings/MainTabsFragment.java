/*
 * Home screen fragment with an auto-scrolling banner pager and four action buttons. Taps go to the
 * host's HomeMenuListener, except that the call blocker button opens BlockListView directly.
 * setupViews sizes the pager: one page when the dashboard is static or ads are disabled, otherwise
 * one page plus the dashboard item count when the user is ad-free. TabsPagerAdapter fills each
 * page with a CallListFragment or an AdPageFragment. Setup ends by checking the launching intent,
 * which may ask the host for the recorder straight away.
 */
package com.app.autocallrecorder.recordings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.quasavel.callblocking.BlockListView;
import com.app.autocallrecorder.listeners.HomeMenuListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.views.AutoScrollViewPager;

import engine.app.ads.utils.AdUtils;
import engine.app.analytics.AnalyticsKt;
import engine.app.dashboard.DashboardManager;

import me.relex.circleindicator.CircleIndicator;

/**
 * Holder of the banner ViewPager and the main action buttons.
 */
public class MainTabsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This is the number of banner pages, and also the pager's offscreen limit, so every page
     * stays created.
     */
    int pageCount;
    private HomeMenuListener listener;
    private Button recordButton;
    private Button settingsButton;
    private Button mobileLocatorButton;
    private Button quasaVelButton;
    private AutoScrollViewPager bannerPager;
    private CircleIndicator pageIndicator;


    /**
     * Asks the host for the recorder only when launched with PARAM_FROM_NOTI and both the file path
     * and type extras present.
     */
    private void handleIntentExtras() {
        boolean fromStackBar;
        String filePath = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String type = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        fromStackBar = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");
        String action = getActivity().getIntent().getStringExtra("type");
        if (fromStackBar && filePath != null && type != null) {
            listener.onRecorderRequested();
        }
    }

    public static MainTabsFragment newInstance() {
        return new MainTabsFragment();
    }

    @Override
    protected void bindViews(View root) {
        recordButton = root.findViewById(ViewIds.record_button);
        settingsButton = root.findViewById(ViewIds.settings_button);
        mobileLocatorButton = root.findViewById(ViewIds.mobile_locator_button);
        quasaVelButton = root.findViewById(ViewIds.call_blocker_button);
        bannerPager = root.findViewById(ViewIds.banner_pager);
        pageIndicator = root.findViewById(ViewIds.page_indicator);
    }

    @Override
    public void onClick(View v) {
        // Each main button is forwarded to the host's HomeMenuListener.
        if (v.getId() == ViewIds.record_button) {
            // The listener field is set in onCreate, so clicks rely on the host cast made there.
            listener.onRecorderRequested();
        } else if (v.getId() == ViewIds.settings_button) {
            listener.onSettingsRequested();
        } else if (v.getId() == ViewIds.mobile_locator_button) {
            listener.onMobileLocatorRequested();
        } else if (v.getId() == ViewIds.call_blocker_button) {
            // While the replacement flag is on, this button shows the alternate icon and label set
            // in setupViews and asks the host for the language screen instead.
            if (AppUtils.shouldReplaceQuasaVel()) {
                listener.onLanguageRequested();
            } else {
                AnalyticsKt.logEventWithValue(getContext(), "QuasaVelButttonClick", "Call_Blocker_Button_Click");
                Intent intent1 = new Intent(getActivity(), BlockListView.class);
                startActivity(intent1);
            }
        }


        // The host refresh runs after every click, including clicks whose id matched no branch.
        refreshHost();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement HomeMenuListener, or this cast throws.
        listener = (HomeMenuListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_main_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViews();
    }

    @Override
    protected void setupViews() {
        bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
        bannerPager.setScrollDurationFactor(2.0);
        // Auto-scroll starts 5 s after setup, with a 5 s interval between slides.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                bannerPager.startAutoScroll(5000);
            }
        }, 5000L);
        bannerPager.setInterval(5000L);
        if (!DashboardManager.getInstance().isStatic() && !AdUtils.isAdsDisabled(getActivity())) {
            // For example, with a dynamic dashboard, ads on, ad-free and 3 dashboard items, there
            // are 3 + 1 = 4 pages; when not ad-free there are 0 + 1 = 1 page.
            pageCount = (isAdFree() && DashboardManager.getInstance().getItems() != null)
                    ? DashboardManager.getInstance().getItems().size()
                    : 0;
            pageCount += 1;
        } else {

            pageCount = 1;
        }

        bannerPager.setAdapter(new TabsPagerAdapter(getActivity(), getChildFragmentManager(), pageCount));
        // Keeping every page offscreen-alive means ad pages are not rebuilt while scrolling.
        bannerPager.setOffscreenPageLimit(pageCount);
        pageIndicator.setViewPager(bannerPager);
        // A single page needs no indicator dots.
        if (pageCount == 1) pageIndicator.setVisibility(View.GONE);
        recordButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        mobileLocatorButton.setOnClickListener(this);
        quasaVelButton.setOnClickListener(this);


        // This swap must match the branch in onClick, which checks the same flag.
        if (AppUtils.shouldReplaceQuasaVel()) {

            quasaVelButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    DrawableIds.ic_call_blocker_alternate,
                    0,
                    0);
            quasaVelButton.setText(getString(StringIds.call_blocker_alternate_label));

        }

        // Called last, so the buttons and the pager are ready before the host may be asked for the
        // recorder.
        handleIntentExtras();
    }

    /**
     * Chooses which page shows the call list and which pages show ads.
     */
    private static class TabsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page index that holds the call list when a dynamic dashboard is shown.
         */
        private final int offset;
        private final int count;
        private Context con;

        TabsPagerAdapter(Context con, FragmentManager fm, int count) {
            super(fm);
            this.count = count;
            // the call list goes to the second page when the flag is "1" and there is more than one page
            offset = AdUtils.callListPageFlag.equals("1")
                    ? count > 1 ? 1 : 0
                    : 0;
            this.con = con;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // With ads disabled every page is a call list, and with a static dashboard every page
            // is an ad page. Otherwise only the page at offset is a call list. For example, 4
            // pages with the flag "1" put the call list on page 1, and ad pages 0, 2 and 3 then
            // ask AdPageFragment for dashboard views 0, 1 and 2.
            if (!AdUtils.isAdsDisabled(con)) {
                if (DashboardManager.getInstance().isStatic()) {
                    return AdPageFragment.newInstance(position);
                } else {
                    return position == offset
                            ? CallListFragment.newInstance(position)
                            : AdPageFragment.newInstance(position);
                }
            } else {
                return CallListFragment.newInstance(position);
            }
        }
    }
}
