package ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calldorado.ad.data_models.AdProfileModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 18: the MoPub interstitial asks for an ad through the initializer and reports the answer (no ad here). */
@RunWith(RobolectricTestRunner.class)
public class MoPubInterstitialAdTest {

    @Test
    public void anInterstitialRequestEndsInNoFillAndNeedsAnActivity() throws Exception {
        List<String> failures = new CopyOnWriteArrayList<>();
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onFailed(String error) {
                failures.add(error);
            }

            @Override
            public void onLoaded(Object ad) {
                failures.add("loaded");
            }
        };
        AdProfileModel profile = new AdProfileModel("unit-1", "mopub");
        MoPubInterstitialAd ad = new MoPubInterstitialAd(RuntimeEnvironment.getApplication(), profile, listener);
        ad.requestAd(RuntimeEnvironment.getApplication());
        assertEquals("Context should be of type Activity", failures.get(0));

        ad.requestAd(Robolectric.buildActivity(Activity.class).setup().get());
        for (int i = 0; i < 100 && failures.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("NO_FILL", failures.get(1));
        assertFalse(ad.show());
    }
}
