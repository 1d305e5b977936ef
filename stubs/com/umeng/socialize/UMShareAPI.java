// Stand-in for umeng social's UMShareAPI (com.umeng.umsdk:share-core, not served). Sign-in through
// QQ, WeChat and Weibo is a service that is not rebuilt: it would need the platform's app on the
// device and the platform's servers. This stand-in has neither, so it signs no one in: every
// request to a platform ends in onError, as the SDK does when the platform's app is missing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** the action code of getPlatformInfo in the listener's calls */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Asks the platform for the signed-in user's profile. The answer comes on the main thread,
     * after the call returns.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no " + platform + " app on this device")));
    }

    /** the platform's app returns here; with no platform app nothing is pending */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
