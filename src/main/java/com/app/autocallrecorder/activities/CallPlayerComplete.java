/*
 * Shown after a recording finishes. It puts a banner in the header container and requests a
 * full-screen ad, passing true only when AdUtils.playerCompleteAdFlag is "1". Only the no_text
 * view has a click handler. It returns RESULT_OK, which CallPlayerActivity takes as the signal to
 * resume playback. Leaving by Back returns no OK result.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

import engine.app.adshandler.AdManager;
import engine.app.ads.utils.AdUtils;

public class CallPlayerComplete extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.call_player_complete);

        LinearLayout adContainer = findViewById(ViewIds.complete_head);
        adContainer.addView(AdManager.getInstance().getBannerView(this));

        TextView yesTxt = findViewById(ViewIds.yes_text);
        TextView noTxt = findViewById(ViewIds.no_text);

        String clickState = AdUtils.playerCompleteAdFlag;

        if (clickState.equals("1")) {
            AdManager.getInstance().showFullAds(CallPlayerComplete.this, true);
        } else {
            AdManager.getInstance().showFullAds(CallPlayerComplete.this, false);
        }

        noTxt.setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * RESULT_OK makes CallPlayerActivity start playback again from the rewound position.
     */
    private void onCloseClicked(View view){
        setResult(RESULT_OK);
        finish();
    }

}
