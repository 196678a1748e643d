/*
 * Runs the splash screen that decides, once ads and consent are settled, where the app starts. Two
 * flags gate the flow. adReady is set when the full-screen ad has either cached or failed, and
 * adsLoaded is set 1.5 seconds after the banner loads or fails; the later of the two results is
 * the one that acts, and the cache callback also needs the Calldorado consent check to pass. On a
 * first launch the later result reveals the start layout so the user can accept the terms,
 * possibly through a billing screen; on later launches it calls launchNext directly. Ten-second
 * timeouts show the layout or launch anyway if results are slow, and launchNext sends the user to
 * the full-ad screen or the permission screen once per activity, carrying click, notification-file
 * or after-call extras forward.
 */
package com.quasavel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;

import ads.view.BannerAdLayout;
import app.recorder.RecordManager;
import com.appnext.R;
import com.calldorado.Calldorado;

import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;
import engine.app.utils.ConnectionUtils;
import engine.app.fcm.PurchaseTokenStore;
import engine.app.inapp.BillingListActivity;
import engine.app.listener.BannerAdListener;
import engine.app.listener.FullAdCacheListener;
import engine.app.ads.utils.AdUtils;
import engine.app.utils.DebugLogger;
import com.quasavel.utils.AppPreferences;
import com.quasavel.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SplashActivity extends BaseActivity implements BannerAdListener {
    private AppCompatCheckBox agreeBox;
    /**
     * Posts showRunnable 10 seconds after start on first launches, to reveal the start layout
     * without waiting for ads.
     */
    private Handler adHandler;
    /**
     * Posts launchRunnable 10 seconds after start on later launches, as a fallback if both ad
     * results do not arrive in time.
     */
    private Handler timeoutHandler;
    private RelativeLayout startLayout;
    /**
     * Holds the first-launch state, which is read at every decision point; each read is
     * null-checked.
     */
    private PurchaseTokenStore sessionManager;
    private TextView startText;
    /**
     * Set by onAdsDelayed, 1.5 seconds after the banner reports either loaded or failed.
     */
    private boolean adsLoaded;
    private boolean layoutShown;
    /**
     * Guards launchNext so that only the first caller starts the next screen and finishes the
     * splash.
     */
    private boolean launched;
    /**
     * Set by the full-ad cache listener on success and on failure alike, so it means the ad
     * attempt has finished, not that an ad is available.
     */
    private boolean adReady;
    private ImageView splashImage;
    private final Runnable launchRunnable;
    private final Runnable showRunnable;
    private ActivityResultLauncher<Intent> billingLauncher;

    public SplashActivity() {
        // Both runnables are kept as fields so that the same instances can be passed to
        // removeCallbacks when a result arrives first.
        this.launchRunnable = () -> launchFromRunnable(this);

        this.showRunnable = () -> showLayoutOnTimeout(this);

        // Register the billing result launcher before the activity is created
        billingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> onBillingResult(this, result)
        );
    }

    /**
     * Chooses the extras for target from what the splash was opened with: click type and value
     * come first, then a file path with its type, and otherwise the after-call flag. Any exception
     * falls back to an intent carrying only the launch ad type. For example, an intent with
     * click_type, click_value and PARAM_FILE_PATH takes the click branch, and the file extras are
     * not forwarded.
     */
    private void launchApp(Class<?> target) {
        Log.d("TAG", "appLaunch: ");
        Intent launchIntent = getIntent();
        String clickType = launchIntent.getStringExtra("click_type");
        String clickValue = launchIntent.getStringExtra("click_value");

        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String type = getIntent().getStringExtra("PARAM_FILE_TYPE");
        // Only the presence of the notification extra is forwarded, not its value.
        boolean fromNoti = getIntent().hasExtra("PARAM_FROM_NOTI");

        boolean fromCdoAftercall = getIntent().getBooleanExtra("FROM_CDO_AFTERCALL", false);

        try {
            if (clickType != null && clickValue != null) {
                DebugLogger.log("SplashActivity", "Mira Test appLaunch 11");
                launchWithClick(target, clickType, clickValue);

            } else if (filePath != null && type != null) {
                DebugLogger.log("SplashActivity", "Mira Test appLaunch 22");
                AnalyticsKt.logEvent(this, "AN_SplashScreen_FromNotification");
                RecordManager.getInstance().load(this);

                Intent i = new Intent(this, target)
                        .putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE)
                        .putExtra("PARAM_FILE_TYPE", type)
                        .putExtra("PARAM_FILE_PATH", filePath)
                        .putExtra("PARAM_FROM_NOTI", fromNoti);

                startActivity(i);
                finish();

            } else {
                DebugLogger.log("SplashActivity", "Mira Test appLaunch 33");
                Intent defaultIntent = new Intent(this, target)
                        .putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE)
                        .putExtra("FROM_CDO_AFTERCALL", fromCdoAftercall);
                startActivity(defaultIntent);
            }
        } catch (Exception ignored) {
            Intent fallbackIntent = new Intent(this, target)
                    .putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE);
            startActivity(fallbackIntent);
        }
    }

    private void startTimeout() {
        adHandler = new Handler();
        // 10000 ms; cancelled when the later ad result shows the layout first.
        adHandler.postDelayed(showRunnable, 10000);
    }

    private static void showLayoutOnTimeout(SplashActivity $this) {
        Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 004 default 10 sec");

        PurchaseTokenStore pm = $this.sessionManager;
        Objects.requireNonNull(pm);
        // On a non-first launch whose two results have both arrived, the layout stays hidden. In
        // every other case the timeout reveals it, so a first-time user gets the start button
        // after 10 seconds even if ads are still pending.
        if (!pm.isFirstLaunch() && $this.adReady && $this.adsLoaded) return;
        $this.layoutShown = true;

        RelativeLayout rl = $this.startLayout;
        Objects.requireNonNull(rl);
        rl.setVisibility(View.VISIBLE);
    }

    private boolean checkCallDoradoConditions() {
        // Reads the EULA and PRIVACY_POLICY entries from the map that Calldorado.e returns; both
        // must be true, and a missing entry throws NullPointerException.
        Map<Calldorado.Condition, Boolean> map = Calldorado.e(this);
        Boolean eula = map.get(Calldorado.Condition.EULA);
        Objects.requireNonNull(eula);
        boolean eulaAccepted = eula;

        Boolean privacyPolicy = map.get(Calldorado.Condition.PRIVACY_POLICY);
        Objects.requireNonNull(privacyPolicy);
        boolean privacyAccepted = privacyPolicy;

        boolean accepted = eulaAccepted && privacyAccepted;
        String msg = "SplashActivity.getCallDoRadoConditions " + accepted;
        System.out.println(msg);
        return accepted;
    }

    private void launchNext() {
        if (!launched) {
            launched = true;
            // Goes to the full-ad screen only when hasPermissions accepts the default permission
            // set, and otherwise to the permission screen first.
            Class<?> target = hasPermissions(PermissionActivity.Companion.getDefaultPermissions())
                    ? TransLaunchFullAdsActivity.class
                    : PermissionActivity.class;
            launchApp(target);
            finish();
        }
    }

    private void launchWithClick(Class<?> target, String clickType, String clickValue) {
        // Unlike the file branch of launchApp, this does not finish the splash itself; launchNext
        // does that.
        startActivity(new Intent(this, target).putExtra("click_type", clickType).putExtra("click_value", clickValue).putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE));
    }

    /**
     * Called after the user agrees, either directly or after a successful billing result. The
     * consent map is written first, then the next screen is started, and only then is first launch
     * cleared in both its boolean and string forms, so the next start takes the later-launch path.
     */
    private void proceedAfterAccept() {
        setCallDoradoConditions();
        launchNext();
        sessionManager.setFirstLaunch(false);
        sessionManager.setFirstLaunchFlag("false");
        AnalyticsKt.logEvent(this, "FIRBASE_SPLASH_LETS_START");
    }

    private void scheduleAdLaunch() {
        Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 005 by banner launch");
        // Whether the banner loaded or failed, adsLoaded becomes true only after this 1500 ms
        // delay.
        new Handler().postDelayed(() -> onAdsDelayed(this), 1500);
    }

    private static void onAdsDelayed(SplashActivity $this) {
        $this.adsLoaded = true;

        PurchaseTokenStore fm = $this.sessionManager;
        Objects.requireNonNull(fm);
        // First launch: if the full ad has already finished, reveal the start layout now and
        // cancel the 10-second show timeout.
        if (fm.isFirstLaunch() && $this.adReady) {
            RelativeLayout rl = $this.startLayout;
            Objects.requireNonNull(rl);
            rl.setVisibility(View.VISIBLE);

            try {
                if ($this.adHandler != null) {
                    Handler h1 = $this.adHandler;
                    Objects.requireNonNull(h1);
                    h1.removeCallbacks($this.showRunnable);
                }
            } catch (Exception ignore) {
                // no-op
            }
        }

        PurchaseTokenStore pm = $this.sessionManager;
        Objects.requireNonNull(pm);
        // Later launches: if the full ad has already finished, start the next screen and cancel
        // the launch fallback. Example: the ad caches at 2 s and the banner fails at 3 s, so this
        // runs at 4.5 s and launches.
        if (!pm.isFirstLaunch() && $this.adReady) {
            $this.launchNext();

            try {
                if ($this.timeoutHandler != null) {
                    Handler h = $this.timeoutHandler;
                    Objects.requireNonNull(h);
                    h.removeCallbacks($this.launchRunnable);
                }
            } catch (Exception ignore) {
                // no-op
            }
        }
    }

    /**
     * Used by the full-ad listener when it is the later result to arrive on a non-first launch.
     */
    private void launchByFullAds() {
        Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 003 launch by fullads");
        launchNext();

        try {
            if (timeoutHandler != null) {
                Handler h = timeoutHandler;
                Objects.requireNonNull(h);
                h.removeCallbacks(launchRunnable);
            }
        } catch (Exception ignore) {
            // no-op
        }
    }

    private static void launchFromRunnable(SplashActivity $this) {
        $this.launchNext();
    }

    /**
     * Click handler of the start layout. Nothing proceeds unless the agree box exists and is
     * checked. A billingPageStatus of "1", in any letter case, skips billing; any other value,
     * including null, opens the billing list without a back arrow.
     */
    private static void onAgreeClick(SplashActivity $this, View view) {
        Log.d("TAG", "setupBindings: ...." + AdUtils.billingPageStatus);

        boolean isChecked = $this.agreeBox != null && $this.agreeBox.isChecked();

        if (isChecked) {
            if ("1".equalsIgnoreCase(AdUtils.billingPageStatus)) {
                $this.proceedAfterAccept();
            } else {
                Intent billingIntent = new Intent($this, BillingListActivity.class);
                billingIntent.putExtra("isShowBackArrow", false);
                // Use the launcher registered in the constructor
                $this.billingLauncher.launch(billingIntent);
            }
        } else {
            $this.showToast("Please Accept Privacy Policy & Terms of Service");
        }
    }

    private static void onBillingResult(SplashActivity $this, ActivityResult result) {
        // Any result but RESULT_OK leaves the user on the splash with the start layout still
        // visible.
        if (result.getResultCode() == RESULT_OK) {
            $this.proceedAfterAccept();
        }
    }

    private void setCallDoradoConditions() {

        Map<Calldorado.Condition, Boolean> map = new HashMap<>();
        map.put(Calldorado.Condition.EULA, true);
        map.put(Calldorado.Condition.PRIVACY_POLICY, true);

        Calldorado.a(this, map);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setContentLayout() {
        // A splash opened on top of an existing task closes at once, so it does not run the flow a
        // second time.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        startText = findViewById(R.id.start);
        if (startText != null) {
            startText.setTypeface(null, Typeface.BOLD);
        }

        if (AdUtils.isCalldoradoEnabled(this)) {
            Calldorado.start(this);
        }
        setContentView(com.obvorio.apps.R.layout.activity_splash);
        sessionManager = new PurchaseTokenStore(this);

        String value = null;
        if (sessionManager != null) {
            value = sessionManager.getFirstLaunchFlag();
        }
        // The string flag "true" forces the first-launch state on; any other value, or null,
        // leaves it as stored.
        if ("true".equals(value)) {
            if (sessionManager != null) {
                sessionManager.setFirstLaunch(true);
            }
        }

        agreeBox = findViewById(com.obvorio.apps.R.id.agree);
        if (agreeBox != null) {
            // The agree box starts checked, so a tap on the start layout proceeds unless the user
            // unchecks it.
            agreeBox.setChecked(true);
        }

        AppUtils.Companion.changeLanguage(this, (new AppPreferences(this)).getPosition());

        AnalyticsKt.logEvent(this, "FIRBASE_SPLASH");

        launched = false;

        splashImage = findViewById(com.applovin.mediation.R.id.imageView);

        // Both callbacks set adReady and act only if adsLoaded is already true; the cached path
        // also needs the consent check.
        AdManager.getInstance().cacheFullAd(this, new FullAdCacheListener() {
            @Override
            public void onFullAdFailed() {
                Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 002 fail");
                adReady = true;

                PurchaseTokenStore sessionManager2 = sessionManager;
                Objects.requireNonNull(sessionManager2);
                if (sessionManager2.isFirstLaunch() && adsLoaded) {
                    RelativeLayout rl = startLayout;
                    Objects.requireNonNull(rl);
                    rl.setVisibility(View.VISIBLE);


                    try {
                        if (adHandler != null) {
                            Handler h = adHandler;
                            Objects.requireNonNull(h);
                            h.removeCallbacks(showRunnable);
                        }
                    } catch (Exception ignore) {
                        // no-op
                    }
                }
                PurchaseTokenStore sessionManager1 = sessionManager;
                Objects.requireNonNull(sessionManager1);
                if (!sessionManager1.isFirstLaunch() && adsLoaded) {
                    try {
                        launchByFullAds();
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFullAdCached() {
                Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 001 caching");
                adReady = true;

                PurchaseTokenStore sessionManager2 = sessionManager;
                Objects.requireNonNull(sessionManager2);
                // When adsLoaded is already true but the consent check fails, neither branch runs,
                // and only the 10-second timeouts remain.
                if (sessionManager2.isFirstLaunch() && adsLoaded && isCallDoradoAccepted(SplashActivity.this)) {
                    RelativeLayout rl = startLayout;
                    Objects.requireNonNull(rl);
                    rl.setVisibility(View.VISIBLE);

                    try {
                        if (adHandler != null) {
                            Handler h = adHandler;
                            Objects.requireNonNull(h);
                            h.removeCallbacks(showRunnable);
                        }
                    } catch (Exception ignore) {
                        // no-op
                    }


                }
                PurchaseTokenStore sessionManager1 = sessionManager;
                Objects.requireNonNull(sessionManager1);
                if (!sessionManager1.isFirstLaunch() && adsLoaded && isCallDoradoAccepted(SplashActivity.this)) {
                    try {
                        launchByFullAds();
                    } catch (Exception e) {
                    }
                }
            }
        });
        Animation anim = AnimationUtils.loadAnimation(this, com.obvorio.apps.R.anim.fade_in_splash);

        startLayout = findViewById(com.obvorio.apps.R.id.layoutStart);
        if (startLayout != null) {
            startLayout.setOnClickListener(v -> onAgreeClick(this, v));
        }

        // A first launch keeps the start layout for the user to tap and animates the splash image.
        // Later launches hide the layout and rely on the ad results, with launchRunnable as a
        // 10-second fallback.
        if (sessionManager.isFirstLaunch()) {
            if (splashImage != null) {
                splashImage.setAnimation(anim);
            }
        } else {
            if (startLayout != null) {
                startLayout.setVisibility(View.GONE);
            }
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(launchRunnable, 10000);
        }

        LinearLayout layoutTnc = findViewById(com.obvorio.apps.R.id.layout_tnc);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.setupTermsLayout(this, layoutTnc, sessionManager.isFirstLaunch());


        LinearLayout adsbanner = findViewById(com.obvorio.apps.R.id.adsbanner);
        adsbanner.setVisibility(View.VISIBLE);

        View fbAdsBanner = getBannerView();
        adsbanner.addView(fbAdsBanner);

        // This activity is passed as the BannerAdListener, and its loaded and failed callbacks
        // both schedule the adsLoaded delay.
        LinearLayout bannerLayout = new BannerAdLayout(this, this);
        bannerLayout.addView(AdManager.getInstance().getBannerView(this, this));
        adsbanner.removeAllViews();
        adsbanner.addView(bannerLayout);


        if (sessionManager.isFirstLaunch()) {
            // The show timeout is armed only on a first launch; later launches use the launch
            // fallback posted above.
            startTimeout();
        }

    }

    /**
     * A splash left before its results arrive (back pressed) starts nothing afterwards: launched
     * lets no pending step through, and the timeouts no longer hold the activity.
     */
    @Override
    protected void onDestroy() {
        launched = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(launchRunnable);
        }
        if (adHandler != null) {
            adHandler.removeCallbacks(showRunnable);
        }
        super.onDestroy();
    }

    /**
     * Success and failure are treated alike: either one starts the 1.5-second delay toward
     * adsLoaded.
     */
    @Override
    public void onBannerAdLoaded() {
        scheduleAdLaunch();
    }

    @Override
    public void onBannerAdFailed() {
        scheduleAdLaunch();
    }

    /**
     * These static helpers take the activity as an argument and expose its private state and
     * steps; the cache listener uses isCallDoradoAccepted.
     */
    public static final boolean isCallDoradoAccepted(SplashActivity $this) {
        return $this.checkCallDoradoConditions();
    }

    public static final Handler getAdHandler(SplashActivity $this) {
        return $this.adHandler;
    }

    public static final Runnable getShowRunnable(SplashActivity $this) {
        return $this.showRunnable;
    }

    public static final RelativeLayout getStartLayout(SplashActivity $this) {
        return $this.startLayout;
    }

    public static final PurchaseTokenStore getSessionManager(SplashActivity $this) {
        return $this.sessionManager;
    }

    public static final boolean isAdsLoaded(SplashActivity $this) {
        return $this.adsLoaded;
    }

    public static final void launchFromFullAds(SplashActivity $this) {
        $this.launchByFullAds();
    }

    public static final void setAdReady(SplashActivity $this, boolean adReady) {
        $this.adReady = adReady;
    }
}
