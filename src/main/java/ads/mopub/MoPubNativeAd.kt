/*
 * Loads a MoPub native ad and renders it into a LinearLayout container that this object owns and
 * hands out through getContainer. loadAd sets Volley debug logging, chooses the unit id and
 * initializes the SDK, then runs requestAd on the main dispatcher. requestAd gates on fill
 * permission and API level, builds MoPubNative with a Facebook template renderer and a static
 * renderer, and posts makeRequest to the main looper. nativeListener receives the outcome: on load
 * it stores the ad, renders it and notifies adListener, and on failure it reports the error. After
 * rendering, NativeEventListener handles clicks and impressions, and destroy makes isLoaded false
 * for good.
 */
package ads.mopub

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.android.volley.VolleyLog
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.ad.AdBase
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.facebook.ads.NativeAdViewAttributes
import com.mopub.nativeads.AdapterHelper
import com.mopub.nativeads.FacebookTemplateRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoPubNativeAd(context: Context, adProfile: AdProfileModel?) : AdBase(context, adProfile) {

    /**
     * Public so NativeEventListener can read and set it; once true, later clicks skip click
     * tracking.
     */
    var clicked = false
    private var nativeAd: NativeAd? = null
    private var moPubNative: MoPubNative? = null
    private var destroyed = false
    private val adContainer: LinearLayout = LinearLayout(context)
    /**
     * Empty until loadAd assigns it; requestAd passes it to MoPubNative, so loadAd must run first.
     */
    private var adUnitId: String = ""

    private val nativeListener: MoPubNative.MoPubNativeNetworkListener = object : MoPubNative.MoPubNativeNetworkListener {
        // Inside this object expression, this and hashCode() refer to the anonymous listener, not
        // to MoPubNativeAd. With ad events enabled, code!! and adProfile!! require both to be
        // non-null.
        override fun onNativeFail(code: NativeErrorCode?) {
            Logger.d(TAG, "onNativeFail: ${code?.name} Object = $this")
            trackEvent(context, adProfile, "ad_failed", "mopub_open_bidding", adProfile?.adUnitId?: "", adProfile?.provider)
            DebugLog.log(context, "onAdFailedToLoad#" + code?.ordinal + "#" + code?.name)
            adListener.onError(code?.name)

            if (CalldoradoApplication.getInstance(context).configs.adEvents.isEnabled) {
                logEvent(AdEvent("mopub_open_bidding", "ad_failed", code!!.intCode, code.name, adProfile!!.adUnitId, hashCode()))
            }
        }

        // nativeAd is stored before renderAd because renderAd reads it, and adListener hears
        // onLoaded only after rendering has been attempted.
        override fun onNativeLoad(ad: NativeAd?) {
            Logger.d(TAG, "onNativeLoad: ")
            nativeAd = ad
            trackEvent(context, adProfile, "ad_loaded", "mopub_open_bidding", adProfile?.adUnitId, adProfile?.provider?: "")
            DebugLog.log(context, "onAdLoaded")
            renderAd()
            adListener.onLoaded()

            if (CalldoradoApplication.getInstance(context).configs.adEvents.isEnabled) {
                logEvent(AdEvent("mopub_open_bidding", "ad_success", null, null, adProfile!!.adUnitId, hashCode()))
            }
        }
    }

    private val eventListener: NativeEventListener = NativeEventListener(context, adProfile, this)

    fun requestAd() {

        Logger.d(TAG, "requestAd: ")
        // Force no fill
        if (adProfile?.isFillAllowed != true) {
            adListener.onError("Force no fill")
            return
        }

        // Unsupported Android version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            adListener.onError("Unsupported Android version.")
            return
        }

        moPubNative = MoPubNative(context, adUnitId, nativeListener)
        val moPubStaticNativeAdRenderer = MoPubStaticNativeAdRenderer(ViewBinder.Builder(R.layout.K)
            .mainImageId(R.id.b2)
            .titleId(R.id.d2)
            .textId(R.id.Z1)
            .privacyInformationIconImageId(R.id.Y1)
            .callToActionId(R.id.a2)
            .sponsoredTextId(R.id.c2)
            .build())

        val attributes = NativeAdViewAttributes(context)

        val facebookTemplateRenderer = FacebookTemplateRenderer(attributes)
        moPubNative?.registerAdRenderer(facebookTemplateRenderer)
        moPubNative?.registerAdRenderer(moPubStaticNativeAdRenderer)
        val requestParameters = RequestParameters.Builder()
            .build()

        // Make the request on the main thread.
        Handler(Looper.getMainLooper()).post { makeRequest(requestParameters) }
    }

    /**
     * Inflates the loaded ad into adContainer at full width and 250 dp high and attaches
     * eventListener for clicks and impressions. It then colors the call-to-action button and the
     * view found by R.id.f2 from the accent color.
     */
    fun renderAd() {
        try {
            val adapterHelper = AdapterHelper(context, 0, 3)
            val moPubAdRenderer: View = adapterHelper.getAdView(null, adContainer, nativeAd, ViewBinder.Builder(0).build())
            nativeAd?.setMoPubNativeEventListener(eventListener)
            adContainer.addView(moPubAdRenderer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpConverter.toPx(250)))
            val application = CalldoradoApplication.getInstance(context)
            val customization = application?.colorCustomization
            // Falls back to black when the application instance or its color customization is
            // null.
            val adBackgroundColor = if (application != null && customization != null) customization.getAccentColor(context) else Color.BLACK

            var adTextColor = Color.WHITE
            // White text stays only when its contrast ratio against the background exceeds 1.5. A
            // black background gives 21, so the text stays white; a white background gives 1, so
            // the text turns black. calculateContrast throws on a translucent background, and the
            // catch below absorbs that.
            if (!(ColorUtils.calculateContrast(adTextColor, adBackgroundColor) > 1.5)) {
                adTextColor = Color.BLACK
            }

            // callToAction : a2
            moPubAdRenderer.findViewById<Button>(R.id.a2).setTextColor(adTextColor)
            // The pressed state shows the background passed through CustomizationUtil.darken with
            // 0.7; every other state shows the plain background.
            moPubAdRenderer.findViewById<Button>(R.id.a2).background = createStateDrawable(adBackgroundColor, CustomizationUtil.darken(adBackgroundColor, 0.7f))
            ViewUtil.tintDrawable(moPubAdRenderer.findViewById<TextView>(R.id.f2).background, adBackgroundColor)
            moPubAdRenderer.findViewById<TextView>(R.id.f2).setTextColor(adTextColor)
        } catch (e: Exception) {
            // Rendering failures are ignored
        }
    }

    /**
     * destroyed is set after both SDK objects are released, so isLoaded stays false from then on
     * whatever nativeAd reports.
     */
    override fun destroy() {
        Logger.d(TAG, "destroy: Destroying MoPub native view.")
        moPubNative?.destroy();
        nativeAd?.destroy();
        destroyed = true
    }

    override fun getContainer(): ViewGroup {
        return adContainer
    }

    override fun isLoaded(): Boolean {
        return nativeAd != null && ! nativeAd!!.isDestroyed && ! destroyed
    }

    /**
     * Volley debug logging follows the app's debug config, and requestAd runs on the main
     * dispatcher only after the SDK initializer calls back.
     */
    override fun loadAd(context: Context) {
        VolleyLog.DEBUG = CalldoradoApplication.getInstance(context).configs.debug.isEnabled
        adUnitId = if (adProfile.usePlaceholderUnitId(context)) "YOUR_NATIVE_AD_UNIT_ID" else adProfile.adUnitId
        AdInitializer.initMoPub(context, adUnitId) {
            CoroutineScope(Dispatchers.Main).launch {
                requestAd()
            }
        }
    }

    /**
     * ad_requested is logged before the null check, so it is logged even when the request then
     * fails with an empty error message.
     */
    private fun makeRequest(requestParameters: RequestParameters) {
        if (CalldoradoApplication.getInstance(context).configs.adEvents.isEnabled) {
            logEvent(AdEvent("mopub_open_bidding", "ad_requested", null, null, adProfile!!.adUnitId, hashCode()))
        }
        if (moPubNative == null) {
            adListener.onError("")
        } else {
            moPubNative?.makeRequest(requestParameters)
        }
    }

    /**
     * Order matters here. StateListDrawable uses the first state set that matches, and the empty
     * set matches every state, so the pressed entry must be added before it.
     */
    private fun createStateDrawable(normalColor: Int, pressedColor: Int): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor))
        drawable.addState(intArrayOf(), ColorDrawable(normalColor))
        return drawable
    }
}
