package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.utils.Prefs;
import com.obvorio.apps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses folders, starting at the recording folder. A row opens that folder ("..", the parent);
 * the button sends the local broadcast ACTION_SELECT_PATH with the shown folder in "path".
 */
public class SelectFolderActivity extends BaseActivity {
    private File current;
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);
        pathText = findViewById(R.id.folder_path);
        ListView list = findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = names.get(position);
            show("..".equals(name) ? current.getParentFile() : new File(current, name));
        });
        findViewById(R.id.select_folder_button).setOnClickListener(v -> {
            Intent intent = new Intent("ACTION_SELECT_PATH");
            intent.putExtra("path", current.getAbsolutePath());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        });
        String saved = Prefs.getString(this, "PREF_RECORDING_PATH");
        File start = TextUtils.isEmpty(saved) ? Environment.getExternalStorageDirectory() : new File(saved);
        show(start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        current = folder;
        pathText.setText(folder.getAbsolutePath());
        names.clear();
        if (folder.getParentFile() != null) names.add("..");
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) names.add(child.getName());
        }
        adapter.notifyDataSetChanged();
    }
}
