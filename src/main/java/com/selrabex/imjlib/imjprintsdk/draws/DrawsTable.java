/*
 * Draws a table's border, its inner grid lines and the content of each cell into one bitmap.
 * buildBitmap converts the stroke widths and cell margin from mm to pixels, strokes the outer
 * border, then walks the rows and, within each row, the columns. For each cell body that
 * TableCellArray returns, drawCell takes its position and size from TableCellBody and lays out the
 * referenced element from m_lb to fit the cell. It draws that element's bitmap, then the cell's
 * bottom and right lines. rowcount, colcount, colsizes, rowsizes, cells and m_lb must all be set
 * before buildBitmap runs.
 */
package com.selrabex.imjlib.imjprintsdk.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selrabex.imjlib.bean.TableCellArray;
import com.selrabex.imjlib.bean.TableCellBody;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;

import java.util.List;

/**
 * 表格主体的绘制位图,画表格位图步骤：
 * 1.先画外边框
 * 2.从左到右，从上到下，列群循环:
 * 2.1.读取当前[行][列]是否需要合并
 * 2.1.1.根据上面合并行列属性，计算此列合并后的x坐标和大小属性，确定填充元素的绘制坐标，调用相应的子绘制方法
 * 2.1.2.行列的终坐标等于行列的起始坐标+行列大小+线宽
 * 2.2.当前列的绘制起始坐标等于当前列的终坐标
 * 3.当前行的绘制起始坐标等于当前行的终坐标
 * 新增：线宽外边框，线宽内边框
 *
 */
public class DrawsTable extends DrawsFont{
    /**
     * Loop bound for rows; rowsizes needs at least this many entries.
     */
    public int rowcount=3;//总行数
    public int colcount=3;//总列数
    /**
     * Widths are in mm and are converted per cell; entries are indexed by column.
     */
    public List<Float> colsizes;//初始列大小，不包含线宽
    public List<Float> rowsizes;//初始行大小，不包含线宽
    public LabelModel m_lb;//内部元素的统一公有父类，这样可以便于下一个图例画完，再调整其它图例后重新调用其buildbitmap方法，而不必更新此数据
    public TableCellArray cells;
    /**
     * Holds print pixels, recomputed from strokeOuter at the start of every buildBitmap.
     */
    private float mmStrokeOuter;//px,外边框线宽
    private float mmStrokeInner;//px,内边框线宽
    /**
     * Stays in mm because TableCellBody position and size calculations take mm.
     */
    private float strokeOuter=0.5f;//mm,初始外边框线宽
    private float strokeInner=0.5f;//mm,初始内边框线宽
    private float margin;//px,线版内边距

    /**
     * The inner width comes before the outer width in the parameter list.
     */
    public DrawsTable(float w, float h, int bkgColor, float dip,float sInner, float sOuter) {
        super(w, h, bkgColor, dip);
        strokeOuter=sOuter;
        strokeInner=sInner;
    }

