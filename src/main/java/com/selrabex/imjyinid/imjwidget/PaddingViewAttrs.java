/*
 * Reads a view's fixed layout size and a custom display size from XML attributes, then centres the
 * display area inside the view by setting its padding. layout_width and layout_height must both be
 * explicit dimensions. With wrap_content or match_parent, a missing display size, or a display
 * area larger than the layout, the padding is left untouched. A given left or top padding takes
 * priority over right or bottom, and the opposite side absorbs the difference, so the display
 * width and height stay the same.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selrabex.imjyinid.R;

/***
 * 实现一种类似于padding属性的功能：布局宽高须为具体尺寸，按指定的显示区域尺寸居中计算padding，
 * 也可再指定某一侧的padding，另一侧随之调整。
 *
 * 注：原理上采用适当调整padding属性以达到此效果。原控件设置的padding属性，将被覆盖。
 */
public class PaddingViewAttrs {
    static public void obtainsAttrs(Context context, View inview, AttributeSet inattr){
        //获取布局设置
        TypedArray array = context.obtainStyledAttributes(inattr, new int[]{android.R.attr.layout_width, android.R.attr.layout_height,});
        TypedValue typedValue = new TypedValue();
        array.getValue(0, typedValue);
        // match_parent and wrap_content are stored as integer enum values, not TYPE_DIMENSION, so
        // only an explicit size such as 200dp gets past this check.
        if (typedValue.type != TypedValue.TYPE_DIMENSION) {
            array.recycle();
            return;
        }
        array.getValue(1, typedValue);
        if (typedValue.type != TypedValue.TYPE_DIMENSION) {
            array.recycle();
            return;
        }
        int cliwidth = array.getDimensionPixelOffset(0,0);
        int cliheight = array.getDimensionPixelOffset(1,0);

        array.recycle();
        if(cliwidth<=0 || cliheight<=0)return;

        //获取显示参数
        TypedArray pvarray = context.obtainStyledAttributes(inattr, R.styleable.PaddingViewAttrs);
        int dispw = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvDisplayWidth, 0);
        int disph = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvDisplayHeight, 0);
        // -1 marks an unset side, since 0 is a valid explicit padding.
        int pleft = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvPaddingLeft, -1);
        int ptop = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvPaddingTop, -1);
        int pright = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvPaddingRight, -1);
        int pbottom = pvarray.getDimensionPixelOffset(R.styleable.PaddingViewAttrs_pvPaddingBottom, -1);
        pvarray.recycle();
        // Both display dimensions are required; side paddings given without them are ignored.
        if(dispw > 0 && disph > 0) {
            if (dispw > cliwidth || disph > cliheight)return;
            // Example: layout 200 wide and display 150 give (50/2.0 + 0.5) = 25 on each side.
            // Slack of 51 gives 26 on each side, because the +0.5 rounding applies to both halves.
            int left = (int) ((cliwidth - dispw) / 2.0f + 0.5f);
            int top = (int) ((cliheight - disph) / 2.0f + 0.5f);
            int right = left;
            int bottom = top;

            //根据指定的padding值计算新padding值
            if(pleft>=0){
                // Shifting the slack from left to right keeps left + right constant. For example,
                // left 25 with pleft 10 gives right 40 and left 10.
                right += left - pleft;
                left = pleft;
            }else if(pright>=0){
                left += right - pright;
                right = pright;
            }
            if(ptop>=0){
                bottom += top - ptop;
                top = ptop;
            }else if(pbottom>=0){
                top += bottom - pbottom;
                bottom = pbottom;
            }
            //更新padding值
            if (left != inview.getPaddingLeft() || top != inview.getPaddingTop() ||
                    right != inview.getPaddingRight() || bottom != inview.getPaddingBottom()) {
                inview.setPadding(left, top, right, bottom);
            }
        }

    }
}
