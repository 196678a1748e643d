/*
 * A settings screen that loads each recording option from Prefs into its widgets and writes the
 * user's changes back under the same keys. onViewCreated binds the views and fills them from
 * stored values while most listeners are detached. It then attaches this fragment as the shared
 * listener for the toggles, radio buttons, spinner and seek bar, so onCheckedChanged,
 * onItemSelected and the seek bar callbacks dispatch on the source view's id. A new recording
 * folder arrives as a local broadcast handled by folderChangeReceiver, which stores the path and
 * hands the old folder to moveRecordings. moveRecordings fills recordFiles, sizes the progress
 * dialog from it and moves the files on a background task. Both the move and the show-sound-file
 * toggle end by broadcasting a list refresh event.
 */
package app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.enums.HomeMenuItem;
import com.app.autocallrecorder.recordings.BaseFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import engine.app.analytics.AnalyticsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance serves as the check, item and seek listener for many widgets, so every callback
 * tells sources apart by comparing view ids with the bound fields. A widget newly registered with
 * this needs its own id branch, or its events are silently ignored.
 */
public class RecordingSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Each toggle maps to one boolean pref key in onCheckedChanged, and onViewCreated reads the
     * same key with the same default to restore it.
     */
    private ToggleButton notificationToggle, passwordToggle, callRecordingToggle, incomingToastToggle,
            outgoingToastToggle, showSoundFileToggle, noLimitToggle, increaseVolumeToggle;
    /**
     * These radios form a group only by code: checking one unchecks the other two in
     * onCheckedChanged, and the checked one is stored as PREF_CONTACT_RECORD_ID 0, 1 or 2 in this
     * order.
     */
    private RadioButton recordAllRadio, selectedContactRadio, ignoreContactsRadio;

    RelativeLayout folderLayout;
    Button backupButton;
    private TextView durationLabel, recordingPathText, contactRecordText, selectedContactsText,
            ignoredContactsText, selectedContactsLabel, ignoredContactsLabel, hiddenFolderWarning;
    /**
     * Option texts for PREF_RECORD_DELETE indices 0 to 4. Clicking one stores its index and copies
     * its text onto deleteOptionButton, and highlightDeleteOption colours the stored one.
     */
    private TextView deleteOption0Text;
    private TextView deleteOption1Text;
    private TextView deleteOption2Text;
    private TextView deleteOption3Text;
    private TextView deleteOption4Text;

    private SeekBar durationSeekBar;
    /**
     * Created by showMoveProgress and dismissed by the move task's onPostExecute. It stays null
     * until the first move that finds files.
     */
    private ProgressDialog progressDialog;
    private View rootView;

    /**
     * Static, so the flag is shared by every instance. onResume reads it once, resets it to false,
     * and reloads the contact summary texts when it was true.
     */
    public static boolean contactsChanged = false;

    private Button audioFormatButton, deleteOptionButton, changePasswordButton;

    private LinearLayout deleteOptionsLayout;
    private Spinner audioSourceSpinner;
    private View dividerView, passwordSection;
    LinearLayout contentContainer;
    CardView backupCard;

    /**
     * Runs at the end of onViewCreated, after every view is bound and every listener attached; its
     * body here is empty.
     */
    public void onViewsBound(View root) {
    }

    /**
     * The chosen index from R.array.audio_formats reaches PREF_AUDIO_FORMAT through
     * onChoiceSelected, because the audio button's id selects that key there.
     */
    private void onAudioFormatClick(View view) {
        showSingleChoiceDialog((Button) view, "Select Audio Format", R.array.audio_formats);
    }

    /**
     * Each open re-reads PREF_RECORD_DELETE, so the highlight follows the latest stored choice,
     * including one just clicked in the list. Closing the list leaves the pref unchanged.
     */
    private void toggleDeleteOptions(View view) {
        int clickedPosition = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        if (deleteOptionsHidden) {
            deleteOptionsHidden = false;
            deleteOptionsLayout.setVisibility(View.VISIBLE);
            highlightDeleteOption(clickedPosition);
        } else {
            deleteOptionsHidden = true;
            deleteOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is updated so the next dialog opened for this button pre-checks the same index. The
     * button id picks the pref key; a button matching neither id only gets its tag and text
     * changed.
     */
    private void onChoiceSelected(Button button, String[] options, DialogInterface dialog, int position) {
        dialog.cancel();
        button.setTag(position);
        button.setText(options[position]);
        Log.d("hi alphaaa", "Hello showSelectDialog  " + position);

        if (button.getId() == deleteOptionButton.getId()) {
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", position);
        } else if (button.getId() == audioFormatButton.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT", position);
        }
    }

    /**
     * Filled on the UI thread by moveRecordings and read by showMoveProgress, to size the bar, and
     * by the background task, to do the moves.
     */
    private List<File> recordFiles = new ArrayList<File>();

    /**
     * Moves recordings from the old folder into the hidden or visible folder under newPath, with a
     * progress bar of one step per listed entry. For example, an old folder holding 3 entries, 2
     * of them named with RECORDING_FILE_MARKER, gives a bar with max 3: two files move, and the
     * bar still reaches 3.
     */
    private void moveRecordings(final String oldPath, final String newPath) {
        recordFiles.clear();
        // oldPath is the old recordings folder itself. Under newPath, with PREF_SHOW_SOUND_FILE
        // false (the default) the folder is ".Recordings", and with it true it is "Recordings".
        boolean showSoundFile = !Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);

        final String folderName = (showSoundFile ? "." : "") + "Recordings";
        // listFiles returns null when oldPath is not a readable directory. Arrays.asList then
        // throws, the catch swallows it, and the list stays empty.
        try {
            recordFiles.addAll(Arrays.asList(new File(oldPath).listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or unreadable old folder shows no dialog and starts no task, so no refresh
        // broadcast is sent either.
        if (recordFiles.size() <= 0) return;
        showMoveProgress(newPath);

        // Runs on the thread pool, so the moves do not block the UI. Progress and completion come
        // back on the UI thread through onProgressUpdate and onPostExecute.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (recordFiles.size() > 0) {
                    String destinationPath = params[0] + File.separator + folderName;
                    // Created before the loop so every rename and copy has an existing parent
                    // directory. mkdirs just returns false if the directory is already there.
                    new File(destinationPath).mkdirs();
                    int count = 0;
                    for (File file : recordFiles) {
                        File dest = null;
                        // Only names that contain the marker get a destination. Any other entry is
                        // left in place but is still counted below, so the bar always ends at its
                        // max.
                        if (file.getName().contains(AppUtils.RECORDING_FILE_MARKER)) {
                            dest = new File(destinationPath + File.separator + file.getName());
                        }
                        // Fall back to copying when a plain rename is not possible
                        if (dest != null && file != null)
                            if (!file.renameTo(dest)) {
                                AppUtils.copyFile(file, dest);
                            }

                        // Each entry adds exactly one step, matching the
                        // setMax(recordFiles.size()) done in showMoveProgress.
                        count++;
                        publishProgress(count);
                        try {
                            // Adds 10 ms per entry, so 200 entries take at least two extra
                            // seconds.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread once the loop ends. Dismissing the dialog and sending the
                // refresh sit in one try, so a failure in either is ignored without ending the
                // screen.
                super.onPostExecute(result);
                try {
                    progressDialog.dismiss();
                    // The same "custom-event-name" event with listRefresh=true that the
                    // show-sound-file toggle sends after renaming the folder.
                    Intent mIntent = new Intent("custom-event-name");
                    mIntent.putExtra("listRefresh", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
                } catch (Exception e) {
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // The null check covers a task whose dialog was never created.
                if (progressDialog != null)
                    progressDialog.incrementProgressBy(1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath);
    }

    /**
     * The section number is read back in onViewCreated, where index 0 triggers populateContent. A
     * bundle without the key also reads as 0.
     */
    public static RecordingSettingsFragment newInstance(int sectionNumber) {
        RecordingSettingsFragment fragment = new RecordingSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both callers pass false for the NOTI extra; the target activity is told which tool to show
     * by the BACKUP enum name.
     */
    private void openBackup(boolean fromNotification) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        intent.putExtra("type", HomeMenuItem.BACKUP.name());
        intent.putExtra("NOTI", fromNotification);
        startActivity(intent);
    }

    /**
     * Starts true, so the first press of deleteOptionButton shows the list. Each option click sets
     * it back to true while hiding the list.
     */
    private boolean deleteOptionsHidden = true;

    /**
     * Only inflates the layout; every view lookup and listener happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording_settings, container, false);
    }

    /**
     * Receives ACTION_SELECT_PATH with the chosen folder in the "path" extra. It is registered for
     * the whole fragment lifetime, so it can fire when no view exists.
     */
    BroadcastReceiver folderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String folder = intent.getStringExtra("path");
            Log.d("VoiceFragment", "Hello VoiceFragment.onActivityResult " + folder);
            // A null recordingPathText means onViewCreated has not bound the views yet, and the
            // broadcast is dropped with nothing stored.
            if (recordingPathText != null) {
                File file = new File(folder);
                // An unwritable folder only shows a message and returns, so PREF_RECORDING_PATH
                // and the recordings stay as they were.
                if (!file.canWrite()) {
                    AppUtils.showMessage(recordingPathText, getResources().getString(R.string.folder_not_writable));
                    return;
                }
                recordingPathText.setText(folder);
                // The old recordings folder must be read before the new path is stored and the
                // hidden folder turns the show-sound-file toggle off, since moveRecordings moves
                // files out of it.
                String oldPath = AppUtils.getRecordingDir(getContext()).getPath();
                // The new value must be stored before updateFolderState, because a hidden folder
                // makes that call uncheck the show-sound-file toggle, and the rename it triggers
                // reads the recording dir.
                Prefs.putString(getContext(), "PREF_RECORDING_PATH", folder);
                updateFolderState(file, true);
                moveRecordings(oldPath, folder);
            }
        }
    };

    /**
     * Registered in onCreate rather than onCreateView, so the receiver lives until onDestroy and
     * outlasts view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(folderChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would keep a reference
        // to this fragment after destruction.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(folderChangeReceiver);
    }

    /**
     * The order here matters. Views are bound first, then stored values are pushed into widgets
     * while their listeners are null, and only then is this attached. Restoring values therefore
     * neither writes prefs back nor logs analytics events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backupCard = view.findViewById(R.id.backupCard);
        changePasswordButton = view.findViewById(R.id.changePasswordButton);
        Button proAcount = view.findViewById(R.id.proAcount);
        dividerView = view.findViewById(R.id.dividerView);
        passwordSection = view.findViewById(R.id.passwordSection);

        deleteOption0Text = view.findViewById(R.id.deleteOption0Text);
        deleteOption1Text = view.findViewById(R.id.deleteOption1Text);
        deleteOption2Text = view.findViewById(R.id.deleteOption2Text);
        deleteOption3Text = view.findViewById(R.id.deleteOption3Text);
        deleteOption4Text = view.findViewById(R.id.deleteOption4Text);


        // The password section is shown only when isAdFree() returns true; otherwise it keeps the
        // visibility set in the layout.
        if (isAdFree()) {
            passwordSection.setVisibility(View.VISIBLE);
        }
        // On any API level above KitKat the divider is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            dividerView.setVisibility(View.GONE);
        }

        rootView = view;
        Button extraButton = view.findViewById(R.id.extraButton);
        backupButton = view.findViewById(R.id.backupButton);
        notificationToggle = view.findViewById(R.id.notificationToggle);
        passwordToggle = view.findViewById(R.id.passwordToggle);
        callRecordingToggle = view.findViewById(R.id.callRecordingToggle);
        noLimitToggle = view.findViewById(R.id.noLimitToggle);
        incomingToastToggle = view.findViewById(R.id.incomingToastToggle);
        outgoingToastToggle = view.findViewById(R.id.outgoingToastToggle);
        showSoundFileToggle = view.findViewById(R.id.showSoundFileToggle);
        increaseVolumeToggle = view.findViewById(R.id.increaseVolumeToggle);
        audioSourceSpinner = view.findViewById(R.id.audioSourceSpinner);
        audioFormatButton = view.findViewById(R.id.audioFormatButton);
        deleteOptionButton = view.findViewById(R.id.deleteOptionButton);
        deleteOptionsLayout = view.findViewById(R.id.deleteOptionsLayout);
        durationSeekBar = view.findViewById(R.id.durationSeekBar);
        durationLabel = view.findViewById(R.id.durationLabel);
        recordingPathText = view.findViewById(R.id.recordingPathText);
        hiddenFolderWarning = view.findViewById(R.id.hiddenFolderWarning);
        selectedContactsText = view.findViewById(R.id.selectedContactsText);
        ignoredContactsText = view.findViewById(R.id.ignoredContactsText);
        contactRecordText = view.findViewById(R.id.contactRecordText);
        // Shows the parent of the recording dir, which is the folder the user picked. The
        // recordings themselves sit in ".Recordings" or "Recordings" below it.
        recordingPathText.setText(AppUtils.getRecordingDir(getContext()).getParent());
        folderLayout = view.findViewById(R.id.folderLayout);

        LinearLayout deleteOption0Layout = view.findViewById(R.id.deleteOption0Layout);
        LinearLayout deleteOption1Layout = view.findViewById(R.id.deleteOption1Layout);
        LinearLayout deleteOption2Layout = view.findViewById(R.id.deleteOption2Layout);

        recordAllRadio = view.findViewById(R.id.recordAllRadio);
        selectedContactRadio = view.findViewById(R.id.selectedContactRadio);
        ignoreContactsRadio = view.findViewById(R.id.ignoreContactsRadio);

        selectedContactsLabel = view.findViewById(R.id.selectedContactsLabel);
        ignoredContactsLabel = view.findViewById(R.id.ignoredContactsLabel);

        // Both labels open the same contact picker; the ignored list is chosen only by the
        // isIgnored extra.
        selectedContactsLabel.setOnClickListener(v -> startActivity(new Intent(getContext(), SelectedContactActivity.class)));
        ignoredContactsLabel.setOnClickListener(v -> startActivity(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true)));

        // Until a summary text is stored, the default reads as "0" followed by the localized
        // suffix.
        String selectedContactTxt = Prefs.getStringOrDefault(getContext(),
                "PREF_SELECTED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.contacts_selected));
        selectedContactsText.setText(selectedContactTxt);

        String ignoredContactTxt = Prefs.getStringOrDefault(getContext(),
                "PREF_IGNORED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.contacts_ignored));
        ignoredContactsText.setText(ignoredContactTxt);

        // Detached while max and progress are set, so restoring the value does not run
        // onProgressChanged. The range is 0 to 60 minutes, and onProgressChanged turns 0 into 1.
        durationSeekBar.setOnSeekBarChangeListener(null);
        int max = 60;
        durationSeekBar.setMax(max);
        // With no stored value the default is 30, shown as "30 minutes"; a stored 1 shows the
        // singular "1 minute".
        int minutes = Prefs.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        String timeType = minutes == 1 ? getResources().getString(R.string.minute) : getResources().getString(R.string.minutes);
        durationLabel.setText(minutes + " " + timeType);
        durationSeekBar.setProgress(minutes);
        durationSeekBar.setOnSeekBarChangeListener(this);

        // Detached before setSelection below and reattached only after all values are restored.
        audioSourceSpinner.setOnItemSelectedListener(null);

        audioFormatButton.setOnClickListener((v) -> {
            onAudioFormatClick(v);
        });
        deleteOptionButton.setOnClickListener(v -> toggleDeleteOptions(v));
        // Each of the five handlers stores its own fixed index 0 to 4 and mirrors its text onto
        // the button, but does not recolour the options. The new highlight appears when the list
        // is next opened through toggleDeleteOptions.
        deleteOption0Text.setOnClickListener(v -> {
            deleteOptionsLayout.setVisibility(View.GONE);
            deleteOptionsHidden = true;
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", 0);
            deleteOptionButton.setText(deleteOption0Text.getText());
        });
        deleteOption1Text.setOnClickListener(v -> {
            deleteOptionsLayout.setVisibility(View.GONE);
            deleteOptionsHidden = true;
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", 1);
            deleteOptionButton.setText(deleteOption1Text.getText());
        });
        deleteOption2Text.setOnClickListener(v -> {
            deleteOptionsLayout.setVisibility(View.GONE);
            deleteOptionsHidden = true;
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", 2);
            deleteOptionButton.setText(deleteOption2Text.getText());
        });
        deleteOption3Text.setOnClickListener(v -> {
            deleteOptionsLayout.setVisibility(View.GONE);
            deleteOptionsHidden = true;
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", 3);
            deleteOptionButton.setText(deleteOption3Text.getText());
        });
        deleteOption4Text.setOnClickListener(v -> {
            deleteOptionsLayout.setVisibility(View.GONE);
            deleteOptionsHidden = true;
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", 4);
            deleteOptionButton.setText(deleteOption4Text.getText());
        });

        // These six are detached before setChecked below, so restoring states does not write prefs
        // or log events.
        notificationToggle.setOnCheckedChangeListener(null);
        passwordToggle.setOnCheckedChangeListener(null);
        callRecordingToggle.setOnCheckedChangeListener(null);
        incomingToastToggle.setOnCheckedChangeListener(null);
        outgoingToastToggle.setOnCheckedChangeListener(null);
        showSoundFileToggle.setOnCheckedChangeListener(null);
        // These two stay attached while their states are restored. If setChecked changes
        // noLimitToggle's state, onCheckedChanged runs and sets the duration label's visibility
        // and the seek bar's enabled state from it.
        noLimitToggle.setOnCheckedChangeListener(this);
        increaseVolumeToggle.setOnCheckedChangeListener(this);

        // The stored index must be valid for the spinner's adapter. onItemSelected only resets
        // PREF_AUDIO_SOURCE_RECORDING when the position differs from this stored value.
        audioSourceSpinner.setSelection(Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0));
        int audioFormatPosition = Prefs.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        int clickedPosition = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);

        // showSingleChoiceDialog unboxes these tags as Integer to pre-check the dialog, so they
        // must be set before any button click can open it.
        audioFormatButton.setTag(audioFormatPosition);
        deleteOptionButton.setTag(clickedPosition);
        Log.d("hello clicked position", "Hello onViewCreated >>>> " + clickedPosition);
        // The stored format index is used directly as an array index and must lie within
        // R.array.audio_formats.
        audioFormatButton.setText(getResources().getStringArray(R.array.audio_formats)[audioFormatPosition]);

        notificationToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        callRecordingToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        noLimitToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        increaseVolumeToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", true));
        incomingToastToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
        showSoundFileToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false));

        // Sets the button text from the option views; an index outside 0 to 4 leaves the colours
        // and text as inflated.
        highlightDeleteOption(clickedPosition);

        // From here on every state change, including the contact radio setup just below, goes
        // through onCheckedChanged.
        audioSourceSpinner.setOnItemSelectedListener(this);
        notificationToggle.setOnCheckedChangeListener(this);
        passwordToggle.setOnCheckedChangeListener(this);
        callRecordingToggle.setOnCheckedChangeListener(this);
        incomingToastToggle.setOnCheckedChangeListener(this);
        outgoingToastToggle.setOnCheckedChangeListener(this);
        showSoundFileToggle.setOnCheckedChangeListener(this);
        recordAllRadio.setOnCheckedChangeListener(this);
        selectedContactRadio.setOnCheckedChangeListener(this);
        ignoreContactsRadio.setOnCheckedChangeListener(this);


        // Since the radio listeners are already attached, each setChecked that changes state runs
        // onCheckedChanged, which writes the same id again and calls refreshHost. A value other
        // than 0, 1 or 2 leaves the radios as in the layout and logs no event.
        int contactId = Prefs.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (contactId == 0) {
            AnalyticsKt.logEventWithValue(getContext(), "RecordAllCall", "Select_Record_All_Calls");
            recordAllRadio.setChecked(true);
            selectedContactRadio.setChecked(false);
            ignoreContactsRadio.setChecked(false);
            contactRecordText.setText(getString(R.string.record_all_calls_summary));
        }

        if (contactId == 1) {
            AnalyticsKt.logEventWithValue(getContext(), "RecordOnlySelectedContact", "Record_Only_Selected_Contact");
            selectedContactRadio.setChecked(true);
            recordAllRadio.setChecked(false);
            ignoreContactsRadio.setChecked(false);
            contactRecordText.setText(getString(R.string.record_selected_contacts_summary));
        }

        if (contactId == 2) {
            AnalyticsKt.logEventWithValue(getContext(), "IngoreContacts", "Select_Ignore_Contact");
            ignoreContactsRadio.setChecked(true);
            selectedContactRadio.setChecked(false);
            recordAllRadio.setChecked(false);
            contactRecordText.setText(getString(R.string.ignore_contacts_summary));
        }

        // refreshHost runs right after startActivity, without waiting for the password screen to
        // return.
        changePasswordButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));
            refreshHost();
        });
        // This only opens the picker; the chosen folder is applied in folderChangeReceiver.
        folderLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SelectFolderActivity.class);
            startActivity(intent);
        });

        // Passing false skips the alert on a plain screen load, while a hidden folder still
        // disables the show-sound-file toggle and shows the warning.
        updateFolderState(AppUtils.getRecordingDir(getContext()).getParentFile(), false);

        backupCard.setOnClickListener(v -> openBackup(false));
        backupButton.setOnClickListener(v -> openBackup(false));

        // Ad-free users get both views hidden; otherwise they keep their layout visibility.
        if (isAdFree()) {
            view.findViewById(R.id.remAdFree).setVisibility(View.GONE);
            view.findViewById(R.id.firstNonScrollingChild).setVisibility(View.GONE);
        }

        // Called last, so anything done in it sees fully bound and wired views.
        onViewsBound(view);

        // Only section 0 fills the content container, and populateContent relies on getView(),
        // which is already set at this point.
        if (getArguments() != null) {
            int index = getArguments().getInt("section_number");
            if (index == 0) populateContent();
        }
    }

    /**
     * A hidden folder forces the show-sound-file toggle off and disabled, because a visible folder
     * name cannot be chosen under it. showAlert adds a message only for a folder just picked.
     */
    private void updateFolderState(File file, boolean showAlert) {
        if (file.isHidden()) {
            showSoundFileToggle.setEnabled(false);
            // The listener is attached, so if the toggle was on this runs the show-sound-file
            // branch of onCheckedChanged, which stores false and renames the recordings folder.
            showSoundFileToggle.setChecked(false);
            hiddenFolderWarning.setVisibility(View.VISIBLE);
            if (showAlert)
                AppUtils.showMessage(recordingPathText, getResources().getString(R.string.folder_hidden_warning));
        } else {
            showSoundFileToggle.setEnabled(true);
            hiddenFolderWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Colours only the stored option as selected and copies its text onto deleteOptionButton. For
     * example, position 2 leaves options 0, 1, 3 and 4 in the unselected colour.
     */
    private void highlightDeleteOption(int position) {
        switch (position) {
            case 0:
                deleteOption0Text.setTextColor(getResources().getColor(R.color.option_selected));
                deleteOption1Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption2Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption3Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption4Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOptionButton.setText(deleteOption0Text.getText());
                break;
            case 1:
                deleteOption1Text.setTextColor(getResources().getColor(R.color.option_selected));
                deleteOption0Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption2Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption3Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption4Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOptionButton.setText(deleteOption1Text.getText());
                break;
            case 2:
                deleteOption2Text.setTextColor(getResources().getColor(R.color.option_selected));
                deleteOption1Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption0Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption3Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption4Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOptionButton.setText(deleteOption2Text.getText());
                break;
            case 3:
                deleteOption3Text.setTextColor(getResources().getColor(R.color.option_selected));
                deleteOption2Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption1Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption0Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption4Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOptionButton.setText(deleteOption3Text.getText());
                break;
            case 4:
                deleteOption4Text.setTextColor(getResources().getColor(R.color.option_selected));
                deleteOption3Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption2Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption1Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOption0Text.setTextColor(getResources().getColor(R.color.option_unselected));
                deleteOptionButton.setText(deleteOption4Text.getText());
                break;
        }
    }

    /**
     * Opens a single-choice list over the string array, pre-checked at the button's tag; a tap on
     * a row hands that row to onChoiceSelected.
     */
    private void showSingleChoiceDialog(Button button, String title, int arrayRes) {
        // The tag must already hold an Integer, as onViewCreated and onChoiceSelected set it.
        int lastSelected = (Integer) button.getTag();

        Context context = getActivity();
        String[] options = getResources().getStringArray(arrayRes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.choice_list_item, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(adapter, lastSelected, (dialog, position) -> {
                    onChoiceSelected(button, options, dialog, position);
                })
                .setView(getBottomView());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * An information-only dialog: its OK handler is empty, so pressing it just closes the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.password_protection_info);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * One entry point for every toggle and radio registered with this. The first branch whose
     * field id matches the source view is taken, and each branch writes its own pref key.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == notificationToggle.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);
        } else if (buttonView.getId() == passwordToggle.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventWithValue(getContext(), "SettingPagePasswordProtectionSelected", "Password_Protection_Switch_Enable");
                // Password protection is for paid users: otherwise the toggle cannot be turned on.
                // The info dialog is shown, and the toggle is reset with the listener detached so
                // this method does not run again for the reset.
                if (!isAdFree()) {
                    showInfoDialog();
                    passwordToggle.setOnCheckedChangeListener(null);
                    passwordToggle.setChecked(false);
                    passwordToggle.setOnCheckedChangeListener(this);
                    return;
                }
                // Reached only when isAdFree() returns true. An empty stored password means none
                // has been set yet.
                String pass = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
                if (TextUtils.isEmpty(pass)) {
                    // Unchecking here re-enters this method with isChecked false, so the disable
                    // branch runs first: it clears the stored password and hides the change
                    // button. The code below then opens the password screen, and onResume later
                    // re-checks the toggle if a password was saved there.
                    passwordToggle.setChecked(false);
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                    refreshHost();
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                } else {
                    changePasswordButton.setVisibility(View.VISIBLE);
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                }
            } else {
                // Turning protection off also erases the stored password, so turning it on again
                // always goes through ChangePasswordActivity.
                AnalyticsKt.logEventWithValue(getContext(), "SettingPagePasswordProtectionDisable", "Password_Protection_Switch_Disable");
                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);
                Prefs.putString(getContext(), "PREF_SAVE_PASSWORD", "");
            }
        } else if (buttonView.getId() == callRecordingToggle.getId()) {
            // Only the analytics event depends on the new state; the pref is written the same way
            // for both.
            if (isChecked) {
                AnalyticsKt.logEventWithValue(getContext(), "CallRecordingOn", "CallRecordingSwitch_On");
            } else {
                AnalyticsKt.logEventWithValue(getContext(), "CallRecordingOff", "CallRecordingSwitch_Off");
            }

            Prefs.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (buttonView.getId() == noLimitToggle.getId()) {
            // With no limit the duration label hides and the seek bar is disabled, but
            // PREF_RECORD_DURATION keeps its last value for when the limit returns.
            if (isChecked) {
                durationLabel.setVisibility(View.GONE);
                AnalyticsKt.logEventWithValue(getContext(), "NoLimitOn", "NOLimitSwitch_ON");
            } else {
                durationLabel.setVisibility(View.VISIBLE);
                AnalyticsKt.logEventWithValue(getContext(), "NoLimitOff", "NoLimitSwitch_Off");
            }

            Prefs.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            durationSeekBar.setEnabled(!isChecked);
        } else if (buttonView.getId() == increaseVolumeToggle.getId()) {
            Prefs.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (buttonView.getId() == incomingToastToggle.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (buttonView.getId() == outgoingToastToggle.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (buttonView.getId() == showSoundFileToggle.getId()) {
            // Writes the new state and reads it back before renaming. Turning the toggle on gives
            // showSoundFile true, so ".Recordings" is renamed to "Recordings"; turning it off
            // renames "Recordings" to ".Recordings".
            Prefs.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);
            boolean showSoundFile = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String path = AppUtils.getRecordingDir(getContext()).getParent();

            String shownFolder = (showSoundFile ? "." : "") + "Recordings";
            String hiddenFolder = (!showSoundFile ? "." : "") + "Recordings";

            File shownFolderPath = new File(path + File.separator + shownFolder);
            File hiddenFolderPath = new File(path + File.separator + hiddenFolder);

            // A failed rename, such as when the source folder does not exist, skips the media
            // scan, but the refresh broadcast below is still sent.
            if (shownFolderPath.renameTo(hiddenFolderPath)) {
                String[] moved = hiddenFolderPath.list();
                // list() returns bare names, so each is turned into a full path inside the renamed
                // folder before scanning.
                for (int i = 0; moved != null && i < moved.length; i++) moved[i] = new File(hiddenFolderPath, moved[i]).getPath();
                AppUtils.scanFiles(getContext(), moved);
            }

            Intent mIntent = new Intent("custom-event-name");
            mIntent.putExtra("listRefresh", true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
        } else if (buttonView.getId() == recordAllRadio.getId()) {
            // refreshHost runs on every change of these radios, checked or not, so one user tap
            // runs it once per radio that changes state.
            refreshHost();
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                selectedContactRadio.setChecked(false);
                ignoreContactsRadio.setChecked(false);
                contactRecordText.setText(getString(R.string.record_all_calls_summary));
            }
        } else if (buttonView.getId() == selectedContactRadio.getId()) {
            refreshHost();
            if (isChecked) {
                contactRecordText.setText(getString(R.string.record_selected_contacts_summary));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                ignoreContactsRadio.setChecked(false);
            }
        } else if (buttonView.getId() == ignoreContactsRadio.getId()) {
            refreshHost();
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                selectedContactRadio.setChecked(false);
                contactRecordText.setText(getString(R.string.ignore_contacts_summary));
            }
        }
    }

    /**
     * Only the audio source spinner is registered with this, so only its id is handled.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == audioSourceSpinner.getId()) {
            // A new choice replaces the source the recorder remembered from the last call.
            if (position != Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0))
                Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE_RECORDING", -1);
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Clamps the lowest value to 1 minute, so the effective range is 1 to 60. setProgress(1) calls
     * back into this method, which then sets the label to "1 minute".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 0) {
            progress = 1;
            seekBar.setProgress(progress);
        }
        durationLabel.setText(progress + " " + (progress == 1 ?
                getResources().getString(R.string.minute) : getResources().getString(R.string.minutes)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saved only when a touch ends, so values set from code, such as the clamp to 1, are not
        // stored until the user releases the bar.
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }

    /**
     * Sized from recordFiles, so moveRecordings must fill that list first. The dialog cannot be
     * cancelled and stays up until onPostExecute dismisses it.
     */
    public void showMoveProgress(String path) {
        int max = recordFiles.size();
        if (max > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving_recordings_to) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(max);
            progressDialog.show();
        }
    }

    /**
     * Returning from ChangePasswordActivity lands here. The toggle is checked exactly when a
     * password is stored, and with the listener attached any change runs the password branch of
     * onCheckedChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (passwordToggle != null) {
            String pass = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordToggle.setChecked(!TextUtils.isEmpty(pass));
        }

        // The flag is cleared before the texts are read, so a change signalled again later is
        // picked up on the next resume.
        if (RecordingSettingsFragment.contactsChanged) {
            RecordingSettingsFragment.contactsChanged = false;
            if (selectedContactsText != null) {
                String selectedContactTxt = Prefs.getStringOrDefault(getContext(),
                        "PREF_SELECTED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.contacts_selected));
                selectedContactsText.setText(selectedContactTxt);
            }

            if (ignoredContactsText != null) {
                String ignoredContactTxt = Prefs.getStringOrDefault(getContext(),
                        "PREF_IGNORED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.contacts_ignored));
                ignoredContactsText.setText(ignoredContactTxt);
            }
        }
    }

    /**
     * Does nothing unless isAdFree() returns true. It needs a created view, since getView() is
     * dereferenced directly, and each call replaces the container's children with a fresh
     * getBottomView() and empties left and right.
     */
    public void populateContent() {
        if (isAdFree()) {
            View view = getView();
            contentContainer = view.findViewById(R.id.contentContainer);
            LinearLayout left = view.findViewById(R.id.left);
            LinearLayout right = view.findViewById(R.id.right);

            TextView hideAds = view.findViewById(R.id.hideAds);
            contentContainer.setVisibility(View.VISIBLE);

            // A failure while clearing the container is swallowed, and the new view is still
            // added.
            try {
                contentContainer.removeAllViews();
            } catch (Exception e) {
            }
            View filter = getBottomView();
            contentContainer.addView(filter);

            hideAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            left.removeAllViews();
            right.removeAllViews();
        }
    }
}
