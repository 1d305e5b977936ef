package com.selrabex.imjlib.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog window helpers.
 */
public class DialogBase {
    /**
     * Places the dialog's window at x, y (pixels, from the gravity's edges) with width x height
     * pixels, no larger than the screen, and alpha as its opacity (0 to 1).
     */
    public static void setDlgPosSize(Dialog dialog, int x, int y, int width, int height, float alpha, int gravity) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        lp.width = Math.min(width, dm.widthPixels);
        lp.height = Math.min(height, dm.heightPixels);
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
