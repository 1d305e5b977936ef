package com.selrabex.imjlib.common;

/**
 * Told by IMJApplication when the app moves between front and background.
 */
public interface OnApplicationBkg {
    /** The app came back to the front. */
    void onFront();

    /** The last started activity stopped: the app went to the background. */
    void onBackground();
}
