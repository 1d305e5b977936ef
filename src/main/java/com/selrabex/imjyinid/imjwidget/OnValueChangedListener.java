/*
 * Listener for a view that reports old and new values and limit hits.
 */
package com.selrabex.imjyinid.imjwidget;

import android.view.View;

public interface OnValueChangedListener {
    void onLimitReached(View inView);
    void onValueChanged(View inView, Object oldValue, Object curValue, boolean complete);
}
