/*
 * Renders one geometric shape, outlined or filled, into a new ARGB bitmap the size of the element
 * and stores it in originBmp. The constructor converts the corner radius and stroke width from
 * millimetres to print pixels once. buildBitmap then sets up a single Paint from fillStyle: a
 * stroke with an optional dash pattern, an image shader, or a fixed gradient. It chooses the
 * geometry from shapeType and draws it inset by half the stroke width, so the outline stays inside
 * the bitmap. Shape 99 needs zGraph to be assigned before buildBitmap runs.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.draws.HzGraph.HzGraph;

public class DrawsShape extends DrawsBase {
    /**
     * Chooses the geometry: 1 rounded rectangle, 2 oval, 3 circle, 4 triangle, 5 five-pointed
     * star, 6 hexagon, 99 path built from zGraph, and any other value a plain rectangle.
     */
    int shapeType;
    /**
     * Corner radius in print pixels, used only by shape 1.
     */
    float rectRound;
    /**
     * 0 draws an outline with the stroke width, 1 and 2 fill through fillImage, and any other
     * value fills with a fixed gradient.
     */
    int fillStyle;
    Bitmap fillImage;
    /**
     * Comma-separated dash and gap lengths in mm, read only when fillStyle is 0 and lineFormat is
     * non-zero.
     */
    String dashFormat;
    float lineStrokeWidth;
    int lineFormat;
    /**
     * Shape description handed to HzGraph for shape 99; when it is null, nothing is drawn and the
     * bitmap stays transparent.
     */
    public String zGraph;
    /**
     * w, h, bkgColor and dip go to the base class, while rectround1 and linestrokewidth1 arrive in
     * mm.
     */
    public DrawsShape(float w, float h, int bkgColor, float dip, int shape, float rectround1, int fillstyle1,
                      Bitmap fillimage1, float linestrokewidth1, int lineformat1, String dashformat1) {
        super(w,h,bkgColor,dip);
        shapeType = shape;
        rectRound = UnitConvert.mm2PrintPX(rectround1);
        fillStyle = fillstyle1;
        fillImage = fillimage1;
        lineStrokeWidth = UnitConvert.mm2PrintPX(linestrokewidth1);
        lineFormat = lineformat1;
        dashFormat = dashformat1;
    }

    @Override
    public Bitmap buildBitmap() {
        // The float width and height are truncated to whole pixels.
        originBmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(originBmp);
        Paint mPaint = new Paint();

        // With anti-aliasing off, edges come out as solid black pixels with no blended gray.
        mPaint.setAntiAlias(false);//抗锯齿一定要显示灰度
        mPaint.setColor(Color.BLACK);
        switch (fillStyle) {
            case 0:
                //1、先处理边线绘制样式
                if (lineFormat != 0 && !IMJString.isEmpty(dashFormat)) {
                    try {
                        String[] dashes = dashFormat.split(",");
                        float[] mm = new float[dashes.length];
                        for (int i = 0; i < dashes.length; i++) {
                            mm[i] = Float.parseFloat(dashes[i]);
                            mm[i]=UnitConvert.mm2PrintPX(mm[i]);
                        }
                        DashPathEffect dp=new DashPathEffect(mm,0);
                        mPaint.setPathEffect(dp);//创建虚线
                    } catch (Exception ex) {
                    }
                }
                mPaint.setStyle(Paint.Style.STROKE);//线边式，使用线宽绘制边框
                break;
            case 1:
                mPaint.setStyle(Paint.Style.FILL);//填充式，不使用线宽，只使用填充颜色
                if (fillImage != null) {//作为矩形背景的填充图片，需要做局部不平铺的样式
                    // The image tiles by repetition horizontally and by mirroring vertically,
                    // anchored at the canvas origin rather than at the shape.
                    BitmapShader bitmapShader = new BitmapShader(fillImage, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                    mPaint.setShader(bitmapShader);
                }
                break;
            case 2:
                // The style is not set here, so the Paint keeps its default FILL and the image
                // repeats in both directions.
                if (fillImage != null) {
                    BitmapShader bitmapShader = new BitmapShader(fillImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mPaint.setShader(bitmapShader);
                }
                break;
            default:
                // The gradient always runs from pixel (0,0) to (100,100) and repeats, whatever the
                // bitmap size.
                int[] clr = { Color.RED, Color.GREEN, Color.BLACK, Color.BLUE };
                float[] pos = { 0f, 0.3f, 0.4f, 1f };
                LinearGradient shader = new LinearGradient(0,0,100,100,clr,pos,Shader.TileMode.REPEAT);
                mPaint.setShader(shader);//使用着色器渲染
                break;
        }

        // The stroke is centred on the geometry, so the shape is inset by half its width, rounded
        // up. A 3 px stroke gives extra = 2.
        int extra= (int) Math.ceil(lineStrokeWidth/2);//根据线宽影响半径大小
        mPaint.setStrokeWidth(lineStrokeWidth);

        switch (shapeType) {
            case 99:
                if(zGraph!=null) {
                    // The path uses the full bitmap size without the stroke inset.
                    Path path = new HzGraph().makePathHz(zGraph, (int) width, (int) height);
                    cas.drawPath(path, mPaint);
                }
                break;
            case 1:
                // Right and bottom also lose one pixel. For width 100 and extra 2, the rectangle
                // spans 2 to 97.
                RectF rec1 = new RectF(extra, extra, width-extra-1, height-extra-1);
                cas.drawRoundRect(rec1, rectRound, rectRound, mPaint);
                break;
            case 2:
                RectF rec2 = new RectF(extra, extra, width-extra-1, height-extra-1);
                cas.drawOval(rec2, mPaint);
                break;
            case 3:
                // Centred circle whose radius is half the shorter side minus the stroke inset.
                cas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2 - extra, mPaint);
                break;
            case 4:
                drawTriAngle(cas, extra, extra, width - extra * 2, height - extra * 2, mPaint);
                break;
            case 5:
                drawFiveAngle(cas, extra, extra, width - extra * 2, height - extra * 2, mPaint);
                break;
            case 6:
                drawHexagon(cas, extra, extra, width - extra * 2, height - extra * 2, mPaint);
                break;
            default:
                RectF rec = new RectF(extra, extra, width-extra-1, height-extra-1);
                cas.drawRect(rec, mPaint);
                break;
        }
        return originBmp;
    }
    /**
     * Isosceles triangle with its base on the bottom of the box and its apex at the top centre;
     * the last lineTo returns to the start to complete the outline.
     */
    private void drawTriAngle(Canvas cas, float x, float y, float width, float height, Paint paint){
        Path path = new Path();
        path.moveTo(x, height+y-1);// 此点为多边形的起点
        path.lineTo(x+width-1, height+y-1);
        path.lineTo((width / 2) + x, y);
        path.lineTo(x, height+y-1);
        cas.drawPath(path, paint);
    }
    /**
     * Star inscribed in the ellipse that fills the box. It starts at 270°, the top point because y
     * grows downward, and steps 144° to skip every other vertex. The sixth point (990°) lands back
     * on the first, closing the star.
     */
    private void drawFiveAngle(Canvas cas, float x, float y, float width, float height, Paint paint){
        Path path = new Path();
        float w = width / 2;
        float h = height / 2;
        float centerX = x + w;
        float centerY = y + h;
        double degree = 270;
        for (int i = 0; i <= 5; i++) {
            double radian = Math.toRadians(degree);
            degree += 144;
            float pointY = (float) Math.sin(radian) * h + centerY;
            float pointX = (float) Math.cos(radian) * w + centerX;
            if (i == 0)
                path.moveTo(pointX, pointY);
            else
                path.lineTo(pointX, pointY);
        }
        cas.drawPath(path, paint);
    }
    /*
    绘制正五角形得关键点坐标
    以一点（x0, y0）为中心点，做正五角形，指定外接圆半径r。求：各点坐标
    * 正五角形内角为108°，边邻的内角即为54°，则第一部分可定为：
    （x0,y0），（x0-rsin18°，y0+rcos18°） ，（x0+rsin18°，y0+rcos18°）,（x0,y0）
    根据以上三点及宽和内角可求的第4、5点坐标，从而得以绘制
    */
    public float[] fivePoints(float posx, float posy, float rFive) {
        // With y growing downward, x1,y1 and x2,y2 sit below the centre, offset sideways by
        // r·sin18° and downward by r·cos18°. For r = 10 they lie about ±3.09 across and 9.51 down.
        float x1 = (float) (posx - rFive * Math.sin(Math.toRadians(18)));
        float y1 = (float) (posy + rFive * Math.cos(Math.toRadians(18)));
        float x2 = (float) (posx + rFive * Math.sin(Math.toRadians(18)));
        float y2 = (float) (posy + rFive * Math.cos(Math.toRadians(18)));
        float x34 = rFive / 2;
        //根据余弦定理知x1,x2组成的边为b,则其与其余两边的角约为54度，则可以知道x4,x5组成的线的y的坐标由此可得
        float y34 = (float) (posy + Math.sqrt(Math.pow(x2 - x1, 2) - Math.pow(rFive / 2, 2)));
        // Six x,y pairs in drawing order, ending back at the starting point.
        float[] positions = { posx, posy, x1, y1, posx + x34, y34, posx - x34, y34,
                x2, y2, posx, posy };

        return positions;
    }

    /**
     * 绘制六边形
     * 坐标系建一个半径R=1的圆，角度从0开始
     *  0  60 120 180 240 300 360
     * (1,0)(0.5,0.866)(-0.5,0.866)(-1,0)(-0.5,-0.866)(0.5,-0.866)(1,0)
     */
    private void drawHexagon(Canvas cas, float x, float y, float width, float height, Paint paint) {
        Path path = new Path();
        float w = width / 2;
        float h = height / 2;
        float centerX = x + w;
        float centerY = y + h;
        for (int i = 0; i <= 6; i++) {
            double radian = Math.toRadians(i * 60);
            float pointY = (float) Math.sin(radian) * h + centerY;
            float pointX = (float) Math.cos(radian) * w + centerX;
            if (i == 0)
                path.moveTo(pointX, pointY);
            else
                path.lineTo(pointX, pointY);
        }
        cas.drawPath(path, paint);
    }
}
