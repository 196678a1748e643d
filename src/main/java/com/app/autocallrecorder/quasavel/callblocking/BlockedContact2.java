/*
 * Plain holder for a contact's display name, original number, space-free number and photo URI,
 * filled through one of three public constructors.
 */
package com.app.autocallrecorder.quasavel.callblocking;

public class BlockedContact2 {

    /**
     * Display name of contact
     */
    public String name;

    public String number;

    public String photoUri;

    /**
     * Phone number with spaces removed
     */
    public String normalizedNumber;

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Private no-argument constructor, so callers must supply fields through a public constructor.
     */
    private BlockedContact2() {
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public BlockedContact2(int id, String name, String normalizedNumber, String number, String photoUri) {
        this.name = name;
        this.normalizedNumber = normalizedNumber;
        this.number = number;
        this.photoUri = photoUri;
    }

    /**
     * Leaves name null, so getName() returns null for contacts built this way.
     */
    public BlockedContact2(int id, String normalizedNumber, String number, String photoUri) {
        this.normalizedNumber = normalizedNumber;
        this.number = number;
        this.photoUri = photoUri;
    }

    /**
     * Derives normalizedNumber by dropping spaces only, e.g. "+1 555 0100" becomes "+15550100";
     * dashes and brackets stay, and a null number throws a NullPointerException.
     */
    public BlockedContact2(String name, String number, String photoUri) {
        this.name = name;
        this.normalizedNumber = number.replace(" ", "");
        this.number = number;
        this.photoUri = photoUri;
    }

}
