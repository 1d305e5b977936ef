/*
 * Text view that draws its own text scrolling from right to left, moving half a pixel each frame
 * while isStarting is set. init must run first: it reads and measures the text and the view width
 * and caches the offsets that onDraw uses. Until then, text is empty and nothing visible is drawn.
 * The scroll position and running flag go through SavedState, but the text and its measurements do
 * not.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

public class IMJMarqueeView extends AppCompatTextView
{
    public static final String TAG = "IMJMarqueeView";
    private float textLength = 0f;// 文本长度
    private float viewWidth = 0f;
    private float step = 0f;// 文字的横坐标
    private float y = 0f;// 文本的纵坐标
    private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
    private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
    public boolean isStarting = false;// 是否开始滚动
    private Paint paint = null;// 绘图样式
    private String text = "";// 文本内容

    public IMJMarqueeView(Context context)
    {
        super(context);
        initView();
    }

    public IMJMarqueeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public IMJMarqueeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
    }

    /**
     * 初始化滚动条
     */
    public void init(WindowManager windowManager)
    {
        paint = this.getPaint();
        text = this.getText().toString();
        textLength = paint.measureText(text);
        // getWidth is 0 before layout, so the display width is used instead when a WindowManager
        // is given.
        viewWidth = getWidth();
        if (0 == viewWidth && null != windowManager)
        {
            Display display = windowManager.getDefaultDisplay();
            viewWidth = display.getWidth();
        }
        // The x position is temp_view_plus_text_length - step, so starting step at textLength puts
        // the text's left edge at the view's right edge.
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        // Example with viewWidth 300 and textLength 100: step runs 100 to 500, x runs 300 to -100,
        // so the text leaves the left edge completely; at 0.5 per frame that takes 800 frames.
        temp_view_plus_two_text_length = viewWidth + textLength
            * 2;
        // The baseline is approximated as the text size below the top padding.
        y = getTextSize() + getPaddingTop();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();

        SavedState state = new SavedState(superState);
        state.step = step;
        state.isStarting = isStarting;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof SavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        step = savedState.step;
        isStarting = savedState.isStarting;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (paint == null)
        {
            paint = this.getPaint();
        }
        canvas.drawText(text, temp_view_plus_text_length - step, y, paint);

        if (!isStarting)
        {
            return;
        }

        // invalidate asks for another frame, so scroll speed is tied to the frame rate rather than
        // to time.
        step += 0.5;
        // Once the text is fully off the left edge, it restarts just outside the right edge.
        if (step > temp_view_plus_two_text_length)
        {
            step = textLength;
        }
        invalidate();
    }

    public static class SavedState extends View.BaseSavedState
    {
        public float step = 0f;
        public boolean isStarting = false;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            // The read order must match writeToParcel: a one-element boolean array, then the
            // float.
            boolean[] tmp = new boolean[1];
            in.readBooleanArray(tmp);
            isStarting = tmp[0];
            step = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);

            boolean []tmp = {isStarting};
            out.writeBooleanArray(tmp);
            out.writeFloat(step);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<IMJMarqueeView.SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
}
