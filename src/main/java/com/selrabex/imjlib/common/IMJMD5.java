/*
 * Computes MD5 digests of UTF-8 strings and of file contents, and turns them into text. String
 * hashing goes through calcMD5, which creates one shared MessageDigest on first use and guards it
 * with a class-wide lock. getMD5, getMD5Hex16 and getMD5Base32 only encode the bytes calcMD5
 * returns and pass its null failures through. File hashing builds a separate digest on each call,
 * so it takes no lock.
 */
package com.selrabex.imjlib.common;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 计算工具，输出固定 128 bits 的摘要。
 */
abstract public class IMJMD5 {

    public final static IMJLog Log = IMJLog.getLog("IMJCommon");

    /**
     * Created on first use inside the class lock and reused by every later calcMD5 call; it is
     * only touched while that lock is held.
     */
    private static MessageDigest mMD5;

    public static byte[] calcMD5(String str) {
        synchronized (IMJMD5.class) {
            if (null == mMD5) {
                try {
                    mMD5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    Log.e("Create MD5 helper failed for " + e.toString());
                    return null;
                }
                if (null == mMD5) {
                    Log.e("Create MD5 helper failed!");
                    return null;
                }
            }
            try {
                // digest() resets the shared instance after producing its 16 bytes, so the next
                // caller starts clean. A null str throws here before update and ends in the null
                // return below.
                mMD5.update(str.getBytes("utf-8"));
                return mMD5.digest();
            } catch (Throwable e) {
                Log.e("MD5 encoding failed for " + e.toString());
                return null;
            }
        }
    }


    /** 默认计算16进制字符串 */
    public static String getMD5(String str) {
        return getMD5Hex16(str);
    }


    /** 计算Base32的MD5 */
    public static String getMD5Base32(String str) {
        byte[] md5 = IMJMD5.calcMD5(str);
        return (null == md5) ? null : IMJBase32.encode(md5);
    }

    /** 计算16进制的MD5 */
    public static String getMD5Hex16(String str) {
        byte[] md5 = IMJMD5.calcMD5(str);
        return (null == md5) ? null : IMJByte.toString(md5, IMJByte.HexSeperator.None).toUpperCase();
    }


    /***
     * 获取文件的MD5值，失败时返回null
     */
    public static String getFileMD5(File file) {
        // A null file throws here, outside the try; a directory or missing path returns null, and
        // any read or setup error also returns null after logging the file name.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
            // final chunk adds no stale bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Clog.v("计算MD5:" + file.getName());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return IMJString.bytesToHexStr(digest.digest());
    }
}
