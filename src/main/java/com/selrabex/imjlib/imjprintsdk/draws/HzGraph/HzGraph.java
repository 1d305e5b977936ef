/*
 * Renders a glyph given as a command string, either as a filled bitmap or as a Path. Coordinates
 * are designed on an 800-unit width and scaled to the requested width. Parsed and scaled commands
 * are kept in mCharCmds between calls. If the string is null, the commands stored by the previous
 * call are used again as they are. drawHz fills the glyph onto a new bitmap and, when mMiVisible
 * is set, first draws a guide frame beneath it.
 */
package com.selrabex.imjlib.imjprintsdk.draws.HzGraph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

public class HzGraph {
    /**
     * Line colour of the guide frame.
     */
    protected final int MIBKG_COLOR = Color.RED;
    /**
     * Fill colour used for the glyph.
     */
    protected int CHAR_BG_COLOR = 0xffcccc00;
    /**
     * Only the value 1 passes true as the last argument of drawPath.
     */
    protected int mVersion = 0;
    /**
     * Commands of the last parsed glyph, with points already multiplied by mRatio.
     */
    protected List<HwSVGDrawer.HwCmd> mCharCmds;
    protected List<Path> mPartPolygon;
    protected List<PartDirectionPath> mPartDirection;
    protected double mRatio;
    protected HwSVGDrawer mDrawer;
    PathEffect effects;
    /**
     * When true, drawIt paints the guide frame before the glyph; it starts as false.
     */
    boolean mMiVisible;

    public HzGraph() {
        mCharCmds = new ArrayList<>();
        mPartPolygon = new ArrayList<>();
        mPartDirection = new ArrayList<>();
        mRatio = 1.0f;
        mDrawer = new HwSVGDrawer();
        // Dashes of 5 on and 5 off, with phase 1.
        effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mMiVisible = false;
    }

    public Bitmap drawHz(String zgraph, int ww, int hh) {
        Bitmap mBitmap = null;
        try {
            // If bitmap creation throws, the method returns null without parsing anything.
            mBitmap = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return mBitmap;
        }
        HwSVGParser parser = new HwSVGParser();
        if (zgraph != null) {
            parser.resetString(zgraph);
            mCharCmds.clear();
            while (true) {
                HwSVGDrawer.HwCmd cmd = parser.nextCmd();
                if (cmd == null) break;
                mCharCmds.add(cmd);
            }

            // Only the width sets the scale, and both axes use it: ww=400 gives 0.5, so a point
            // (800,400) becomes (400,200).
            mRatio = ww / 800.0f;
            for (HwSVGDrawer.HwCmd cmditem : mCharCmds) {
                for (HwSVGDrawer.HwPoint point : cmditem.points) {
                    point.x *= mRatio;
                    point.y *= mRatio;
                }
            }
        }

        drawIt(mBitmap);
        return mBitmap;
    }


    /**
     * Runs the same parsing and scaling as drawHz but returns the drawer's path instead of a
     * bitmap.
     */
    public Path makePathHz(String zgraph, int ww, int hh) {
        HwSVGParser parser = new HwSVGParser();
        if (zgraph != null) {
            parser.resetString(zgraph);
            mCharCmds.clear();
            while (true) {
                HwSVGDrawer.HwCmd cmd = parser.nextCmd();
                if (cmd == null) break;
                mCharCmds.add(cmd);
            }

            // Points are scaled in place, so they are stored in target pixels rather than design
            // units.
            mRatio = ww / 800.0f;
            for (HwSVGDrawer.HwCmd cmditem : mCharCmds) {
                for (HwSVGDrawer.HwPoint point : cmditem.points) {
                    point.x *= mRatio;
                    point.y *= mRatio;
                }
            }
        }
        return mDrawer.makePath(mCharCmds);
    }

    private void drawIt(Bitmap mBitmap) {
        Canvas canvas = new Canvas(mBitmap);

        // The frame is drawn first so that the glyph fill covers it where they overlap.
        if (mMiVisible) {
            drawMiFrame(canvas, mBitmap.getWidth(), mBitmap.getHeight(), MIBKG_COLOR, effects);
        }

        Paint polygonPaint = new Paint();
        polygonPaint.setStyle(Paint.Style.FILL);
        polygonPaint.setColor(CHAR_BG_COLOR);
        mDrawer.drawPath(canvas, mCharCmds, polygonPaint, mVersion == 1);
    }

    /**
     * Draws a solid border inset by 10 pixels, then dashed midlines and diagonals inside it. On a
     * 100x100 canvas the border runs from 10 to 90 and the midlines sit at 50.
     */
    private void drawMiFrame(Canvas canvas, int realWidth, int realHeight, int linecolor, PathEffect effects) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(linecolor);

        int topy = 10, leftx = 10;   // 内边距10
        int bottomy = realHeight - 10, rightx = realWidth - 10;
        canvas.drawLine(leftx, topy, rightx, topy, paint);
        canvas.drawLine(leftx, topy, leftx, bottomy, paint);
        canvas.drawLine(leftx, bottomy, rightx, bottomy, paint);
        canvas.drawLine(rightx, topy, rightx, bottomy, paint);
        // The dash effect is set only after the border lines, so the border stays solid and only
        // the inner guides are dashed.
        paint.setPathEffect(effects);
        canvas.drawLine(leftx, realHeight / 2, rightx, realHeight / 2, paint);
        canvas.drawLine(realWidth / 2, topy, realWidth / 2, bottomy, paint);
        canvas.drawLine(leftx, topy, rightx, bottomy, paint);
        canvas.drawLine(leftx, bottomy, rightx, topy, paint);
    }

    /**
     * Pairs a path with an arrow path; the list mPartDirection holds these.
     */
    protected static class PartDirectionPath {
        public Path path;
        public Path arrowPath;
    }
}
