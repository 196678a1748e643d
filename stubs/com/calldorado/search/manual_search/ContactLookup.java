// Part of the Calldorado stand-in: the manual search, answered from the device's contacts provider;
// its result (the contact's name, or that no caller information was found) shows on CallerIdActivity.
package com.calldorado.search.manual_search;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calldorado.ui.aftercall.CallerIdActivity;

public final class ContactLookup {
    private ContactLookup() {
    }

    /** A number without digits fails before the search is sent; otherwise the contacts answer it. */
    public static void search(Context context, CDOPhoneNumber phoneNumber, CDOSearchProcessListener listener) {
        String number = phoneNumber.number;
        if (number == null || !number.matches(".*\\d.*")) {
            listener.onSearchFailed("Invalid phone number");
            return;
        }
        listener.onSearchSent();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            String result = "No caller information found for " + number;
            if (cursor != null && cursor.moveToFirst()) {
                listener.onSearchSuccess(true);
                result = cursor.getString(0) + "\n" + number;
            } else {
                listener.onSearchFailed(result);
            }
            CallerIdActivity.show(context, number, result);
        } catch (RuntimeException e) {
            listener.onSearchFailed(String.valueOf(e.getMessage()));
        }
    }
}
