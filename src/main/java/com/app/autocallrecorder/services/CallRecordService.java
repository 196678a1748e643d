/*
 * Records a phone call inside a foreground service. onStartCommand passes the intent's number and
 * name to startRecording, which applies the settings and contact filters, creates the output file,
 * raises the call volume and calls startRecorder. startRecorder, prepareRecorder and
 * retryRecording loop over audio source indexes; index 2 hands the call to NativeProcessor on a
 * background task, which reports back through the RecordingListener methods. Once recording
 * starts, onRecordingStarted sets isRecording and runs a one-second timer that rewrites the
 * ongoing notification under id 209. Exhausted sources, limits and stop requests end in
 * stopRecording, which releases or clears the recorder, audio manager, notification and stop
 * receiver before the next start.
 */
package com.app.autocallrecorder.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.constants.Constants;
import com.app.autocallrecorder.model.ContactItem;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Logger;
import com.app.autocallrecorder.utils.Prefs;

import app.fragment.RecordingListFragment;
import app.recorder.RecordManager;

import engine.app.analytics.AnalyticsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.callrec.app.ProcessingBase;
import net.callrec.app.NativeProcessor;
import net.callrec.app.RecordingListener;

/**
 * Foreground service that records one call per start. It tries audio source indexes up to 4 in
 * order, from the chosen one at first, and saves the first index that starts, so the next call
 * begins there.
 */
public class CallRecordService extends Service implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, RecordingListener {
    /**
     * Kept as a field so stopRecording can restore the voice-call volume and the audio mode
     * changed in startRecording.
     */
    private AudioManager audioManager;
    /**
     * recordCalls and showNotification are re-read from preferences at each start; hasCallLimit is
     * true only when PREF_NO_CALL_LIMIT is off.
     */
    private boolean recordCalls = true, showNotification = true, hasCallLimit;
    private MediaRecorder recorder = null;
    /**
     * isStarting is set on entry to startRecording and isRecording once audio is flowing; together
     * they reject a second start, and stopRecording and cancelTimer clear both.
     */
    private boolean isRecording = false, isStarting = false;
    private File outputFile = null;
    private String phoneNumber = null, contactName = null;
    /**
     * audioSource holds an index of 0 to 4 mapped in prepareRecorder, not a MediaRecorder
     * constant; originalVolume of -1 means no volume was captured to restore.
     */
    private int audioSource, outputFormat, recordDurationMinutes, originalVolume = -1;
    /**
     * Seconds counted by the duration timer and shown as mm:ss in the running notification.
     */
    private int elapsedSeconds = 0;
    private StopReceiver stopReceiver;
    private Timer durationTimer;
    private RemoteViews notificationView;
    private Notification notification;
    /**
     * Set only while source index 2 is in use, so stopRecording can stop the native capture.
     */
    private NativeProcessor nativeProcessor;

