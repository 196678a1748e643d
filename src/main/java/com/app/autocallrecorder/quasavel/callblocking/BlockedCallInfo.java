/*
 * Plain mutable holder for one call record: number, date, name, label and key, with a getter and
 * setter for each and no other logic.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import java.util.Date;

public class BlockedCallInfo {
    String number;
    Date date;
    String name;
    String label;


    /**
     * Public, unlike the package-private fields, so code outside the package can read and write it
     * directly as well as through the accessors.
     */
    public String key;

    public Date getDate() {
        return this.date;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNumber() {
        return this.number;
    }

    public String getKey() {
        return this.key;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
