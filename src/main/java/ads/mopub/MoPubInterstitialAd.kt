/*
 * Wraps a MoPub interstitial behind the AdInterstitial base class. requestAd needs an Activity and
 * picks the unit id. Only inside the AdInitializer.initMoPub callback does it create the
 * MoPubInterstitial, register this object as its listener and load it on the main dispatcher. The
 * SDK then drives the on* callbacks, which report to listener, eventTracker, recordEvent and the
 * shared AdState loading flag. show and isLoading read only the interstitial's ready state, so
 * they mean something only after that callback has built it; destroy releases it.
 */
package ads.mopub

import android.app.Activity
import android.content.Context
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.ad.interstitial.AdInterstitial
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoPubInterstitialAd(context: Context, adProfile: AdProfileModel, listener: AdLoadListener) : AdInterstitial(), MoPubInterstitial.InterstitialAdListener {

    /**
     * Stays null until the initializer callback in requestAd runs; show and isLoading both treat
     * null as nothing to show and not loading.
     */
    private var interstitial: MoPubInterstitial? = null
    private var adUnitId: String

    init {
        this.context = context
        this.adProfile = adProfile
        this.listener = listener
        adUnitId = ""
    }

    /**
     * Returns false without calling the SDK when no interstitial exists or it is not ready yet;
     * otherwise the result is whatever MoPubInterstitial.show returns.
     */
    override fun show(): Boolean {
        if (interstitial == null || !interstitial !!.isReady()) {
            Logger.d("MoPubInterstitialLoader", "displayInterstitial: Interstitial not ready yet.")
            return false
        }

        return interstitial != null && interstitial !!.show()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        Logger.d("MoPubInterstitialLoader", "onAdClicked")
        recordEvent(context, "ad_interstitial_click", "mopub_open_bidding", adProfile.adUnitId?: "", adProfile.provider)
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        Logger.d("MoPubInterstitialLoader", "onInterstitialDismissed")
        eventTracker?.onDismissed()
        recordEvent(context, "ad_interstitial_closed", "mopub_open_bidding", adProfile.adUnitId?: "", adProfile.provider)
    }

    /**
     * A null errorCode reaches the listener as a null name and the tracker as 0; the shared
     * loading flag is cleared either way.
     */
    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        Logger.e("MoPubInterstitialLoader", "onAdFailed errorCode = ${errorCode?.name}")
        listener?.onFailed(errorCode?.name)
        eventTracker?.onFailed(errorCode?.ordinal ?: 0)
        recordEvent(context, "ad_interstitial_failed", "mopub_open_bidding", adProfile.adUnitId?: "", adProfile.provider)
        AdState.getInstance().setLoading(false)
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        Logger.d("MoPubInterstitialLoader", "onAdLoaded")
        listener?.onLoaded(null)
        recordEvent(context, "ad_interstitial_loaded", "mopub_open_bidding", adProfile.adUnitId?: "", adProfile.provider)
        eventTracker?.onLoaded()
        AdState.getInstance().setLoading(true)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        Logger.d("MoPubInterstitialLoader", "onInterstitialShown")
        recordEvent(context, "ad_interstitial_displayed", "mopub_open_bidding", adProfile.adUnitId?: "", adProfile.provider)
    }

    override fun requestAd(context: Context?) {
        if (context !is Activity) {
            Logger.d("MoPubInterstitialLoader", "requestAd: MoPub interstitials requires Activity context.")
            listener?.onFailed("Context should be of type Activity")
            return
        }
        // A fixed literal unit id replaces the profile's own whenever usePlaceholderUnitId returns
        // true for this context.
        adUnitId = if (adProfile.usePlaceholderUnitId(context)) "YOUR_INTERSTITIAL_AD_UNIT_ID" else adProfile.adUnitId

        AdInitializer.initMoPub(context, adUnitId) {
            interstitial = MoPubInterstitial(context, adUnitId)
            interstitial?.setInterstitialAdListener(this)
            CoroutineScope(Dispatchers.Main).launch {
                interstitial?.load()
            }
        }
    }

    override fun destroy() {
        interstitial?.destroy()
    }

    /**
     * True only while an interstitial exists and is not ready, which covers a pending load and
     * also a failed one, since onInterstitialFailed leaves the field set.
     */
    override fun isLoading(): Boolean {
        return interstitial != null && !interstitial !!.isReady
    }

    companion object
}
