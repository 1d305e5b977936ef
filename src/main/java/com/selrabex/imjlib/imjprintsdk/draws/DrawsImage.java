/*
 * Stores a source bitmap and image type at construction. buildBitmap creates an ARGB_8888
 * originBmp of the inherited width and height, truncated to whole pixels.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;

public class DrawsImage extends DrawsBase{
    public DrawsImage(float left, float top, int bgc, float dpi, Bitmap bmpSrc, int imageType){
        super(left,top,bgc,dpi);
        m_bmpsrc = bmpSrc;
        m_imagetype = imageType;
    }
    Bitmap m_bmpsrc;
    int m_imagetype;

    @Override
    public Bitmap buildBitmap() {
        int w = (int)width;
        int h = (int)height;
        originBmp = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        return originBmp;

    }


}
