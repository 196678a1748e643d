/*
 * Finds a contact's photo with two queries: a phone lookup turns the number into a contact id,
 * then the data table is searched for that contact's photo row, and its blob is decoded to a
 * Bitmap. Every missing piece gives null: no context, an empty number, no matching contact, no
 * photo row or a null blob. Any exception also gives null and is logged.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Reads a contact's photo from the contacts provider.
 */
public class ContactImageHelper {

    /** The photo of the contact that has this number, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) return null;
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor contact = context.getContentResolver().query(lookup,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // When several contacts share the number, only the first one returned is used.
            if (contact == null || !contact.moveToFirst()) return null;
            try (Cursor photo = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contact.getString(0), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null)) {
                if (photo == null || !photo.moveToFirst()) return null;
                byte[] data = photo.getBlob(0);
                // decodeByteArray can still return null if the bytes don't decode as an image.
                return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            Logger.error("ContactImageHelper", "getContactPhoto " + e.getMessage());
            return null;
        }
    }
}
