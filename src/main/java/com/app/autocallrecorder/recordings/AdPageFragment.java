/*
 * Fragment page that fills its whole area with a single ad or dashboard view, centred in a
 * LinearLayout built in code. newInstance stores the page position in the arguments, and
 * onViewCreated reads it back to choose the view. A static dashboard gets a large ad. Otherwise
 * the page gets the dashboard view for position minus one, falling back to the host's top view.
 * Any exception on either path falls back to the large ad.
 */
package com.app.autocallrecorder.recordings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import engine.app.adshandler.AdManager;
import engine.app.dashboard.DashboardManager;

public class AdPageFragment extends BaseFragment {

    public static AdPageFragment newInstance(int num) {
        AdPageFragment fragment = new AdPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built in code rather than inflated; onViewCreated casts it to LinearLayout,
        // so it must stay one.
        LinearLayout root = new LinearLayout(container.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setGravity(Gravity.CENTER);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (DashboardManager.getInstance().isStatic()) {
                View adView = AdManager.getInstance().getLargeAdView(getActivity());
                ((LinearLayout) view).addView(adView);
            } else {
                // Pages are shifted by one. For example, position 2 asks for dashboard view 1,
                // while position 0 would give -1 and is clamped to 0.
                int position = getArguments().getInt("position") - 1;
                if (position < 0) position = 0;
                View adView = DashboardManager.getInstance().getView(getActivity(), position);
                // When the dashboard has no view for this index, the host's top view is used; if
                // that is null too, the page stays empty.
                if (adView == null)
                    adView = getTopView();
                if (adView != null)
                    ((LinearLayout) view).addView(adView);
            }
        } catch (Exception e) {
            View adView = AdManager.getInstance().getLargeAdView(getActivity());
            ((LinearLayout) view).addView(adView);
        }
    }
}
