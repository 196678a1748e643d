/*
 * Context extension helpers for telephony. They return the audio manager, the call-capable SIM
 * accounts, and the shared SettingsDatabase.
 */
@file:JvmName("TelephonyUtilsKt")

package app.telecom

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import app.settings.SettingsDatabase
import commons.extensions.CallLogLoader
import app.model2.SimAccount

fun Context.getAudioManager() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

@SuppressLint("MissingPermission")
fun Context.getCallCapableAccounts(): ArrayList<SimAccount> {
    val accounts = ArrayList<SimAccount>()
    try {
        val phoneAccountHandles = CallLogLoader.getTelecomManager(this).callCapablePhoneAccounts
        // Each account gets a 1-based index and its label. When the address is a tel: URI with a
        // number, the label also gets the number. Example: label "SIM" with address "tel:123"
        // gives label "SIM (123)" and number "123".
        phoneAccountHandles.forEachIndexed { index, accountHandle ->
            val phoneAccount = CallLogLoader.getTelecomManager(this)
                .getPhoneAccount(accountHandle)
            var label = phoneAccount.label.toString()
            var addr = phoneAccount.address.toString()
            if (addr.startsWith("tel:") && addr.substringAfter("tel:").length > 0) {
                addr = Uri.decode(addr.substringAfter("tel:"))
                label += " ($addr)"
            }

            val simAccount =
                SimAccount(
                    index + 1,
                    phoneAccount.accountHandle,
                    label,
                    addr.substringAfter("tel:")
                )
            accounts.add(simAccount)
        }
    } catch (e: Exception) {
    }
    return accounts
}

fun Context.getSettingsDatabase(): SettingsDatabase {
    // The application context, not the caller's, is passed to getInstance.
    return SettingsDatabase.getInstance(applicationContext)
}
