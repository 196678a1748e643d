/*
 * Wraps one MediaPlayer for a single file: the constructor routes all four player events to one
 * listener and starts asynchronous preparation, and the other methods forward to that player.
 * Playback calls are meant for after onPrepared, and once release has run this object can't be
 * used again.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording. The listener hears prepared, info, error and completion; playback can
 * start once it is prepared.
 */
public class AudioPlayerControl {
    private final MediaPlayer player = new MediaPlayer();

    /**
     * The intersection bound makes one object implement all four listener interfaces. A bad path
     * throws from setDataSource here, while later preparation failures arrive through onError.
     */
    public <T extends MediaPlayer.OnPreparedListener & MediaPlayer.OnInfoListener
            & MediaPlayer.OnErrorListener & MediaPlayer.OnCompletionListener>
    AudioPlayerControl(Context context, String path, T listener) throws IOException {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(listener);
        player.setOnInfoListener(listener);
        player.setOnErrorListener(listener);
        player.setOnCompletionListener(listener);
        player.setDataSource(path);
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        // Pauses only while playing, so a call in any other state does nothing.
        if (player.isPlaying()) player.pause();
    }

    public void seekTo(int millis) {
        player.seekTo(millis);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void release() {
        player.release();
    }
}
