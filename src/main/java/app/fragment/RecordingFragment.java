/*
 * Runs the record screen: it builds the layout, wires the done, stop and record buttons to the
 * shared AudioRecorder, and watches call state to stop or finish a capture. onCreateView fills
 * recorder, recorderController, pitchView and timeView, and every later handler relies on them, so
 * it must run first. onDestroy undoes the call listener and both receiver registrations made
 * there. A local broadcast carrying "page_recording_save" makes the fragment rescan the storage
 * directory, sort newest first and open the player on the first entry.
 */
package app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.recorder.AudioFormat;
import app.recorder.AudioRecorder;
import app.recorder.Recorder;
import app.recorder.RecordingCallback;
import app.recording.model.RecordingInfo;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ThemeIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.recordings.BaseFragment;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.widgets.PitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordingFragment extends BaseFragment {
    public static final String TAG = RecordingFragment.class.getSimpleName();

    /**
     * When the host activity's intent carries this action, onCreateView shows the paused title and
     * does not register PauseReceiver.
     */
    public static String START_PAUSE_ACTION = RecordingFragment.class.getCanonicalName() + ".START_PAUSE";
    /**
     * Only broadcasts with this action make PauseReceiver start a capture through showControls.
     */
    public static String PAUSE_BUTTON_ACTION = RecordingFragment.class.getCanonicalName() + ".PAUSE_BUTTON";
    /**
     * Multiplier that seekTouchListener applies to pitchView's position index to get a byte
     * offset.
     */
    int frameSize;
    Recorder recorder;
    RecordingCallback recorderController;
    PitchView pitchView;
    TextView timeView;
    ImageButton recordButton;
    LinearLayout container;
    PauseReceiver pauseReceiver;
    Thread recordingThread;
    /**
     * Created with the fragment, so onDestroy always has an instance to pass to listen with
     * LISTEN_NONE, even when the permission check skipped registration.
     */
    CallStateListener phoneStateListener = new CallStateListener();
    Handler handler = new Handler();
    final Object lock = new Object();
    /**
     * -1 means no seek has been requested; a touch on the pitch view replaces it with a byte
     * offset.
     */
    long seekPosition = -1;
    boolean refreshList;
    private boolean seeking;
    private AudioRecorder recorderManager;
    private List<RecordingInfo> recordings = new ArrayList<>();
    /**
     * 1 makes RecordingSorter put the newest file first, which the refresh receiver relies on when
     * it opens index 0; 0 sorts oldest first.
     */
    private int sortOrder = 1;
    /**
     * Maps a touch x coordinate to a byte offset and flags that a seek is pending; returning true
     * consumes the whole gesture.
     */
    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            getView();
            float pos = e.getX();
            // A drag left of the view gives negative x. For example, x = -12 is clamped to 0, so
            // the seek lands at positionAt(0) * frameSize.
            if (pos < 0)
                pos = 0;
            seekPosition = pitchView.positionAt(pos) * frameSize;
            seeking = true;
            return true;
        }

    };


    /**
     * The section number goes into the arguments bundle under "section_number" so it survives the
     * fragment being recreated.
     */
    public static RecordingFragment newInstance(int sectionNumber) {
        RecordingFragment fragment = new RecordingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * PlayerActivity receives the recording's path under the "key_file_path" extra.
     */
    private void openPlayer(RecordingInfo now) {
        startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("key_file_path", now.getPath()));
    }

    /**
     * Rebuilds the recordings list from every regular file in the recorder's directory, reading
     * each duration through a MediaPlayer that is released straight away, then sorts the list with
     * RecordingSorter.
     */
    private void scanRecordings() {
        System.out.println("<<<checking HistoryFragment.scan");
        recordings.clear();
        for (File file : recorder.listFiles(recorder.getDirectory())) {

            if (file.isFile()) {

                // create returns null when the file cannot be prepared for playback; such files
                // are logged and left out of the list.
                MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.fromFile(file));
                if (null != mp) {

                    int duration = mp.getDuration();
                    // Released as soon as the duration is read, so the scan holds no player
                    // resources from one file to the next.
                    mp.release();

                    RecordingInfo info = new RecordingInfo();
                    info.setName(file.getName());
                    info.setPath(file.getAbsolutePath());
                    info.setDuration(duration);
                    info.setSize(file.length());
                    info.setLastModified(file.lastModified());
                    recordings.add(info);
                } else {
                    Log.e("", file.toString());
                }
            }
        }
        Collections.sort(recordings, new RecordingSorter());
    }

    /**
     * Runs onConfirm only when the positive button is pressed; the negative button just cancels
     * the dialog.
     */
    void showConfirmDialog(Runnable onConfirm) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), ThemeIds.dialogTheme);
        b.setTitle(StringIds.confirmTitle);
        b.setMessage(StringIds.confirmMessage);
        b.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm.run();
            }
        });
        b.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.show();
    }

    /**
     * Makes the done and stop buttons visible, then starts capture. recordingThread is copied
     * after startRecording, and stopRecorder, releaseRecorder and the call listener treat a
     * non-null value as a running capture.
     */
    void showControls(View view) {
        View pause = view.findViewById(ViewIds.doneButton);
        View close = view.findViewById(ViewIds.stopButton);
        if (close.getVisibility() != View.VISIBLE) {
            close.setVisibility(View.VISIBLE);
        }
        if (pause.getVisibility() != View.VISIBLE) {
            pause.setVisibility(View.VISIBLE);
        }
        recorderManager.startRecording();
        recordingThread = recorderManager.recordingThread;
    }

    /**
     * Stops at the first permission that is not granted and returns false; an empty array returns
     * true.
     */
    boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns recorded bytes into milliseconds. For 16-bit stereo at 44100 Hz a second is 176400
     * bytes, so 352800 bytes gives 2000 ms. Integer division drops the partial second before the
     * multiply by 1000. Without a sample_rate preference the capture's rate counts.
     */
    void updateTimeText(String text) {
        long pos = recorder.getDataLength(recorder.getOutputFile());
        // The preference is stored as a string, so a value that is not a number makes parseInt
        // throw NumberFormatException.
        int sampleRate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("sample_rate", "" + AudioFormat.sampleRate));
        // Every channel config other than mono counts as two channels, and every encoding other
        // than 16-bit PCM counts as one byte per sample.
        int channels = AudioFormat.channelConfig == android.media.AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        int bps = channels * (AudioFormat.audioEncoding == android.media.AudioFormat.ENCODING_PCM_16BIT ? 2 : 1);
        long mlen = pos / (sampleRate * bps) * 1000;
        timeView.setText(text + "\n(" + ((AppApplication) getActivity().getApplication()).formatSizeAndDuration(pos, mlen) + ")");
    }

    /**
     * Removes the touch handler from the pitch view, shows the finished title with the final size
     * and duration, then notifies the controller through onStart.
     */
    public void finishRecording(View view) {
        pitchView.setOnTouchListener(null);
        updateTimeText(getString(StringIds.recordingFinished));
        recorderController.onStart();
    }

    /**
     * Updates the time text, returns the record button to its unselected record icon, then stops
     * capture. True is passed to stopRecorder only when the title equals the encoding title
     * string.
     */
    void stopRecording(String title) {
        System.out.println("RecordingFragment.stopRecording");

        updateTimeText(title);
        recordButton.setSelected(false);
        recordButton.setImageResource(DrawableIds.recordIcon);

        stopRecorder(title.equals(getString(StringIds.encodingTitle)));
    }

    /**
     * Interrupts the capture thread and clears the field so later null checks see no capture, then
     * stops the pitch view and notifies the controller.
     */
    void stopRecorder(boolean encode) {
        if (recordingThread != null) {
            recordingThread.interrupt();
            recordingThread = null;
        }
        pitchView.stop();
        recorderController.onStop();

    }

    /**
     * Does the same steps as stopRecorder and is called from onDestroy. Because the field is
     * cleared, a second call does not interrupt the thread again.
     */
    void releaseRecorder() {
        if (recordingThread != null) {
            recordingThread.interrupt();
            recordingThread = null;
        }
        pitchView.stop();
        recorderController.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("<<<checking RecordingFragment.onCreateView");

        View rootView = inflater.inflate(LayoutIds.fragmentRecording, container, false);
        this.container = rootView.findViewById(ViewIds.container);
        attachContainer(this.container);
        // The singleton is initialized with the activity before its storage is read into recorder.
        recorderManager = AudioRecorder.getInstance();
        recorderManager.initialize(getActivity());
        recorder = recorderManager.storage;
        recorderController = new RecordingCallback();
        pitchView = rootView.findViewById(ViewIds.pitchView);
        timeView = rootView.findViewById(ViewIds.timeView);
        // call states reach apps that target API 31 and up only with READ_PHONE_STATE
        if (hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}))
            ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Asks for confirmation first; only "yes" stops capture, through stopRecorder(true).
        rootView.findViewById(ViewIds.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(new Runnable() {
                    @Override
                    public void run() {
                        stopRecorder(true);
                    }
                });
            }
        });
        rootView.findViewById(ViewIds.stopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the recorder directly and skips the button and time-text updates that
                // stopRecording makes.
                recorderManager.stopRecording();
            }
        });

        recordButton = rootView.findViewById(ViewIds.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls(rootView);
            }
        });

        String action = getActivity().getIntent().getAction();

        // On the pause action the receiver stays null, which is why onDestroy checks it before
        // unregistering.
        if (action != null && action.equals(START_PAUSE_ACTION)) {
            stopRecording(getString(StringIds.pausedTitle));
        } else {
            pauseReceiver = new PauseReceiver();
            IntentFilter pauseFilter = new IntentFilter();
            pauseFilter.addAction(PAUSE_BUTTON_ACTION);
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
            ContextCompat.registerReceiver(getActivity(), pauseReceiver, pauseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        rootView.findViewById(ViewIds.recordingLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(ViewIds.selectedView).setSelected(true);

        // Registered with the app-local broadcast manager under "custom-event-name"; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listRefreshReceiver, new IntentFilter("custom-event-name"));

        return rootView;
    }

    /**
     * Releases the recorder, stops call-state updates and unregisters both receivers. Each step
     * calls getActivity(), so the fragment must still be attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        releaseRecorder();
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (pauseReceiver != null) getActivity().unregisterReceiver(pauseReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listRefreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Only request code 1 is handled. If every listed permission is granted, storage is
     * initialized; otherwise a toast is shown and the activity finishes. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (hasPermissions(permissions)) {
                    recorder.initialize();
                } else {
                    Toast.makeText(getActivity(), StringIds.permissionDenied, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
        }
    }


    /**
     * Copies the "listRefresh" extra (false when missing) into the fragment's refreshList field.
     * On "page_recording_save" it rescans and opens the newest recording. If the scan finds no
     * files, get(0) throws, the catch below absorbs it and no player opens.
     */
    public BroadcastReceiver listRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Boolean refreshList = intent.getBooleanExtra("listRefresh", false);
                System.out.println("12345 got the message for listRefresh" + refreshList);

                RecordingFragment.this.refreshList = refreshList;
                String event = intent.getStringExtra("listenerEvent");
                if (event != null) {
                    switch (event) {

                        case "page_recording_save":
                            scanRecordings();
                            openPlayer(recordings.get(0));
                            break;
                    }

                }
            } catch (Exception ex) {

            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Starts a capture with the fragment's current view when PAUSE_BUTTON_ACTION arrives.
     */
    class PauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("<<<checking RecordingReceiverFragment.onReceive");
            if (intent.getAction().equals(PAUSE_BUTTON_ACTION)) {
                showControls(getView());
            }

        }
    }

    /**
     * Going off-hook stops a running capture under the call title. Returning to idle finishes the
     * recording only when armed is set and the output file has data. Ringing does nothing.
     */
    class CallStateListener extends PhoneStateListener {
        public boolean armed;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            System.out.println("PhoneStateChangeListener.onCallStateChanged " + state + " " + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("PhoneStateChangeListener.onCallStateChanged " + recordingThread);

                    File file = recorder.getOutputFile();
                    // A missing or zero-length output file means nothing was captured, so no
                    // finish is shown.
                    if (armed && file != null && file.length() > 0)
                        finishRecording(getView());
                    // Cleared on every idle state, so a finish happens at most once per time the
                    // flag is set.
                    armed = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("PhoneStateChangeListener.onCallStateChanged1");
                    // Non-null only between showControls and a stop or release, so an off-hook
                    // call with no capture running leaves the screen alone.
                    if (recordingThread != null) {
                        System.out.println("PhoneStateChangeListener.onCallStateChanged2");
                        stopRecording(getString(StringIds.callTitle));
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }
        }
    }

    /**
     * Orders recordings by last-modified time; ties compare equal. For example, with sortOrder 1,
     * times 100 and 200 give compare = 1, so 200 comes first.
     */
    class RecordingSorter implements Comparator<RecordingInfo> {

        @Override
        public int compare(RecordingInfo lhs, RecordingInfo rhs) {
            long mlhs = lhs.getLastModified();

            long mrhs = rhs.getLastModified();

            // Explicit comparisons are used rather than subtraction, which could overflow when a
            // long difference is narrowed to int.
            if (sortOrder == 0) { // ascending order
                if (mlhs < mrhs)
                    return -1;
                else if (mlhs == mrhs)
                    return 0;
                else
                    return 1;
            } else {
                if (mlhs < mrhs)
                    return 1;
                else if (mlhs == mrhs)
                    return 0;
                else
                    return -1;
            }
        }
    }
}
