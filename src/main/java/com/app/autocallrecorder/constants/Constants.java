package com.app.autocallrecorder.constants;

/**
 * Extras of the call recording service. The name extra carries the call's direction:
 * PRIMARY_MODE_NAME for an incoming call, anything else for an outgoing one.
 */
public class Constants {
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String PRIMARY_MODE_NAME = "incoming";
}
