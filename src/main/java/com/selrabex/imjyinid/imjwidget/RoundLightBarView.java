/*
 * Image view that draws a ring, a rotating sweep-gradient arc on it, and a lamp bitmap at the
 * arc's leading end. A ValueAnimator runs from 0 to 1440 over three seconds and turns each value
 * into startAngle; onDraw uses startAngle both to rotate the gradient and to start the arc. Unless
 * enabledEnd(false) was called, the animation is cancelled after one turn. Each end or cancel
 * reaches the OnAnimListener through onEnd. The start, pause, resume and stop methods keep a
 * running flag that resumeAnimation checks.
 */
package com.selrabex.imjyinid.imjwidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

public class RoundLightBarView extends androidx.appcompat.widget.AppCompatImageView {
    private Paint mbitmapPaint;
    private Paint mCirclePaint;
    private Paint mProgressPaint;
    private int mCenterX;
    private int mCenterY;
    private int mTotalHeight;
    private int mTotalWidth;
    /**
     * Arc start in degrees. It is set to 1440 minus the animated value, so it falls from 1440
     * toward 0 as the animation advances.
     */
    private int startAngle = 359;
    /**
     * Raw value handed to px2dp to get mCircleR.
     */
    private static final int mCircleWidth = 120;
    private int mCircleR;
    /**
     * While true, the update listener cancels the animation once the first full turn has passed.
     */
    private boolean m_canEnd = true;

    private Matrix mMatrix;

    /**
     * Reused output buffers for PathMeasure.getPosTan, so each frame avoids new allocations.
     */
    private float[] pos;
    private float[] tan;
    private Bitmap mLititleBitmap;

    private ValueAnimator mValueAnim = null;
    private boolean m_bRunning = false;
    protected OnAnimListener mListener = null;
    private float interval;
    private Context mContext;

    /**
     * This constructor delegates to the three-argument constructor, which initialises the paints,
     * the bitmap and the animator.
     */
    public RoundLightBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RoundLightBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Gap between the ring and the view bounds, derived from 50 through px2dp.
        interval = UnitConvert.px2dp(context, 50);
        initPaint();
        initBitmap();

        mValueAnim = ValueAnimator.ofInt(0, 360*4);
        mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Example: value 0 gives 1440 and value 360 gives 1080. At value 361, startAngle
                // is 1079, which is below 1080, so with ending enabled the animation is cancelled
                // after one turn.
                startAngle = 360 * 4 - value;
                invalidate();
                if(startAngle<360*3 && m_canEnd) {
                    // Animator.cancel also calls onAnimationEnd, so onEnd fires here just as it
                    // does on natural completion.
                    mValueAnim.cancel();
                }
            }
        });

        mValueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after natural completion and after every cancel, including stopAnimation,
                // so the listener hears both.
                m_bRunning = false;
                invalidate();
                if(mListener != null){
                    mListener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnim.setDuration(3000);
    }
    private void initPaint() {

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setFilterBitmap(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // mCircleR serves as the stroke width of both paints and as an inset, so a larger value
        // both thickens the ring and shrinks its radius.
        mCircleR = UnitConvert.px2dp(mContext, mCircleWidth);
        mCirclePaint.setStrokeWidth(mCircleR);


        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setFilterBitmap(true);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(mCircleR);
        mProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));


        //画笔
        mbitmapPaint = new Paint();
        mbitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mbitmapPaint.setStyle(Paint.Style.FILL);
        mbitmapPaint.setAntiAlias(true);

    }

    private void initBitmap() {
        mMatrix = new Matrix();
        pos = new float[2];
        tan = new float[2];
        // The cast requires white_lamp to resolve to a BitmapDrawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.white_lamp);
        if(bitmapDrawable != null) {
            mLititleBitmap = bitmapDrawable.getBitmap();
        }
    }

    /**
     * The ring radius uses only mCenterX, so the ring is sized by the view's width.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
        mCenterX = w / 2;
        mCenterY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //回形圆
        canvas.drawCircle(mCenterX, mCenterY, mCenterX - mCircleR - interval, mCirclePaint);

        //着色圆
        //扫描渐变器，可实现炫光
        int[] colors = new int[]{Color.parseColor("#eeeeee"), Color.parseColor("#7ac9d3"), Color.parseColor("#3bbaea"), Color.BLACK, Color.parseColor("#eeeeee")};
        SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY, colors, null);
        //矩阵
        Matrix matrix = new Matrix();
        // Rotating the gradient by startAngle around the centre keeps its colour sequence fixed
        // relative to the arc start as both turn.
        matrix.setRotate(startAngle, mCenterX, mCenterY);
        sweepGradient.setLocalMatrix(matrix);
        mProgressPaint.setShader(sweepGradient);
        RectF rectF = new RectF(mCircleR + 0 + interval, mCircleR + 0 + interval, mTotalWidth - mCircleR - interval, mTotalHeight - mCircleR - interval);
        // The 350-degree sweep leaves a 10-degree gap just before the start angle.
        canvas.drawArc(rectF, startAngle+1, 350, false, mProgressPaint);

        Path path = new Path();
        // The measuring path sweeps 356 degrees, past the 350 drawn, so the lamp sits a little
        // beyond the arc's visible end.
        path.addArc(rectF, startAngle+1, 356);
        PathMeasure measure = new PathMeasure(path, false);
        // Measuring at the full length puts the path's end point into pos.
        measure.getPosTan(measure.getLength(), pos, tan);

        mMatrix.reset();
        float scale = 2;
        mMatrix.postScale(scale, scale);
        // Scaling doubles the bitmap, and offsetting by its unscaled size centres the doubled
        // image on pos. A 20-pixel-wide bitmap becomes 40 wide and spans pos - 20 to pos + 20.
        mMatrix.postTranslate(pos[0]-mLititleBitmap.getWidth(), pos[1]-mLititleBitmap.getHeight());

        canvas.drawBitmap(mLititleBitmap, mMatrix, mbitmapPaint);
        mbitmapPaint.setColor(Color.WHITE);
        // A 5-pixel white dot marks the exact end point on top of the lamp.
        canvas.drawCircle(pos[0], pos[1], 5, mbitmapPaint);
    }

    public void setAnimListener(OnAnimListener listener){
        mListener = listener;
    }
    public void startAnimation(){
        m_bRunning = true;
        if(mValueAnim != null){
            // start begins again from value 0, so startAngle restarts at 1440.
            mValueAnim.start();
        }
    }
    public void pauseAnimation(){
        m_bRunning = false;
        if(mValueAnim != null){
            // pause keeps the current angle, and resumeAnimation continues from it.
            mValueAnim.pause();
        }
    }
    public void resumeAnimation(){
        // The flag stops a resume on an animation already marked running.
        if(!m_bRunning) {
            m_bRunning = true;
            if (mValueAnim != null) {
                mValueAnim.resume();
            }
        }
    }
    public void stopAnimation(){
        m_bRunning = false;
        if(mValueAnim != null) {
            // Cancelling triggers onAnimationEnd, so the listener's onEnd is called here as well.
            mValueAnim.cancel();
        }
    }
    public void enabledEnd(boolean bEnd){
        // Read on every animation update; false lets the animation run all four turns.
        m_canEnd = bEnd;
    }
}
