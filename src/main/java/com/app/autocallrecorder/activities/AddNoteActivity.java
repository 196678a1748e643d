package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.utils.AppUtils;

import java.io.File;

import app.fragment.RecordingListFragment;

/**
 * Edits the note of the recording in PARAM_FILE_PATH. The note is kept in the file name, after
 * "_NOTE_" and before the extension (AppUtils reads it back), so saving renames the file. The result
 * is RESULT_OK with the new PARAM_FILE_PATH and the note as "value".
 */
public class AddNoteActivity extends BaseActivity {
    private static final String NOTE = "_NOTE_";
    private File file;
    private EditText noteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        setTitle(StringIds.note);
        String path = getIntent().getStringExtra("PARAM_FILE_PATH");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        file = new File(path);
        String note = getIntent().getStringExtra("value");
        if (note == null) note = AppUtils.getNoteFromName(file.getName());
        if (note == null) note = "";
        noteEdit = findViewById(R.id.et_note);
        noteEdit.setText(note);
        Button saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
    }

    /**
     * Renames the file to carry the note (none when it is empty) and returns the new path.
     */
    private void saveNote() {
        String note = noteEdit.getText().toString().trim().replace('/', '-');
        String name = file.getName();
        int end = name.indexOf(NOTE);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot);
        if (end < 0) end = dot < 0 ? name.length() : dot;
        File renamed = new File(file.getParentFile(), name.substring(0, end) + (note.isEmpty() ? "" : NOTE + note) + extension);
        if (!renamed.equals(file) && !file.renameTo(renamed)) {
            Toast.makeText(this, "Could not save the note", Toast.LENGTH_SHORT).show();
            return;
        }
        RecordingListFragment.pendingRefresh = true;
        Intent result = new Intent();
        result.putExtra("PARAM_FILE_PATH", renamed.getAbsolutePath());
        result.putExtra("value", note);
        setResult(RESULT_OK, result);
        finish();
    }
}
