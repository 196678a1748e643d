/*
 * Mutable contact value with name, photo URI and number, all held non-null because the constructor
 * and every setter reject null. Equality and hash code cover all three fields.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;

public final class CallContact {
    private String name;
    private String photoUri;
    private String number;

    public CallContact(String name, String photoUri, String number) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(photoUri, "photoUri");
        Intrinsics.checkNotNullParameter(number, "number");
        this.name = name;
        this.photoUri = photoUri;
        this.number = number;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }

    /**
     * Changing any field changes hashCode, so a contact used as a HashSet element or HashMap key
     * must not be mutated while it is there.
     */
    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "<set-?>");
        this.number = number;
    }

    public final void setPhotoUri(String photoUri) {
        Intrinsics.checkNotNullParameter(photoUri, "<set-?>");
        this.photoUri = photoUri;
    }

    /**
     * Compares name, photoUri and number in that order and stops at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CallContact)) {
            return false;
        } else {
            CallContact contact = (CallContact) other;
            if (!Intrinsics.areEqual(this.name, contact.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.photoUri, contact.photoUri)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.number, contact.number);
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the field hashes with multiplier 31 in field order, wrapping on overflow: name
        // "a", photoUri "b", number "c" gives (97*31+98)*31+99 = 96354.
        return (this.name.hashCode() * 31 + this.photoUri.hashCode()) * 31 + this.number.hashCode();
    }

    @Override
    public String toString() {
        return "CallContact(name=" + this.name + ", photoUri=" + this.photoUri + ", number=" + this.number + ")";
    }
}
