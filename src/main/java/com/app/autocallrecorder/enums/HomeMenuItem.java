/*
 * Six constants, one for each entry a home menu can offer.
 */
package com.app.autocallrecorder.enums;

public enum HomeMenuItem {
    RECORDING,
    SETTING,
    MOBILE_LOCATOR,
    BACKUP,
    MORE,
    FAQ
}
