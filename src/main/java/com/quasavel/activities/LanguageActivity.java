/*
 * A language picker that shows the language_list strings in a three-column grid. Each tap writes
 * the tapped position to AppPreferences at once and redraws the grid. Cancel writes back the
 * position captured in initViews and closes. Save passes selectedLanguage to changeLocale and
 * toasts the name at the stored position. changeLocale updates the resource configuration and
 * restarts the task from SplashActivity. onCreate sets a white status bar with dark icons.
 */
package com.quasavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavel.utils.AppPreferences;
import com.obvorio.apps.R;
import com.obvorio.apps.ViewIds;

import app.adapter.LanguageAdapter;
import app.listener.ItemListener;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageActivity extends BaseActivity implements ItemListener {
    private LanguageAdapter adapter;
    private RecyclerView languageList;
    private TextView textOne;
    private TextView textTwo;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * The value that onSaveClicked passes to changeLocale.
     */
    private String selectedLanguage = "English(US)";
    /**
     * A snapshot of the stored position, taken in initViews and restored by Cancel.
     */
    private Integer selectedIndex = 0;
    private TextView saveButton;
    private TextView cancelButton;

    /**
     * Nothing happens when the current locale's language already is the given one: no restart, no
     * finish.
     */
    private final void changeLocale(String language) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (!Intrinsics.areEqual(configuration.locale.getLanguage(), language)) {
            configuration.locale = new Locale(language);
            resources.updateConfiguration(configuration, displayMetrics);
            Intent intent = new Intent(this, SplashActivity.class);
            // The back stack is dropped and the app restarts from SplashActivity, so every screen
            // is rebuilt under the new locale.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // CLEAR_TASK already removes this activity when SplashActivity starts. finish() here
            // also ends it explicitly before that launch.
            finish();
            startActivity(intent);
        }
    }

    private final void setupStatusBar() {
        // setStatusBarColor exists from API 21, hence the LOLLIPOP check. Translucency is cleared
        // first so that the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.statuscolorwhite));
        }
    }

    /**
     * The same array feeds the adapter and the Save toast, so a stored position indexes into it
     * directly.
     */
    private final String[] loadLanguages() {
        return getResources().getStringArray(R.array.language_list);
    }

    private static final void onCancelClicked(LanguageActivity languageActivity, View view) {
        // onItemClick writes the position on every tap. Cancel puts back the value captured in
        // initViews, so taps made before Cancel are undone.
        AppPreferences appPreferences = new AppPreferences(languageActivity);
        Integer num = languageActivity.selectedIndex;
        Intrinsics.checkNotNull(num);
        // For example, if the stored position was 2 on opening and the user tapped 5, Cancel
        // writes 2 back before closing.
        appPreferences.setPosition(num.intValue());
        RecyclerView.Adapter adapterR = languageActivity.adapter;
        if (adapterR != null) {
            adapterR.notifyDataSetChanged();
        }
        languageActivity.finish();
    }

    /**
     * changeLocale runs first. The toast then reads the position saved by the latest tap, e.g.
     * position 4 shows the fifth entry of language_list.
     */
    private static final void onSaveClicked(LanguageActivity languageActivity, View view) {
        String language = languageActivity.selectedLanguage;
        if (language != null) {
            languageActivity.changeLocale(language);
            Toast.makeText(languageActivity, "You have selected " + languageActivity.loadLanguages()[new AppPreferences(languageActivity).getPosition()], Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * on true sets the bits of flags and on false clears them. All other window flags stay untouched;
     * for example, clearing FLAG_TRANSLUCENT_STATUS leaves the other bits unchanged.
     */
    private final void setWindowFlag(Activity activity, int flags, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (on) {
            attributes.flags = flags | attributes.flags;
        } else {
            attributes.flags = (~flags) & attributes.flags;
        }
        window.setAttributes(attributes);
    }

    /**
     * Same caching lookup as the other activities: hits are stored by id, and misses are searched
     * again on each call.
     */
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

    @Override
    public void onItemClick(View view, int position) {
        // The choice is stored at once, before Save. Only Cancel restores the earlier value, so
        // leaving through the toolbar Up button keeps the tapped position.
        new AppPreferences(this).setPosition(position);
        RecyclerView.Adapter adapterR = this.adapter;
        if (adapterR != null) {
            adapterR.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_language);
    }

    @Override
    public void initViews() {
        setSupportActionBar(findViewById(R.id.mToolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        // Throws if no action bar was installed, since Up navigation is enabled right after.
        Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        this.textOne = findViewById(R.id.tv_one);
        this.textTwo = findViewById(R.id.tv_two);
        Typeface typeFaceDrawable = ResourcesCompat.getFont(this, R.font.ubuntu_bold);
        if (textOne != null) {
            textOne.setTypeface(typeFaceDrawable);
        }
        if (textTwo != null) {
            textTwo.setTypeface(typeFaceDrawable);
        }
        // Taken before the adapter is created, so it holds the position as it was on opening the
        // screen.
        this.selectedIndex = new AppPreferences(this).getPosition();
        this.languageList = findViewById(R.id.mRecyclerView);
        this.saveButton = findViewById(R.id.save_lang);
        if (saveButton != null) {
            saveButton.setTypeface(null, Typeface.BOLD);
        }
        this.cancelButton = findViewById(R.id.cancel_lang);
        if (cancelButton != null) {
            cancelButton.setTypeface(null, Typeface.BOLD);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LanguageActivity.onCancelClicked(LanguageActivity.this, view);
                }
            });
        }
        // Lays out the language entries in three columns.
        languageList.setLayoutManager(new GridLayoutManager(this, 3));
        // The activity is the ItemListener, so taps on a language reach onItemClick.
        LanguageAdapter languageAdapter = new LanguageAdapter(this, loadLanguages(), this);
        this.adapter = languageAdapter;
        languageList.setAdapter(languageAdapter);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LanguageActivity.onSaveClicked(LanguageActivity.this, view);
                }
            });
        }
        ((LinearLayout) findCachedViewById(ViewIds.ads_container)).addView(getBannerAd());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, so the window already exists when its flags and color are
        // changed.
        setupStatusBar();
        // The light status bar flag gives dark icons on the white status bar.
        // This call replaces any other system UI flags already set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the screen without restoring the earlier position, unlike Cancel.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
