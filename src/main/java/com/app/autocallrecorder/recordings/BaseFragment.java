/*
 * Gives fragments shortcuts that cast getActivity() to BaseActivity and forward loader, message,
 * refresh, ad-free and view requests to it. Subclasses override bindViews and setupViews, which do
 * nothing here; the fragments shown call them in that order from onViewCreated.
 */
package com.app.autocallrecorder.recordings;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.autocallrecorder.activities.BaseActivity;

/**
 * Base for fragments that delegate UI actions to the hosting activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Most helpers cast without checks, so they need the fragment attached to a BaseActivity when
     * called.
     */
    protected void refreshHost() {
        ((BaseActivity) getActivity()).refresh();
    }

    protected void attachContainer(ViewGroup container) {
        ((BaseActivity) getActivity()).attachContainer(container);
    }

    protected View getTopView() {
        return ((BaseActivity) getActivity()).getTopView();
    }

    protected View getBottomView() {
        return ((BaseActivity) getActivity()).getBottomView();
    }

    protected void showLoader() {
        ((BaseActivity) getActivity()).showLoader();
    }

    protected void hideLoader() {
        ((BaseActivity) getActivity()).hideLoader();
    }

    protected boolean isAdFree() {
        return ((BaseActivity) getActivity()).isAdFree();
    }

    /**
     * Only this overload checks for a missing activity, and it does nothing in that case.
     */
    protected void showMessage(int id) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).showMessage(id);
        }
    }

    /**
     * A null message is dropped, and any exception from the host, including a failed cast, is
     * swallowed.
     */
    protected void showMessage(String msg) {
        if (msg != null) {
            try {
                ((BaseActivity) getActivity()).showMessage(msg);
            } catch (Exception ignored) {
            }
        }
    }

    protected void refreshData() {
        ((BaseActivity) getActivity()).refreshData();
    }

    protected void bindViews(View root) {
    }

    protected void setupViews() {
    }
}
