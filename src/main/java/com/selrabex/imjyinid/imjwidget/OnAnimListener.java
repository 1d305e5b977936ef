/*
 * Callback that RoundLightBarView invokes when its sweep animation ends.
 */
package com.selrabex.imjyinid.imjwidget;

public interface OnAnimListener {
    void onEnd();
}
