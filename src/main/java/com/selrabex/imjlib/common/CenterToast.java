package com.selrabex.imjlib.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen.
 */
public class CenterToast {
    public static void showToast(Context context, Object text) {
        if (context == null || text == null) return;
        Toast toast = Toast.makeText(context, String.valueOf(text), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
