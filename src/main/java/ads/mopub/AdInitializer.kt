/*
 * Starts the MoPub SDK once and reports back through an optional callback. When the SDK is not yet
 * initialized, a configuration is built on the main thread with debug logging tied to the app's
 * debug flag. After initialization, consent is granted and then the callback runs on a background
 * dispatcher. When the SDK is already up, the callback runs at once on the caller's thread.
 */
package ads.mopub

import android.content.Context
import com.calldorado.CalldoradoApplication
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdInitializer {
    @JvmStatic
    fun initMoPub(context: Context, adUnitId: String, onInitialized: (() -> Unit)?) {
        val isDebugMode = CalldoradoApplication.getInstance(context).configs.debug.isEnabled

        if (!MoPub.isSdkInitialized()) {
            CoroutineScope(Dispatchers.Main).launch {
                val sdkConfiguration = SdkConfiguration.Builder(adUnitId)
                    .withLogLevel(if (isDebugMode) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE)
                    .withLegitimateInterestAllowed(true)
                    .build()

                MoPub.initializeSdk(context, sdkConfiguration) {
                    grantConsentAndNotify(onInitialized)
                }
            }
        } else {
            onInitialized?.invoke()
        }
    }

    private fun grantConsentAndNotify(onInitialized: (() -> Unit)?) {
        val personalInformationManager = MoPub.getPersonalInformationManager()
        // The manager can be null, in which case consent is skipped but the callback still runs.
        personalInformationManager?.grantConsent()

        CoroutineScope(Dispatchers.Default).launch {
            onInitialized?.invoke()
        }
    }
}
