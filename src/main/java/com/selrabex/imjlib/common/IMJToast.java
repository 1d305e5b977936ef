package com.selrabex.imjlib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局提示: one toast at a time, shown on the main thread from any thread. A new toast replaces
 * the one still showing. A null context uses the application.
 */
public class IMJToast {
    private static Toast sToast;
    private static Object sOwner;
    private static Handler sMainHandler;

    public static void show(String text) {
        show(null, text, Toast.LENGTH_SHORT, null);
    }

    public static void show(int resId) {
        show(null, resId, Toast.LENGTH_SHORT, null);
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(String text, int duration) {
        show(null, text, duration, null);
    }

    public static void show(int resId, int duration) {
        show(null, resId, duration, null);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, null);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT, null);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, resId, duration, null);
    }

    public static Toast show(Context context, int resId, int duration, Object owner) {
        Context ctx = context != null ? context : IMJApplication.getContext();
        if (ctx == null) return null;
        String text;
        try {
            text = ctx.getString(resId);
        } catch (Exception e) {
            return null;
        }
        return show(ctx, text, duration, owner);
    }

    /**
     * The owner, if given, lets hide(owner) take away only its own toast. Returns the toast when
     * called on the main thread, else null (the toast is then posted there).
     */
    public static Toast show(Context context, final CharSequence text, final int duration, final Object owner) {
        if (text == null) return null;
        final Context ctx = (context != null ? context : IMJApplication.getContext());
        if (ctx == null) return null;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler().post(() -> show(ctx, text, duration, owner));
            return null;
        }
        synchronized (IMJToast.class) {
            if (sToast != null) sToast.cancel();
            sToast = Toast.makeText(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, text,
                    duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            sOwner = owner;
            sToast.show();
            return sToast;
        }
    }

    /** Takes away the toast that is showing, whoever showed it. */
    public static void hide() {
        hide(null);
    }

    /** Takes away the toast shown for owner; a null owner takes away any. */
    public static void hide(Object owner) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler().post(() -> hide(owner));
            return;
        }
        synchronized (IMJToast.class) {
            if (sToast != null && (owner == null || owner == sOwner)) {
                sToast.cancel();
                sToast = null;
                sOwner = null;
            }
        }
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }
}
