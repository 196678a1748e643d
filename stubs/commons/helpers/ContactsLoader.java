// Stand-in for Simple-Commons' contacts helper, the one class for its renamed copies (commons.helpers,
// app.common.base.helpers, phonebook.contacts): reads ContactsContract phones.
package commons.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import commons.models.ContactInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ContactsLoader {
    private final Context context;

    public ContactsLoader(Context context) {
        this.context = context;
    }

    /** Every contact with a phone number, numbers grouped per contact, sorted by name; the flag the callers pass is not used. */
    public void loadContacts(boolean unused, Function1<ArrayList<ContactInfo>, Unit> callback) {
        Map<Integer, ContactInfo> byId = new LinkedHashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (c != null && c.moveToNext()) {
                int id = c.getInt(0);
                ContactInfo info = byId.get(id);
                if (info == null) {
                    info = new ContactInfo(id, c.getString(1), c.getString(3), new ArrayList<>());
                    byId.put(id, info);
                }
                info.getPhoneNumbers().add(c.getString(2));
            }
        }
        callback.invoke(new ArrayList<>(byId.values()));
    }

    /** The photo when there is one, else the name's first letter on a colour taken from the name. */
    public void loadContactImage(String photoUri, ImageView view, String name) {
        if (!TextUtils.isEmpty(photoUri)) {
            view.setImageURI(Uri.parse(photoUri));
            return;
        }
        String letter = TextUtils.isEmpty(name) ? " " : name.substring(0, 1).toUpperCase();
        int color = ColorGenerator.MATERIAL.getColor(name == null ? "" : name);
        view.setImageDrawable(TextDrawable.builder().round().build(letter, color));
    }
}
