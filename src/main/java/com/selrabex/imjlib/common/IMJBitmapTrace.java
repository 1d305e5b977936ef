/*
 * Holds a bitmap's pixels for tracing: getTrace fills the shared pixels buffer and size fields,
 * then runs doTrace. The two helpers convert between a point and its eight neighbours, numbered
 * clockwise from 1 directly above (y minus 1) to 8 at upper-left, with 0 for the point itself.
 */
package com.selrabex.imjlib.common;

import android.graphics.Bitmap;
import android.graphics.Point;

class IMJBitmapTrace {
    /**
     * Row-major ARGB copy of the last bitmap passed to getTrace; pixel (x, y) sits at index y *
     * bmpWidth + x.
     */
    int[] pixels;
    int bmpWidth, bmpHeight;
    
    public void getTrace(Bitmap bmpSrc) {
        bmpWidth = bmpSrc.getWidth();
        bmpHeight = bmpSrc.getHeight();
        
        pixels = new int[bmpWidth * bmpHeight];
        // The stride equals bmpWidth, so rows pack with no gaps into exactly width * height
        // entries.
        bmpSrc.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        doTrace();
    }
    
    private void doTrace() {
        
    }
    
    /**
     * Maps an index to the adjacent point, e.g. (5, 5) with 4 gives (6, 6); 0 copies the origin,
     * and an index outside 0 to 8 leaves the new Point at (0, 0).
     */
    private Point getNeighbourPointByidx(Point PtOrg , int idx) {
        
        Point PT = new Point();
        switch (idx) {
        case 0:
            PT.x = PtOrg.x;
            PT.y = PtOrg.y;
            break;
        case 1:
            PT.x = PtOrg.x;
            PT.y = PtOrg.y - 1;
            break;
            
        case 2:
            PT.x = PtOrg.x + 1;
            PT.y = PtOrg.y - 1;
            break;
        case 3:
            PT.x = PtOrg.x + 1;
            PT.y = PtOrg.y;
            break;
        case 4:
            PT.x = PtOrg.x + 1;
            PT.y = PtOrg.y + 1;
            break;
        case 5:
            PT.x = PtOrg.x;
            PT.y = PtOrg.y + 1;
            break;
        case 6:
            PT.x = PtOrg.x - 1;
            PT.y = PtOrg.y + 1;
            break;
        case 7:
            PT.x = PtOrg.x - 1;
            PT.y = PtOrg.y;
            break;
        case 8:
            PT.x = PtOrg.x - 1;
            PT.y = PtOrg.y - 1;
            break;
            
        default:
            break;
        }
        return PT;
    }
    
    /**
     * Compares only the signs of the offsets, so any point in that direction matches, not just an
     * adjacent one: origin (5, 5) with (9, 2) gives 2, and equal points give 0.
     */
    private int getNeighbourIdxByPoint(Point PtOrg, Point PtN) {
        
        if (PtN.x == PtOrg.x && PtN.y < PtOrg.y)  // 1
            return 1;
        
        if (PtN.x > PtOrg.x && PtN.y < PtOrg.y)  // 2
            return 2;
        
        if (PtN.x > PtOrg.x && PtN.y == PtOrg.y)  // 3
            return 3;
        
        if (PtN.x > PtOrg.x && PtN.y > PtOrg.y)  // 4
            return 4;
        
        if (PtN.x == PtOrg.x && PtN.y > PtOrg.y)  // 5
            return 5;
        
        if (PtN.x < PtOrg.x && PtN.y > PtOrg.y)  // 6
            return 6;
        
        if (PtN.x < PtOrg.x && PtN.y == PtOrg.y)  // 7
            return 7;
        
        if (PtN.x < PtOrg.x && PtN.y < PtOrg.y)  // 8
            return 8;
        
        return 0;
    }
    
    void LabelImage(Bitmap bmp)
    {
        int nRow, nCol;
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        for (nRow = 0; nRow < h; nRow++)
        {
            for (nCol = 0; nCol < w; nCol++)
            {
                bmp.getPixel(nCol, nRow);
            }

        }

    }
}
