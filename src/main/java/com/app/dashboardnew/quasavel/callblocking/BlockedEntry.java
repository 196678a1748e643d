/*
 * Mutable holder for one blocked-call record's date, name, number, label and id, filled through
 * setters; fields stay null until set. The fields are package-visible and id is public, so code
 * can also assign them directly.
 */
package com.app.dashboardnew.quasavel.callblocking;

import java.util.Date;

public class BlockedEntry {

    Date date;

    String name;

    String number;

    String label;
    public String id;

    public java.util.Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }
}
