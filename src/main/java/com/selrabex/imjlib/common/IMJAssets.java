/*
 * Copies and reads files packed in the APK's assets. getClonedFile copies one asset into a private
 * app directory chosen by mode and reuses that copy on later calls. getFiles lists the assets in
 * one folder whose names match a wildcard mask, copyFilesFromAssets copies an asset file or folder
 * tree to an outside path, and loadString reads a text asset into one string. The methods that
 * take no Context rely on IMJApplication.getContext and return null before the Application exists.
 */
package com.selrabex.imjlib.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IMJAssets {
    public static final IMJLog Log = IMJLog.getLog("IMJAssets");
    /**
     * Not a real Context mode: getClonedFile maps it to the "fonts" directory and opens that
     * directory with MODE_PRIVATE.
     */
    public static final int MODE_SHAREDFONTS = 5601;

    public static String getClonedFile(String fileName) {
        return getClonedFile((Context) null, fileName, Context.MODE_PRIVATE);
    }

    public static String getClonedFile(Context context, String fileName) {
        return getClonedFile(context, fileName, Context.MODE_PRIVATE);
    }

    public static String getClonedFile(String fileName, int mode) {
        return getClonedFile((Context) null, fileName, mode);
    }

    public static String getClonedFile(Context context, String fileName, int mode) {
        if (null == context) {
            context = IMJApplication.getContext();
            if (null == context)
                return null;
        }
        if (IMJString.isEmpty(fileName))
            return null;
        String folder;
        // MODE_PRIVATE copies go to "assets", MODE_SHAREDFONTS copies to "fonts", and any other
        // mode goes to "assets_pub", opened with that mode; getDir adds its app_ prefix to each
        // name.
        switch (mode) {
            case Context.MODE_PRIVATE:
                folder = "assets";
                break;
            case MODE_SHAREDFONTS:
                folder = "fonts";
                mode = Context.MODE_PRIVATE;
                break;
            default:
                folder = "assets_pub";
                break;
        }
        synchronized (IMJAssets.class) {
            // getDir creates the directory when it is missing, and the class lock keeps threads
            // from doing this at the same time.
            folder = context.getDir(folder, mode).getAbsolutePath();
        }
        String path = IMJDirectory.safePath(folder) + fileName;
        // An existing copy is returned without comparing it to the asset, so a changed asset is
        // not copied again until the old file is deleted.
        if (IMJFile.exists(path))
            return path;
        // Writing to a .tmp file and renaming it afterwards keeps a half-written copy from sitting
        // at path, where the existence check would accept it.
        String tmpPath = path + ".tmp";
        InputStream fs = null;
        try {
            fs = context.getAssets().open(fileName);
            if (IMJFile.copy(fs, tmpPath))
                (new File(tmpPath)).renameTo(new File(path));
            else {
                IMJFile.deleteFile(tmpPath);
                return null;
            }
        } catch (IOException e) {
            Log.e("IMJAssets.getClonedFile(%s) failed for %s", fileName, e.toString());
            IMJFile.deleteFile(tmpPath);
            return null;
        } finally {
            if (null != fs) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    public static ArrayList<String> getFiles(String pattern) {
        Context context = IMJApplication.getContext();
        if (null == context)
            return null;
        if (null == pattern)
            pattern = "";
        // IMJFile splits pattern into a folder part, which is listed through AssetManager, and a
        // name mask, which becomes a regex; an empty mask matches every name.
        String filePath = IMJFile.getFilePath(pattern);
        String fileName = IMJFile.getFileName(pattern);
        if (IMJString.isEmpty(fileName))
            fileName = "*";
        Pattern p = IMJFile.getPattern(fileName);
        try {
            ArrayList<String> result = new ArrayList<String>();
            String[] files = context.getAssets().list(filePath);
            if (null != files && 0 < files.length) {
                for (String subfile : files) {
                    Matcher m = p.matcher(subfile);
                    if (m.matches())
                        result.add(filePath + subfile);
                }
            }
            // An empty folder or no match gives an empty list; null comes only from a missing
            // context or a failed listing.
            return result;
        } catch (Throwable e) {
            Log.e("IMJAssets.getFiles(%s) failed for %s", pattern, e.toString());
        }
        return null;
    }

    /**
     * 拷贝内置文件
     *
     * @param ctx        上下文
     * @param assetPath  内置文件路径
     * @param externPath 外部保存路径
     * @param overwrite  是否覆盖已存在的文件
     * @return 拷贝目录失败时返回false，其余情况返回true
     */
    public static boolean copyFilesFromAssets(Context ctx, String assetPath, String externPath, boolean overwrite) {
        try {
            String fileNames[] = ctx.getAssets().list(assetPath); // 获取assets目录下的所有文件及目录名
            // A non-empty listing is treated as a folder and copied recursively; an empty listing
            // is treated as a single file, so an empty asset folder also goes to the file branch.
            if (fileNames != null && fileNames.length > 0) { // 如果是目录
                File file = new File(externPath);
                if (!file.exists() && !file.mkdirs()) {// 如果文件夹不存在，则创建
                    return false;
                }
                for (String fileName : fileNames) {
                    // 递归调用继续查询
                    if (!copyFilesFromAssets(ctx, assetPath + "/" + fileName, externPath + "/" + fileName, overwrite)) {
                        return false;
                    }
                }
            } else { // 如果是文件
                File file = new File(externPath);
                // An existing target file is kept unless overwrite is true.
                if (file.exists() && !overwrite) {
                    return true;
                }
                // try-with-resources closes both streams even when a read or write fails.
                try (InputStream is = ctx.getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    }
                    fos.flush();// 刷新缓冲区
                }
                return true;
            }
        } catch (Exception e) {
            Clog.v("拷贝内置文件报错" + e.getMessage());
            return true;
        }
        return true;
    }

    public static String loadString(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line = "";
                while ((line = bf.readLine()) != null) {
                    // readLine drops line endings and none are added back, so "a\nb" becomes "ab";
                    // on an IOException, the text read so far is returned.
                    builder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();

    }
}
