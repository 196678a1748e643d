/*
 * Lists every regular file in the given file's folder, newest first, and plays the given file.
 * Each play releases the old AudioPlayerControl and makes a new one with this activity as its
 * listener. The prepared flag blocks start and pause until onPrepared sets it and starts playback.
 * updateViews refreshes the button and the list after every change.
 */
package com.app.dashboardnew.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.utils.AudioPlayerControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.recording.model.RecordingInfo;
import app.recordings.list.RecordingRecyclerAdapter;

/**
 * Plays the audio file in "key_file_path". The track list holds the files of its folder, newest
 * first; currentIndex is the row that plays, and a tap on a row plays that file.
 */
public class PlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Stays -1 when the given file isn't found in its folder, which closes the activity in
     * onCreate.
     */
    public int currentIndex = -1;
    private final List<RecordingInfo> tracks = new ArrayList<>();
    private RecordingRecyclerAdapter adapter;
    private AudioPlayerControl audioPlayer;
    private boolean prepared;
    private TextView titleText;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleText = findViewById(R.id.tv_player_title);
        playButton = findViewById(R.id.btn_play_pause);
        RecyclerView trackList = findViewById(R.id.rv_tracks);

        String path = getIntent().getStringExtra("key_file_path");
        File file = path == null ? null : new File(path);
        // A null path, a path without a parent, or an unreadable folder all give null, so the list
        // stays empty.
        File[] files = file == null || file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are reversed for descending order, so a file modified at time
                    // 2000 comes before one modified at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                // Subfolders are skipped, so the recorded index counts only kept files; for
                // example, the third kept file gets index 2.
                if (!f.isFile()) continue;
                RecordingInfo info = new RecordingInfo();
                info.setName(f.getName());
                info.setPath(f.getAbsolutePath());
                info.setSize(f.length());
                info.setLastModified(f.lastModified());
                if (f.equals(file)) currentIndex = tracks.size();
                tracks.add(info);
            }
        }
        adapter = new RecordingRecyclerAdapter(this, tracks, new RecordingRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position >= 0) play(position);
            }
        });
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setAdapter(adapter);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        // Finishes after the views are wired but before play, so no player is made when the file
        // isn't found.
        if (currentIndex < 0) {
            Toast.makeText(this, StringIds.recording_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        play(currentIndex);
    }

    public boolean isMediaPlaying() {
        // Checking prepared first makes a player that is still preparing count as not playing.
        return audioPlayer != null && prepared && audioPlayer.isPlaying();
    }

    private void play(int index) {
        // Releasing first leaves only one player at a time, and prepared stays false until the new
        // player calls onPrepared.
        releasePlayer();
        currentIndex = index;
        RecordingInfo track = tracks.get(index);
        titleText.setText(track.getName());
        try {
            audioPlayer = new AudioPlayerControl(this, track.getPath(), this);
        } catch (Exception e) {
            // After a failed setDataSource, audioPlayer is null, so the next button tap retries
            // this track through togglePlay.
            audioPlayer = null;
            Toast.makeText(this, StringIds.recording_failed_play, Toast.LENGTH_SHORT).show();
        }
        updateViews();
    }

    private void togglePlay() {
        if (audioPlayer == null) {
            if (currentIndex >= 0) play(currentIndex);
            return;
        }
        // Taps during preparation are ignored; onPrepared starts playback itself.
        if (!prepared) return;
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.start();
        }
        updateViews();
    }

    private void updateViews() {
        playButton.setText(isMediaPlaying() ? "Pause" : "Play");
        adapter.notifyDataSetChanged();
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        audioPlayer.start();
        updateViews();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // releasePlayer nulls audioPlayer, so the next tap rebuilds the player for currentIndex.
        // Returning true keeps onCompletion from also being called for this error.
        releasePlayer();
        Toast.makeText(this, StringIds.recording_failed_play, Toast.LENGTH_SHORT).show();
        updateViews();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the track, the next tap calls start, which plays again from the beginning.
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses, keeping the player and its position for a later tap; the player is released
        // in onDestroy.
        if (isMediaPlaying()) {
            audioPlayer.pause();
            updateViews();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
