/*
 * Shows the screen that follows a finished call playback, with a banner and a replay button, and
 * shows a full-screen ad as it opens. Tapping replay logs an analytics event, returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.app.dashboardnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.BaseActivity;
import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;

public class CallPlayerCompleteNew extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityCallPlayerComplete);
		LinearLayout adContainer = findViewById(ViewIds.adsLayout);
		adContainer.addView(getBannerView());
		TextView thankYouText = findViewById(ViewIds.thankYouText);
		TextView replayButton = findViewById(ViewIds.replayButton);
		replayButton.setOnClickListener(this::onReplayClicked);

		AdManager.getInstance().showFullAds(this, true);
	}

	private void onReplayClicked(final View view) {
		// RESULT_OK is set before finish so the starting activity receives it; leaving by back
		// press returns the default cancelled result instead.
		setResult(Activity.RESULT_OK);
		AnalyticsKt.logEventWithValue(CallPlayerCompleteNew.this, "Recording_Fragments",
				"Call_Player_Complete_Replay");
		finish();
	}
}
