// Stand-in for com.hzc.widget.picker.file (a file picker library, not served): called members only.
package com.hzc.widget.picker.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * Picks one file (or folder) on the device: open() starts FilePickerActivity for the request code,
 * and the caller hands the result back through FilePicker.onActivityResult, which tells the
 * listener of that request what was picked, or that nothing was.
 */
public class FilePicker {
    static final String EXTRA_DIR = "dir";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PATH = "path";

    private static int sRequestCode = -1;
    private static OnSinglePickListener sListener;

    private final Activity mActivity;
    private final int mRequestCode;
    private FilePickerUiParams.PickType mType = FilePickerUiParams.PickType.FILE;
    private File mOpenFile;
    private OnSinglePickListener mListener;

    private FilePicker(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public static FilePicker build(Activity activity, int requestCode) {
        return new FilePicker(activity, requestCode);
    }

    public FilePicker setPickFileType(FilePickerUiParams.PickType type) {
        mType = type;
        return this;
    }

    /**
     * The folder to open first; a missing one opens the external storage directory.
     */
    public FilePicker setOpenFile(File file) {
        mOpenFile = file;
        return this;
    }

    public FilePicker setSinglePick(OnSinglePickListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        File dir = mOpenFile != null && mOpenFile.isDirectory() ? mOpenFile : Environment.getExternalStorageDirectory();
        sRequestCode = mRequestCode;
        sListener = mListener;
        Intent intent = new Intent(mActivity, FilePickerActivity.class);
        intent.putExtra(EXTRA_DIR, dir.getAbsolutePath());
        intent.putExtra(EXTRA_TYPE, mType.name());
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != sRequestCode || sListener == null) {
            return;
        }
        OnSinglePickListener listener = sListener;
        sListener = null;
        sRequestCode = -1;
        String path = data == null ? null : data.getStringExtra(EXTRA_PATH);
        if (resultCode == Activity.RESULT_OK && path != null) {
            listener.pick(new File(path));
        } else {
            listener.cancel();
        }
    }

    public interface OnSinglePickListener {
        void pick(File file);

        void cancel();
    }
}
