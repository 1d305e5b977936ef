/*
 * Static helpers for directories on the local file system: building paths that end in a separator,
 * testing existence, creating, deleting, listing, renaming entries and moving whole trees.
 * safePath puts one trailing separator on a path, so union and move can append child names
 * directly. Most methods catch exceptions and report failure as false or 0, some logging through
 * the shared Log. move walks the source tree, moving files through IMJFile.move and subdirectories
 * through itself, and deletes the source only when every move succeeded. listFiles never returns
 * null, so callers use the array length directly.
 */
package com.selrabex.imjlib.common;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 目录操作类
 *
 */
public class IMJDirectory {

    /**
     * Shared logger for this class, used by exists, create and delete to report caught failures.
     */
    public static final IMJLog Log = IMJLog.getLog("IMJDirectory");

    /**
     * 获取安全路径
     */
    public static String safePath(String path) {
        // Null and empty input come back unchanged, which is why union replaces a null result with
        // "".
        if (IMJString.isNullOrEmpty(path))
            return path;

        // Example with "/" as separator: "a/b" becomes "a/b/", while "a/b/" is kept as is.
        return (!path.endsWith(File.separator)) ? (path + File.separator) : path;
    }

    /**
     * 目录是否存在判断
     */
    public static boolean exists(String fullpath) {
        if (IMJString.isEmpty(fullpath))
            return false;

        try {
            return exists(new File(fullpath));
        } catch (Exception e) {
            Log.e("IMJDirectory.exists(%s) failed for %s", fullpath, e.getMessage());
            return false;
        }
    }

    public static boolean exists(File dir) {
        try {
            // A regular file at the path gives false, because the path must also be a directory.
            return (dir.exists() && dir.isDirectory());
        } catch (Exception e) {
            Log.e("IMJDirectory.exists(%s) failed for %s", dir.getPath(), e.getMessage());
            return false;
        }
    }

    /**
     * 目录拼合
     *
     */
    public static String union(String path, Object... more) {
        path = safePath(path);
        if (path == null)
            path = "";

        // Null items are skipped; each other item has one leading separator dropped and gets one
        // trailing separator. Example: union("/a", "b", "/c") goes "/a/" then "/a/b/" then
        // "/a/b/c/".
        for (Object object : more) {
            if (object == null) continue;
            String item = object.toString();
            if (item.startsWith(File.separator))
                item = item.substring(File.separator.length());
            path = safePath(path + item);
        }

        return path;
    }

    /**
     * 目录创建
     */
    public static boolean create(String fullpath) {
        if (IMJString.isEmpty(fullpath))
            return false;

        try {
            File file = new File(fullpath);
            // An existing directory counts as success, since mkdirs returns false when the
            // directory is already there.
            if (exists(file))
                return true;

            // mkdirs also creates missing parents; a regular file at the path makes it return
            // false.
            return file.mkdirs();
        } catch (Throwable e) {
            Log.e("IMJDirectory.create(%s) failed for %s", fullpath, e.getMessage());
            return false;
        }
    }

    /**
     * 目录删除
     */
    public static boolean delete(String fullpath) {
        return delete(fullpath, true);
    }

    public static boolean delete(String fullpath, boolean failbreak) {
        try {
            return IMJFile.deleteRecursive(new File(fullpath), failbreak);
        } catch (Throwable e) {
            Log.e("IMJDirectory.delete(%s, %s) failed for %s", fullpath, failbreak, e.toString());
            return false;
        }
    }

    /**
     * 删除匹配项
     *
     * @return 成功删除的项目数
     */
    public static int deleteFiles(String dir, String pattern, boolean mode) {
        // Only the direct entries of dir, unsorted; a missing or unreadable dir gives an empty
        // array and a result of 0.
        File[] files = listFiles(dir, false);
        if (files.length > 0) {
            Pattern pa = IMJFile.getPattern(pattern);
            int count = 0;
            for (File item : files) {
                // mode picks the side: true deletes the names that fully match the pattern, false
                // deletes the names that do not.
                if (pa.matcher(item.getName()).matches() == mode) {
                    if (IMJFile.deleteFile(item))
                        count++;
                }
            }
            return count;
        } else
            return 0;
    }

    /**
     * 清空指定文件下文件
     */
    public static int clearDirectory(File dir) {
        if (dir == null)
            return 0;
        int count = 0;
        // File.delete fails on a non-empty subdirectory, so such entries are logged and not
        // counted; nothing below the direct children is touched.
        if (dir.exists() && dir.isDirectory()) {// 判断是文件还是目录
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.delete())
                        count++;
                    else
                        Clog.v("无法删除文件" + file.toString());
                }
            }
        }
        Clog.v("清空目录：" + dir.getPath() + ":" + count);
        return count;
    }

    /**
     * 消除临时扩展名
     *
     * @return 变更文件项目数
     */
    public static int removeTmpExtNames(String dir) {
        File[] files = listFiles(dir, false);
        if (files.length > 0) {
            int count = 0;
            for (File item : files) {
                String fullname = item.getAbsolutePath();
                // The extension is compared with its dot and ignoring case, so "x.TMP" qualifies;
                // a match is renamed to the name compFileName builds with an empty extension.
                if (IMJFile.getExtName(fullname).equalsIgnoreCase(".tmp")) {
                    if (IMJFile.move(fullname, IMJFile.compFileName(fullname, null, "")))
                        count++;
                }
            }
            return count;
        } else
            return 0;
    }

    /**
     * 目录移动, 内容采用递归方式
     */
    public static boolean move(String srcDir, String destDir) {
        boolean result = false;
        // Once both paths are given and the source exists, the result is true unless one of the
        // individual moves fails.
        if (!IMJString.isEmpty(srcDir) && !IMJString.isEmpty(destDir) && exists(srcDir)) {
            result = true;
            srcDir = safePath(srcDir);
            destDir = safePath(destDir);
            // Both paths now end in a separator and are compared ignoring case, so "/A/x" and
            // "/a/x/" count as the same directory and nothing moves.
            if (srcDir.equalsIgnoreCase(destDir))
                return result;

            if (create(destDir)) {
                File[] srcFiles = new File(srcDir).listFiles();
                if (srcFiles != null) {
                    for (int i = 0; i < srcFiles.length; i++) {
                        File item = srcFiles[i];
                        // destDir ends in a separator, so the child name is appended directly; &=
                        // records a failure but keeps moving the remaining entries.
                        if (item.isFile())
                            result &= IMJFile.move(item.getAbsolutePath(), destDir + item.getName());
                        else if (item.isDirectory())
                            result &= move(item.getAbsolutePath(), destDir + item.getName());
                    }
                }
                // The source tree is deleted only after all its children were moved, with failbreak
                // true.
                if (result)
                    delete(srcDir);
            }
        }

        return result;
    }

    /**
     * 根据文件名称进行排序
     */
    public static File[] listFiles(String dir) {
        return listFiles(dir, true);
    }

    public static File[] listFiles(String dir, boolean sort) {
        try {
            // File.listFiles gives null for a missing path or a non-directory, and dosort receives
            // that null too, hence the null check below.
            File[] files = new File(dir).listFiles();
            if (sort)
                files = IMJFile.dosort(files);

            if (files != null)
                return files;
        } catch (Throwable e) {
        }

        return new File[0];
    }
}
