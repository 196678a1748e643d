package com.app.autocallrecorder.quasavel.callblocking;

import java.util.Date;

/**
 * Plain holder for one blocked call. key is public, the other fields package-private, and all
 * start null.
 */
public class BlockedCallInfo {
    String number;
    Date date;
    String name;
    String label;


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

    public void setDate(Date date2) {
        this.date = date2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setLabel(String label2) {
        this.label = label2;
    }

    public void setNumber(String number2) {
        this.number = number2;
    }

    public void setKey(String key2) {
        this.key = key2;
    }
}