    /**
     * On Android O and above the service goes to the foreground at once with id 209, the same id
     * the timer later re-posts and stopRecording cancels; any exception here is swallowed so
     * creation still completes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppApplication.foregroundNotification != null)
                    startForeground(209, AppApplication.foregroundNotification);
                else
                    startForeground(209, AppApplication.createForegroundNotification(this));
            }
        } catch (Exception e) {
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent.getStringExtra(Constants.EXTRA_NAME);
        String number = intent.getStringExtra(Constants.EXTRA_NUMBER);
        // A start without a call (BootReceiver's, at boot) records nothing.
        if (number == null) stopRecording();
        else startRecording(number, name);
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onRebind(Intent intent) {
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    // Compares the last 10 digits of the number with each saved contact number
    private boolean matchesContactList(Context context, String phoneNumber, String listKey) {
        // Numbers keep only their last 10 characters after spaces are removed, e.g. "+91 98765
        // 43210" becomes "+919876543210" and then "9876543210", which equals a saved "98765
        // 43210"; other separators such as dashes are not stripped.
        ArrayList<ContactItem> list = Prefs.getContactList(context, listKey);
        if (list == null || list.size() == 0) return false;

        String target = phoneNumber.trim().replace(" ", "");
        if (target.length() > 10) {
            target = target.substring(target.length() - 10); // last 10 digits
        }

        for (ContactItem item : list) {
            if (!TextUtils.isEmpty(item.number)) {
                String saved = item.number.trim().replace(" ", "");
                if (saved.length() > 10) {
                    saved = saved.substring(saved.length() - 10); // last 10 digits
                }
                if (target.equals(saved)) return true;
            }
        }
        return false;
    }

    /**
     * Builds the running notification lazily and caches it until stopRecording nulls
     * notificationView and notification. The stop receiver is registered only when the view is
     * created, so one recording registers it once; the stop button sends a package-limited
     * broadcast that the non-exported receiver turns into stopRecording.
     */
    private Notification buildNotification() {
        if (notificationView == null) {
            notificationView = new RemoteViews(getPackageName(), LayoutIds.notification_recording);
            Intent stopIntent = new Intent("ACTION_STOP_RECORDING_INTERNAL");
            stopIntent.setPackage(getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationView.setOnClickPendingIntent(ViewIds.btn_stop, pendingIntent);
            stopReceiver = new StopReceiver(this);
            ContextCompat.registerReceiver(this, stopReceiver, new IntentFilter("ACTION_STOP_RECORDING_INTERNAL"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (notification == null) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, "default");
            } else {
                builder = new Notification.Builder(this);
            }
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setSmallIcon(DrawableIds.ic_noti)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true)
                    .setContent(notificationView);
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Writes the timer text into the cached RemoteViews and re-posts under id 209, replacing the
     * previous notification; failures are only logged so the timer keeps running.
     */
    private void updateRunningNotification(NotificationManager manager, String time) {
        if (manager == null) return;
        try {
            Notification notification = buildNotification();
            notificationView.setTextViewText(ViewIds.txt_timer, time + "");
            manager.notify(209, notification);
        } catch (Exception e) {
            Logger.error("CallRecordService", "Error in notifyRunningNotification");
        }
    }

    /**
     * Runs the checks in order: settings, contact filter, format, output file, audio setup and
     * recorder start. Each early exit goes through stopRecording, which clears isStarting and
     * stops the service. The stored PREF_AUDIO_FORMAT index must be 0, 1 or 2 to select from the
     * three formats.
     */
    public void startRecording(String phone, String contact) {
        if (isRecording || isStarting) return;
        isStarting = true;
        final Context context = getApplicationContext();

        // Read on every call, so a change in the settings applies from the next call.
        recordCalls = Prefs.getBoolean(context, "PREF_RECORD_CALLS", true);
        showNotification = Prefs.getBoolean(context, "PREF_NOTIFICATION", true);

        if (!recordCalls) {
            stopRecording();
            return;
        }

        phoneNumber = phone;
        contactName = contact;

        // 0 (the default) records every call, and 1 and 2 filter by the saved lists below.
        int recordList = Prefs.getInt(context, "PREF_CONTACT_RECORD_ID", 0);
        audioSource = Prefs.getInt(context, "PREF_AUDIO_SOURCE_RECORDING", -1);
        // -1 means no source has started successfully yet, so begin with the one chosen in the
        // settings (the audio_sources entries are in the order of these indexes).
        if (audioSource == -1) audioSource = Prefs.getInt(context, "PREF_AUDIO_SOURCE", 0);

        if (recordList == 1) { // Only record selected contacts
            if (!matchesContactList(context, phone, "PREF_LIST_SELECTED")) {
                stopRecording();
                return;
            }
        } else if (recordList == 2) { // Ignore selected contacts
            if (matchesContactList(context, phone, "PREF_LIST_IGNORED")) {
                stopRecording();
                return;
            }
        }

        // The audio_formats entry chosen in the settings: AMR, AAC (in MPEG-4) or 3GP, with the
        // encoder set in prepareRecorder.
        outputFormat = new int[]{MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.OutputFormat.THREE_GPP}[Prefs.getInt(context, "PREF_AUDIO_FORMAT", 0)];
        // Minutes, default 30; prepareRecorder turns it into milliseconds and the native path
        // receives it in minutes.
        recordDurationMinutes = Prefs.getInt(context, "PREF_RECORD_DURATION", 30);
        // PREF_NO_CALL_LIMIT defaults to true, so by default no duration limit is set.
        hasCallLimit = !Prefs.getBoolean(context, "PREF_NO_CALL_LIMIT", true);

        // A null file ends the attempt; the recorder is cleared so stopRecording has nothing to
        // reset.
        outputFile = AppUtils.createRecordingFile(context, phone, contact, outputFormat);
        if (outputFile == null) {
            recorder = null;
            stopRecording();
            return;
        }

        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Above Android P the mode is switched to in-communication; stopRecording puts it back
            // to MODE_NORMAL on the same versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if (audioManager != null) {
                // Captured before any change, so stopRecording can restore the user's level.
                originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                boolean loudSpeaker = Prefs.getBoolean(context, "PREF_INCREASE_CALL_VOLUME", true);
                // On by default: the voice-call stream is raised to its maximum for the length of
                // the recording.
                if (loudSpeaker) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
            }
            Logger.debug("CallRecordService", "Hello in onStartRecording 111= " + audioManager);
            // May run several source attempts in a row, because a failed attempt calls
            // retryRecording, which calls startRecorder again.
            startRecorder(context);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("CallRecordService", "Hello in startRecord Exception " + e.getMessage());
            recorder = null;
            stopRecording();
        }
    }

