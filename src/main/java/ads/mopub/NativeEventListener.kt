/*
 * Forwards click and impression callbacks from a rendered MoPub native ad to the owning
 * MoPubNativeAd, which attaches one instance in renderAd. Clicks share the ad's clicked flag, so
 * click tracking happens once per ad object, while impressions are tracked on every callback.
 */
package ads.mopub

import android.content.Context
import android.view.View
import com.calldorado.CalldoradoApplication
import ads.mopub.AdEventTracker
import com.calldorado.ad.data_models.AdProfileModel
import com.mopub.nativeads.NativeAd

class NativeEventListener(private val context: Context, private val adProfile: AdProfileModel?, private val ad: MoPubNativeAd) : NativeAd.MoPubNativeEventListener {
    /**
     * ad_click is logged before the clicked check, so repeat clicks still log it; hashCode() here
     * belongs to this listener, not to the ad.
     */
    override fun onClick(view: View?) {
        if (CalldoradoApplication.getInstance(context).configs.adEvents.isEnabled) {
            ad.logEvent(AdEvent("mopub_open_bidding", "ad_click", null, null, adProfile!!.adUnitId, hashCode()))
        }
        Logger.d(AdEventTracker.TAG, "onClick")
        if (ad.clicked) {
            return
        }
        ad.clicked = true
        ad.trackClick(context, adProfile, "mopub_open_bidding", adProfile?.adUnitId?: "", adProfile?.provider)
        ad.recordClick(context, "mopub_open_bidding")
        DebugLog.log(context, "onAdClicked")
    }

    override fun onImpression(view: View?) {
        if (CalldoradoApplication.getInstance(context).configs.adEvents.isEnabled) {
            ad.logEvent(AdEvent("mopub_open_bidding", "ad_impression", null, null, adProfile!!.adUnitId, hashCode()))
        }
        Logger.d(AdEventTracker.TAG, "onAdImpression  "+Thread.currentThread()+adProfile?.description)
        DebugLog.log(context, "onAdImpression")
        // An empty unit id is passed when the profile is null.
        ad.trackEvent(context, adProfile, "ad_impression", "mopub_open_bidding", if (adProfile == null) "" else adProfile.adUnitId, adProfile?.provider)
    }
}
