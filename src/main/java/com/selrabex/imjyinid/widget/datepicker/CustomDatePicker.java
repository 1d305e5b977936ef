/*
 * Builds a Dialog in code that holds a framework DatePicker limited to beginTime..endTime, a
 * 24-hour TimePicker and an OK button. OK rebuilds the chosen moment from the pickers in the
 * default time zone, dismisses the dialog and passes the result, clamped to endTime, to the
 * callback. setCanShowPreciseTime both hides the time picker and decides whether its hour and
 * minute are used. setCancelable and setCanShowAnim configure the dialog window, and onDestroy
 * dismisses the dialog if it is open.
 */
package com.selrabex.imjyinid.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date picker dialog limited to the range from beginTime to endTime. Confirming hands the chosen
 * moment to the callback; with precise time on, the hour and minute are picked as well.
 */
public class CustomDatePicker {
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Dialog mPickerDialog;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    /**
     * Kept for the upper clamp on OK; beginTime is captured by the listener instead.
     */
    private final long mEndTime;
    /**
     * Defaults to true, so the time picker is visible and used unless setCanShowPreciseTime(false)
     * is called.
     */
    private boolean mCanShowPreciseTime = true;

    public CustomDatePicker(Context context, Callback callback, long beginTime, long endTime) {
        mEndTime = endTime;
        mPickerDialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.setMinDate(beginTime);
        mDatePicker.setMaxDate(endTime);
        root.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        root.addView(mTimePicker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field first. Without precise time the result is therefore
            // midnight of the chosen day, and seconds and milliseconds are always 0.
            c.clear();
            // DatePicker months are 0-based like Calendar's, so they pass straight through.
            c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            if (mCanShowPreciseTime) {
                c.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                c.set(Calendar.MINUTE, mTimePicker.getMinute());
                // Applies only in precise mode: choosing the begin day with a time earlier than
                // beginTime would fall before the range, so the moment is raised to beginTime.
                if (c.getTimeInMillis() < beginTime) {
                    c.setTimeInMillis(beginTime);
                }
            }
            mPickerDialog.dismiss();
            // Example: if endTime is 18:00 today and the user picks today at 23:30, the callback
            // gets the 18:00 timestamp.
            callback.onTimeSelected(Math.min(c.getTimeInMillis(), mEndTime));
        });
        root.addView(ok);
        mPickerDialog.setContentView(root);
    }

    public void setCancelable(boolean cancelable) {
        mPickerDialog.setCancelable(cancelable);
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        // GONE hides the picker and also frees its space in the layout.
        mTimePicker.setVisibility(canShowPreciseTime ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void setScrollLoop(boolean canLoop) {
        // The framework pickers always wrap their spinners, so there is nothing to switch.
    }

    public void setCanShowAnim(boolean canShowAnim) {
        // A value of 0 selects no window animation.
        mPickerDialog.getWindow().setWindowAnimations(canShowAnim ? android.R.style.Animation_Dialog : 0);
    }

    public void onDestroy() {
        // Dismisses only while showing, so a call on a dialog that was never shown does nothing.
        if (mPickerDialog.isShowing()) {
            mPickerDialog.dismiss();
        }
    }
}
