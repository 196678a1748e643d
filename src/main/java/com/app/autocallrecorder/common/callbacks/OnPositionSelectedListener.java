/*
 * Callback that hands a chosen integer position to its implementer.
 */
package com.app.autocallrecorder.common.callbacks;

public interface OnPositionSelectedListener {

    void selectPosition(int position);
}
