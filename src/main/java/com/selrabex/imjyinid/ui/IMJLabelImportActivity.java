/*
 * Lets the user pick a file through a file-browser dialog, returns its path to the caller as the
 * "file" extra with RESULT_OK, and then closes.
 */
package com.selrabex.imjyinid.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogOpenFile;

import java.util.HashMap;
import java.util.Map;

public class IMJLabelImportActivity extends AppCompatActivity {
    /**
     * Id passed to showDialog; the framework calls onCreateDialog with it the first time and
     * reuses that dialog afterwards.
     */
    private static int openfileDialogId  = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_import);

        findViewById(R.id.button_openfile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(openfileDialogId);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == openfileDialogId) {

            // Icon for each entry kind, keyed by the root marker, "..", "." and the xlsd
            // extension; the empty key maps to the root icon.
            Map<String, Integer> images = new HashMap<>();
            // 下面几句设置各文件类型的图标
            images.put(DialogOpenFile.sRoot, R.drawable.filedialog_root);   // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up);    //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);   //文件夹图标
            images.put("xlsd", R.drawable.filedialog_wavfile);    //xlsd文件图标
            images.put("", R.drawable.filedialog_root);

            dialog = DialogOpenFile.createDialog(id, this, "打开文件", new DialogOpenFile.CallbackBundle() {
                        @Override
                        public void callback(Bundle bundle) {
                            // The callback receives the chosen path under "path"; the title is
                            // updated just before the activity finishes.
                            String filepath = bundle.getString("path");
                            setTitle(filepath); // 把文件路径显示在标题上

                            Intent intent = new Intent();
                            intent.putExtra("file", filepath);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    },
                    ".xlsd;",
                    images);
        }
        // Null for any other id.
        return dialog;
    }

}
