// Stand-in for the Drive Android API's file picker screen: lists the files of the start folder and
// answers RESULT_OK with the tapped file's DriveId under EXTRA_RESPONSE_DRIVE_ID.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

public class OpenFileActivity extends Activity {
    static final String EXTRA_FOLDER = "start_folder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriveId folder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        if (folder == null) folder = new DriveId("");
        final List<Metadata> files = new ArrayList<>();
        MetadataBuffer children = new DriveResourceClient(this).queryChildren(folder.asDriveFolder(), new Query.Builder().build()).getResult();
        List<String> titles = new ArrayList<>();
        for (Metadata m : children) {
            // Folders and trashed items are dropped, so only files directly in the start folder
            // show, unlike the Drive picker, which browses into folders.
            if (m.isFolder() || m.isTrashed()) continue;
            files.add(m);
            titles.add(m.getTitle());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, files.get(position).getDriveId()));
            finish();
        });
        setContentView(list);
    }
}
