/*
 * Single callback that receives a loaded list of CallRecord objects together with a boolean mode
 * flag.
 */
package com.app.autocallrecorder.listeners;

import com.app.autocallrecorder.model.CallRecord;

import java.util.List;

public interface RecordsListener {

    //Recording have been loaded
    void onRecordsLoaded(List<CallRecord> recordings, boolean loadMode);
}
