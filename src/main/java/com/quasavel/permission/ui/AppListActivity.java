/*
 * Shows a vertical list of installed non-system apps, and a tap on the surrounding layout closes
 * the screen. onCreate binds the recycler and main layout views and wires the close tap, then
 * starts a LoadAppsTask. That task calls showAppList on the main thread with the loaded list,
 * which builds the layout manager and adapter, attaches them, and slowly scrolls to the middle
 * entry. recyclerView must be set by onCreate before showAppList or scrollToCenter run; otherwise
 * each null check throws UninitializedPropertyAccessException.
 */
package com.quasavel.permission.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.obvorio.apps.R;

import java.util.List;

import app.permission.adapter.PermissionAdapter;
import app.core.applist.model.AppInfo;
import kotlin.jvm.internal.Intrinsics;

public final class AppListActivity extends Activity {

    private RecyclerView recyclerView;

    private RelativeLayout mainLayout;

    private PermissionAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Targets index size / 2, so 7 apps scroll to position 3 and 8 apps to position 4. The call
     * goes through the layout manager's overridden smoothScrollToPosition, so it uses the slow
     * fixed-speed scroller.
     */
    private final void scrollToCenter(List<AppInfo> list) {
        RecyclerView recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        recycler.smoothScrollToPosition(list.size() / 2);
    }

    /**
     * Click handler for the main layout; closing the activity also makes a still-running
     * LoadAppsTask skip delivery, because it checks isFinishing.
     */
    private static final void finishOnClick(AppListActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    /**
     * Runs on the main thread from LoadAppsTask.onPostExecute. Each call replaces the previous
     * layout manager and adapter with new ones built from appListModel; a null list is rejected.
     */
    public final void showAppList(List<AppInfo> appListModel) {
        Intrinsics.checkNotNullParameter(appListModel, "appListModel");
        // Overrides smooth scrolling so every smoothScrollToPosition on this recycler uses a
        // custom scroller instead of the default speed.
        this.layoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(AppListActivity.this) {
                    // Fixed, slow scroll speed independent of screen density
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The value is milliseconds per pixel, so scrolling 1000 px takes about
                        // 300 ms.
                        return (float) 0.3;
                    }
                };
                // The target must be set before startSmoothScroll, which begins moving toward that
                // adapter position.
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        // An empty anonymous subclass, so the list behaves exactly like PermissionAdapter.
        this.adapter = new PermissionAdapter(this, appListModel) {
        };

        LinearLayoutManager manager = this.layoutManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
        }

        manager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        manager = this.layoutManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
        }

        recycler.setLayoutManager(manager);
        recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        // Tells the recycler that adapter changes never resize the view itself, so item updates
        // skip a full relayout of the recycler.
        recycler.setHasFixedSize(true);
        recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        // Keeps up to 10 off-screen item views ready for reuse without rebinding.
        recycler.setItemViewCacheSize(10);
        recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        PermissionAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recycler.setAdapter(listAdapter);
        // Called only after the adapter is attached, so the middle position exists when the scroll
        // starts.
        this.scrollToCenter(appListModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, or both lookups return null and the
        // checks below throw.
        this.setContentView(R.layout.applist_view);
        View view = this.findViewById(R.id.recycler);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById<RecyclerView>(R.id.recycler)");
        this.recyclerView = (RecyclerView) view;
        view = this.findViewById(R.id.main_layout);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.main_layout)");
        this.mainLayout = (RelativeLayout) view;
        RelativeLayout layout = this.mainLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("main_layout");
        }

        // A tap on the outer layout finishes the screen; the task started next fills the list by
        // calling showAppList back.
        layout.setOnClickListener((v) -> {
            finishOnClick(this, v);
        });
        (new LoadAppsTask(this)).execute(new Void[0]);
    }
}
