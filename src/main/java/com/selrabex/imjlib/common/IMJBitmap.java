package com.selrabex.imjlib.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 位图工具: loading, saving, base64, rotation, scaling, clipping and the black-white, gray,
 * reverse and neon effects. Gray is (299 R + 587 G + 114 B) / 1000 of the pixel laid over white,
 * so a transparent pixel counts as white. Null input gives null.
 */
public class IMJBitmap {
    public static final IMJLog Log = IMJLog.getLog("IMJBitmap");

    // ---------------------------------------------------------------- 灰度

    public static int toGray(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /** Gray of an ARGB pixel laid over white: 0xFF000000 gives 0, 0x00000000 gives 255. */
    public static int toGray(int pixel) {
        int gray = toGray(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        int a = Color.alpha(pixel);
        return 255 - (255 - gray) * a / 255;
    }

    // ---------------------------------------------------------------- 载入/保存

    public static Bitmap loadBmpFromFile(String path) {
        if (IMJString.isEmpty(path)) return null;
        if (path.startsWith("file://")) path = Uri.parse(path).getPath();
        if (path == null || !new File(path).isFile()) return null;
        return BitmapFactory.decodeFile(path);
    }

    /** A drawable of the application; shapes and vectors are drawn at their own size. */
    public static Bitmap loadBmpFromResource(int resId) {
        Context context = IMJApplication.getContext();
        if (context == null) return null;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bmp != null) return bmp;
        try {
            Drawable d = context.getResources().getDrawable(resId, context.getTheme());
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return bmp;
        } catch (Exception e) {
            Log.e("IMJBitmap.loadBmpFromResource(%d) failed for %s", resId, e.toString());
            return null;
        }
    }

    /** Decodes a content, file or plain-path URI. */
    public static Bitmap loadBmpwithUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return loadBmpFromFile(uri.getPath());
        if (context == null) context = IMJApplication.getContext();
        if (context == null) return null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("IMJBitmap.loadBmpwithUri(%s) failed for %s", uri, e.toString());
            return null;
        }
    }

    /** As loadBmpwithUri for a URI or path given as text; mutable asks for a bitmap that can be drawn on. */
    public static Bitmap loadBmpwithUri(Context context, String uriOrPath, boolean mutable) {
        if (IMJString.isEmpty(uriOrPath)) return null;
        Bitmap bmp = loadBmpwithUri(context, Uri.parse(uriOrPath));
        if (bmp != null && mutable && !bmp.isMutable()) {
            Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = copy;
        }
        return bmp;
    }

    /** PNG, or JPEG for a ".jpg"/".jpeg" name; folders are made. */
    public static boolean saveBitmap(Bitmap bmp, String path) {
        if (bmp == null || IMJString.isEmpty(path)) return false;
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream os = new FileOutputStream(f)) {
            return bmp.compress(formatOf(path), 100, os);
        } catch (Exception e) {
            Log.e("IMJBitmap.saveBitmap(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /** Saves to a content URI through the resolver, or to the file a file URI or plain path names. */
    public static boolean saveBitmapToUri(Context context, Bitmap bmp, String uriOrPath) {
        if (bmp == null || IMJString.isEmpty(uriOrPath)) return false;
        Uri uri = Uri.parse(uriOrPath);
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return saveBitmap(bmp, uri.getPath());
        if (context == null) context = IMJApplication.getContext();
        if (context == null) return false;
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            return os != null && bmp.compress(formatOf(uriOrPath), 100, os);
        } catch (Exception e) {
            Log.e("IMJBitmap.saveBitmapToUri(%s) failed for %s", uriOrPath, e.toString());
            return false;
        }
    }

    private static Bitmap.CompressFormat formatOf(String name) {
        String ext = IMJFile.getExtName(name).toLowerCase();
        return (ext.equals(".jpg") || ext.equals(".jpeg")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
    }

    /** PNG as base64 on one line; recycle frees bmp afterwards. Null gives "". */
    public static String bitmapToBase64(Bitmap bmp, boolean recycle) {
        if (bmp == null || bmp.isRecycled()) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bmp.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Back from base64 (a "data:image/...;base64," head is skipped); bad text gives null. */
    public static Bitmap base64ToBitmap(String base64) {
        if (IMJString.isEmpty(base64)) return null;
        int comma = base64.startsWith("data:") ? base64.indexOf(',') : -1;
        if (comma >= 0) base64 = base64.substring(comma + 1);
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Downloads url into path in the background; the file appears whole or not at all. */
    public static void dnldtoFile(final String url, final String path) {
        if (IMJString.isEmpty(url) || IMJString.isEmpty(path)) return;
        new Thread(() -> {
            File tmp = new File(path + ".tmp");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                try (InputStream in = conn.getInputStream()) {
                    if (IMJFile.copy(in, tmp.getAbsolutePath())) IMJFile.move(tmp, new File(path));
                }
            } catch (Exception e) {
                Log.e("IMJBitmap.dnldtoFile(%s) failed for %s", url, e.toString());
            } finally {
                if (conn != null) conn.disconnect();
                tmp.delete();
            }
        }).start();
    }

    /** Degrees the camera's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        if (IMJString.isEmpty(path)) return 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 复制/新建

    /** A mutable ARGB copy. */
    public static Bitmap copy(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) return null;
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A white 100 x 100 picture, for an image element that has none yet. */
    public static Bitmap createBlankBitmap() {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        return bmp;
    }

    // ---------------------------------------------------------------- 几何

    /**
     * A new bitmap, rotated clockwise by degrees; the steps 1 to 3 stand for 90, 180 and 270, and
     * -90 is 270. 0 gives a copy, so that callers may recycle the result (the print preview does).
     */
    public static Bitmap bmpRotate(Bitmap bmp, int degrees) {
        if (bmp == null) return null;
        int angle = UnitConvert.rotation2angle(degrees);
        // Angle 0 gives a copy: createBitmap would return an immutable source itself, and callers recycle the result.
        if (angle == 0) return bmp.copy(bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888, true);
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /** Mirror mode bits: 1 flips left-right, 2 flips top-bottom, 3 both. */
    public static Bitmap toMirror(Bitmap bmp, int mode) {
        if (bmp == null || (mode & 3) == 0) return bmp;
        Matrix m = new Matrix();
        m.postScale((mode & 1) != 0 ? -1f : 1f, (mode & 2) != 0 ? -1f : 1f);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
    }

    /**
     * Printer direction 0 to 3 (normal, right 90, 180, left 90) applied, in the given config.
     */
    public static Bitmap adjustBitmap(Bitmap bmp, int direction, Bitmap.Config config) {
        if (bmp == null) return null;
        Bitmap rotated = bmpRotate(bmp, (direction & 3) * 90);
        if (config == null || rotated.getConfig() == config) return rotated;
        return rotated.copy(config, false);
    }

    /**
     * Scaled to width x height; a height (or width) below 1 follows the other side's ratio. Smooth
     * scaling, so black and white pictures get gray edges.
     */
    public static Bitmap toScale(Bitmap bmp, int width, int height, Bitmap.Config config) {
        if (bmp == null) return null;
        int w = width, h = height;
        if (w < 1 && h < 1) return bmp;
        if (w < 1) w = Math.max(1, Math.round(bmp.getWidth() * (float) h / bmp.getHeight()));
        if (h < 1) h = Math.max(1, Math.round(bmp.getHeight() * (float) w / bmp.getWidth()));
        Bitmap out = Bitmap.createBitmap(w, h, config != null ? config : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bmp, null, new android.graphics.Rect(0, 0, w, h), paint);
        return out;
    }

    /** Scaled by a factor, smoothly. */
    public static Bitmap toScale(Bitmap bmp, float scale) {
        return scaleBy(bmp, scale, true);
    }

    /** Scaled by a factor without filtering: black and white stay pure black and white. */
    public static Bitmap toScaleNoGray(Bitmap bmp, float scale) {
        return scaleBy(bmp, scale, false);
    }

    private static Bitmap scaleBy(Bitmap bmp, float scale, boolean filter) {
        if (bmp == null || scale <= 0f) return bmp;
        int w = Math.max(1, Math.round(bmp.getWidth() * scale));
        int h = Math.max(1, Math.round(bmp.getHeight() * scale));
        return Bitmap.createScaledBitmap(bmp, w, h, filter);
    }

    /**
     * Shrunk (never enlarged) to fit within maxWidth x maxHeight, keeping the ratio; a limit below
     * 1 does not apply.
     */
    public static Bitmap toScaleMax(Bitmap bmp, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (bmp == null) return null;
        float scale = 1f;
        if (maxWidth > 0 && bmp.getWidth() > maxWidth) scale = Math.min(scale, (float) maxWidth / bmp.getWidth());
        if (maxHeight > 0 && bmp.getHeight() > maxHeight) scale = Math.min(scale, (float) maxHeight / bmp.getHeight());
        if (scale >= 1f) return bmp;
        return toScale(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)), config);
    }

    /**
     * The centre cut to the ratio width:height, then shrunk so its longer side is at most maxSize
     * (e.g. a 210:280 photo no larger than 256).
     */
    public static Bitmap toClip(Bitmap bmp, int width, int height, int maxSize) {
        if (bmp == null || width <= 0 || height <= 0) return bmp;
        int bw = bmp.getWidth(), bh = bmp.getHeight();
        int cw = bw, ch = Math.round(bw * (float) height / width);
        if (ch > bh) {
            ch = bh;
            cw = Math.round(bh * (float) width / height);
        }
        Bitmap cut = Bitmap.createBitmap(bmp, (bw - cw) / 2, (bh - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        int longer = Math.max(cut.getWidth(), cut.getHeight());
        if (maxSize <= 0 || longer <= maxSize) return cut;
        return toScale(cut, (float) maxSize / longer);
    }

    /** Cut to the smallest box that holds every pixel that is not white or transparent. */
    public static Bitmap toClipReal(Bitmap bmp) {
        if (bmp == null) return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (toGray(px[y * w + x]) < 250) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) return bmp;
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * The label with the pre-printed background taken out: wherever the background is dark the
     * label pixel turns white, so nothing is printed on top of it.
     */
    public static Bitmap subBitmap(Bitmap label, Bitmap background) {
        if (label == null || background == null) return label;
        Bitmap out = copy(label);
        int w = Math.min(out.getWidth(), background.getWidth());
        int h = Math.min(out.getHeight(), background.getHeight());
        int[] lp = new int[w * h];
        int[] bp = new int[w * h];
        out.getPixels(lp, 0, w, 0, 0, w, h);
        background.getPixels(bp, 0, w, 0, 0, w, h);
        for (int i = 0; i < lp.length; i++) {
            if (toGray(bp[i]) < 128) lp[i] = Color.WHITE;
        }
        out.setPixels(lp, 0, w, 0, 0, w, h);
        return out;
    }

    // ---------------------------------------------------------------- 效果

    private interface PixelOp {
        int apply(int pixel);
    }

    private static Bitmap mapPixels(Bitmap bmp, PixelOp op) {
        if (bmp == null) return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) px[i] = op.apply(px[i]);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Gray at or below threshold becomes black, the rest white (transparent counts as white). */
    public static Bitmap toBlackWhiteBmp(Bitmap bmp, final int threshold) {
        return mapPixels(bmp, p -> toGray(p) <= threshold ? Color.BLACK : Color.WHITE);
    }

    public static Bitmap toGrayBmp(Bitmap bmp) {
        return mapPixels(bmp, p -> {
            int g = toGray(Color.red(p), Color.green(p), Color.blue(p));
            return Color.argb(Color.alpha(p), g, g, g);
        });
    }

    /** Colours inverted, transparency kept. */
    public static Bitmap toReverseBmp(Bitmap bmp) {
        return mapPixels(bmp, p -> (p & 0xFF000000) | (~p & 0x00FFFFFF));
    }

    /** Transparency laid over white, so the picture is opaque. */
    public static Bitmap filterAlpha(Bitmap bmp) {
        return mapPixels(bmp, p -> {
            int a = Color.alpha(p);
            int r = 255 - (255 - Color.red(p)) * a / 255;
            int g = 255 - (255 - Color.green(p)) * a / 255;
            int b = 255 - (255 - Color.blue(p)) * a / 255;
            return Color.rgb(r, g, b);
        });
    }

    /** Neon: each colour channel is twice its change to the right and downward neighbours. */
    public static Bitmap toNeonBmp(Bitmap bmp) {
        if (bmp == null) return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                int pr = px[y * w + Math.min(x + 1, w - 1)];
                int pd = px[Math.min(y + 1, h - 1) * w + x];
                out[y * w + x] = Color.argb(Color.alpha(p),
                        neon(Color.red(p), Color.red(pr), Color.red(pd)),
                        neon(Color.green(p), Color.green(pr), Color.green(pd)),
                        neon(Color.blue(p), Color.blue(pr), Color.blue(pd)));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int neon(int c, int right, int down) {
        int v = (int) (2 * Math.sqrt((c - right) * (c - right) + (c - down) * (c - down)));
        return Math.min(255, v);
    }
}
