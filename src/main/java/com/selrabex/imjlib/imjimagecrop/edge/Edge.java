package com.selrabex.imjlib.imjimagecrop.edge;

import android.graphics.RectF;

/**
 * The four edges of the crop window. Each holds one coordinate: x for LEFT and RIGHT, y for TOP
 * and BOTTOM.
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /** Smallest width or height the crop window may shrink to, in pixels. */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float mCoordinate;

    public void initCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public void offset(float distance) {
        mCoordinate += distance;
    }

    public float getCoordinate() {
        return mCoordinate;
    }

    /**
     * Moves the edge to x (LEFT, RIGHT) or y (TOP, BOTTOM), kept inside the image and at least
     * MIN_CROP_LENGTH_PX away from the opposite edge.
     */
    public void updateCoordinate(float x, float y, RectF imageRect) {
        switch (this) {
            case LEFT:
                mCoordinate = Math.max(imageRect.left, Math.min(x, RIGHT.getCoordinate() - MIN_CROP_LENGTH_PX));
                break;
            case TOP:
                mCoordinate = Math.max(imageRect.top, Math.min(y, BOTTOM.getCoordinate() - MIN_CROP_LENGTH_PX));
                break;
            case RIGHT:
                mCoordinate = Math.min(imageRect.right, Math.max(x, LEFT.getCoordinate() + MIN_CROP_LENGTH_PX));
                break;
            case BOTTOM:
                mCoordinate = Math.min(imageRect.bottom, Math.max(y, TOP.getCoordinate() + MIN_CROP_LENGTH_PX));
                break;
        }
    }

    /**
     * True when the edge lies beyond the matching side of the bounds.
     */
    public boolean isOutsideMargin(RectF rect) {
        switch (this) {
            case LEFT:
                return mCoordinate < rect.left;
            case TOP:
                return mCoordinate < rect.top;
            case RIGHT:
                return mCoordinate > rect.right;
            default:
                return mCoordinate > rect.bottom;
        }
    }
}
