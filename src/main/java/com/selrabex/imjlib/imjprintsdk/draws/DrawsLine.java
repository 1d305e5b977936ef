/*
 * Renders one line-shape element into an ARGB bitmap the size of the element. The constructor
 * converts thickness and wave size from millimetres to print pixels. buildBitmap then sets up a
 * black stroke paint, optionally adds a dash pattern, and chooses a drawer by linetype: diagonal,
 * wave, sine, parabola, path graphic, or a full-height horizontal band. Every drawer shares that
 * canvas and paint and reads the inherited width and height. drawArrow and rotateVec build an
 * arrowhead from a rotated, rescaled copy of the shaft vector.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.draws.HzGraph.HzGraph;

public class DrawsLine extends DrawsBase {
    /**
     * Path-command string passed unchanged to HzGraph.drawHz when linetype is 5.
     */
    String testHz = "M255,397.3c-3.1,21.9-5.1,55.9-5.9,102c-0.8,46.1-1.6,77.7-2.3,94.9c-0.8,17.2-3.5,33.2-8.2,48s-11.4,12.9-19.9-5.9c-8.6-18.8-10.5-34.8-5.9-48c4.7-13.3,9-41.4,12.9-84.4c3.9-43,4.7-76.5,2.3-100.8c-2.3-24.2-5.1-38.7-8.2-43.4c-9.4,12.5-19.9,25.4-31.6,38.7c-11.7,13.3-25.4,25.8-41,37.5c-15.6,11.7-19.2,11.7-10.5,0c8.6-11.7,18.3-25.4,29.3-41c10.9-15.6,26.1-40.6,45.7-75c19.5-34.4,31.2-59,35.2-73.8c3.9-14.8,4.7-27.3,2.3-37.5c-2.3-10.1,0.8-14.1,9.4-11.7c8.6,2.3,17.6,7.4,27,15.2c9.4,7.8,13.3,14.1,11.7,18.8c-1.6,4.7-4.7,9.8-9.4,15.2c-4.7,5.5-12.5,17.6-23.4,36.3c-10.9,18.8-23.4,40.6-37.5,65.6C248.8,359,258.1,375.4,255,397.3z M410.9,329.3c11.7-3.1,21.1-1.5,28.1,4.7c7,6.3,1.9,12.5-15.2,18.8c-17.2,6.3-34.4,11.7-51.6,16.4c-1.6,20.3-4.7,48.4-9.4,84.4c9.4-3.1,16.8-6.6,22.3-10.5c5.5-3.9,12.1-4.7,19.9-2.3c7.8,2.3,16.4,6.3,25.8,11.7c9.4,5.5,9.7,12.9,1.2,22.3c-8.6,9.4-16,26.6-22.3,51.6c10.9,12.5,9.4,19.6-4.7,21.1c-14.1,1.6-40.6,6.3-79.7,14.1c-3.1,14.1-6.3,19.6-9.4,16.4c-3.1-3.1-7-12.1-11.7-27c-4.7-14.8-9-29.3-12.9-43.4c-3.9-14.1-7.8-25.4-11.7-34c-3.9-8.6-2-12.5,5.9-11.7c7.8,0.8,14.1,2,18.8,3.5c4.7,1.6,16.4,0,35.2-4.7c3.1-42.2,5.5-71.1,7-86.7c-17.2,3.1-31.3,4.3-42.2,3.5c-10.9-0.8-19.2-2.7-24.6-5.9c-5.5-3.1-2.3-6.2,9.4-9.4c11.7-3.1,31.6-8.6,59.8-16.4v-82c0-15.6-2.7-28.5-8.2-38.7c-5.5-10.1-4.7-14.8,2.3-14.1c7,0.8,18.3,4.3,34,10.5c15.6,6.3,20.7,14.1,15.2,23.4c-5.5,9.4-11.4,40.6-17.6,93.8C387.1,335.6,399.2,332.5,410.9,329.3z M388.6,530.9c3.1-31.2,4.3-50,3.5-56.3c-0.8-6.2-7.8-7.8-21.1-4.7c-13.3,3.1-32.4,7-57.4,11.7c4.7,21.9,8.6,43,11.7,63.3C345.6,540.3,366.7,535.6,388.6,530.9z M567.9,315.3c25.8-10.9,46.1-12.1,60.9-3.5c14.8,8.6,12.5,16-7,22.3c-19.6,6.3-44.9,13.3-76.2,21.1c17.2,9.4,24.2,17.2,21.1,23.4c-3.1,6.3-7.4,25.4-12.9,57.4c-5.5,32-12.1,58.2-19.9,78.5c15.6,18.8,34,37.9,55.1,57.4c21.1,19.6,37.1,32,48,37.5c10.9,5.5,21.5,10.9,31.6,16.4c10.1,5.5,8.2,9.4-5.9,11.7S633.1,641,616,641c-17.2,0-30.1-5.9-38.7-17.6c-8.6-11.7-19.2-28.5-31.6-50.4l-23.4-35.2c-17.2,26.6-35.6,46.9-55.1,60.9c-19.6,14.1-37.9,23.1-55.1,27c-17.2,3.9-17.6,0.8-1.2-9.4c16.4-10.1,34-25,52.7-44.5c18.8-19.5,32-38.7,39.8-57.4c-21.9-37.5-43-68-63.3-91.4c-9.4,10.9-15.6,15.6-18.8,14.1c-3.1-1.5-0.8-9.7,7-24.6c7.8-14.8,17.6-36.3,29.3-64.5s20.3-55.4,25.8-82c5.5-26.6,6.2-46.1,2.3-58.6c-3.9-12.5,0-16.8,11.7-12.9c11.7,3.9,21.5,8.6,29.3,14.1c7.8,5.5,9.4,11.7,4.7,18.8s-8.6,14.9-11.7,23.4c-3.1,8.6-14.9,38.7-35.2,90.2C514.4,334.8,542.1,326.2,567.9,315.3z M529.3,420.7c3.1-25,3.1-46.9,0-65.6c-21.9,3.1-38.3,2.3-49.2-2.3c-9.4,21.9-20.3,43-32.8,63.3c15.6,12.5,26.6,23.8,32.8,34c6.2,10.2,17.9,24.6,35.2,43.4C521.4,469.9,526.1,445.7,529.3,420.7z";
    private final float lineThick;
    private final int lineFormat;
    private final String linestyle;
    private final float lineWaveSize;
    private final int linetype;

    public DrawsLine(float width, float height, int bkgColor, float dip,
                     float lineThick, int linetype, int lineFormat, String linestyle, float lineWaveSize) {
        super(width, height, bkgColor, dip);
        // Stored in print pixels, so the stroke width and every drawer's geometry use the
        // converted value.
        this.lineThick = UnitConvert.mm2PrintPX(lineThick);
        this.linetype = linetype;
        this.lineFormat = lineFormat;
        this.linestyle = linestyle;
        // The wave and sine drawers treat this as pixels per period and fall back to 10 when it is
        // below 1.
        this.lineWaveSize = UnitConvert.mm2PrintPX(lineWaveSize);
    }

    @Override
    public Bitmap buildBitmap() {
        // Replaces the inherited originBmp on every call; width and height are truncated to whole
        // pixels.
        originBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBmp);
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        //画笔的粗细
        linePaint.setStrokeWidth(lineThick);
        // 防止边缘的锯齿
        linePaint.setAntiAlias(false);
        //画笔的颜色
        linePaint.setColor(Color.BLACK);

        // 设置虚线
        if (lineFormat != 0 && !IMJString.isEmpty(linestyle)) {
            // linestyle holds comma-separated millimetre lengths that alternate dash and gap;
            // "2,1" gives a 2 mm dash then a 1 mm gap. Any exception, from parsing or from
            // DashPathEffect, is swallowed and the line stays solid.
            try {
                String[] strArr = linestyle.split(",");
                float[] floatArr = new float[strArr.length];
                for (int i = 0; i < strArr.length; i++) {
                    floatArr[i] = UnitConvert.mm2PrintPX(Float.parseFloat(strArr[i]));
                }
                PathEffect effects = new DashPathEffect(floatArr, 0);
                linePaint.setPathEffect(effects);
            } catch (Exception e) {
            }

        }
        // Values 1 to 5 select a shape; any other value, including 0, falls to the default band.
        switch (linetype) {
            case 1:
                canvas.drawLine(0, 0, width, height, linePaint);
                break;
            case 2:
                drawWaveLine(canvas, linePaint);
                break;
            case 3:
                drawSinLine(canvas, linePaint);
                break;
            case 4:
                drawParabola(canvas, linePaint);
                break;
            case 5:
                drawHz(canvas, linePaint);
                break;
            default:
                // Setting the stroke width to the full height makes a line centred at height/2
                // cover the bitmap from top to bottom, so lineThick is ignored here.
                linePaint.setStrokeWidth(height);
                canvas.drawLine(0, (int) (height / 2), width, (int) (height / 2), linePaint);
                break;

        }

        return originBmp;
    }

    private void drawParabola(Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(0, height);
        float halfStroke = lineThick / 2;
        // The curve is inset by the stroke so the thick line stays inside the bitmap.
        float w = width - lineThick;
        float h = (height - lineThick);
        // 顶点式转一般式系数
        float a = 4 * h / (w * w);
        // With a = 4h/w² and b = -a·w, y is h at i = 0 and i = w and 0 at i = w/2. For w = 100 and
        // h = 50, a = 0.02 and b = -2, so i = 50 gives 50 - 100 + 50 = 0 before halfStroke is
        // added. The vertex therefore sits at the top edge.
        float b = -a * w;
        for (int i = 0; i <= w; i++) {
            float y = a * i * i + b * i + h + halfStroke;
            path.lineTo(i, y);
        }
        canvas.drawPath(path, paint);
    }

    private void drawWaveLine(Canvas canvas, Paint paint) {
        Path waveLinePath = new Path();
        // 波长小于1像素时循环无法前进，使用默认值
        float waveSize = lineWaveSize < 1 ? 10f : lineWaveSize;
        float adjustCenter = waveSize / 2;

        waveLinePath.moveTo(0, height / 2);
        // Each step advances by the full waveSize, so a waveSize of 10.7 advances 10.7 pixels
        // per period.
        for (float i = 0; i <= width; i += waveSize) {
            // Each period is two quadratic halves. The first goes from the centre line to the next
            // centre point with its control point at y = 0; the second has its control point at y
            // = height. The loop runs while i ≤ width, so with waveSize 10 and width 25 the last
            // period ends at x = 30 and is clipped by the bitmap.
            waveLinePath.quadTo(i + waveSize / 4, 0, i + adjustCenter, height / 2);
            waveLinePath.moveTo(i + adjustCenter, height / 2);
            waveLinePath.quadTo(i + waveSize / 4 * 3, height, i + waveSize, height / 2);
        }

        canvas.drawPath(waveLinePath, paint);
    }

    private void drawSinLine(Canvas canvas, Paint paint) {
        float halfStroke = lineThick / 2;
        float w = width - lineThick;
        // h is half the height left after the stroke, so the wave runs from 0 to 2h around the
        // centre offSetY.
        double h = (height - lineThick) / 2;
        double offSetY = h;
        float fz = lineWaveSize < 1 ? 10f : lineWaveSize;
        Path sinePath = new Path();
        // 先把画笔移动到起点(左侧中线)
        sinePath.moveTo(0, (int) offSetY);
        //求周期
        double Period = Math.PI * 2 / fz;
        //画sin图
        for (int i = 0; i <= w; i++) {
            // Period = 2π / fz, so fz pixels make one full cycle. With fz = 20, i = 5 gives
            // sin(π/2) = 1 and y = 2h, the lowest point on screen; intValue truncates y before
            // halfStroke is added.
            double sin = Math.sin(Period * i);
            Double y = sin * h + offSetY;
            sinePath.lineTo(i + halfStroke, y.intValue() + halfStroke);
        }
        canvas.drawPath(sinePath, paint);
    }

    private void drawHz(Canvas canvas, Paint paint) {
        HzGraph hzGraph = new HzGraph();
        // The returned bitmap is drawn at the origin with the line paint.
        Bitmap hzBmp = hzGraph.drawHz(testHz, (int) width, (int) height);
        canvas.drawBitmap(hzBmp, 0, 0, paint);
    }

    /**
     * Draws the shaft from (sx, sy) to (ex, ey), then a closed triangle at the end point. The two
     * barb points are the shaft vector rotated by ±atan(0.4375), rescaled to length √76.25, and
     * subtracted from the tip.
     */
    public void drawArrow(Canvas canvas, Paint paint, int sx, int sy, int ex, int ey) {
        double arrowAngle = 0.4375;

        double theta = Math.atan(arrowAngle);
        double length = Math.sqrt(76.25);

        int dx = ex - sx;
        int dy = ey - sy;

        double[] r1 = rotateVec(dx, dy, theta, true, length);
        double[] r2 = rotateVec(dx, dy, -theta, true, length);

        // 箭头顶端坐标
        float xx = ex;
        float yy = ey;
        // Subtracting from the tip makes the barbs point back along the shaft.
        double xo = ex - r1[0];
        double yo = ey - r1[1];
        double xn = ex - r2[0];
        double yn = ey - r2[1];

        canvas.drawLine(sx, sy, xx, yy, paint);

        Path path = new Path();
        // Vertices are truncated to whole pixels before the triangle is built.
        path.moveTo((int) xx, (int) yy);
        path.lineTo((int) xo, (int) yo);
        path.lineTo((int) xn, (int) yn);
        path.close();
        canvas.drawPath(path, paint);
    }


    // 获得旋转之后的向量的值，比例缩放
    public double[] rotateVec(int px, int py, double ang,
                              boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转：旋转角度 ang，缩放到长度 newLen
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            // Dividing by the rotated length d and multiplying by newLen keeps the direction but
            // fixes the length. A zero-length input gives d = 0 and NaN components.
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }


}
