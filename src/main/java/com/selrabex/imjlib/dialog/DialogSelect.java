/*
 * Presents a list of strings as a single-choice dialog sized to 80% of the screen width and 60% of
 * its height. When vals is given, the clicked index is reported as vals[index]; an index past the
 * end of vals is reported unchanged. Async sends the result as a Message with what 1 and the
 * result in arg1. Sync runs a nested Looper and returns the result through the static retSel.
 */
package com.selrabex.imjlib.dialog;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;

/**
 * Single-choice list dialogs: Async reports the choice to a Handler, Sync blocks the caller until
 * an item is clicked or the dialog is cancelled (-1).
 */
public
class DialogSelect
{
    /*************************异步调用{*******************************************/
    public static void Async(String title, final String[] items, final int[] vals,
                             final int curval, final Handler selectHandler)
    {
        // Uses the active activity as the dialog context.
        Activity act = IMJWindow.getActiveActivity();
        Async(act,title,items,vals,curval,selectHandler);
    }
    public static void Async(Context context,
            String title, final String[] items, final int[] vals,
            final int _curval, final Handler selectHandler)
    {
        // Turns the current value into a list index: with vals {10,20,30} and curval 20, the loop
        // stops at c = 1, so item 1 is checked. If no entry matches, curval is used unchanged as
        // an index.
        int curval = _curval;
        Builder ab = new Builder(context,R.style.RoundCornerDialog);
        ab.setTitle(title);
        if(vals != null) {
            for(int c=0;c<vals.length;c++) {
                if(vals[c] == curval) {
                    curval = c;
                    break;
                }
            }
        }
        // A click sends the message when a handler is present and then closes the dialog.
        // Cancelling sends nothing.
        ab.setSingleChoiceItems(items, curval, (dialog,which)->{
            if(selectHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                if(vals != null && which < vals.length) {
                    msg.arg1 = vals[which];
                } else {
                    msg.arg1 = which;
                }
                selectHandler.sendMessage(msg);
            }
            dialog.dismiss();
        });
        Dialog d = ab.create();
        d.show();
        Window dialogWindow = d.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The cast truncates, so a 1080-pixel width gives 864.
            lp.width = (int) (UnitConvert.mScreenWidth * 0.8); // 宽度
            lp.height = (int) (UnitConvert.mScreenHeight * 0.6); //高度
            dialogWindow.setAttributes(lp);
        }
    }
    /***********************异步调用}************************************/

    /*************************同步调用{*******************************************/
    private static int retSel;
    /**
     * Looks up the title string in the current activity's resources, then delegates.
     */
    public static int Sync(int rid,String[] items, final int[] vals, final int curVal) {
        Context curActivity = IMJApplication.getCurrentActivity();
        Resources rs = curActivity.getResources();
        return Sync(rs.getString(rid),items,vals,curVal);
    }
    public static int Sync(String title, final String[] items, final int[] vals, final int curVal)
    {
        // Unlike Async, curVal goes to the list as the checked index directly, without being
        // looked up in vals.
        Activity activity = IMJWindow.getActiveActivity();
        // A thread with no Looper gets one here so the nested Looper.loop() below can run. A
        // thread that already has one, such as the main thread, keeps it.
        if(Looper.myLooper() == null)
            Looper.prepare();
        Builder ab = new Builder(activity,R.style.RoundCornerDialog);
        ab.setTitle(title);
        ab.setSingleChoiceItems(items, curVal, (d,which)->{
            if(vals != null && which < vals.length) {
                retSel = vals[which];
            } else {
                retSel = which;
            }
            d.dismiss();
            // Throwing unwinds out of Looper.loop() below; this and cancelling the dialog are the
            // ways the nested loop ends and Sync returns.
            throw new EQuitLoop();
        } );
        ab.setOnCancelListener(dlg -> {
            // Back gives -1: the callers take a negative result as nothing picked.
            retSel = -1;
            throw new EQuitLoop();
        });
        Dialog d =  ab.create();
        Window dialogWindow = d.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (UnitConvert.mScreenWidth * 0.8); // 宽度
            lp.height = (int) (UnitConvert.mScreenHeight * 0.6); //高度
            dialogWindow.setAttributes(lp);
        }
        // loop() blocks while still dispatching this thread's messages, including the dialog's
        // clicks. Here it ends through the EQuitLoop caught below, and retSel then holds what the
        // listener wrote.
        try {
            d.show();
            Looper.loop();
        } catch (EQuitLoop e) {
            Clog.v("EXIT SELECT");
        }
        return retSel;
    }
    /*************************同步调用}*******************************************/
}
