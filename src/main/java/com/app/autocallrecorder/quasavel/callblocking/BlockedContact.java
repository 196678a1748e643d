/*
 * Immutable number-and-name pair that backs each row of the block list.
 */
package com.app.autocallrecorder.quasavel.callblocking;

public class BlockedContact {

    private String name;

    private String number;

    /**
     * Takes the number first and the name second.
     */
    public BlockedContact(String number, String name) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }
}
