package com.selrabex.imjlib.imjcommon;

import android.content.Context;

/**
 * Looks up resources by name.
 */
public class IMJResourceUtil {
    /** Id of the string resource called name in the context's package, 0 when there is none. */
    public static int getStringId(Context context, String name) {
        if (context == null || name == null) return 0;
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
