package com.selrabex.imjlib.imjimagecrop.handle;

import android.graphics.RectF;

import com.selrabex.imjlib.imjimagecrop.edge.Edge;

@SuppressWarnings("WeakerAccess")
class CropWindowMoveHelper extends CropWindowScaleHelper {

  /** Constructor for the movement helper; it manipulates all four edges. */
  CropWindowMoveHelper() {
    // Null for both edges leaves the base fields unused; this subclass overrides updateCropWindow
    // and moves all four edges itself.
    super(null, null);
  }

  /** Move the crop window so that its center is at the given position. */
  @Override
  void updateCropWindow(float x, float y, RectF boundsRect) {

    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();

    // This is a shift, not a center. With left 100, right 300 and x 250 it is 250 - 200 = 50.
    float shiftX = x - (left + right) / 2;
    float shiftY = y - (top + bottom) / 2;

    // Shifting both edges of an axis by the same amount keeps width and height unchanged.
    Edge.LEFT.offset(shiftX);
    Edge.TOP.offset(shiftY);
    Edge.RIGHT.offset(shiftX);
    Edge.BOTTOM.offset(shiftY);

    // If the crop window is out of the image boundaries move it back inside.
    if (Edge.LEFT.isOutsideMargin(boundsRect)) {
      // After LEFT is clamped, offset is how far it moved, so RIGHT moves the same amount and the
      // width is kept. With left -20 and bound 0, offset is -20 and RIGHT moves +20.
      float offset = Edge.LEFT.getCoordinate();
      Edge.LEFT.initCoordinate(boundsRect.left);
      offset -= Edge.LEFT.getCoordinate();
      Edge.RIGHT.offset(-offset);
    } else if (Edge.RIGHT.isOutsideMargin(boundsRect)) {
      float offset = Edge.RIGHT.getCoordinate();
      Edge.RIGHT.initCoordinate(boundsRect.right);
      offset -= Edge.RIGHT.getCoordinate();
      Edge.LEFT.offset(-offset);
    }

    // If the crop window is out of the image boundaries move it back inside.
    if (Edge.TOP.isOutsideMargin(boundsRect)) {
      float offset = Edge.TOP.getCoordinate();
      Edge.TOP.initCoordinate(boundsRect.top);
      offset -= Edge.TOP.getCoordinate();
      Edge.BOTTOM.offset(-offset);
    } else if (Edge.BOTTOM.isOutsideMargin(boundsRect)) {
      float offset = Edge.BOTTOM.getCoordinate();
      Edge.BOTTOM.initCoordinate(boundsRect.bottom);
      offset -= Edge.BOTTOM.getCoordinate();
      Edge.TOP.offset(-offset);
    }
  }
}
