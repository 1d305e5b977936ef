/*
 * Resolves a Context to its Activity and offers shortcuts to the active, main or application
 * context. The main-context lookup falls back to the application context when no main activity is
 * available.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.app.Activity;
import android.content.Context;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class IMJContext {
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }else if (context.getClass().getName().contains("com.android.internal.policy.DecorContext")) {
            try {
                Field mPhoneWindowField = context.getClass().getDeclaredField("mPhoneWindow");
                mPhoneWindowField.setAccessible(true);
                Object mPhoneWindow = mPhoneWindowField.get(context);
                Method getContextMethod = mPhoneWindow.getClass().getMethod("getContext");
                return (Activity) getContextMethod.invoke(mPhoneWindow);
            } catch (Exception e) {
                Clog.v("获取当前主窗口" + e.getMessage());
            }
        }
        // Any other context, such as a wrapper around an Activity, yields null; wrappers are not
        // unwrapped.
        return null;
    }
    public static Context getActiveContext() {
        return IMJWindow.getActiveActivity();
    }

    public static Context getMainContext() {
        return IMJWindow.getMainActivity();
    }

    public static Context getApplicationContext() {
        return IMJApplication.getContext();
    }

    public static Context getMainOrAppContext() {
        Context context = getMainContext();
        return context == null ? getApplicationContext() : context;
    }
}
