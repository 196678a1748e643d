package com.app.autocallrecorder.listeners;

/**
 * Receives the home menu's choices; onMenuOptionClicked carries the clicked row's view id.
 */
public interface HomeMenuListener {

    void onMenuOptionClicked(int viewId);

    void onDriveBackupRequested();

    void onLanguageRequested();

    void onMobileLocatorRequested();

    void onSettingsRequested();

    void onRecorderRequested();
}
