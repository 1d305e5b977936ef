/*
 * A text view that paints its own rounded background and border and switches text, background and
 * border colors among default, pressed and selected states. init reads colors, border width and
 * corner radii once; each corner radius falls back to ctCornerRadius and each state color falls
 * back to the default one. onTouchEvent and setSelected only update the isPressed and isSelected
 * flags and request a redraw. onDraw then picks colors with selected ahead of pressed ahead of
 * default, draws the fill and the border, and lets the superclass draw the text on top.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.selrabex.imjyinid.R;

public class IMJTextView extends androidx.appcompat.widget.AppCompatTextView {

    private float cornerRadius, cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomLeft, cornerRadiusBottomRight;
    private int borderColor, selectedBorderColor;
    private float borderWidth;
    private Paint borderPaint;
    private int defaultTextColor, pressedTextColor, selectedTextColor;
    private int defaultBackgroundColor, pressedBackgroundColor, selectedBackgroundColor;
    private boolean isPressed = false, isSelected = false;

    public IMJTextView(Context context) {
        super(context);
        init(null);
    }

    public IMJTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IMJTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        // The default text color falls back to the color the superclass already resolved, so a
        // plain android:textColor still applies.
        defaultTextColor = a.getColor(R.styleable.CustomTextView_ctTextColor, getCurrentTextColor());
        pressedTextColor = a.getColor(R.styleable.CustomTextView_ctPressedTextColor, defaultTextColor);
        selectedTextColor = a.getColor(R.styleable.CustomTextView_ctSelectedTextColor, defaultTextColor);

        defaultBackgroundColor = a.getColor(R.styleable.CustomTextView_ctBackgroundColor, Color.WHITE);
        // Pressed and selected colors default to the default ones, so states left unset look
        // unchanged.
        pressedBackgroundColor = a.getColor(R.styleable.CustomTextView_ctPressedBackgroundColor, defaultBackgroundColor);
        selectedBackgroundColor = a.getColor(R.styleable.CustomTextView_ctSelectedBackgroundColor, defaultBackgroundColor);

        borderColor = a.getColor(R.styleable.CustomTextView_ctBorderColor, Color.BLACK);
        // A width of 0 turns off border drawing in onDraw.
        borderWidth = a.getDimension(R.styleable.CustomTextView_ctBorderWidth, 0);
        selectedBorderColor = a.getColor(R.styleable.CustomTextView_ctSelectedBorderColor, borderColor);

        cornerRadius = a.getDimension(R.styleable.CustomTextView_ctCornerRadius, 0);
        cornerRadiusTopLeft = a.getDimension(R.styleable.CustomTextView_ctCornerRadiusTopLeft, cornerRadius);
        cornerRadiusTopRight = a.getDimension(R.styleable.CustomTextView_ctCornerRadiusTopRight, cornerRadius);
        cornerRadiusBottomLeft = a.getDimension(R.styleable.CustomTextView_ctCornerRadiusBottomLeft, cornerRadius);
        cornerRadiusBottomRight = a.getDimension(R.styleable.CustomTextView_ctCornerRadiusBottomRight, cornerRadius);

        a.recycle();

        // The border paint is reused across draws; only its color changes with selection, through
        // updateBorderColor.
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        updateBorderColor();
    }

    private int getCurrentBackgroundColor() {
        if (isSelected) {
            return selectedBackgroundColor;
        } else if (isPressed) {
            return pressedBackgroundColor;
        } else {
            return defaultBackgroundColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cập nhật màu chữ dựa trên trạng thái
        if (isSelected) {
            setTextColor(selectedTextColor);
        } else if (isPressed) {
            setTextColor(pressedTextColor);
        } else {
            setTextColor(defaultTextColor);
        }

        // === 3. Vẽ nền nếu cần ===
        if (cornerRadius > 0 || cornerRadiusTopLeft > 0 || cornerRadiusTopRight > 0 ||
                cornerRadiusBottomLeft > 0 || cornerRadiusBottomRight > 0) {

            // The fill is drawn only when some corner is rounded; with all radii at 0 the state
            // background colors are not painted.
            Path path = new Path();
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            float[] radii = new float[8];

            // Path.addRoundRect takes an x and a y radius per corner in the order top-left,
            // top-right, bottom-right, bottom-left, hence the pairs.
            radii[0] = radii[1] = cornerRadiusTopLeft;
            radii[2] = radii[3] = cornerRadiusTopRight;
            radii[4] = radii[5] = cornerRadiusBottomRight;
            radii[6] = radii[7] = cornerRadiusBottomLeft;

            path.addRoundRect(rect, radii, Path.Direction.CW);

            Paint paint = new Paint();
            paint.setColor(getCurrentBackgroundColor()); // <== dùng màu theo trạng thái
            paint.setStyle(Paint.Style.FILL);

            canvas.drawPath(path, paint);
        }

        // === 4. Vẽ viền nếu có ===
        if (borderWidth > 0) {
            Path borderPath = new Path();
            // The stroke is centered on the path, so the rectangle is inset by half its width: a
            // 4px border on a 100x40 view uses 2,2 to 98,38, which keeps the whole line inside the
            // view.
            RectF borderRect = new RectF(
                    borderWidth / 2,
                    borderWidth / 2,
                    getWidth() - borderWidth / 2,
                    getHeight() - borderWidth / 2
            );

            float[] radii = new float[8];
            radii[0] = radii[1] = cornerRadiusTopLeft;
            radii[2] = radii[3] = cornerRadiusTopRight;
            radii[4] = radii[5] = cornerRadiusBottomRight;
            radii[6] = radii[7] = cornerRadiusBottomLeft;

            borderPath.addRoundRect(borderRect, radii, Path.Direction.CW);


            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);


            canvas.drawPath(borderPath, borderPaint);
        }

        // === 5. Gọi vẽ text bình thường ===
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each flag change invalidates so onDraw repaints with the matching colors.
                isPressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                invalidate();
                break;
        }
        // The event still goes to the superclass, so normal click and focus handling is kept; the
        // flag only affects drawing.
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass keeps its own selected state; this copy drives the color choice in onDraw
        // and the border paint.
        super.setSelected(selected);
        isSelected = selected;
        updateBorderColor();
    }

    private void updateBorderColor() {
        if (isSelected) {
            borderPaint.setColor(selectedBorderColor);
        } else {
            borderPaint.setColor(borderColor);
        }
        invalidate();
    }

}
