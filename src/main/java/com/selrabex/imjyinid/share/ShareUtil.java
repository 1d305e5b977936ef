/*
 * Builds Android share intents and opens a system chooser for text, one or several images, or a
 * single file. From API 24, file paths become content Uris through FileProvider; before that they
 * become file Uris. The image intents grant read permission on those Uris. shareFile wraps its
 * path in a one-item list for shareMultipleFile, which accepts only one file and picks a MIME type
 * through getMimeType. checkApkExist reports whether a package is installed.
 */
package com.selrabex.imjyinid.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil{
    /**
     * Sends the text as EXTRA_TEXT with type text/plain; the chooser lets the user pick the
     * receiving app.
     */
    public static void shareText(Context context, String txtcontent) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, txtcontent);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent,"分享到"));
    }

    /**
     * Unlike the other methods this is an instance method. From API 24 it passes a FileProvider
     * Uri, and on older versions a plain file Uri built from the path.
     */
    public void shareImage(Context context, String imagePath) {
        Uri imageUri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile( context.getApplicationContext() , "com.selrabex.imjyinid.FileProvider", new File(imagePath) );
        } else {
            imageUri = Uri.fromFile(new File(imagePath));
        }
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Grants the receiving app read access to the Uri; a FileProvider Uri cannot be opened
        // there without it.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "分享到："));
    }

    /**
     * Converts each path, in order, with the same API-level rule as shareImage and sends every Uri
     * in one EXTRA_STREAM list. An empty array still opens the chooser, with no streams.
     */
    public static void shareMultipleImage(Context mContext,String[] imagePathArray) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for(int i = 0; i < imagePathArray.length; i++){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUris.add(FileProvider.getUriForFile( mContext.getApplicationContext() , "com.selrabex.imjyinid.FileProvider", new File(imagePathArray[i]) ));
            } else {
                imageUris.add(Uri.fromFile(new File(imagePathArray[i])));
            }
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        mContext.startActivity(Intent.createChooser(shareIntent, "分享到："));
    }
    /**
     * Routes a single path through shareMultipleFile so both share the same intent setup.
     */
    public static void shareFile(Context context, String filepath) {
        List<String> fileList = new ArrayList<String>();
        fileList.add(filepath);
        shareMultipleFile(context, fileList);
    }

    public static void shareMultipleFile(Context mContext,List<String> filepathList) {
        // Two or more paths show a toast and share nothing. An empty list reaches get(0), which
        // throws IndexOutOfBoundsException.
        if(filepathList.size() > 1){
            IMJToast.show("同时只能分享一个文件");
            return;
        }
        File file = new File(filepathList.get(0));
        Uri fileUri = null;
        // From API 24 the Uri comes from FileProvider with the "com.selrabex.imjyinid.FileProvider"
        // authority. That authority must match a provider declared for the app, and the file must
        // lie under its configured paths. Older versions use a file Uri.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile( mContext.getApplicationContext() , "com.selrabex.imjyinid.FileProvider", file );
        } else {
            fileUri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType(getMimeType(file.getAbsolutePath()));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity; setFlags
        // replaces earlier flags instead of adding to them.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.startActivity(Intent.createChooser(shareIntent, "分享到："));
    }

    /**
     * 判断是否安装相应的apk
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Names that IMJString.isEmpty rejects return false without any lookup.
        if (IMJString.isEmpty(packageName))
            return false;
        try {
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which
            // becomes false. GET_UNINSTALLED_PACKAGES also matches packages that were removed but
            // kept their data.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getMimeType(String filePath) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return mime;
            } catch (IllegalArgumentException e) {
                return mime;
            } catch (RuntimeException e) {
                return mime;
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        } else {
            try {
                mmr.release();
            } catch (Exception e) {
                // ignore
            }
        }
        return mime;
    }
}
