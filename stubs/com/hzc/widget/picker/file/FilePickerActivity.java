// Stand-in for com.hzc.widget.picker.file (a file picker library, not served): its picking screen.
package com.hzc.widget.picker.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hzc.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the open folder: ".." first, then its folders and files. A folder opens, a file is picked;
 * with FILE_OR_FOLDER the pick button picks the open folder. Back returns nothing.
 */
public class FilePickerActivity extends Activity {
    private final List<File> mFiles = new ArrayList<>();
    private File mDir;
    private TextView mTitle;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);
        mTitle = findViewById(R.id.tv_title);
        mList = findViewById(R.id.lv_file_picker);
        Button pickDir = findViewById(R.id.btn_file_picker_dir);
        boolean folders = FilePickerUiParams.PickType.FILE_OR_FOLDER.name()
                .equals(getIntent().getStringExtra(FilePicker.EXTRA_TYPE));
        pickDir.setVisibility(folders ? View.VISIBLE : View.GONE);
        pickDir.setOnClickListener(v -> pick(mDir));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            File f = mFiles.get(position);
            if (f.isDirectory()) {
                show(f);
            } else {
                pick(f);
            }
        });
        show(new File(getIntent().getStringExtra(FilePicker.EXTRA_DIR)));
    }

    private void show(File dir) {
        mDir = dir;
        mTitle.setText(dir.getAbsolutePath());
        mFiles.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            mFiles.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.compareTo(b));
            for (File f : files) {
                mFiles.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void pick(File file) {
        setResult(RESULT_OK, new Intent().putExtra(FilePicker.EXTRA_PATH, file.getAbsolutePath()));
        finish();
    }
}
