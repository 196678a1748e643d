/*
 * Supplies the custom view that Calldorado shows on its after-call screen. getRootView inflates
 * the layout, settles which caller number to use, and starts watching the repository so the block
 * label follows that number's block state. It then wires three shortcuts, each of which opens an
 * app page and then closes the host caller-ID activity.
 */
package com.quasavel.calldorado

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.autocallrecorder.utils.Prefs
import com.obvorio.apps.R
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.ui.views.custom.CalldoradoCustomView
import com.quasavel.utils.AppUtils
import app.model2.BlockContact
import app.repository.BlockRepository
import engine.app.utils.DebugLogger

class AftercallView(context: Context) : CalldoradoCustomView(context) {

    /**
     * Stays null until the first getRootView call, so that first call reads the number stored
     * under CALLER_NUMBER; later calls take phoneNumber instead.
     */
    private var callerNumber: String? = null
    private var blockedItem: BlockContact? = null
    private lateinit var tvBlock: TextView
    private lateinit var blockRepository: BlockRepository

    override fun getRootView(): View {

        DebugLogger.log("AftercallCustomView", "Hello getRootView")
        val view = View.inflate(
            context,
            R.layout.callrado_after_call_screen,
            rootLayout
        ) as RelativeLayout
        tvBlock = view.findViewById<TextView>(R.id.blockTV)
        blockRepository = BlockRepository(context)

        Log.d(CalldoradoCustomView.TAG, "sdhcjdjvkdf  getRootView0: " + Prefs.getStringOrDefault(context, "CALLER_NUMBER", "") + "  " + phoneNumber)
        if (callerNumber.isNullOrEmpty()) {
            callerNumber = Prefs.getStringOrDefault(context, "CALLER_NUMBER", "")
            Log.d(CalldoradoCustomView.TAG, "getRootView1: $callerNumber")
        } else {
            callerNumber = phoneNumber
        }
        println("getRootView3 $callerNumber")

        AppUtils.syncContactPhotos(context)

        // Show "unblock" when the caller is already in the block list
        callerNumber?.let { number ->
            try {
                // The host activity serves as the LifecycleOwner, so updates stop when it is
                // destroyed; any other host gets no block label update.
                if (hostContext is CallerIdActivity) {
                    blockRepository.getLiveBlockedByNumber(number)
                        .observe(hostContext as CallerIdActivity) { list ->
                            if (list.isNotEmpty()) {
                                // Only the first matching entry is kept when several rows share
                                // the number.
                                blockedItem = list[0]
                                tvBlock.text = context.resources.getString(R.string.unblock)
                            } else {
                                tvBlock.text = context.resources.getString(R.string.block)
                            }
                        }
                }
            } catch (_: Exception) {
            }
        }

        view.findViewById<View>(R.id.cv1).setOnClickListener {

            AppUtils.openRecordingPage(context)
            closeCallerIdScreen()

        }
        view.findViewById<View>(R.id.cv2).setOnClickListener {
            Log.d(CalldoradoCustomView.TAG, "getRootView: $callerNumber")
            // With no number, the details page is skipped but the screen still closes.
            callerNumber?.let { it1 -> AppUtils.openCallDetails(context, it1) }
            closeCallerIdScreen()
        }
        view.findViewById<View>(R.id.cv3).setOnClickListener {
            try {
                AppUtils.openBlockPage(context)
            } catch (e: Exception) {
                Log.d(CalldoradoCustomView.TAG, "getRootView: ${e.message}")
            }
            // Runs even when opening the block page threw, so the screen always closes.
            closeCallerIdScreen()
        }
        return view
    }

    /**
     * Does nothing when the host is not a CallerIdActivity.
     */
    private fun closeCallerIdScreen() {
        if (hostContext is CallerIdActivity) {
            (hostContext as CallerIdActivity).finish()
        }
    }
}
