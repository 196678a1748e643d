/*
 * Immutable wrapper around a single string that is set at construction and returned unchanged.
 */
package com.app.autocallrecorder.quasavel.callblocking;

public class StringHolder {

    private String value;

    public StringHolder(String label) {
        this.value = label;
    }

    public String getValue() {
        return this.value;
    }
}
