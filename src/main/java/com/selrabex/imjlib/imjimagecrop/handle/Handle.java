package com.selrabex.imjlib.imjimagecrop.handle;

import android.graphics.RectF;

import com.selrabex.imjlib.imjimagecrop.edge.Edge;

/**
 * The parts of the crop window a finger can take hold of: the four corners, the four sides and
 * the centre. Each moves the edges it owns through its helper.
 */
public enum Handle {
    TOP_LEFT(new CropWindowScaleHelper(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CropWindowScaleHelper(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new CropWindowScaleHelper(null, Edge.LEFT)),
    TOP(new CropWindowScaleHelper(Edge.TOP, null)),
    RIGHT(new CropWindowScaleHelper(null, Edge.RIGHT)),
    BOTTOM(new CropWindowScaleHelper(Edge.BOTTOM, null)),
    CENTER(new CropWindowMoveHelper());

    private final CropWindowScaleHelper mHelper;

    Handle(CropWindowScaleHelper helper) {
        mHelper = helper;
    }

    public void updateCropWindow(float x, float y, RectF imageRect) {
        mHelper.updateCropWindow(x, y, imageRect);
    }

    /**
     * The handle under (x, y), or null. Corners and sides are taken within radius of the edge
     * lines; inside the window elsewhere is the centre.
     */
    public static Handle getPressedHandle(float x, float y, float radius) {
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        boolean nearL = Math.abs(x - l) <= radius, nearR = Math.abs(x - r) <= radius;
        boolean nearT = Math.abs(y - t) <= radius, nearB = Math.abs(y - b) <= radius;
        boolean inX = x > l && x < r, inY = y > t && y < b;
        if (nearT && nearL) return TOP_LEFT;
        if (nearT && nearR) return TOP_RIGHT;
        if (nearB && nearL) return BOTTOM_LEFT;
        if (nearB && nearR) return BOTTOM_RIGHT;
        if (nearL && inY) return LEFT;
        if (nearR && inY) return RIGHT;
        if (nearT && inX) return TOP;
        if (nearB && inX) return BOTTOM;
        if (inX && inY) return CENTER;
        return null;
    }
}
