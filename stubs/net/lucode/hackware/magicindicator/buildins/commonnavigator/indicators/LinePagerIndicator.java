// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator, not served):
// a rounded line at the bottom, under the selected title, following the scroll offset.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** the line spans the title */
    public static final int MODE_MATCH_EDGE = 0;
    /** the line has the width given by setLineWidth */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineWidth;
    private float mLineHeight;
    private float mRoundRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<int[]> mBounds = new ArrayList<>();
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFF000000);
    }

    /**
     * Accepts any value, where the library rejects unknown modes; every mode except MODE_EXACTLY
     * draws the line edge to edge.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /**
     * Only the first colour is used, whereas the library blends between the given colours as pages
     * scroll.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            mPaint.setColor(colors[0]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPosition < 0 || mPosition >= mBounds.size()) {
            return;
        }
        int[] cur = mBounds.get(mPosition);
        int[] next = mBounds.get(Math.min(mPosition + 1, mBounds.size() - 1));
        float left = cur[0] + (next[0] - cur[0]) * mOffset;
        float right = cur[1] + (next[1] - cur[1]) * mOffset;
        if (mMode == MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
        }
        RectF rect = new RectF(left, getHeight() - mLineHeight, right, getHeight());
        canvas.drawRoundRect(rect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<int[]> titleBounds) {
        mBounds = titleBounds;
        invalidate();
    }
}
