/*
 * Draws bitmaps into table cells. drawRes turns a drawable resource id into a Bitmap, decoding it
 * only on a cache miss, and passes it to drawBitmap. drawBitmap shrinks the bitmap to fit the
 * target Rect, applies the config zoom and centres it. The two Rect fields are reused and
 * overwritten on every draw.
 */
package com.selrabex.imjyinid.sjform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import com.selrabex.imjyinid.sjform.core.TableConfig;

public class BitmapDrawer {
    private LruCache<Integer, Bitmap> cache;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private Rect imgRect = new Rect();
    private Rect drawRect = new Rect();

    public BitmapDrawer() {
        // The cache budget is counted in kilobytes and is a sixteenth of the maximum heap: a 256
        // MB heap gives 262144 KB and a budget of 16384 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int maxSize = maxMemory / 16;

        this.cache = new LruCache<Integer, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(Integer id, Bitmap bitmap) {
                // Entry size is also in kilobytes, so it is measured in the same unit as the
                // budget.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void drawRes(Context ctx, Canvas canvas, Rect rect, int id, TableConfig g) {

        Bitmap bitmap = cache.get(id);
        // A failed decode is not cached, so it is tried again on the next call, and drawBitmap
        // then returns without drawing.
        if (bitmap == null) {
            Resources resource = ctx.getResources();
            bitmap = BitmapFactory.decodeResource(resource, id, options);
            if (bitmap != null) {
                cache.put(id, bitmap);
            }
        }
        drawBitmap(canvas, rect, bitmap, g);
    }

    public void drawBitmap(Canvas canvas, Rect rect, Bitmap bitmap, TableConfig g) {
        Paint p = g.getPaint();
        if (bitmap == null) {
            return;
        }


        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        imgRect.set(0, 0, w, h);
        float fx = w / ((float) rect.width());
        float fy = h / ((float) rect.height());
        // Only bitmaps larger than the rectangle are scaled, never enlarged; e.g. 200x50 into
        // 100x50 gives fx 2, fy 1, so it is drawn at 100x25.
        if (fx > 1 || fy > 1) {
            if (fx > fy) {
                w = (int) (w / fx);
                h = (int) (h / fx);
            } else {
                h = (int) (h / fy);
                w = (int) (w / fy);
            }
        }
        // Zoom is applied after fitting, so a zoom above 1 can make the image larger than the
        // rectangle; the product is truncated back to int.
        w *= g.getZoom();
        h *= g.getZoom();
        // Each margin is half the spare space: a 100-wide rect and an 80-wide image give x 10,
        // spanning left+10 to right-10, while an image wider than the rect gives a negative
        // margin.
        int x = (rect.right - rect.left - w) / 2;
        int y = (rect.bottom - rect.top - h) / 2;
        drawRect.left = rect.left + x;
        drawRect.top = rect.top + y;
        drawRect.right = rect.right - x;
        drawRect.bottom = rect.bottom - y;

        canvas.drawBitmap(bitmap, imgRect, drawRect, p);

    }
}
