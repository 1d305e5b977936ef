/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager taken from a view's or
 * an activity's context. showkeyboard keeps a weak reference to the view it focuses, so a later
 * hidekeyboard(null) can hide the keyboard for that same view. Only one view is remembered at a
 * time, and that one hidekeyboard(null) call clears it.
 */
package com.selrabex.imjyinid.imjwidget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selrabex.imjlib.common.Clog;

import java.lang.ref.WeakReference;

public class KeyboardUtils {
    /**
     * A weak reference, so a remembered view does not keep its activity alive after it is
     * destroyed.
     */
    private static WeakReference<View> lastView = null;

    /***
     * 显示键盘
     */
    public static void showkeyboard(View view) {
        if (view == null) return;
        Context context = view.getContext();
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            /*
             * 记录当前获取焦点的View，隐藏键盘时可以不提供View，将使用此处记录的View
             */
            lastView = new WeakReference<>(view);
            // showSoftInput generally has no effect on a view without focus, so focus is requested
            // first; the boolean result is only logged.
            view.requestFocus();
            boolean isok = inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            Clog.v("显示键盘!!"+isok);
        }
    }

    /***
     * 隐藏键盘
     * @param v
     */
    public static void hidekeyboard(View v) {
        // With no view given, the call falls back to the view saved by showkeyboard. The field is
        // cleared even if that view was already collected, so a second call without a view does
        // nothing.
        if(v==null){
            if(lastView==null)return;
            v = lastView.get();
            lastView = null;
            if(null == v)return;
        }
        Context context = v.getContext();
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /***
     * 隐藏键盘
     * @param context
     */
    public static void hidekeyboard(Context context) {

        // The context must be an Activity, or the cast throws ClassCastException. peekDecorView
        // returns null while the window has no decor view yet, and then nothing is hidden.
        View v = ((Activity)context).getWindow().peekDecorView();
        if(v!=null){
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /***
     * 切换键盘显示与否状态
     * @param view
     */
    public static void togglesoftinput(View view){
        Context context = view.getContext();
        InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null != imm){
            // The view only supplies the context; the toggle itself is not tied to it, and a null
            // view throws on getContext.
            imm.toggleSoftInput(0,0);
        }
    }
}
