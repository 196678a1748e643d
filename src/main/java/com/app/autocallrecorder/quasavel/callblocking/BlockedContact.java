package com.app.autocallrecorder.quasavel.callblocking;

public class BlockedContact {

    private String name;

    private String number;

    /**
     * Number comes first and name second, the reverse of BlockedContact2.
     */
    public BlockedContact(String normalizedNumber, String str) {
        this.name = str;
        this.number = normalizedNumber;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }
}
