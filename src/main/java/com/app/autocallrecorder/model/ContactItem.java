package com.app.autocallrecorder.model;

/**
 * A contact in the selected or ignored recording lists.
 */
public class ContactItem {
    public String name;
    public String number;
    public boolean selected;
}