    // Falls back to the next audio source
    private void retryRecording(final Context context) {
        // For example, with saved index 0, a refused VOICE_CALL moves to 1 (VOICE_RECOGNITION), a
        // failed start there moves to 2 (native), and a native error reported through
        // onRecordingError moves to 3 (MIC); past 4 prepareRecorder stops.
        audioSource++;
        startRecorder(context);
    }

    /**
     * Returns true only when the recorder is configured and prepared, ready for start; false means
     * the call was already handed off to native capture, a retry or stopRecording, so
     * startRecorder must not start it. Indexes 3 and 4 both select MIC.
     */
    private boolean prepareRecorder(final Context context) {
        if (audioSource > 4) {
            stopRecording();
            return false;
        }
        if (recorder != null) {
            try {
                // reset returns a reused recorder to its initial state so settings from a failed
                // earlier attempt do not carry over.
                if (MediaRecorder.getAudioSourceMax() >= 0)
                    recorder.reset();
                switch (audioSource) {
                    case 0:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                        break;
                    case 1:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        break;
                    case 2:
                        // The MediaRecorder is left unconfigured and unstarted; NativeProcessor
                        // reports start, limit or error through this service's RecordingListener
                        // methods.
                        startNativeRecording(context);
                        return false;
                    default:
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                retryRecording(context);
                return false;
            }
            recorder.setOutputFormat(outputFormat);
            // Only MPEG_4 gets AAC; AMR_NB and THREE_GPP both use the AMR_NB encoder.
            recorder.setAudioEncoder(outputFormat == MediaRecorder.OutputFormat.MPEG_4
                    ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // 48,000 bits per second at a 16,000 Hz sample rate.
            recorder.setAudioEncodingBitRate(48000);
            recorder.setAudioSamplingRate(16000);

            // With the default 30 minutes the limit is 30 × 60 × 1000 = 1,800,000 ms; reaching it
            // arrives in onInfo as MAX_DURATION_REACHED.
            if (hasCallLimit)
                recorder.setMaxDuration(recordDurationMinutes * 60 * 1000);
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            try {
                recorder.prepare();
            } catch (IOException t) {
                recorder = null;
                t.printStackTrace();
                stopRecording();
                return false;
            }
        }
        return true;
    }

    /**
     * Starts NativeProcessor with this service as its RecordingListener. The limit is passed in minutes, or -1 when
     * there is none.
     */
    private void startNativeRecording(Context context) {
        Logger.debug("CallRecordService", "Hello startNativeRecording  " + outputFile.getAbsolutePath() + "  "
                + phoneNumber + "  " + hasCallLimit + "  " + recordDurationMinutes + "  " + contactName);
        if (context == null) return;
        nativeProcessor = new NativeProcessor();
        nativeProcessor.setListener(this);
        Bundle params = new Bundle();
        params.putString(ProcessingBase.Keys.INSTANCE.getFilePath(), outputFile.getAbsolutePath());
        params.putString(ProcessingBase.Keys.INSTANCE.getPhoneNumber(), phoneNumber);
        params.putInt(ProcessingBase.Keys.INSTANCE.getLimitMinutes(), (hasCallLimit) ? recordDurationMinutes : -1);
        // Incoming when the contact name equals PRIMARY_MODE_NAME, otherwise outgoing, the same
        // test onRecordingStarted uses for its toast.
        params.putInt(ProcessingBase.Keys.INSTANCE.getCallType(), (Constants.PRIMARY_MODE_NAME.equals(contactName)) ? ProcessingBase.CallTypes.INSTANCE.getIncoming()
                : ProcessingBase.CallTypes.INSTANCE.getOutgoing());
        // processor.start runs on the thread pool so it does not block the main thread; the empty
        // string argument is not read.
        new ProcessingTask(nativeProcessor, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Reuses one recorder across retries and creates it only when none exists. onRecordingStarted
     * is called here only after start succeeds; a failed start moves to the next source index.
     */
    private void startRecorder(final Context context) {
        if (recorder == null)
            recorder = new MediaRecorder();
        if (prepareRecorder(context)) {
            try {
                recorder.start();
                onRecordingStarted();
            } catch (Exception e) {
                e.printStackTrace();
                retryRecording(context);
            }
        }
    }

    /**
     * Fires at once and then every 1000 ms on the Timer's thread. Each tick shows the count before
     * incrementing it, so the first shows 00:00; 125 seconds shows "02:05", and minutes are not
     * wrapped, so 3600 seconds shows "60:00". When isRecording turns false the task removes the
     * notification and cancels the timer.
     */
    private void startDurationTimer() {
        Logger.error("CallRecordService", "RecordService got MediaRecorder onError startTimer..: ");
        durationTimer = new Timer();
        elapsedSeconds = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isRecording) {
                    updateNotification(false, "");
                    cancelTimer();
                    return;
                }
                int seconds = elapsedSeconds % 60;
                int minutes = elapsedSeconds / 60;
                String time = String.format(Locale.US, "%02d:%02d", minutes, seconds);
                updateNotification(true, time);
                elapsedSeconds++;
            }
        };
        durationTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Reached from every failure, limit and stop path. It releases the recorder, restores volume and
     * audio mode, stops the native processor, drops the cached notification so the next start
     * rebuilds it, and stops the service.
     */
    private void stopRecording() {
        Logger.debug("CallRecordService", "Hello in stopRecordingTask " + isRecording + " " + isStarting);
        // The completed-recording notification is shown only if audio actually started.
        if (isRecording)
            showRecordedNotification();
        // Cancels the timer, removes notification 209 and unregisters the stop receiver.
        updateNotification(false, "");
        stopReceiver = null;
        isRecording = false;
        isStarting = false;
        // Cleared only after showRecordedNotification, which reads phoneNumber and outputFile.
        phoneNumber = null;
        if (recorder != null) {
            try {
                // reset and release each have their own try, so release runs even when reset
                // throws.
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recorder = null;
        if (audioManager != null) {
            try {
                // Restored only when a volume was captured; the mode reset matches the versions
                // where startRecording changed it.
                if (originalVolume != -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, originalVolume, 0);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) audioManager.setMode(AudioManager.MODE_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nativeProcessor != null)
            nativeProcessor.stop();
        nativeProcessor = null;
        notificationView = null;
        notification = null;
        audioManager = null;
        RecordManager.getInstance().onServiceStopped(this);
        try {
            // The service stops itself here, so a start that records nothing does not stay
            // running.
            Intent intentService = new Intent(this, this.getClass());
            this.stopService(intentService);
        } catch (Exception ignored) {
        }
    }

    /**
     * Also clears both start flags, so a cancel from the timer or from updateNotification leaves
     * the service ready for the next start.
     */
    private void cancelTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        isRecording = isStarting = false;
    }

    /**
     * Posts a completed-recording notification under id 1, so a new recording replaces the
     * previous one. It is titled with the contact name and number, or the number alone when no
     * name is found. Tapping the notification or its play action opens AppNotificationActivity
     * with the file path; the note action opens the splash activity with type PARAM_FILE_NOTE.
     */
    private void showRecordedNotification() {
        if (!showNotification || !recordCalls) return;
        Context context = getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;
        // A running count of completed-recording notifications, incremented and saved after each
        // is posted.
        int count = Prefs.getInt(context, "PREF_NOTICICATION_COUNT", 0);
        count++;
        String title = AppUtils.getContactName(this, phoneNumber);
        if (TextUtils.isEmpty(title))
            title = phoneNumber;
        else
            title = title + " " + phoneNumber;

        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(this, "com.quasavel.activities.SplashActivity");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("PARAM_FILE_PATH", outputFile.getPath());
        notificationIntent.putExtra("PARAM_FROM_NOTI", true);
        notificationIntent.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_NOTE");
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent playFileIntent = new Intent(this, AppNotificationActivity.class);
        playFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        playFileIntent.putExtra("PARAM_FILE_PATH", outputFile.getPath());
        playFileIntent.putExtra("PARAM_FROM_NOTI", true);
        playFileIntent.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER");
        PendingIntent playIntent = PendingIntent.getActivity(this, 0, playFileIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent playFileContentIntent = PendingIntent.getActivity(this, 0, playFileIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "default");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(getResources().getString(StringIds.app_name))
                .setContentText(title)
                .setSmallIcon(DrawableIds.ic_noti)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.ic_launcher))
                .setContentIntent(playFileContentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_menu_edit, getResources().getString(StringIds.note), intent)
                .addAction(android.R.drawable.ic_media_play, getResources().getString(StringIds.playrecords), playIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
        mNotificationManager.notify(1, builder.build());
        Prefs.putInt(context, "PREF_NOTICICATION_COUNT", count);
        // Marks the recordings list so it reloads with the new file.
        RecordingListFragment.pendingRefresh = true;
        // Off by default; when on, the file is passed to a media scan so other apps can find it.
        boolean show = Prefs.getBoolean(context, "PREF_SHOW_SOUND_FILE", false);
        if (show) {
            AppUtils.scanFiles(context, new String[]{outputFile.getAbsolutePath()});
        }
    }

    /**
     * With isShow true it only refreshes the running notification, called from the timer thread.
     * With false it tears down the timer, notification 209 and the stop receiver, and is safe to
     * repeat because the receiver is nulled after unregistering.
     */
    private void updateNotification(boolean isShow, String time) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (isShow) {
            updateRunningNotification(manager, time);
        } else {
            cancelTimer();
            if (manager != null) {
                manager.cancel(209);
            }
            try {
                if (stopReceiver != null)
                    unregisterReceiver(stopReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopReceiver = null;
        }
    }

    /**
     * Called by startRecorder after MediaRecorder starts and by NativeProcessor on its own start;
     * the isRecording guard makes a second call do nothing.
     */
    @Override
    public void onRecordingStarted() {
        Logger.debug("CallRecordService", "Hello onRecordingStarted  isRecording = " + isRecording + "  audioSource =  " + audioSource);
        if (isRecording) return;
        AnalyticsKt.logEventWithValue(this, "Notification_Count", "Start_Call_Record_Notification");
        isRecording = true;
        // The toast for the call's direction, when its switch is on (incoming on by default).
        boolean incoming = Constants.PRIMARY_MODE_NAME.equals(contactName);
        if (Prefs.getBoolean(this, incoming ? "PREF_SHOW_INCOMING_TOAST" : "PREF_SHOW_OUTGOING_TOAST", incoming))
            Toast.makeText(this, StringIds.recording_started_toast, Toast.LENGTH_SHORT).show();
        // Saves the index that worked, so the next call tries it first.
        Prefs.putInt(getApplicationContext(), "PREF_AUDIO_SOURCE_RECORDING", audioSource);
        startDurationTimer();
    }

    /**
     * Called by NativeProcessor when its minute limit is reached.
     */
    @Override
    public void onMaxAudioLimit() {
        Logger.error("CallRecordService", "Hello Error in onMaxAudioLimit");
        // Cleared first, so stopRecording does not call nativeProcessor.stop() on it.
        nativeProcessor = null;
        stopRecording();
    }

    /**
     * A native failure moves from index 2 to the next source, MIC.
     */
    @Override
    public void onRecordingError() {
        Logger.error("CallRecordService", "Hello RecordService got MediaRecorder onError onRecordingError..: " + audioSource);
        retryRecording(getApplicationContext());
    }

    /**
     * A MediaRecorder runtime error ends the recording instead of trying another source.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.error("CallRecordService", "Hello RecordService got MediaRecorder onError callback with what: " + what + " extra: " + extra);
        mr.release();
        stopRecording();
    }

    /**
     * Only the max-duration event ends the recording; other info codes are just logged.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger.info("CallRecordService", "Hello RecordService got MediaRecorder onInfo callback with what: " + what + " extra: " + extra);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    /**
     * Holds the service directly; buildNotification registers it and updateNotification(false)
     * unregisters it.
     */
    private static class StopReceiver extends BroadcastReceiver {
        private final CallRecordService service;

        private StopReceiver(final CallRecordService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.stopRecording();
        }
    }


    /**
     * Runs processor.start(params) off the main thread; the result is unused.
     */
    private static class ProcessingTask extends AsyncTask<String, Void, String> {
        private final NativeProcessor processor;
        private final Bundle params;

        private ProcessingTask(NativeProcessor processor, Bundle params) {
            this.processor = processor;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... strings) {
            processor.start(params);
            return null;
        }
    }
}
