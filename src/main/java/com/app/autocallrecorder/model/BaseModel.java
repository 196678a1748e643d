package com.app.autocallrecorder.model;

import java.io.Serializable;

/**
 * Row of the recordings lists. View type 0 is a recording, 1 an ad or footer row.
 */
public class BaseModel implements Serializable {

    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
