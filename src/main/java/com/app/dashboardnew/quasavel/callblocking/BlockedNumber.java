/*
 * Holds one blocked entry: a display name, the number as entered, a normalized form of that
 * number, and a date string. The fields are public and also have getters. The name-number-date
 * constructor builds the normalized form by removing only spaces, for example "+1 555 0100"
 * becomes "+15550100". The four-argument constructor leaves name null.
 */
package com.app.dashboardnew.quasavel.callblocking;

public class BlockedNumber {
    public String normalizedNumber;
    public String name;
    public String number;
    public String date;

    private BlockedNumber() {
    }

    public BlockedNumber(String name, String number, String date) {
        this.name = name;
        // Only spaces are removed here; dashes, brackets and a leading plus sign stay in the
        // normalized form.
        this.normalizedNumber = number.replace(" ", "");
        this.number = number;
        this.date = date;
    }

    /**
     * The given normalized number is kept as is, with no spaces removed.
     */
    public BlockedNumber(int id, String name, String normalizedNumber, String number, String date) {
        this.name = name;
        this.normalizedNumber = normalizedNumber;
        this.number = number;
        this.date = date;
    }

    public BlockedNumber(int id, String normalizedNumber, String number, String date) {
        this.normalizedNumber = normalizedNumber;
        this.number = number;
        this.date = date;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getNumber() {
        return number;
    }
}
