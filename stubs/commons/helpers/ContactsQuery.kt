// Stand-in for Simple-Commons' cursor-to-contacts helper (one class for commons.helpers, app.common.base.helpers and
// phonebook.contacts): reads the named rows of a call-log cursor (number, cached name, cached photo) as contacts.
package commons.helpers

import android.content.Context
import android.database.Cursor
import android.provider.CallLog
import commons.models.ContactInfo

class ContactsQuery {
    companion object {
        fun getContacts(context: Context, cursor: Cursor?): ArrayList<ContactInfo> = readContacts(context, cursor)

        fun readContacts(context: Context, cursor: Cursor?): ArrayList<ContactInfo> {
            val list = ArrayList<ContactInfo>()
            if (cursor == null || cursor.isClosed) return list
            val number = cursor.getColumnIndex(CallLog.Calls.NUMBER)
            val name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)
            val photo = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI)
            if (number < 0 || name < 0) return list
            cursor.moveToPosition(-1)
            while (cursor.moveToNext()) {
                val contactName = cursor.getString(name)
                if (contactName.isNullOrEmpty()) continue
                list.add(ContactInfo(0, contactName, if (photo < 0) null else cursor.getString(photo), arrayListOf(cursor.getString(number))))
            }
            return list
        }
    }
}
