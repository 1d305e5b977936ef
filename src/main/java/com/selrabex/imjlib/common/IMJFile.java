package com.selrabex.imjlib.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件操作类. Extensions are returned with their dot (".xlsd"); failures are logged and give
 * false, null or "" rather than throwing.
 */
public class IMJFile {
    public static final IMJLog Log = IMJLog.getLog("IMJFile");

    /** Where a source named by a string is read from: a file path or a content/file URI. */
    public enum FileSrcType {
        FILE,
        URI,
    }

    /** Extra facts about a content URI, filled by getRealFilePath. */
    public static class FileInfo {
        public String display_name;
    }

    /** File of the device list kept by readXmlList/saveXmlList, in the app's files folder. */
    private static final String XML_LIST_FILE = "imjdevicelist.xml";

    // ---------------------------------------------------------------- 名称

    /** The last path part: "/a/b.xlsd" gives "b.xlsd". */
    public static String getFileName(String path) {
        if (path == null) return null;
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return p < 0 ? path : path.substring(p + 1);
    }

    /** The folder part with its separator: "/a/b.xlsd" gives "/a/", "b.xlsd" gives "". */
    public static String getFilePath(String path) {
        if (path == null) return "";
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return p < 0 ? "" : path.substring(0, p + 1);
    }

    /** "/a/b.c.xlsd" gives "b.c". */
    public static String getFileNameWithoutExt(String path) {
        String name = getFileName(path);
        if (name == null) return null;
        int p = name.lastIndexOf('.');
        return p <= 0 ? name : name.substring(0, p);
    }

    /** The extension with its dot, from the name part only: "/a.b/c.XLS" gives ".XLS", "/a.b/c" gives "". */
    public static String getExtName(String path) {
        String name = getFileName(path);
        if (name == null) return "";
        int p = name.lastIndexOf('.');
        return p < 0 ? "" : name.substring(p);
    }

    public static String getFileExt(String path) {
        return getExtName(path);
    }

    /**
     * path with its name and/or extension replaced; null keeps that part. ("/a/b.tmp", null, "")
     * gives "/a/b", ("/a/b.png", "c", null) gives "/a/c.png".
     */
    public static String compFileName(String path, String name, String ext) {
        if (path == null) return null;
        String dir = getFilePath(path);
        String base = name != null ? name : getFileNameWithoutExt(path);
        String extension = ext != null ? ext : getExtName(path);
        return dir + base + extension;
    }

