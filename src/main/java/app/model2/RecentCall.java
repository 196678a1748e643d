/*
 * Serializable call-log entry for one number, carrying timing, type, SIM and block-origin data
 * plus a list of related ids. Identity is the phone number alone: equals and hashCode ignore every
 * other field, so entries for the same number collapse to one in hash-based collections.
 * phoneNumber, name and photoUri can be replaced through setters, while simId and fromBlock are
 * fixed at construction.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RecentCall implements Serializable {
    private int id;
    private String phoneNumber;
    private String name;
    private String photoUri;
    private long startTs;
    private int duration;
    private int type;
    /**
     * The getter hands out this same list, so changes made through it show up in the entry.
     */
    private ArrayList<Integer> neighbourIds;
    private final int simId;
    private final boolean fromBlock;

    public RecentCall(int id, String phoneNumber, String name, String photoUri, long startTs, int duration, int type, ArrayList<Integer> neighbourIds, int simId, boolean fromBlock) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(photoUri, "photoUri");
        // A null string or a null neighbour list throws here before any field is assigned; the
        // numeric fields are not checked.
        Intrinsics.checkNotNullParameter(neighbourIds, "neighbourIDs");
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.photoUri = photoUri;
        this.startTs = startTs;
        this.duration = duration;
        this.type = type;
        this.neighbourIds = neighbourIds;
        this.simId = simId;
        this.fromBlock = fromBlock;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<Integer> getNeighbourIds() {
        return this.neighbourIds;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }

    public final long getStartTs() {
        return this.startTs;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isFromBlock() {
        return this.fromBlock;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    /**
     * Changing the number changes both equality and hashCode. An entry held in a HashSet or as a
     * map key must be removed before this call and re-added after it.
     */
    public final void setPhoneNumber(String phoneNumber) {
        Intrinsics.checkNotNullParameter(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public final void setPhotoUri(String photoUri) {
        Intrinsics.checkNotNullParameter(photoUri, "<set-?>");
        this.photoUri = photoUri;
    }

    @Override
    public boolean equals(Object other) {
        // Expects a RecentCall: the argument is cast without a type check, and a null argument
        // returns false.
        if (other != null) {
            return Intrinsics.areEqual(this.phoneNumber, ((RecentCall) other).phoneNumber);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.phoneNumber.hashCode();
    }

    @Override
    public String toString() {
        return "RecentCall(id=" + this.id + ", phoneNumber=" + this.phoneNumber + ", name=" + this.name + ", photoUri=" + this.photoUri + ", startTS=" + this.startTs + ", duration=" + this.duration + ", type=" + this.type + ", neighbourIDs=" + this.neighbourIds + ", simID=" + this.simId + ", isFromBlock=" + this.fromBlock + ")";
    }
}
