// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView 1.3.0, not served): called members only.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row when the row is first shown.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
