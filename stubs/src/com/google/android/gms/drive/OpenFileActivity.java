// Stand-in for the Drive picker that the retired Google Drive Android API opened: lists the local
// Drive's folders (when the folder MIME type is asked for, with "My Drive" first) or else its
// files, and answers RESULT_OK with the tapped one's DriveId under
// OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID; Back answers RESULT_CANCELED.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenFileActivity extends Activity {
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final List<DriveId> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mimeTypes = getIntent().getStringArrayExtra(OpenFileActivityBuilder.EXTRA_MIME_TYPES);
        // Only the folder MIME type is honoured. Any other types asked for are ignored, and every
        // file is listed, while the Drive picker shows only files of the given types.
        boolean folders = mimeTypes != null && Arrays.asList(mimeTypes).contains(FOLDER_MIME_TYPE);
        DriveId root = new DriveId("");
        if (folders) add(root, "My Drive");
        collect(root, DriveId.root(this), folders);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, ids.get(position)));
                finish();
            }
        });
        setContentView(list);
    }

    private void collect(DriveId folder, File dir, boolean folders) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            DriveId id = folder.child(file.getName());
            if (file.isDirectory()) {
                if (folders) add(id, "My Drive/" + id.path);
                collect(id, file, folders);
            } else if (!folders) {
                add(id, "My Drive/" + (folder.path.isEmpty() ? "" : folder.path + "/") + new Metadata(id, file).getTitle());
            }
        }
    }

    private void add(DriveId id, String name) {
        ids.add(id);
        names.add(name);
    }
}
