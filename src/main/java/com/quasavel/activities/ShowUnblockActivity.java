package com.quasavel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvorio.apps.R;

import engine.app.adshandler.AdManager;

/**
 * Confirmation prompt for unblocking. It returns a result to the screen that started it.
 */
public final class ShowUnblockActivity extends BaseActivity implements View.OnClickListener {
    private TextView messageView;
    private Button yesButton;
    private Button cancelButton;

    /**
     * Function to initialize the UI component
     *
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are looked up after super.onCreate, so the layout must already be set by then.
        yesButton = findViewById(R.id.unblocked_yes);
        cancelButton = findViewById(R.id.unblocked_cancel);
        setTitle("");
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(this);
        }
        messageView = findViewById(R.id.unblocked_message);
        if (messageView != null) {
            messageView.setText(getResources().getString(R.string.unblock_msg));
        }
        addBanners();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Yes sets RESULT_OK with an empty intent. Cancel finishes without setting a result, so
        // the caller gets the default canceled result.
        if (id != R.id.unblocked_cancel) {
            if (id == R.id.unblocked_yes) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Function to add banner in the current activity set
     *
     */
    private final void addBanners() {
        // Needs the ads_banner container in the layout; the banner view is added to it on every
        // create.
        LinearLayout adframe = findViewById(R.id.ads_banner);
        View banner = AdManager.getInstance().getBannerAd(this);
        adframe.addView(banner);
    }

    /**
     * Function to set the prompt's layout
     */
    @Override
    public void setContentLayout() {
        setContentView(R.layout.unblocked_prompt);
    }

}
