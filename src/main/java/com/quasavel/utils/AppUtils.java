/*
 * Groups Android helpers that start screens of this app and of other apps, delete call log rows,
 * switch the display language and send a local refresh broadcast. Most static methods on AppUtils
 * forward to the single Companion instance, which has no fields of its own. Contact photo sync is
 * the one multi-step path. A call-log cursor is loaded, and ContactPhotoHelper delivers recent
 * calls to ContactLookupCallback. That callback loads contacts and passes them, with the cursor,
 * to ContactMatcher, which writes a name and photo URI onto each matching RecentCall in place.
 */
package com.quasavel.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quasavel.activities.CallDetailsActivity;
import com.quasavel.activities.MainActivity;
import com.quasavel.activities.SplashActivity;

import app.calls.helper.ContactPhotoHelper;
import app.model2.RecentCall;
import commons.extensions.CallLogLoader;
import commons.helpers.ContactsLoader;
import commons.helpers.ContactsQuery;
import commons.models.ContactInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

public final class AppUtils {
   /**
    * The only Companion the shown code creates; every forwarding method below goes through it.
    */
   public static final AppUtils.Companion Companion = new AppUtils.Companion();

   // Static entry points for the Kotlin callers, which cannot reach the Companion field by name.
   public static void syncContactPhotos(Context context) { Companion.syncContactPhotos(context); }
   public static void openBlockPage(Context context) { Companion.openBlockPage(context); }
   public static void openCallDetails(Context context, String number) { Companion.openCallDetails(context, number); }
   public static void openRecordingPage(Context context) { Companion.openRecordingPage(context); }
   public static void openWhatsApp(Context context, String number) { Companion.openWhatsApp(context, number); }
   public static void sendSms(Context context, String number, String msg) { Companion.sendSms(context, number, msg); }
   public static void shareContact(Context context, String name, String number) { Companion.shareContact(context, name, number); }
   public static void deleteCallLogByNumber(Context context, String number) { Companion.deleteCallLogByNumber(context, number); }

   /** Applies the saved theme, if one was chosen, before an activity inflates its layout. */
   public static void applyTheme(android.app.Activity activity, int theme) {
      if (theme != 0) activity.setTheme(theme);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Reports false only when the package manager throws NameNotFoundException for the name.
       */
      private final boolean isPackageInstalled(Context context, String packageName) {
         PackageManager packageManager = context.getPackageManager();
         boolean installed = true;
         try {
            // Only whether the lookup throws matters; the returned package info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
         } catch (PackageManager.NameNotFoundException e) {
            installed = false;
         }
         return installed;
      }

      /**
       * Deletes every call log row whose number column equals the argument character for
       * character, so a stored "+1 555 0100" survives a call with "5550100". SQLite column names
       * ignore case, so NUMBER selects the number column.
       */
      public final void deleteCallLogByNumber(Context context, String number) {
         String selection = "NUMBER=?";
         context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, selection, new String[]{number});
      }

      /**
       * Scans the whole call log newest first and deletes each row whose number and raw date text
       * both equal the arguments. The date column holds epoch milliseconds, so time must be that
       * value as decimal text, not a formatted date.
       */
      public final void deleteCallLogByNumberAndTime(Context context, String number, String time) {
         SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM | HH:mm aa");
         String message = "DeleteAsyncTask AppUtils.deleteCallLogByNumber " + number + " " + time;
         System.out.println(message);
         char[] characters = number.toCharArray();
         int length = characters.length;

         // Wildcard pattern with '%' around every character of the number
         String pattern = "%";
         // For "123" this yields "%1%2%3%".
         for (int i = 0; i < length; i++) {
            pattern = pattern + characters[i] + "%";
         }

         String numberSelection = "number LIKE '" + pattern + "'";
         // No selection, so every row and column of the call log is read; the loop below does the
         // filtering.
         Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
         int dateIndex = cursor.getColumnIndex("date");
         int numberIndex = cursor.getColumnIndex("number");
         int idIndex = cursor.getColumnIndex("_id");

         while (cursor.moveToNext()) {
            try {
               String date = cursor.getString(dateIndex);
               String callNumber = cursor.getString(numberIndex);
               String id = cursor.getString(idIndex);
               String dateText = date.toString();
               message = "DeleteAsyncTask AppUtils.deleteCallLogByNumber2" + dateText + " " + time;
               System.out.println(message);
               // Objects.equals tolerates a null column value, which simply never matches a
               // non-null argument.
               if (Objects.equals(callNumber, number) && Objects.equals(dateText, time)) {
                  // Row ids are integers with no wildcard characters, so this LIKE matches only
                  // the row whose id equals the argument.
                  String idSelection = "_id LIKE ?";
                  context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, idSelection, new String[]{id});
               }
            } catch (IllegalStateException e) {
            }
         }

