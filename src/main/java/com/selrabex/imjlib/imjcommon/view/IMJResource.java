/*
 * Looks up strings and drawables through the application context from IMJContext. Any Throwable
 * during a lookup, such as one from an unknown resource ID, yields null, so callers must check the
 * result.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public abstract class IMJResource
{

    public static String getString(int strID) {
        String ret = null;
        try {
            ret = IMJContext.getApplicationContext().getResources().getString(strID);
        } catch (Throwable err) {
            // 失败时返回 null
        }
        return ret;
    }

    /**
     * args fill the format placeholders in the string resource.
     */
    public static String getString(int strID, Object... args)
    {
        String ret = null;
        try
        {
            ret = IMJContext.getApplicationContext().getResources()
                    .getString(strID, args);
        }
        catch(Throwable err)
        {
            // 失败时返回 null
        }
        return ret;
    }

    public static Drawable getDrawable(int resourceID)
    {
        Drawable ret = null;
        try
        {
            // ContextCompat picks the drawable for the current theme and platform level.
            ret = ContextCompat.getDrawable(IMJContext.getApplicationContext(),resourceID);
        }
        catch(Throwable err)
        {
            // 失败时返回 null
        }
        return ret;
    }
}
