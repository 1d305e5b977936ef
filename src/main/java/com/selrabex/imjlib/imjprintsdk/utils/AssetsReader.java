/*
 * Reads files bundled in the app's assets folder: one key from a properties file, a whole text
 * file as one string, a decoded bitmap, or raw bytes. Each method opens its asset by path on every
 * call and holds no state. On failure it returns the caller's default or null instead of throwing.
 */
package com.selrabex.imjlib.imjprintsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AssetsReader {
    /**
     * Loads the whole properties asset on every call and returns the value for key. A missing key,
     * a missing or unreadable file, or any other exception yields defaultValue.
     */
    public static String getConfig(Context context, String file, String key, String defaultValue) {
        InputStream cfgFile = null;
        try {
            cfgFile = context.getAssets().open(file);
            Properties properties = new Properties();
            properties.load(cfgFile);
            String value = properties.getProperty(key);
            if (value != null) defaultValue = value;
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            // The finally block closes the stream on both the success and the failure paths, and a
            // failed close is ignored so it can't replace the result.
            if (cfgFile != null) {
                try {
                    cfgFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Returns the file's text, or defaultValue if opening or decoding fails, including when the
     * encoding name is unknown.
     */
    public static String getTextFromFile(Context context, String file, String encoding,
                                         String defaultValue) {
        InputStream text = null;
        try {
            text = context.getAssets().open(file);
            InputStreamReader isr = new InputStreamReader(text, encoding);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators and none are added back, so the lines are joined
                // directly: a file holding "ab", a newline and "cd" comes back as "abcd".
                sb.append(line);
            }
            
            defaultValue = sb.toString();
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            if (text != null) {
                try {
                    text.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * @return null：读取失败
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                if (null != bitmap) {
                    // The decoded bitmap is replaced by a mutable ARGB_8888 copy, so callers can
                    // draw on the result; null stays null when the data can't be decoded.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static byte[] loadFile(Context context, String fname) {
        AssetManager am = context.getResources().getAssets();
        byte[] buf = null;
        try {
            InputStream is = am.open(fname);
            buf = toByteArray(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the asset can't be opened or read.
        return buf;
    }

    private static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;

        // Copies only the n bytes each read returned and stops at -1; e.g. a 10000-byte stream
        // read as 4096, 4096 and 1808 bytes yields a 10000-byte array.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }

        return output.toByteArray();
    }
}
