/*
 * Shows a bitmap in an AlertDialog and blocks the calling thread until the user presses OK or
 * cancels. It does this by running a nested Looper.loop() that a listener breaks out of by
 * throwing EQuitLoop. Only one dialog is held, in the static dlg, and Show hides any earlier one
 * first.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjyinid.R;

public class DialogShowBitmap {
    private static Dialog dlg;
    private static int returnValue;

    public static int Show(Context context, final Bitmap bmp) {
        returnValue = 0;
        Hide();
        final View loader = LayoutInflater.from(context).inflate(R.layout.dialog_bitmap, null);
        ImageView dlg_img = (ImageView) loader.findViewById(R.id.dlg_imgview);
        dlg_img.setImageBitmap(bmp);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(loader);
        builder.setPositiveButton("OK", (dialog, which) -> {
            // For the positive button, which is DialogInterface.BUTTON_POSITIVE (-1). A cancel
            // leaves returnValue at 0.
            returnValue = which;
            throw new EQuitLoop();
        });

        // A thread without a looper gets one prepared here so that create() and loop() can run.
        if (Looper.myLooper() == null)
            Looper.prepare();
        dlg = builder.create();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(dialog -> {
            throw new EQuitLoop();
        });

        try {
            dlg.show();
            // Blocks here. The EQuitLoop thrown inside a listener unwinds out of loop() and is
            // caught just below.
            Looper.loop();
        } catch(EQuitLoop e)
        {}
        Hide();
        return returnValue;

    }

    private static void Hide() {
        if(dlg != null)
        {
            dlg.dismiss();
            dlg = null;
        }
    }
}
