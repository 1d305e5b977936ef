/*
 * Draws its text as single characters spaced evenly around the view's center and spins them one
 * degree per frame. The text, color, size and radius attributes are read once at construction.
 * Each onDraw rotates the canvas for every character in turn and then asks for another frame.
 */
package com.selrabex.imjyinid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;

public class CircleTextView extends View {

    private int radius; //半径
    private int mTextSize; //字体大小
    private String mText;
    private int mTextColor; //字体颜色
    private int angle = 0; //角度
    private Paint paint;

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView, defStyleAttr, 0);
        mText = array.getString(R.styleable.CircleTextView_msgText);
        mTextColor = array.getColor(R.styleable.CircleTextView_msgTextColor, 0xFF000000);
        // Defaults are a text size of 50 px, opaque black text, and a radius equal to the text
        // size.
        mTextSize = (int) array.getDimension(R.styleable.CircleTextView_msgTextSize, 50); //默认50
        radius = (int) array.getDimension(R.styleable.CircleTextView_msgTextSpinner, mTextSize); //默认为字体大小
        array.recycle();

        paint = new Paint();
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text, onDraw returns before invalidate, so the rotation stops until something
        // else redraws the view.
        if (IMJString.isEmpty(mText))
            return;
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        char[] chars = mText.toCharArray();
        for (int i = 0; i < chars.length; i++) { // 依次画出每个字符
            canvas.save();
            // Characters are 360/n degrees apart plus the shared offset. For "ABCD" at angle 10,
            // they sit at 10, 100, 190 and 280 degrees.
            canvas.rotate(360f / chars.length * i + angle, centerX, centerY); //字符个数，字符间隔，旋转角度
            // The baseline y equals radius measured from the top edge, so each character is that
            // far down before being rotated about the center.
            canvas.drawText("" + chars[i], getWidth() / 2 - 21, radius, paint);
            canvas.restore();
        }
        // Wrapping at 360 keeps angle within 0 to 359.
        angle++;
        if (angle == 360)
            angle = 0;
        // Asks for another draw straight away, so the animation continues for as long as the view
        // keeps being drawn.
        invalidate();    //持续重绘形成旋转动画
    }


}