    @Override
    public Bitmap buildBitmap() {
        margin=UnitConvert.mm2PrintPX(0.5f);
        mmStrokeOuter=UnitConvert.mm2PrintPX(strokeOuter);
        mmStrokeInner=UnitConvert.mm2PrintPX(strokeInner);

        Clog.v("画表:("+width+","+height+",,"+mmStrokeOuter+")"+IMJTask.startClock());
        originBmp = Bitmap.createBitmap((int)width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(originBmp);
        Paint paint = new Paint();
        float xEnd=0f,yEnd=0f;

        paint.setStyle(Paint.Style.STROKE);//线边式，使用线宽绘制边框
        paint.setAntiAlias(true);//抗锯齿一定要显示灰度
        paint.setColor(Color.BLACK);

        // The border rectangle is inset by half the stroke. A 4 px stroke spans 2 to width−2, so
        // the line's outer edge meets the bitmap edge.
        if(mmStrokeOuter>0)
        {
            paint.setStrokeWidth(mmStrokeOuter);//
            float OuterExtra = mmStrokeOuter/2;//根据线宽影响半径大小
            RectF recOUter = new RectF(OuterExtra, OuterExtra, width-OuterExtra, height-OuterExtra);
            cas.drawRect(recOUter, paint);
        }

        // drawLine ignores the style and always strokes with the inner width set on the next line.
        paint.setStyle(Paint.Style.FILL);//填充式，不使用线宽，只使用填充颜色
        paint.setStrokeWidth(mmStrokeInner);//
        // xEnd and yEnd only feed the final log line; cell positions come from TableCellBody.
        yEnd = mmStrokeOuter;

        TableCellBody currCell=null;
        for (int ir =0;ir<rowcount;ir++)
        {
            xEnd = mmStrokeOuter;
            float rowsize = UnitConvert.mm2PrintPX(rowsizes.get(ir));
            int ic=0;
            // A while loop is used because ic can advance by more than one column per step.
            while (ic<colcount){
                float colsize = UnitConvert.mm2PrintPX(colsizes.get(ic));
                currCell = cells.getCellAt(ic,ir);//若此单元有合并元素，则需要取合并JSON
                if(currCell!=null){//有合并元素
                    xEnd+=drawCell(cas,currCell,ic,ir,paint);
                    // c is the column span. A cell at column 0 with c = 2 moves ic to 2, so the
                    // merged column 1 is neither drawn nor lined again.
                    ic+=currCell.c;//合并过的有相互冲突关系的列与行不要重复画线了
                }else{
                    // Without a cell body, nothing is drawn, not even grid lines; only the running
                    // x advances.
                    xEnd+=colsize+mmStrokeInner;
                    ic++;
                }
            }
            yEnd+=rowsize+mmStrokeInner;
        }
        Clog.v("画表元素["+xEnd+","+yEnd+"]完成："+IMJTask.endClock());
        return originBmp;
    }

    /**
     * Returns the cell width in pixels, without stroke, which buildBitmap adds to xEnd.
     */
    private float drawCell(Canvas cas,TableCellBody currCell,int ic ,int ir,Paint paint){//采用单元的位置叠加的绘制方式，1.计算当前ir行和ic列的真实所占尺寸，2.画单元内容，3.画单元边线
        PointF size=currCell.calcCellSize(ic,ir,colsizes,rowsizes,strokeInner);
        float fCellPosX=currCell.CellPosX(colsizes,rowsizes,strokeOuter,strokeInner);
        float fCellPosY=currCell.CellPosY(colsizes,rowsizes,strokeOuter,strokeInner);
        fCellPosX=UnitConvert.mm2PrintPX(fCellPosX);
        fCellPosY=UnitConvert.mm2PrintPX(fCellPosY);
        float sizeWidth=UnitConvert.mm2PrintPX(size.x);
        float sizeHeight=UnitConvert.mm2PrintPX(size.y);
        // Each dimension is clamped to at least 10 px, even for smaller sizes.
        if(sizeWidth<10f)sizeWidth=10f;
        if(sizeHeight<10f)sizeHeight=10f;

        //1.画单元内容
        if (!IMJString.isEmpty(currCell.elementId)) {
            ElementBase currElement = m_lb.InnerElementFindById(currCell.elementId);
            if (currElement != null) {
                // Overwrites the shared element's layout in m_lb so it fills the cell minus the
                // margin, then rebuilds its bitmaps.
                currElement.ElementLeft=0;
                currElement.ElementTop=0;
                currElement.ElementWidth=UnitConvert.PrintPX2mm(sizeWidth-margin);
                currElement.ElementHeight = UnitConvert.PrintPX2mm(sizeHeight-margin);
                currElement.scale=1.0f;
                currElement.buildBitmap();

                if(currElement.type== ElementBase.ELEMENTTYPE.TEXT)
                {
                    Clog.v("画单元("+ic+","+ir+"),坐标("+fCellPosX+","+fCellPosY+"),尺寸("+sizeWidth+","+sizeHeight+")-->"+currCell.c+","+currCell.r+"-->"+currElement.type+":"+currElement.data+"-->"+currElement.normalBmp.getWidth()+","+currElement.normalBmp.getHeight()+"-->"+((ElementText) currElement).fontSize);
                }
                // Half the margin is left on each side of the content.
                float extra2 =margin/2;
                if(currElement.type== ElementBase.ELEMENTTYPE.BARCODE2D)
                {
                    int ww=currElement.rotatedBmp.getWidth();
                    int hh=currElement.rotatedBmp.getHeight();
                    // The 2D barcode keeps its native size and is centred. For a cell 200 px wide,
                    // a 6 px margin and a 150 px bitmap: (200−6−150)/2 = 22, so it is drawn at x +
                    // 3 + 22.
                    int ww2=(int) (sizeWidth-margin-ww)/2;
                    int hh2=(int) (sizeHeight-margin-hh)/2;
                    cas.drawBitmap(currElement.rotatedBmp, (int) ( fCellPosX + extra2+ww2), (int) (fCellPosY + extra2+hh2), null);
                }else{
                    // Other element types are scaled from the cell-sized area at the bitmap's
                    // top-left into the cell rectangle.
                    Rect rect1 = new Rect(0, 0, (int) (sizeWidth - margin), (int) (sizeHeight - margin));
                    Rect rect2 = new Rect((int) (fCellPosX + extra2), (int) (fCellPosY + extra2), (int) (fCellPosX + sizeWidth - extra2), (int) (fCellPosY + sizeHeight - extra2));
                    cas.drawBitmap(currElement.rotatedBmp, rect1, rect2, null);//修正偏移量
                }
            }
        }

        //2.画水平线
        int extra = (int) Math.ceil(mmStrokeInner/2);//根据线宽影响半径大小,合并的线只重复一次
        if (mmStrokeInner > 0) {
            // The bottom line is skipped when the cell reaches the last row, since the outer
            // border covers that edge. When a column follows, the line is extended by extra so it
            // meets the vertical line.
            if (ir + currCell.r < rowcount) {
                float x2 = fCellPosX + sizeWidth;
                if(ic+currCell.c<colcount)
                {
                    x2+=extra;
                }
                float y = fCellPosY + sizeHeight+extra;
                cas.drawLine(fCellPosX, y, x2, y, paint);
            }
            //3.画垂直线
            if (ic + currCell.c < colcount) {
                float y2 = sizeHeight + fCellPosY;
                if (ir + currCell.r < rowcount) {
                    y2 += mmStrokeInner;
                }
                float x = fCellPosX + sizeWidth+extra;
                cas.drawLine(x, fCellPosY, x, y2, paint);
            }
        }

        return sizeWidth;
    }
}
