/*
 * Plain holder that TrackHistoryManager fills from one table row and writes back as three text
 * columns. Every field is null until its setter runs, and the strings are stored as given, with no
 * check of their format.
 */
package com.app.dashboardnew.db;

/**
 * One tracked number with the date ("dd-MM-yyyy") and time ("HH:mm:ss") it was tracked.
 */
public class TrackHistory {
    private String contactNumber;
    private String createdDate;
    private String createdTime;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
