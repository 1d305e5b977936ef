package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text with an icon beside it. The icon direction is 1 left, 2 top, 3 right and 4 bottom of the
 * text. The icon follows the view state: the unable icon while disabled, the pressed icon while
 * pressed, otherwise the normal icon; each is drawn at the icon width and height when those are
 * set.
 */
public class IMJRTextView extends AppCompatTextView {
    private Drawable iconNormal, iconPressed, iconUnable;
    private int iconDirection = 1;
    private int iconWidth, iconHeight;

    public IMJRTextView(Context context) {
        super(context);
    }

    public IMJRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMJRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconNormal(Drawable drawable) {
        iconNormal = drawable;
        updateIcon();
    }

    public void setIconPressed(Drawable drawable) {
        iconPressed = drawable;
        updateIcon();
    }

    public void setIconUnable(Drawable drawable) {
        iconUnable = drawable;
        updateIcon();
    }

    public void setIconDirection(int direction) {
        iconDirection = direction;
        updateIcon();
    }

    public void setIconWidth(int width) {
        iconWidth = width;
        updateIcon();
    }

    public void setIconHeight(int height) {
        iconHeight = height;
        updateIcon();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateIcon();
    }

    private void updateIcon() {
        Drawable icon = iconNormal;
        if (!isEnabled() && iconUnable != null) {
            icon = iconUnable;
        } else if (isPressed() && iconPressed != null) {
            icon = iconPressed;
        }
        if (icon != null) {
            int w = iconWidth > 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : icon.getIntrinsicHeight();
            icon.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
            // Unable icons show faded when they are the same art as the normal one.
            icon.setAlpha(isEnabled() ? 255 : 100);
        }
        Drawable[] cur = getCompoundDrawables();
        Drawable l = iconDirection == 1 ? icon : null;
        Drawable t = iconDirection == 2 ? icon : null;
        Drawable r = iconDirection == 3 ? icon : null;
        Drawable b = iconDirection == 4 ? icon : null;
        if (cur[0] != l || cur[1] != t || cur[2] != r || cur[3] != b) {
            setCompoundDrawables(l, t, r, b);
        }
    }
}
