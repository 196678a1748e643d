// Stand-in for Simple-Commons' contact model, the one class for its renamed copies (commons.models,
// app.common.base.models, phonebook.model): a contact's id, name, photo URI and phone numbers.
package commons.models;

import java.util.ArrayList;

public class ContactInfo {
    private final int contactId;
    private final String name;
    private final String photoUri;
    private final ArrayList<String> phoneNumbers;

    public ContactInfo(int contactId, String name, String photoUri, ArrayList<String> phoneNumbers) {
        this.contactId = contactId;
        this.name = name == null ? "" : name;
        this.photoUri = photoUri == null ? "" : photoUri;
        this.phoneNumbers = phoneNumbers;
    }

    public int getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
