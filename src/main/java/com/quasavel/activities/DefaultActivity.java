/*
 * A screen shown at launch that offers to make the app the default dialer or to skip. If
 * AppPreferences already holds the grant flag, initViews forwards straight to
 * TransLaunchFullAdsActivity without touching any view. Otherwise the set-default button requests
 * the dialer role, and onActivityResult for request 1005 continues, whatever resultCode comes
 * back. The skip button continues at once. Every path forward goes through launchMainScreen, which
 * stores the flag.
 */
package com.quasavel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quasavel.utils.AppPreferences;
import com.obvorio.apps.R;
import com.obvorio.apps.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultActivity extends BaseActivity {
    /**
     * Maps a view id to its view. findCachedViewById stores only non-null results, so a missing id
     * is looked up again each time.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findCachedViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    /**
     * The flag is written before leaving, so initViews skips this screen on every later launch.
     * finish() keeps it off the back stack.
     */
    private final void launchMainScreen() {
        new AppPreferences(this).setGrantDefault(true);
        // The launching intent's extras are copied over, and the ads type extra is set to the
        // launch value.
        startActivity(new Intent(this, TransLaunchFullAdsActivity.class).putExtras(getIntent()).putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE));
        finish();
    }

    /**
     * Asks for the dialer role; its answer (request 1005) moves on.
     */
    private static final void onSetDefaultClicked(DefaultActivity defaultActivity, View view) {
        defaultActivity.requestDefaultDialer();
    }

    private static final void onSkipClicked(DefaultActivity defaultActivity, View view) {
        defaultActivity.launchMainScreen();
        defaultActivity.finish();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_default);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is not checked, so both granting and refusing the role lead on to the main
        // screen and set the flag.
        if (requestCode == 1005) {
            launchMainScreen();
        }
    }

    @Override
    public void initViews() {
        if (new AppPreferences(this).isGrantDefault()) {
            // Returning here skips all view setup, since the screen closes right away.
            launchMainScreen();
            return;
        }
        ((TextView) findCachedViewById(ViewIds.default_title)).setTypeface(null, Typeface.BOLD);
        int setDefaultId = ViewIds.set_default_button;
        ((Button) findCachedViewById(setDefaultId)).setTypeface(null, Typeface.BOLD);
        ((Button) findCachedViewById(setDefaultId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DefaultActivity.onSetDefaultClicked(DefaultActivity.this, view);
            }
        });
        ((TextView) findCachedViewById(ViewIds.skip_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DefaultActivity.onSkipClicked(DefaultActivity.this, view);
            }
        });
    }
}
