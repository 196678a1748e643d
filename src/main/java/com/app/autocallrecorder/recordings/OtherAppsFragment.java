/*
 * Shows a full-screen, transparent dialog that lists apps, with an icon, a label, an open button
 * and an uninstall button on each row. Each onResume reloads the list through AppListLoader's
 * callback, which replaces the apps field and installs a new adapter. If the result is null or
 * empty, a toast is shown and the dialog dismissed; otherwise the list layout is shown and the
 * progress bar hidden. Row clicks travel from AppViewHolder to the adapter and then to the
 * fragment's launchApp or uninstallApp. Those look up the package by adapter position in the
 * fragment's apps list. onViewCreated sets the layout manager before onResume hands in an adapter.
 */
package com.app.autocallrecorder.recordings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.DimenIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.utils.AppListLoader;

import java.util.List;

public class OtherAppsFragment
        extends DialogFragment {
    /**
     * Holds the latest result from AppListLoader, the same list the current adapter was built
     * from. launchApp and uninstallApp index into this field.
     */
    List<ApplicationInfo> apps;
    private RecyclerView appList;
    private ProgressBar progressBar;
    private LinearLayout listLayout;

    /**
     * Starts the package's launcher activity; an app with no launch intent is skipped without
     * feedback.
     */
    private void launchApp(int position) {
        // Positions at or past the end are ignored, for example after a reload that returned fewer
        // apps, and so is a row with no position yet.
        if (apps == null || position < 0 || position >= apps.size()) {
            return;
        }


        // getContext is null once the dialog is detached, so a click that arrives late does
        // nothing.
        Context context = getContext();
        if (context == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {

            return;
        }

        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(apps.get(position).packageName);

        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
        }
    }

    private void loadApps() {

        // The adapter is replaced on every load, so a reload drops the old rows rather than
        // merging with them. It is set before the empty check, so the list is cleared even when
        // the dialog is about to close.
        AppListLoader.load(getContext(), new AppListLoader.AppListCallback() {
            @Override
            public void onAppsLoaded(List<ApplicationInfo> result) {
                apps = result;
                appList.setAdapter(new AppListAdapter(OtherAppsFragment.this, apps));

                // Nothing to show: tell the user and close the dialog
                if (apps == null || apps.size() == 0) {
                    // If the fragment has no context, getContext returns null and the chained call
                    // throws before dismiss runs; the catch only prints the stack trace.
                    try {
                        Toast.makeText(getContext(), getContext().
                                getResources().getString(StringIds.noAppsFound), Toast.LENGTH_LONG).show();
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // These null checks cover a result that arrives when the views were never
                    // bound.
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void bindViews(View view) {
        appList = view.findViewById(ViewIds.appRecyclerView);
        progressBar = view.findViewById(ViewIds.loadingProgress);
        listLayout = view.findViewById(ViewIds.appListLayout);
    }

    public static OtherAppsFragment newInstance() {
        return new OtherAppsFragment();
    }

    private void setupList() {
        // Rows stack vertically. CallListFragment's ItemSpacingDecoration adds the itemSpacing
        // dimension, in pixels, between them. This runs once per onViewCreated, so reloads replace
        // only the adapter and never add a second decoration.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        appList.setLayoutManager(layoutManager);
        appList.addItemDecoration(new CallListFragment.ItemSpacingDecoration(getResources()
                .
                        getDimensionPixelOffset(DimenIds.itemSpacing)));
    }

    /**
     * Asks the system uninstaller to remove the app through an ACTION_DELETE intent. The list is
     * not changed here; onResume reloads it when the dialog returns to the foreground.
     */
    private void uninstallApp(int position) {
        if (apps == null || position < 0 || position >= apps.size()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }
        // For a package named com.example.notes, the URI is package:com.example.notes.
        Uri packageUri = Uri.parse("package:" + apps.get(position).packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentOtherApps, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OtherAppFragment", "Test onResume recording..");
        // Reloading on every resume picks up apps installed or removed while the dialog was in the
        // background.
        loadApps();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Full-screen dialog with a transparent background
        Dialog dialog = getDialog();
        if (dialog != null) {

            Window window = dialog.getWindow();
            if (window != null) {
                // Applied in onStart because the dialog's window exists by then. MATCH_PARENT on
                // both axes fills the screen, and the transparent background lets the layout draw
                // its own.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList();
    }

    /**
     * An untyped adapter over the fragment's list; it keeps the fragment only to route row clicks
     * back to it.
     */
    private static class AppListAdapter extends RecyclerView.Adapter {
        private final List<ApplicationInfo> apps;
        private final OtherAppsFragment fragment;
        private LayoutInflater inflater;

        private void onLaunchClick(int position) {
            if (fragment != null) {
                fragment.launchApp(position);
            }
        }

        private void onUninstallClick(int position) {
            if (fragment != null) {
                fragment.uninstallApp(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than an exception.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppViewHolder) {
                ((AppViewHolder) holder).bind(apps.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once from the first parent's context and reused for every
            // later row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            View view = inflater.inflate(LayoutIds.itemOtherApp, parent, false);
            return new AppViewHolder(this, view);
        }

        private AppListAdapter(OtherAppsFragment fragment, List<ApplicationInfo> apps) {

            this.apps = apps;
            this.fragment = fragment;
        }


        /**
         * Holds one row's views. Both buttons use this holder as their click listener, and onClick
         * tells them apart by view id.
         */
        static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final AppListAdapter adapter;
            private ImageView iconView;
            private TextView labelView;
            private Button uninstallButton;
            private Button launchButton;

            public AppViewHolder(AppListAdapter adapter, View itemView) {
                super(itemView);
                iconView = itemView.findViewById(ViewIds.appIcon);
                labelView = itemView.findViewById(ViewIds.appLabel);
                uninstallButton = itemView.findViewById(ViewIds.uninstallButton);
                launchButton = itemView.findViewById(ViewIds.openButton);
                uninstallButton.setOnClickListener(this);
                launchButton.setOnClickListener(this);
                this.adapter = adapter;
            }

            /**
             * The label and icon are loaded from the PackageManager each time a row is bound.
             */
            void bind(ApplicationInfo app) {
                Context context = iconView.getContext();
                String label = app.loadLabel(context.getPackageManager()).toString();
                Drawable icon = app.loadIcon(context.getPackageManager());
                iconView.setImageDrawable(icon);
                labelView.setText(label);
            }

            @Override
            public void onClick(View v) {
                int v_id = v.getId();
                if (v_id == ViewIds.uninstallButton) {
                    if (adapter != null) {
                        // getAdapterPosition returns NO_POSITION (-1) while a row is being removed
                        // or laid out. The fragment's range check turns that into no action.
                        adapter.onUninstallClick(getAdapterPosition());
                    }
                } else if (v_id == ViewIds.openButton) {
                    if (adapter != null) {
                        adapter.onLaunchClick(getAdapterPosition());
                    }
                }
            }
        }
    }
}
