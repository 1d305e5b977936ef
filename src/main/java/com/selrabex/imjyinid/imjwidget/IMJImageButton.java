package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button of the app's screens; it adds nothing to the framework button.
 */
public class IMJImageButton extends AppCompatImageButton {
    public IMJImageButton(Context context) {
        super(context);
    }

    public IMJImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMJImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
