/*
 * Saves a Bitmap as a PNG under the public Pictures directory in a background AsyncTask and, when
 * sharing is asked for, uploads the saved file afterwards. doInBackground writes the file and
 * returns its path, or null on failure. onPostExecute runs on the main thread and starts an
 * AsyncImageUploaderTask with that path only when saving succeeded and _share is set.
 */
package com.selrabex.imjyinid.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AsyncHttpSaveDrawing {

    public static final String IMAGE_SAVE_DIRNAME = "Drawings";
    /**
     * Temporary images go in a hidden subfolder of the save folder.
     */
    public static final String IMAGE_TEMP_DIRNAME = IMAGE_SAVE_DIRNAME + "/.temporary";
    public static final String WIP_FILENAME = "temporary.png";


    public static void saveDrawing(final AsyncImageUploaderCallBack _ct, final String _uid, final String _filename, final Bitmap _savedBmp, final boolean _temporary, final boolean _share) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String filename = null;
                try {
                    File dstDir = getPicturesDirectory();
                    dstDir = new File(dstDir, _temporary ? IMAGE_TEMP_DIRNAME : IMAGE_SAVE_DIRNAME);

                    if (!dstDir.exists()) {
                        if (!dstDir.mkdirs()) {
                            throw new IOException("cannot create dirs: " + dstDir);
                        }
                        // The .nomedia marker, which stops media scanners from listing the
                        // folder's files, is written only when the temporary folder is newly
                        // created.
                        if (_temporary) {
                            File noMedia = new File(dstDir, ".nomedia");
                            if (!noMedia.exists()) {
                                FileOutputStream f = new FileOutputStream(noMedia);
                                f.write('\n');
                                f.close();
                            } // if
                        }
                    }

                    File f = new File(dstDir, _filename);
                    OutputStream out = new FileOutputStream(f);
                    // PNG is lossless, so the quality argument 0 has no effect on the output.
                    _savedBmp.compress(Bitmap.CompressFormat.PNG, 0, out);
                    // The bitmap is recycled here, so callers must not draw or reuse _savedBmp
                    // after calling saveDrawing.
                    _savedBmp.recycle();
                    out.close();
                    filename = f.toString();
                } catch (IOException e) {
                }
                // Null after any IOException, and a null path skips the upload.
                return filename;
            }

            protected void onPostExecute(final String path) {
                if (path != null && _share) {// 不是预览的时候，就需要上传
                    new AsyncImageUploaderTask(path, // file
                            "brush", //type
                            _uid,//uid
                            "", "", _filename, _ct).execute();
                }
            }

        }.execute();
    } // saveDrawing

    public static File getPicturesDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            return new File("/sdcard/Pictures");
        }
    }
}
