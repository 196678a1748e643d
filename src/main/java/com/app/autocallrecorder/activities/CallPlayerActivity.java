/*
 * Plays one call recording and offers actions on it: call back, delete, share and edit its note.
 * onCreate builds the CallRecord in one of two ways: from a notification's file path, parsing
 * number, date and note out of the file name, or from a serialized record handed over with its
 * list position. It then creates the AudioPlayerControl. Views are bound and filled only in
 * onPrepared, which also starts playback, a 100 ms progress loop, the ad banner and a background
 * contact-photo load. A selected play button means "paused" throughout. When playback completes
 * and ads are enabled, CallPlayerComplete is shown, and a RESULT_OK from it restarts playback from
 * the start.
 */
package com.app.autocallrecorder.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.model.CallRecord;
import app.fragment.RecordingListFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.AudioPlayerControl;
import com.app.autocallrecorder.utils.ContactImageHelper;
import app.recorder.RecordManager;
import com.google.android.material.snackbar.Snackbar;

import engine.app.analytics.AnalyticsKt;
import engine.app.utils.ConnectionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private static final String TAG = "CallRecorder";
    private static final String TAG_NEW = "CallPlayerActivityNew";
    /**
     * Request code for AddNoteActivity. It shares the value 100 with REQ_CALL_PERMISSION without
     * conflict, because activity results and permission results arrive through separate callbacks.
     */
    private static final int ACTIVITY_ADD_NOTE = 100;
    /**
     * Request code for CallPlayerComplete; an OK result from it restarts playback.
     */
    private static final int ACTIVITY_EXIT = 200;
    private static final int REQ_CALL_PERMISSION = 100;

    private Toolbar toolbar;
    private CallRecord callData;
    private TextView nameText;
    private TextView dateText;
    private TextView noteText;
    private TextView positionText;
    private TextView durationText;
    private ImageView contactImage;
    private SeekBar seekBar;
    /**
     * Total length and last read playback position, both in milliseconds as the player reports
     * them. Both are read in onPrepared, and progressUpdater refreshes the position.
     */
    private int duration = 0;
    private int currentPosition = 0;
    private Runnable progressUpdater;
    private Handler progressHandler;
    private ImageButton playButton;
    /**
     * Index of the record in the calling list, or -1 when not supplied. It is returned with a
     * delete result so the caller can drop that row.
     */
    private int listPosition;
    private Button actionButton;
    private LinearLayout adContainer;
    private AudioPlayerControl audioPlayer = null;
    private String filePath;
    private ImageView pulseImage;
    /**
     * Whichever fade animator is running now, kept so onDestroy can stop the endless fade chain.
     */
    private ObjectAnimator pulseAnimator;
    /**
     * True when launched with the PARAM_FROM_NOTI extra. The record is then rebuilt from the file
     * path, and playback is paused right after preparation.
     */
    private boolean fromNotification=false;


    /**
     * Passing true pauses and marks the button selected; passing false resumes and clears the
     * selection. The play button's click passes the negation of its selection, so an unselected
     * (playing) button pauses and a selected one resumes. Does nothing before a player exists.
     */
    private void updatePlayState(boolean playing) {
        if (audioPlayer == null) return;

        if (playing) {
            playButton.setSelected(true);
            audioPlayer.pause();
        } else {
            playButton.setSelected(false);
            audioPlayer.start();
        }
    }

    private void setContactImage(Bitmap contactImageBitmap) {
        contactImage.setImageBitmap(contactImageBitmap);
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQ_CALL_PERMISSION);
    }

    /**
     * Also sets up the toolbar, because onPrepared later reads getSupportActionBar and toolbar.
     * Any previous player is released first so only one is held. The new one is given this
     * activity, which implements the MediaPlayer callbacks below. If the file cannot be opened, a
     * toast is shown and the activity closes.
     */
    private void initAudioPlayer() {

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (null != audioPlayer) {
            audioPlayer.release();
            audioPlayer = null;
        }

        try {
            audioPlayer = new AudioPlayerControl(this, callData.file.toString(), this);
        } catch (IOException e) {
            Log.e(TAG, "CallPlayer onCreate failed while creating AudioPlayerControl", e);
            Toast.makeText(this, getResources().getString(StringIds.recording_failed_play), Toast.LENGTH_LONG).show();
            finishWithCleanup();
        }
    }

    private void shareRecording() {
        if (callData == null) return;
        AppUtils.shareFile(this, callData.file);
    }

    private void loadAdBanner() {
        if (canShowAds()) {
            adContainer = findViewById(ViewIds.ad_container);
            if (null != adContainer) showBanner(adContainer);
        }
    }

    /**
     * On API 23 and later without CALL_PHONE, this only asks for the permission and returns; when
     * the system wants a rationale, the request goes through a Snackbar with an Allow action.
     * onRequestPermissionsResult calls this again once the permission is granted. With permission,
     * it places the call directly with ACTION_CALL to the record's number.
     */
    private void makeCall() {
        if (null == callData) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    Snackbar snackbar = Snackbar.make(findViewById(ViewIds.root_view), getString(StringIds.requires_sms_permissons), Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
                    ((TextView) snackbar.getView().findViewById(ViewIds.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.setAction(StringIds.allow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCallPermission();
                        }
                    }).setActionTextColor(Color.WHITE).show();
                } else {
                    requestCallPermission();
                }
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + callData.number));
        startActivity(intent);
    }

    /**
     * Sends the current file path and note. AddNoteActivity's result can carry a different path,
     * which onActivityResult adopts.
     */
    private void openNoteEditor() {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("PARAM_FILE_PATH", callData.file.toString());
        intent.putExtra("value", callData.note);
        startActivityForResult(intent, ACTIVITY_ADD_NOTE);
    }

    /**
     * The file must be deleted first. Only on success are the media-store entry removed, a delete
     * result carrying listPosition set for the caller, the activity closed and the record dropped
     * from RecordManager. If deletion fails, only a failure toast appears and the screen stays
     * open.
     */
    private void deleteRecording() {
        if (null == callData) return;

        if (callData.file.delete()) {
            AppUtils.deleteFromMediaStore(this, callData.file);
            Toast.makeText(this, getResources().getString(StringIds.deleted_sucess), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("type", "delete");
            intent.putExtra("pos", listPosition);
            setResult(RESULT_OK, intent);
            finishWithCleanup();

            RecordManager.getInstance().removeRecord(callData);
        } else {
            Toast.makeText(this, getResources().getString(StringIds.deleted_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fadeInImage and fadeOutImage start each other when they end, so the pulse image swings alpha
     * between 0.2 and 1.0 every 5 seconds until the listeners are removed.
     */
    private void fadeInImage() {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(pulseImage, "alpha", 0.2f, 1.0f);
        fadeInAnimator.setDuration(5000);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fading in is complete, start fading out
                fadeOutImage();
            }
        });
        pulseAnimator = fadeInAnimator;
        fadeInAnimator.start();
    }

    private void fadeOutImage() {
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(pulseImage, "alpha", 1.0f, 0.2f);
        fadeOutAnimator.setDuration(5000);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fading out is complete, start fading in
                fadeInImage();
            }
        });
        pulseAnimator = fadeOutAnimator;
        fadeOutAnimator.start();
    }
    /**
     * Releases the player and then leaves through onBackPressed, which also calls finish.
     * Exceptions from release are only printed, so closing still happens.
     */
    private void finishWithCleanup() {
        try {
            AudioPlayerControl apc=audioPlayer;
            if (apc != null) {
                apc.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        onBackPressed();
    }
    /**
     * Loads the caller's contact photo off the main thread. Holding the activity weakly keeps a
     * pending task from keeping a closed activity in memory. The number is passed as the single
     * execute argument, and a null bitmap leaves the placeholder that onPrepared sets.
     */
    private static class ContactImageLoader extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<CallPlayerActivity> activityRef;

        private ContactImageLoader(WeakReference<CallPlayerActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Bitmap doInBackground(String... phoneNumbers) {
            return ContactImageHelper.getContactPhoto(activityRef.get(), phoneNumbers[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG_NEW, "Test onLoadContactImage...onPostExecute.." + bitmap);
            if (null != bitmap) {
                CallPlayerActivity player = activityRef.get();
                player.setContactImage(bitmap);
            }
        }
    }
    private Handler uiHandler=new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the player is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activity_call_player);
        actionButton = findViewById(ViewIds.action_button);
        actionButton.setVisibility(View.INVISIBLE);
        NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted with id 1, which is the entry point for the notification
        // path below.
        manager.cancel(1);
        fromNotification=getIntent().hasExtra("PARAM_FROM_NOTI");
        boolean fromCallDorado=getIntent().hasExtra("PARAM_FROM_CALL_DORADO");
        if(fromNotification){
            AnalyticsKt.logEventWithValue(this,"fromNotificationRecordingPlay", "Recording_Play_from_Notification");
            // Notification launches carry only a path; an empty one closes the screen at once.
            filePath=getIntent().getStringExtra("PARAM_FILE_PATH");
            if(TextUtils.isEmpty(filePath)){
                finishWithCleanup();
                return;
            }
            callData=new CallRecord();
            callData.file= new File(filePath);
            String fileName=callData.file.getName();
            // Number, date and note are all parsed out of the file name, and the contact name is
            // looked up from the number.
            callData.number= AppUtils.getNumberFromFileName(fileName);
            callData.name=AppUtils.getContactName(this,callData.number);
            long date= AppUtils.getDateFromName(fileName);
            callData.date= AppUtils.formatDate(date);
            callData.note= AppUtils.getNoteFromName(fileName);
        }
        else{
            // List launches pass the whole serialized record instead, plus its position.
            callData = (CallRecord) getIntent().getSerializableExtra("call_data");
            if (callData != null) {
                Log.e(TAG, "onCreate file = " + callData.file.getAbsolutePath());
            }
            listPosition = getIntent().getIntExtra("pos", -1);
        }
        // Either path can leave callData null, for example when the call_data extra is missing,
        // and nothing below may run without it.
        if (null == callData) {
            Toast.makeText(this, getResources().getString(StringIds.recording_load_failed), Toast.LENGTH_LONG).show();
            finishWithCleanup();
            return;
        }

        // The rest of the screen fills in once the player reports that it is prepared.
        initAudioPlayer();

        pulseImage = findViewById(ViewIds.pulse_image);
        fadeInImage();
        pulseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConnectionUtils().launch(CallPlayerActivity.this);

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_call_player, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "CallPlayer onDestroy");
        // The pulse chains one fade to the next; without its listener the cancel ends the chain.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "CallPlayer onError with what " + what + " extra " + extra);
        Toast.makeText(this, getResources().getString(StringIds.recording_failed_play), Toast.LENGTH_LONG).show();
        finishWithCleanup();
        // Returning true marks the error as handled after the toast and close.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Log.i(TAG, "CallPlayer onInfo with what " + what + " extra " + extra);
        // Returning false leaves info events unhandled beyond the log.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithCleanup();
            return true;
        } else if (item.getItemId() == ViewIds.action_call) {
            makeCall();
            return true;
        } else if (item.getItemId() == ViewIds.action_delete) {
            showDeleteDialog();
            return true;
        } else if (item.getItemId() == ViewIds.action_share) {
            shareRecording();
            return true;
        } else if (item.getItemId() == ViewIds.action_note) {
            openNoteEditor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // playButton is bound only in onPrepared, so this block can run before it exists; the
        // catch keeps that from stopping the ad pause below. Pausing marks the button selected, so
        // the next tap resumes.
        try {
            AudioPlayerControl apc=audioPlayer;
            if (apc != null) {
                playButton.setSelected(true);
                apc.pause();

            }
        }catch (Exception e){

        }
        if(canShowAds()) {
            pauseAds();
        }
    }

    /**
     * Playback starts as soon as preparation ends, and only then are the views bound and the
     * listeners attached. Code elsewhere that touches these views must allow for them still being
     * null.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.e(TAG, "Error in onPrepared");
        audioPlayer.start();


        nameText = findViewById(ViewIds.name_text);
        dateText = findViewById(ViewIds.date_text);
        noteText = findViewById(ViewIds.note_text);
        positionText = findViewById(ViewIds.position_text);
        durationText = findViewById(ViewIds.duration_text);
        contactImage = findViewById(ViewIds.contact_image);
        seekBar = findViewById(ViewIds.seek_bar);
        playButton = findViewById(ViewIds.play_button);
        playButton.setImageDrawable(AppCompatResources.getDrawable(playButton.getContext(), DrawableIds.ic_play_new));

        // With no contact name, only the number is shown; otherwise the name and number appear on
        // two lines.
        String name = TextUtils.isEmpty(callData.name) ? callData.number : callData.name + "\n" + callData.number;
        nameText.setText(name);
        dateText.setText(callData.date);

        noteText.setText(TextUtils.isEmpty(callData.note) ? "Click to Add Note" : callData.note);

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });

        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoteEditor();
            }
        });

        contactImage.setImageResource(DrawableIds.comman_contact);
        ActionBar actionBar = getSupportActionBar();
        String title = getTitle().toString();
        actionBar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);

        duration = audioPlayer.getDuration();
        currentPosition = audioPlayer.getCurrentPosition();

        // Formats milliseconds as mm:ss. For 125000 ms, minutes is 2 and seconds is 125 - 120 = 5,
        // giving "02:05". Minutes do not wrap into hours, so 3725000 ms gives "62:05".
        String finalTimerString = String.format(Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        durationText.setText(finalTimerString);

        String elapsedTime = String.format(Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
        );
        positionText.setText(elapsedTime);
        // The seek bar works directly in milliseconds, with the duration as its maximum.
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);

        // Re-posts itself every 100 ms to move the elapsed text and the seek bar. The re-post sits
        // after the player call inside the try, so an exception from the player ends the loop.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    currentPosition = audioPlayer.getCurrentPosition();

                    String elapsedTime = String.format(Locale.getDefault(),
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                            TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
                    );
                    positionText.setText(elapsedTime);

                    seekBar.setProgress(currentPosition);
                    // Running this again after 100 milliseconds
                    progressHandler.postDelayed(this, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        progressHandler = new Handler();
        // The first tick comes 200 ms after preparation.
        progressHandler.postDelayed(progressUpdater, 200);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlayState(!v.isSelected());
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The updater's own setProgress calls report fromUser as
                // false and are ignored.
                if (fromUser) audioPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        loadAdBanner();

        // Runs on the thread pool executor rather than AsyncTask's default serial one, so it does
        // not wait behind other tasks.
        new ContactImageLoader(new WeakReference<>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callData.number);

        // Notification launches open paused, with the button selected so the first tap starts
        // playback.
        if(fromNotification) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                playButton.setSelected(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQ_CALL_PERMISSION) {
            // Retries the call only when the first result is granted; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(canShowAds()) {
            resumeAds();
        }
    }

    public void resumeAds(){

    }
    public void pauseAds(){
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which){
        if (dialog != null) {
            dialog.dismiss();
        }
        deleteRecording();
    }
    /**
     * Back and the Cancel button dismiss the dialog, but touches outside do not. Delete goes
     * through onDeleteConfirmed. The dialog is not shown once the activity is finishing.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CallPlayerActivity.this);
        alertDialogBuilder.setMessage("" + getResources().getString(StringIds.want_to_delete));
        alertDialogBuilder
                .setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(StringIds.delete_text),
                (dialog, which) -> onDeleteConfirmed(dialog, which)
 );
        alertDialogBuilder.setNegativeButton(getResources().getString(StringIds.cancel), (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
 });
        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (ACTIVITY_ADD_NOTE == requestCode) {
            // An OK result means the note was saved. The list is flagged to reload, and the
            // returned path replaces the file, since the editor may hand back a different one.
            // noteText is null if preparation has not finished, hence the check.
            if (resultCode == RESULT_OK) {
                RecordingListFragment.pendingRefresh = true;
                String filePath = intent.getStringExtra("PARAM_FILE_PATH");
                Log.e(TAG, "onActivityResult new file = " + filePath);
                Log.e(TAG, "onActivityResult old file = " + callData.file.getAbsolutePath());
                callData.file = new File(filePath);
                callData.note = intent.getStringExtra("value");
                if (null != noteText)
                    noteText.setText(TextUtils.isEmpty(callData.note) ? "Click to Add Note" : callData.note);
            }
        } else if (requestCode == ACTIVITY_EXIT) {
            // CallPlayerComplete returns OK only from its close text. That resumes playback, which
            // onCompletion left at position 0.
            if (resultCode == RESULT_OK) {
                if (null != audioPlayer) {
                    updatePlayState(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "CallPlayer onCompletion, finishing activity");
        // Rewinds to the start and pauses instead of finishing, so the same recording can be
        // replayed; the selected button means a tap restarts it. Without ads, the screen just
        // stays paused at 0.
        AudioPlayerControl apc=audioPlayer;
        if (apc != null) {
            apc.seekTo(0);
            apc.pause();
        }
        playButton.setSelected(true);
        if(canShowAds()) {
            Intent intent = new Intent(CallPlayerActivity.this, CallPlayerComplete.class);
            startActivityForResult(intent, ACTIVITY_EXIT);
        }
    }
}
