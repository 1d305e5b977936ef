package com.selrabex.imjlib.imjimagecrop.handle;

import android.graphics.RectF;

import com.selrabex.imjlib.imjimagecrop.edge.Edge;

@SuppressWarnings({"UnnecessaryLocalVariable", "SuspiciousNameCombination", "WeakerAccess"})
class CropWindowScaleHelper {

  /**
   * The Horizontal edge of this {@link CropWindowScaleHelper}.
   */
  private Edge mHorizontalEdge;

  /**
   * The Vertical edge of this {@link CropWindowScaleHelper}.
   */
  private Edge mVerticalEdge;

  /**
   * Create crop window handler with given vertical and horizontal edges to manipulate when
   * operation is called.
   */
  CropWindowScaleHelper(Edge horizontalEdge, Edge verticalEdge) {
    // Either edge may be null. A null edge is skipped on update, so one helper can drive a single
    // edge or two.
    this.mHorizontalEdge = horizontalEdge;
    this.mVerticalEdge = verticalEdge;
  }

  /**
   * Update the position of the crop window by moving the handled edges (those that are not
   * null) to the given position.
   *
   * @param x    the new x to set the edge to
   * @param y    the new y to set the edge to
   * @param imageRect the bounds of the image
   */
  void updateCropWindow(float x, float y, RectF imageRect) {

    // The horizontal edge is updated before the vertical one, and both get the same x, y and
    // bounds.
    if (mHorizontalEdge != null) {
      mHorizontalEdge.updateCoordinate(x, y, imageRect);
    }

    if (mVerticalEdge != null) {
      mVerticalEdge.updateCoordinate(x, y, imageRect);
    }
  }
}
