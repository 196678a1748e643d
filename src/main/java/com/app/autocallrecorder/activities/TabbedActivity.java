package com.app.autocallrecorder.activities;

/**
 * A tabbed host. While a page's list is in selection mode, swiping between the tabs is off.
 */
public class TabbedActivity extends BaseActivity {

    public void enterSelectionMode() {
        disableSwipe();
    }

    public void exitSelectionMode() {
        enableSwipe();
    }
}
