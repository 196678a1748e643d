/*
 * Builds a dialog that lists each call-capable phone account as a radio button. Tapping one passes
 * its PhoneAccountHandle to the callback and closes the dialog. When the remember checkbox is
 * ticked, the account's label is first saved as the preferred SIM for phoneNumber. The view is
 * inflated as a property before the init block fills it and creates the dialog.
 */
package app.sim.dialog

import android.annotation.SuppressLint
import android.telecom.PhoneAccountHandle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.quasavel.activities.BaseActivity
import com.obvorio.apps.R
import com.obvorio.apps.ViewIds
import com.simplemobiletools.commons.views.MyAppCompatCheckbox
import app.telecom.getCallCapableAccounts
import app.telecom.getSettingsDatabase

@SuppressLint("MissingPermission")
class SimSelectDialog(
    private val activity: BaseActivity,
    private val phoneNumber: String,
    private val callback: (PhoneAccountHandle) -> Unit
) {
    private var view: View = activity.layoutInflater.inflate(R.layout.dialog_select_sim, null)
    private var dialog: AlertDialog? = null

    init {
        var index = 0
        view.findViewById<RadioGroup>(ViewIds.simRadioGroup).apply {
            for (account in activity.getCallCapableAccounts()) {
                val radioButton = (activity.layoutInflater.inflate(
                    R.layout.radio_button,
                    null
                ) as RadioButton).apply {
                    text = account.label
                    // Button ids are the loop index, so the first account gets 0, the next 1, and
                    // so on.
                    id = index
                    setOnClickListener { selectSim(account.handle, account.label) }
                }

                addView(radioButton, RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT))
                index++
            }
        }

        dialog = AlertDialog.Builder(activity).create().apply {
            activity.setupDialogStuff(view, this)
        }
    }

    private fun selectSim(handle: PhoneAccountHandle, label: String) {
        // Remember the chosen SIM for this number when the checkbox is ticked
        if (view.findViewById<MyAppCompatCheckbox>(ViewIds.rememberSimCheckbox).isChecked) {
            // The label is stored, not the handle. When it comes from getCallCapableAccounts, it
            // may carry the number in brackets.
            activity.getSettingsDatabase().savePreferredSim(phoneNumber, label)
        }

        callback(handle)
        dialog?.dismiss()
    }
}