         cursor.close();
      }

      /**
       * Uses only the JVM default locale's region, for example "IN" for en_IN; the context plays
       * no part.
       */
      public final String getCountryCode(Context context) {
         Locale locale = Locale.getDefault();
         return locale.getCountry();
      }

      /**
       * changeLanguage indexes this array by position, so the entry order is what ties a position
       * to a language, with index 0 standing for the device default.
       */
      public final String[] getLanguageCodes() {
         return new String[]{"system", "hi", "ar", "bn", "fr", "de", "fa", "ru", "es", "tr", "pt"};
      }

      /**
       * The cursor is created first and carried inside the callback. ContactMatcher reads contacts
       * from it only after the recent calls arrive.
       */
      public final void syncContactPhotos(Context context) {
         Cursor cursor = CallLogLoader.createCursorLoader(context).loadInBackground();
         (new ContactPhotoHelper(context)).getRecentCalls(new AppUtils.Companion.ContactLookupCallback(context, cursor));
      }

      /**
       * Flags are NEW_TASK and CLEAR_TASK, so MainActivity starts fresh. The
       * extras make it open the block page.
       */
      public final void openBlockPage(Context context) {
         Intent intent = new Intent(context, MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.putExtra("click_type", "deeplink");
         intent.putExtra("click_value", "DL_BLOCK_PAGE");
         context.startActivity(intent);
      }

      /**
       * At least one matching call opens CallDetailsActivity with the list as a Serializable
       * extra, so each element must itself serialize when the intent is parceled. An empty list
       * opens SplashActivity instead. NEW_TASK is required because the context may not be an
       * Activity.
       */
      public final void openCallDetails(Context context, String number) {
         Log.d("TAG", "openCallDetails: " + number);
         ArrayList<?> list = new ContactPhotoHelper(context).getCallsByNumber(number);
         Log.d("TAG", "openCallDetails1: " + list.size());
         if (list.size() > 0) {
            Log.d("TAG", "openCallDetails2: ");
            Intent intent = new Intent(context, CallDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CONTACT_PHOTO_LIST", list);
            intent.putExtra("CONTACT_PHOTO_URI", "");
            context.startActivity(intent);
         } else if (list.size() == 0) {
            Log.d("TAG", "openCallDetails3: ");
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FROM_CDO_AFTERCALL", true);
            context.startActivity(intent);
         }
      }

      /**
       * Same launch as openBlockPage, with DL_LAUNCH_RECORDING as the click value.
       */
      public final void openRecordingPage(Context context) {
         Intent intent = new Intent(context, MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.putExtra("click_type", "deeplink");
         intent.putExtra("click_value", "DL_LAUNCH_RECORDING");
         context.startActivity(intent);
      }

      /**
       * Builds an international number before opening a chat. "0987654321" drops its leading zero
       * and becomes the dialing code plus "987654321". "+441234" is used unchanged. Nothing
       * happens when WhatsApp is absent except a toast.
       */
      public final void openWhatsApp(Context context, String mobileNumber) {
         if (this.isPackageInstalled(context, "com.whatsapp")) {
            String dialCode = CountryCodes.getDialingCode(this.getCountryCode(context));
            String fullNumber;
            if (!mobileNumber.startsWith("+")) {
               String localNumber;
               // Drop a leading trunk prefix before adding the country dialing code
               if (mobileNumber.startsWith("0")) {
                  localNumber = mobileNumber.substring(1);
               } else {
                  localNumber = mobileNumber;
               }
               fullNumber = dialCode + localNumber;
            } else {
               fullNumber = mobileNumber;
            }

            Exception error;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               try {
                  Log.d("TAG", "openWhatsApp: aaaaa" + fullNumber + " mobileNumber : " + mobileNumber);
                  Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=" + fullNumber));
                  context.startActivity(viewIntent);
               } catch (Exception e) {
                  error = e;
               }
            } else {
               Intent mainIntent = new Intent("android.intent.action.MAIN");
               mainIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
               Log.d("TAG", "openWhatsApp: " + fullNumber + " mobileNumber : " + mobileNumber);
               mainIntent.putExtra("jid", fullNumber + "@s.whatsapp.net");

               try {
                  context.startActivity(mainIntent);
               } catch (ActivityNotFoundException e) {
                  error = e;
               }
            }
         } else {
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
         }
      }

      /**
       * Only receivers registered with LocalBroadcastManager in this process for
       * ACTION_REFRESH_RECEIVER receive this.
       */
      public final void sendRefreshBroadcast(Context context) {
         Intent intent = new Intent("ACTION_REFRESH_RECEIVER");
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

      /**
       * Opens the messaging app with the recipient and body prefilled. The user still has to press
       * send; nothing is sent from here.
       */
      public final void sendSms(Context context, String number, String msg) {
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse("smsto:"));
         intent.setType("vnd.android-dir/mms-sms");
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("address", number);
         intent.putExtra("sms_body", msg);

         try {
            context.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the user gets a toast instead of a crash.
            Toast.makeText(context, "SMS failed, please try again later.", Toast.LENGTH_SHORT).show();
         }
      }

      /**
       * Position 0 keeps the current default language; any other position picks from
       * getLanguageCodes, so 2 gives "ar". Valid positions are 0 to 10, and a larger one throws
       * ArrayIndexOutOfBoundsException. Only this context's resources change, so screens already
       * drawn keep their old text until they are recreated.
       */
      public final void changeLanguage(Context context, int position) {
         Resources resources = context.getResources();
         DisplayMetrics displayMetrics = resources.getDisplayMetrics();
         Configuration configuration = resources.getConfiguration();
         String language;
         if (position == 0) {
            language = Locale.getDefault().getLanguage();
         } else {
            language = this.getLanguageCodes()[position];
         }

         configuration.locale = new Locale(language);
         resources.updateConfiguration(configuration, displayMetrics);
      }

      /**
       * Shares name and number as two lines of plain text, so name "Home" and number "12345"
       * become "Home\n12345", offered through a chooser.
       */
      public final void shareContact(Context context, String name, String number) {
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.TEXT", name + "\n" + number);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(Intent.createChooser(intent, "Share using"));
      }

      /**
       * Receives the recent calls from ContactPhotoHelper. A null list ends the chain; otherwise
       * contacts are loaded and handed to ContactMatcher together with the cursor and the calls.
       * Unit.INSTANCE is returned because Function1 must yield a value to its Kotlin caller.
       */
      static final class ContactLookupCallback implements Function1<ArrayList<RecentCall>, Unit> {
         final Context context;
         /**
          * Held unread here; it is only passed on to ContactMatcher.
          */
         final Cursor cursor;

         ContactLookupCallback(Context context, Cursor cursor) {
            this.context = context;
            this.cursor = cursor;
         }

         @Override
         public Unit invoke(ArrayList<RecentCall> recentCalls) {
            if (recentCalls != null) {
               (new ContactsLoader(this.context)).loadContacts(false, new ContactMatcher(this.context, this.cursor, recentCalls));
            }
            return Unit.INSTANCE;
         }

         /**
          * Fills name and photo of each recent call, preferring contacts read from the
          * call log cursor and falling back to the loaded contact list.
          */
         static final class ContactMatcher implements Function1<ArrayList<ContactInfo>, Unit> {
            final Context context;
            final Cursor cursor;
            /**
             * The RecentCall objects edited in place, so the caller's list sees the new names and
             * photos.
             */
            final ArrayList<RecentCall> list;

            ContactMatcher(Context context, Cursor cursor, ArrayList<RecentCall> list) {
               this.context = context;
               this.cursor = cursor;
               this.list = list;
            }

            @Override
            public Unit invoke(ArrayList<ContactInfo> contacts) {
               // Contacts read from the call-log cursor take priority over the loaded list. Within
               // each source, the first contact whose first phone value equals the call's number
               // wins.
               ArrayList<ContactInfo> cursorContacts = ContactsQuery.Companion.readContacts(this.context, this.cursor);
               // Matching compares exact strings, so "+15550100" and "5550100" do not match. A
               // call with no match keeps whatever name and photo it already had.
               for (RecentCall call : this.list) {
                  boolean matched = false;
                  if (!cursorContacts.isEmpty()) {
                     ContactInfo found = null;
                     for (ContactInfo info : cursorContacts) {
                        // Kotlin first() throws NoSuchElementException on an empty list, so each
                        // contact here must carry at least one phone number.
                        if (Objects.equals(CollectionsKt.first(info.getPhoneNumbers()), call.getPhoneNumber())) {
                           found = info;
                           break;
                        }
                     }

                     if (found != null) {
                        call.setName(found.getName());
                        call.setPhotoUri(found.getPhotoUri());
                        matched = true;
                     }
                  }

                  // The loaded contact list is searched only when the cursor contacts gave no
                  // match, which keeps their priority.
                  if (!matched) {
                     ContactInfo found = null;
                     for (ContactInfo info : contacts) {
                        if (Objects.equals(CollectionsKt.first(info.getPhoneNumbers()), call.getPhoneNumber())) {
                           found = info;
                           break;
                        }
                     }

                     if (found != null) {
                        call.setName(found.getName());
                        call.setPhotoUri(found.getPhotoUri());
                     }
                  }
               }
               return Unit.INSTANCE;
            }
         }
      }
   }
}
