/*
 * Receives a downloaded image as a Bitmap through its single back method.
 */
package com.selrabex.imjyinid.net;

import android.graphics.Bitmap;

public interface AsyncImageDownloaderCallBack {
	void back(Bitmap bmp);
}