    /**
     * A name that is free in dir: name itself, or "b(1).xlsd", "b(2).xlsd", ... when taken. Only
     * the name is returned, not the folder.
     */
    public static String makeFilePath(String dir, String name) {
        String folder = dir == null ? "" : IMJDirectory.safePath(dir);
        if (!new File(folder + name).exists()) return name;
        String base = getFileNameWithoutExt(name);
        String ext = getExtName(name);
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(folder + candidate).exists()) return candidate;
        }
    }

    /** A wildcard name pattern ('*' any run, '?' one character) as a case-insensitive regex. */
    public static Pattern getPattern(String wildcard) {
        if (wildcard == null) wildcard = "*";
        StringBuilder sb = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') sb.append(".*");
            else if (c == '?') sb.append('.');
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /** Sorted by name, case-insensitive; null stays null. */
    public static File[] dosort(File[] files) {
        if (files != null) Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return files;
    }

    /** URI for "content:" and "file:" sources, FILE for plain paths. */
    public static FileSrcType getFileMode(String src) {
        if (src != null && (src.startsWith("content:") || src.startsWith("file:"))) return FileSrcType.URI;
        return FileSrcType.FILE;
    }

    // ---------------------------------------------------------------- 存在/创建/删除

    public static boolean exists(String path) {
        return !IMJString.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /** An empty file, with its folders; an existing file is left as it is. */
    public static boolean create(String path) {
        if (IMJString.isEmpty(path)) return false;
        try {
            File f = new File(path);
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            return f.exists() || f.createNewFile();
        } catch (Exception e) {
            Log.e("IMJFile.create(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    public static boolean createDir(String path) {
        if (IMJString.isEmpty(path)) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return !IMJString.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes file, or a folder with all it holds. With failbreak the first failure stops the walk;
     * without it the rest is still deleted. True when everything went.
     */
    public static boolean deleteRecursive(File file, boolean failbreak) {
        if (file == null || !file.exists()) return true;
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteRecursive(child, failbreak)) {
                        ok = false;
                        if (failbreak) return false;
                    }
                }
            }
        }
        return file.delete() && ok;
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDir(String path) {
        if (!IMJString.isEmpty(path)) deleteRecursive(new File(path), false);
    }

    /** Empties the folder and keeps it. */
    public static void clearDir(String path) {
        if (IMJString.isEmpty(path)) return;
        File[] children = new File(path).listFiles();
        if (children == null) return;
        for (File child : children) deleteRecursive(child, false);
    }

    // ---------------------------------------------------------------- 复制/移动

    /** Copies the stream into dst (folders made); the stream is not closed. */
    public static boolean copy(InputStream in, String dst) {
        if (in == null || IMJString.isEmpty(dst)) return false;
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            Log.e("IMJFile.copy(stream, %s) failed for %s", dst, e.toString());
            return false;
        }
    }

    public static boolean copy(String src, String dst) {
        return copy(src, dst, true);
    }

    /** Copies file src to dst; without overwrite an existing dst is kept and false returned. */
    public static boolean copy(String src, String dst, boolean overwrite) {
        if (IMJString.isEmpty(src) || IMJString.isEmpty(dst)) return false;
        File fsrc = new File(src);
        File fdst = new File(dst);
        if (!fsrc.isFile()) return false;
        if (fdst.exists() && !overwrite) return false;
        if (fsrc.getAbsolutePath().equals(fdst.getAbsolutePath())) return true;
        try (InputStream in = new FileInputStream(fsrc)) {
            return copy(in, dst);
        } catch (Exception e) {
            Log.e("IMJFile.copy(%s, %s) failed for %s", src, dst, e.toString());
            return false;
        }
    }

    public static boolean move(String src, String dst) {
        return !IMJString.isEmpty(src) && !IMJString.isEmpty(dst) && move(new File(src), new File(dst));
    }

    /** Renames src to dst, replacing dst; across file systems it copies and deletes. */
    public static boolean move(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) return false;
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) return true;
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        if (src.renameTo(dst)) return true;
        File tmp;
        try {
            tmp = File.createTempFile("imj", ".tmp", dst.getAbsoluteFile().getParentFile());
        } catch (Exception e) {
            Log.e("IMJFile.move(%s, %s) failed for %s", src, dst, e.toString());
            return false;
        }
        if (!copy(src.getAbsolutePath(), tmp.getAbsolutePath(), true) || !tmp.renameTo(dst)) {
            tmp.delete();
            return false;
        }
        return src.delete();
    }

    // ---------------------------------------------------------------- 读写

    public static byte[] loadFileAsBytes(String path) {
        if (IMJString.isEmpty(path)) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("IMJFile.loadFileAsBytes(%s) failed for %s", path, e.toString());
            return null;
        }
    }

    /** The whole file as UTF-8 text; null when it cannot be read. */
    public static String loadFileasString(String path) {
        byte[] data = loadFileAsBytes(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Writes text (UTF-8) to path, appended or replacing the file; folders are made. */
    public static boolean writeFile(String path, String text, boolean append) {
        if (IMJString.isEmpty(path) || text == null) return false;
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream os = new FileOutputStream(f, append)) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e("IMJFile.writeFile(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /** Replaces dir/fileName with text, making dir when missing. */
    public static boolean writeTxtToFile(String text, String dir, String fileName) {
        if (IMJString.isEmpty(dir) || IMJString.isEmpty(fileName)) return false;
        return writeFile(IMJDirectory.safePath(dir) + fileName, text, false);
    }

    /**
     * The remembered devices, newest first: each entry is {address, name}. Missing or broken file
     * gives an empty list that can be changed.
     */
    public static List<String[]> readXmlList() {
        List<String[]> list = new ArrayList<>();
        File f = xmlListFile();
        if (f == null || !f.isFile()) return list;
        try (InputStream in = new FileInputStream(f)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<String> item = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    item = new ArrayList<>();
                } else if (ev == XmlPullParser.START_TAG && "v".equals(parser.getName()) && item != null) {
                    item.add(parser.nextText());
                } else if (ev == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                    list.add(item.toArray(new String[0]));
                    item = null;
                }
            }
        } catch (Exception e) {
            Log.e("IMJFile.readXmlList() failed for %s", e.toString());
        }
        return list;
    }

    public static boolean saveXmlList(List<String[]> list) {
        File f = xmlListFile();
        if (f == null || list == null) return false;
        try (FileWriter w = new FileWriter(f)) {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(w);
            xs.startDocument("UTF-8", true);
            xs.startTag(null, "list");
            for (String[] item : list) {
                xs.startTag(null, "item");
                for (String v : item) {
                    xs.startTag(null, "v");
                    xs.text(v == null ? "" : v);
                    xs.endTag(null, "v");
                }
                xs.endTag(null, "item");
            }
            xs.endTag(null, "list");
            xs.endDocument();
            return true;
        } catch (Exception e) {
            Log.e("IMJFile.saveXmlList() failed for %s", e.toString());
            return false;
        }
    }

    private static File xmlListFile() {
        Context context = IMJApplication.getContext();
        return context == null ? null : new File(context.getFilesDir(), XML_LIST_FILE);
    }

    // ---------------------------------------------------------------- Uri

    /**
     * The file path behind a URI: a plain path or "file:" URI gives its path, a "content:" URI the
     * media store's data column when it has one. null when there is no file path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        }
        return null;
    }

    public static String getRealFilePath(Context context, Uri uri) {
        return getRealFilePath(context, uri, null);
    }

    /** As getPathFromUri; a content URI also fills info.display_name when info is given. */
    public static String getRealFilePath(Context context, Uri uri, FileInfo info) {
        if (uri == null) return null;
        if (info != null && context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            info.display_name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        }
        return getPathFromUri(context, uri);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(column);
                if (idx >= 0) return c.getString(idx);
            }
        } catch (Exception e) {
            Log.e("IMJFile.queryColumn(%s, %s) failed for %s", uri, column, e.toString());
        }
        return null;
    }
}
