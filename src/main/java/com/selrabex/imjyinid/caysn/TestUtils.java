/*
 * Loads a bitmap from the app's assets and shows a short toast from any thread.
 */
package com.selrabex.imjyinid.caysn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.InputStream;

/**
 * 打印测试用的工具：读取assets中的图片，在界面线程显示消息
 */
public class TestUtils {
    /**
     * 读取assets中的图片，文件不存在或不是图片时返回null
     */
    public static Bitmap getImageFromAssetsFile(Activity ctx, String fileName) {
        // Try-with-resources closes the stream whether decoding succeeds or not; decodeStream
        // itself returns null for data it cannot decode.
        try (InputStream is = ctx.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
    }

    public static void showMessageOnUiThread(final Activity ctx, final String msg) {
        ctx.runOnUiThread(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
    }
}
