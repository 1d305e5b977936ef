/*
 * Models a printable table as per-row and per-column sizes in millimetres, an inner and an outer
 * stroke width, and a TableCellArray grid whose cell bodies refer by id to text elements held in
 * the owning label model. Drawing hands the size lists and grid to DrawsTable, rotates the
 * resulting bitmap and copies it to the element's print-pixel position. Resizing rescales all rows
 * and all columns proportionally. Row and column insert or delete edits the size lists and the
 * grid together, then grows or shrinks the element through incSize. Hit-testing and selection
 * drawing map between screen pixels and table millimetres for each of the four quarter-turn
 * rotations, and the data evaluation passes are forwarded to each cell's linked element.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.TableCell;
import com.selrabex.imjlib.bean.TableCellArray;
import com.selrabex.imjlib.bean.TableCellBody;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsTable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 表格
 */
public class ElementTable extends ElementFont {
    /**
     * Row heights without strokes, one entry per row. The constructors and the row edits keep
     * rowcount equal to this list's size, and the loops below index it up to rowcount.
     */
    @LabelAnnotation(name="rowsizes",def="0",type="ListFloat")
    public List<Float> rowsizes;
    @LabelAnnotation(name="colsizes",def="0",type="ListFloat")
    public List<Float> colsizes;
    /**
     * The field defaults are overwritten by init in both constructors. Strokes share the
     * millimetre unit of the size lists, because init subtracts them from the element width and
     * height.
     */
    @LabelAnnotation(name = "rowcount", def = "3", type = "Integer")
    public int rowcount = 3;
    @LabelAnnotation(name = "colcount", def = "3", type = "Integer")
    public int colcount = 3;
    @LabelAnnotation(name = "strokeWidth", def = "0.5", type = "Float")
    public float strokeWidth = 0.5f;
    @LabelAnnotation(name = "strokeWidthOut", def = "0.5", type = "Float")
    public float strokeWidthOut = 0.5f;
    /**
     * Grid of cells stored under the annotated name; rebuilt whenever the row or column count is
     * set from scratch.
     */
    @LabelAnnotation(name="cells",type="IMJCellArray")
    public TableCellArray cells;

    /**
     * Default 3×3 table, 15×9 at the origin, with outer stroke 0.3 and inner stroke 0.15. Columns
     * come out as (15−0.6−0.3)/3 = 4.7 and rows as (9−0.6−0.3)/3 = 2.7.
     */
    public ElementTable(LabelModel m_lb) {
        super(m_lb,ELEMENTTYPE.TABLE, "", 0, 0, 15, 9, 1);
        init(3, 3, 15, 9, 0.3f, 0.15f);
    }

    public void updateSelected() {
    }


    /**
     * Takes the column count before the row count, and the outer stroke before the inner one, in
     * the same order as init.
     */
    public ElementTable(LabelModel m_lb
            , int ncol,int nrow
                    , float px, float py
                    , float w, float h
                    , float stroke_out, float stroke_in,float scale) {
        super(m_lb,ELEMENTTYPE.TABLE, "", px, py, w, h,scale);
        init(ncol,nrow, w, h, stroke_out, stroke_in);
    }

    /**
     * Counts below 1 are clamped to 1 before being stored. The stroke-free space is split evenly,
     * so the total width is 2·outer + sum of columns + (columns−1)·inner.
     */
    private void init(int ncol, int nrow, float w, float h, float stroke_out, float stroke_in){
        if(ncol<=0 ) ncol = 1;
        if(nrow <= 0) nrow = 1 ;
        rowcount = nrow;
        colcount = ncol ;
        rowsizes = new ArrayList<Float>();
        colsizes = new ArrayList<Float>();
        strokeWidth = stroke_in;
        strokeWidthOut = stroke_out;
        float cw = (w-stroke_out*2-(colcount-1)*stroke_in)/ncol;
        float cf = (h-stroke_out*2-(rowcount-1)*stroke_in)/nrow;
        for (int i=0;i<rowcount;i++) {
            rowsizes.add(cf);
        }
        for (int i=0;i<colcount;i++) {
            colsizes.add(cw);
        }
        cells = new TableCellArray(ncol,nrow);
    };

    /**
     * The superclass reads the annotated fields from XML. When the loaded grid has no first row,
     * an empty grid is built from the loaded counts so that later getRow and getCellAt calls have
     * cells to walk.
     */
    @Override
    public void fromXml(Node ndEle) {
        super.fromXml(ndEle);
        if (cells.getRow(0)==null)cells = new TableCellArray(this.colcount,this.rowcount);
    }

    /**
     * The size lists and the cell grid are handed to DrawsTable by reference, not copied. The
     * unrotated bitmap is kept in normalBmp before RotateBMP runs.
     */
    @Override
    public boolean buildBitmap() {
        super.buildBitmap();
        DrawsTable draw = new DrawsTable(ElementWidth,ElementHeight, BkgColor, m_owner.PageDpi, strokeWidth, strokeWidthOut);
        draw.m_lb = m_owner;
        draw.rowsizes = rowsizes;
        draw.colsizes = colsizes;
        draw.rowcount = rowcount;
        draw.colcount = colcount;
        draw.cells = cells;
        draw.buildBitmap();
        this.normalBmp = draw.originBmp;
        RotateBMP();
        return true;
    }

    @Override
    public void drawInLabel(Canvas canvas) {
        // Before rebuilding, setSize is called with the current size. This rescales every row and
        // column so that sizes plus strokes fill the element exactly, unless the 3 mm minimum
        // rejects it.
        if (rotatedBmp==null || isresize>0){
            float w = ElementWidth;
            float h = ElementHeight;
            setSize(w, h);
            buildBitmap();
        }

        int bmpw = rotatedBmp.getWidth() ;
        int bmph = rotatedBmp.getHeight() ;
        int po_x = UnitConvert.mm2PrintPX(ElementLeft) ;
        int po_y = UnitConvert.mm2PrintPX(ElementTop) ;

        // Source and destination rectangles are the same size, so the bitmap is copied without
        // scaling to the element's top-left corner in print pixels.
        Rect srcRect = new Rect(0,0,bmpw,bmph);
        RectF dstRect = new RectF( po_x, po_y , po_x+bmpw, po_y+bmph);
        canvas.drawBitmap(rotatedBmp, srcRect ,dstRect,null);
        super.drawInLabel(canvas);
    }


    /**
     * Names go row by row, with the column number first and both counted from 1. A 2-row, 3-column
     * table gives [1,1],[2,1],[3,1],[1,2],[2,2],[3,2].
     */
    public List<String> getNameList(){
        List<String> namelist = new ArrayList<String>();
        for (int i=0;i<rowcount;i++){
            for (int j=0;j<colcount;j++){
                namelist.add("单元格["+ (j+1) +","+(i+1)+"]");
            }
        }
        return namelist;
    }
    /**
     * dx and dy are screen pixels added to the drawn size. When the element is vertical, the drawn
     * width is the table's height, so the two are swapped before converting to millimetres.
     */
    @Override
    public void incSize(float dx, float dy) {
        float w = this.RWidth() + dx;
        float h = this.RHeight() + dy;
        if (this.isVertical()) {
            this.setSize(ViewPx2MM(h), ViewPx2MM(w));
        } else {
            this.setSize(ViewPx2MM(w), ViewPx2MM(h));
        }
    }
    //adjust sizes system.
    @Override
    public void setSize(float w,float h){
        // Starts at Integer.MAX_VALUE so the first column always replaces it.
        float _minWidth = Integer.MAX_VALUE ;
        float oldtotalw = 0 ;
        for(int i= 0 ; i<this.colcount ; i++ ){
            float cw = this.colsizes.get(i);
            oldtotalw = oldtotalw + cw ;
            _minWidth = cw<_minWidth?cw:_minWidth ;
        }
        float _minHeight = Integer.MAX_VALUE ;
        float oldtotalh = 0 ;
        for(int i= 0 ; i<this.rowcount ; i++){
            float ch = this.rowsizes.get(i);
            oldtotalh = oldtotalh + ch ;
            _minHeight = ch<_minHeight?ch:_minHeight ;
        }
        float widthX = (this.colcount-1) * this.strokeWidth + this.strokeWidthOut * 2 ;
        float heightY = (this.rowcount-1) * this.strokeWidth + this.strokeWidthOut * 2 ;
        float scalew = (w - widthX)/oldtotalw;
        float scaleh = (h - heightY)/oldtotalh;
        // Both limits are checked before any list is changed, so a rejected resize leaves the
        // sizes and the element size untouched. In the default 15×9 table each row is 2.7, so
        // setSize(15, 9) itself returns here without changes.
        if (_minWidth*scalew <3) return;
        if (_minHeight*scaleh < 3) return;
        for(int i= 0 ; i<this.colcount ; i++ ){
            this.colsizes.set(i,this.colsizes.get(i)*scalew) ;
        }
        for(int i= 0 ; i<this.rowcount ; i++){
            this.rowsizes.set(i,this.rowsizes.get(i)*scaleh) ;
        }
        ElementWidth = w ;
        ElementHeight = h ;
    }

    /**
     * x and y are screen pixels. Points within 6 px of any edge select nothing. The rest are
     * turned into unrotated table millimetres and tested against each cell body's area.
     */
    public TableCellBody selectCell(float x, float y){
        //减去left和top的像素值
        x = x - this.RectLeft();
        y = y - this.RectTop();

        //边缘6像素以内不选择单元格
        if (x<6 || y <6 || x>(this.RWidth()-6) || y>(this.RHeight()-6)) return null;
        //转毫米值
        x = UnitConvert.Px2MM(x)/scale;
        y = UnitConvert.Px2MM(y)/scale;

        // Quarter-turn index 0–3. In case 1 the table x is the screen y, and the table y is
        // measured back from the right edge. Any other value leaves the coordinates unchanged.
        int ang = UnitConvert.angle2rotation(this.Rotation);
        float newx = x;
        float newy = y;
        switch(ang){
            case 0:
                newx = x;
                newy = y;
                break;
            case 1:
                newx = y;
                newy = UnitConvert.Px2MM(this.RWidth()/scale) - x;
                break;
            case 2:
                newx = UnitConvert.Px2MM(this.RWidth()/scale) - x;
                newy = UnitConvert.Px2MM(this.RHeight()/scale) - y;
                break;
            case 3:
                newx = UnitConvert.Px2MM(this.RHeight()/scale) - y;
                newy = x;
                break;
        }
        for (int i=0;i<this.rowcount;i++){
            List<TableCell> rows = this.cells.getRow(i);
            if (rows==null) continue;
            int count = rows.size();
            for (int j=0;j<count;j++){
                TableCell ce1 = rows.get(j);
                // Only header cells are tested, using the body they carry; all other cells are
                // skipped.
                if (!ce1.isHeader()) continue;
                TableCellBody cel = ce1.cellBody;
                if (cel==null) continue;
                PointF pos = cel.calcCellPos(colsizes, rowsizes, strokeWidthOut, strokeWidth);
                PointF sz = cel.calcCellSize(j,i,colsizes, rowsizes, strokeWidth);
                // The hit must lie at least 1 mm inside the cell on every side, so touches on or
                // beside grid lines return null.
                if (newx>=pos.x+1 && newx < pos.x +sz.x-1 && newy >= pos.y+1 && newy < pos.y + sz.y-1){
                    return cel;
                }
            }

        }
        return null;
    }

    /**
     * c is the column and r the row. The body's linked element is looked up, or created and
     * registered with the owner when there is none. Content and data are then both set to the new
     * text.
     */
    public void setCellContent(int c,int r,String content){
        TableCellBody cellBody = cells.getCellOn(c,r);
        if(cellBody==null)return;
        ElementBase eleText = null;
        if (cellBody.elementId!=null) {
            eleText = this.m_owner.InnerElementFindById(cellBody.elementId);
        }
        if (eleText==null) {
            // A new 10×5 text element at the origin with scale 1; the content given here is
            // replaced a few lines below.
            eleText = new ElementText(this.m_owner, this.content, 0, 0, 10, 5, 0, 0, 1);
            eleText.mkid();
            eleText.parentID = this.Id;   // the cell's text belongs to this table, as TableCellBody makes it
            eleText.parentRow = r;
            eleText.parentCol = c;
            this.m_owner.replaceElementsB(eleText.Id, eleText);
            cells.getCellAt(c, r).elementId = eleText.Id;
        }
        eleText.content = content;
        eleText.data = content;
    }


    /**
     * Returns an empty string when the body is null, has no element id, or its element is not
     * found.
     */
    public String CellContent(TableCellBody cellBody){
        String c = "";
        if (cellBody==null) return c;
        String id = cellBody.elementId;
        if (id==null) return c;
        ElementBase eleText = this.m_owner.InnerElementFindById(id);
        if (eleText!=null) return eleText.content;
        return c;
    }


    /**
     * Left edge of the cell in screen pixels: the outer stroke plus every earlier column and its
     * inner stroke, truncated to int. For x = 2 with 4.7 columns, outer 0.3 and inner 0.15, this
     * is 0.3 + 2·4.85 = 10.0 mm before conversion.
     */
    public int CellPosX(TableCellBody cell){
        float sumw = this.strokeWidthOut;
        int cp = cell.x;
        if (cp> this.colcount)cp = this.colcount;
        for(int i=0;i<cp;i++){
            sumw +=this.colsizes.get(i)+this.strokeWidth;
        }
        return (int)MM2ViewPx(sumw);
    }

    public int CellPosY(TableCellBody cell){
        float sumw = this.strokeWidthOut;
        int cp = cell.y;
        if (cp> this.rowcount)cp = this.rowcount;
        for(int i=0;i< cp;i++){
            sumw +=this.rowsizes.get(i)+this.strokeWidth;
        }
        return (int)MM2ViewPx(sumw);
    }

    /**
     * Height of a cell spanning r rows, including the inner strokes between them. For r = 2 with
     * 2.7 rows and inner 0.15, this is 5.55 mm. Returns a fixed 5 when the start row or any
     * spanned row is past the list.
     */
    public int CellHeight(TableCellBody cell){
        if (cell.y>= this.rowsizes.size()){
            Clog.v("越界了");
            return 5;
        }
        float sumh = this.rowsizes.get(cell.y);
        for (int j=1;j<cell.r;j++){
            int y1 = cell.y + j ;
            if (y1>=this.rowsizes.size()) return 5;
            sumh += this.rowsizes.get(y1)+this.strokeWidth;
        }
       return (int)MM2ViewPx(sumh);
    }

    /**
     * Width of a cell spanning c columns, counting the inner strokes between them, in the same way
     * as CellHeight.
     */
    public int CellWidth(TableCellBody cell){
        float sumw = this.colsizes.get(cell.x);
        for(int i=1;i<cell.c;i++){
           sumw += this.colsizes.get(cell.x+i)+this.strokeWidth;
        }
        return (int)MM2ViewPx(sumw);
    }

    //根据选中的位置画选中
    public void drawCellSelected(Canvas canvas){
        // Fills a cyan rectangle, inset by 2 px, over every selected body found by getCellAt. The
        // position is built in screen pixels from the CellPos and Cell size helpers and then
        // converted to print pixels with the element scale.
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setColor(Color.CYAN);
        int bdw = 2;
        for(int i=0;i< this.rowcount;i++){
            for(int j=0;j< this.colcount;j++){
                TableCellBody cel = this.cells.getCellAt(j,i);
                if(cel!=null && cel.selected){
                    // Follows the same quarter-turn mapping as selectCell. In cases 1 and 3 the
                    // cell's row offset and height run along the screen x, so the width and height
                    // are swapped.
                    int ang = UnitConvert.angle2rotation(this.Rotation);
                    float x,y,w,h;
                    switch(ang){
                        case 0:
                            x = this.RectLeft() + this.CellPosX(cel)+bdw;
                            y = this.RectTop() + this.CellPosY(cel)+bdw;
                            w = this.CellWidth(cel) - bdw;
                            h = this.CellHeight(cel) - bdw;
                            break;
                        case 1:
                            x = this.RectLeft() + this.RWidth() - this.CellPosY(cel)  - this.CellHeight(cel) + bdw;
                            y = this.RectTop() + this.CellPosX(cel)+bdw;
                            w = this.CellHeight(cel) - bdw;
                            h = this.CellWidth(cel) - bdw;
                            break;
                        case 2:
                            x = this.RectLeft() + this.RWidth() - this.CellPosX(cel) - this.CellWidth(cel) + bdw;
                            y = this.RectTop() + this.RHeight() - this.CellPosY(cel)- this.CellHeight(cel) +bdw;
                            w = this.CellWidth(cel) - bdw;
                            h = this.CellHeight(cel) - bdw;
                            break;
                        case 3:
                            x = this.RectLeft() + this.CellPosY(cel)+ bdw;
                            y = this.RectTop() + this.RHeight() - this.CellPosX(cel) - this.CellWidth(cel)+bdw;
                            w = this.CellHeight(cel)-bdw;
                            h = this.CellWidth(cel)-bdw;
                            break;
                        default:
                            x = this.RectLeft() + this.CellPosX(cel)+bdw;
                            y = this.RectTop() + this.CellPosY(cel)+bdw;
                            w = this.CellWidth(cel) - bdw;
                            h = this.CellHeight(cel) - bdw;
                            break;
                    }
                    x = UnitConvert.PX2PrPX(x,this.scale);
                    y = UnitConvert.PX2PrPX(y,this.scale);
                    w = UnitConvert.PX2PrPX(w,this.scale);
                    h =  UnitConvert.PX2PrPX(h,this.scale);
                    canvas.drawRect(x,y,x+w,y+h,pt);
                }
            }
        }
    }



    /**
     * The height of row pos is copied for the new row, and the grid is shifted with incRow. The
     * element then grows by that height along the screen y, or along the screen x when vertical.
     * Because this goes through setSize, all rows are then rescaled and the 3 mm rule applies. The
     * limit is 10 rows.
     */
    public boolean insertRow(int pos){//在pos前面插入,原来pos的行变成pos+1
        if (this.rowsizes.size()>=10){
            IMJToast.show("已有10行，不能再添加");
            return false;
        }
        float szh = this.rowsizes.get(pos);
        this.rowsizes.add(pos,szh);
        this.rowcount++;
        this.cells.incRow(pos);
        if(this.isVertical()){
            this.incSize(MM2ViewPx(szh),0);
        }
        else{
            this.incSize(0,MM2ViewPx(szh));
        }
        return true;
    }

    /**
     * Appends after the last row covered by the cell at (x, y). For y = 1 with a span r = 2, the
     * new row goes after row 2.
     */
    public boolean appendRow(int x,int y){
        TableCellBody cb = cells.getCellAt(x,y);
        int yy = y + cb.r-1;
        return appendRow(yy);
    }

    /**
     * Same as insertRow, except the copy is inserted at pos+1 and the grid is shifted from there.
     */
    public boolean appendRow(int pos){//在pos后面插入
        if (this.rowsizes.size()>=10){
            IMJToast.show("已有10行，不能再添加");
            return false;
        }
        float szh = this.rowsizes.get(pos);
        this.rowsizes.add(pos+1,szh);
        this.rowcount++;
        this.cells.incRow(pos+1);
        if(this.isVertical()){
            this.incSize(MM2ViewPx(szh),0);
        }
        else{
            this.incSize(0,MM2ViewPx(szh));
        }
        return true;
    }

    /**
     * Rejects an out-of-range pos and a one-row table. The sizes and the element height change
     * only when the grid reports that decRow succeeded.
     */
    public boolean deleteRow(int pos){
        if (pos<0 || pos>= this.rowsizes.size())return false;
        if (this.rowsizes.size()<=1) {
            IMJToast.show("只有一行，不能再删除");
            return false;
        }
        if (this.cells.decRow(pos)){
            float szh = this.rowsizes.get(pos);
            this.rowsizes.remove(pos);
            this.rowcount--;
            if (this.isVertical())this.incSize(-MM2ViewPx(szh), 0);
            else this.incSize(0, -MM2ViewPx(szh));
            return true;
        }
        return false;
    }



    /**
     * The limit of size > 9 allows at most 10 columns, matching the row limit. A vertical table
     * grows along the screen y instead of x.
     */
    public boolean insertCol(int pos){//在pos前面插入,原来pos的列变成pos+1
        if (this.colsizes.size()>9){
            IMJToast.show("已有10列，不能再添加");
            return false;
        }
        float szh = this.colsizes.get(pos);
        this.colsizes.add(pos, szh);
        this.colcount++;
        this.cells.incCol(pos);
        if (this.isVertical()) {
            this.incSize(0,MM2ViewPx(szh));
        }
        else{
            this.incSize(MM2ViewPx(szh),0);
        }
        return true;
    }


    /**
     * Appends after the last column covered by the cell at (x, y), using its column span c.
     */
    public boolean appendCol(int x,int y){
        TableCellBody cb = cells.getCellAt(x,y);
        int xx = x + cb.c-1;
        return appendCol(xx);
    }


    public boolean appendCol(int pos){//在pos后面插入
        if (this.colsizes.size()>9){
            IMJToast.show("已有10列，不能再添加");
            return false;
        }
        float szh = this.colsizes.get(pos);
        this.colsizes.add(pos+1, szh);
        this.colcount++;
        this.cells.incCol(pos+1);
        if (this.isVertical()) {
            this.incSize(0,MM2ViewPx(szh));
        }
        else{
            this.incSize(MM2ViewPx(szh),0);
        }
        return true;
    }

    /**
     * Mirrors deleteRow for columns, shrinking along the screen y when vertical.
     */
    public boolean deleteCol(int pos){
        if (pos<0 || pos>=this.colsizes.size())return false;
        if (this.colsizes.size()<=1) {
            IMJToast.show("只有一列，不能再删除");
            return false;
        }
        if (this.cells.decCol(pos)){
            float szh = this.colsizes.get(pos);
            this.colsizes.remove(pos);
            this.colcount--;
            if (this.isVertical()) {
               this.incSize(0, -MM2ViewPx(szh));
            }
            else{
                this.incSize(-MM2ViewPx(szh), 0);
            }

            return true;
        }
        return false;
    }

    /**
     * Bounding box, in cell indices, of the selected header bodies; right and bottom are the last
     * column and row they cover. A selected cell at (1,2) spanning 2 columns gives (1,2,2,2). With
     * nothing selected the result is (colcount, rowcount, 0, 0).
     */
    public Rect getSelectionRect(){
        int x1 = colcount;
        int y1 = rowcount;
        int x2=0;
        int y2=0;
        for(int i = 0 ;i< rowcount;i++){
            List<TableCell> row = cells.getRow(i);
            for(int j = 0;j< colcount;j++) {
                TableCell ce = row.get(j);
                if (!ce.isHeader()) continue;
                TableCellBody cb = ce.cellBody;
                if (!cb.selected)continue;
                x1 = (x1>j)?j:x1;
                y1 = (y1>i)?i:y1;
                x2 = (x2<(j+cb.c-1))?(j+cb.c-1):x2;
                y2 = (y2<(i+cb.r-1))?(i+cb.r-1):y2;
            }
        }
        return new Rect(x1,y1,x2,y2);
    }



    /**
     * Counts only header cells, so each selected body is counted once at its header.
     */
    public int getSelectionNum(){
        int n = 0;
        for(int i=0;i< rowcount;i++){
            List<TableCell> row = cells.getRow(i);
            for(int j = 0;j<colcount;j++){
                TableCell ce = row.get(j);
                if (!ce.isHeader()) continue;
                TableCellBody cb = ce.cellBody;
                if (cb.selected)n++;
            }
        }
        return n;
    }

    /**
     * Scans row by row, left to right, and returns the linked element of the first selected header
     * cell, or null when none is selected.
     */
    public ElementBase firstSelectedCell(){
        for(int i=0;i< rowcount;i++){
            List<TableCell> row = cells.getRow(i);
            for(int j = 0;j<colcount;j++){
                TableCell ce = row.get(j);
                if (!ce.isHeader()) continue;
                TableCellBody cb = ce.cellBody;
                if (cb.selected){
                    cb = ce.getCellBody();
                    return this.m_owner.InnerElementFindById(cb.elementId);
                }
            }
        }
        return null;
    }

    public ElementBase joinCells(int x1,int y1,int x2,int y2){
        return cells.Join(this, x1,y1,x2,y2);
    }

    /**
     * Sets the element size from the lists: outer stroke, then each size with an inner stroke,
     * with the last inner stroke swapped for an outer one. Three 4.7 columns with outer 0.3 and
     * inner 0.15 give 0.3 + 14.55 + 0.15 = 15.0.
     */
    public void calcSize(){
        float sh = strokeWidthOut;
        for(int i=0;i< this.rowcount;i++){
            sh += this.rowsizes.get(i)+strokeWidth;
        }
        ElementHeight = sh+(strokeWidthOut-strokeWidth);
        float sw = strokeWidthOut;
        for(int i=0;i< this.colcount;i++){
            sw += this.colsizes.get(i)+strokeWidth;
        }
        ElementWidth = sw + (strokeWidthOut-strokeWidth);
    }



    @Override
    public ElementBase clone() {
        // New lists holding the same Float values let the clone be resized without touching this
        // table. The grid is rebuilt by Nclone with the clone as its owner. If that throws, the
        // trace is printed and the clone keeps the grid made by the no-argument constructor.
        ElementTable ele = (ElementTable) super.clone();
        ele.rowsizes = new ArrayList<Float>();
        ele.colsizes = new ArrayList<Float>();
        ele.rowsizes.addAll(this.rowsizes);
        ele.colsizes.addAll(this.colsizes);
        ele.cells = new TableCellArray();
        try {
            ele.cells.Nclone(ele, this.cells);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ele;
    }

    /**
     * Stroke and cell defaults come from IMJIni, with the given fallbacks. A 3-column, 2-row table
     * on the defaults measures 0.6 + 28.8 + 0.6 = 30.0 by 0.6 + 12.4 + 0.3 = 13.3.
     * findAvailablePlace picks the position, and the label scale is passed on.
     */
    public static ElementTable newTable(LabelModel m_lb,int ncol,int nrow,int autocenter){
        IMJIni ini = IMJIni.getInstance();
        float strokeOut = ini.getFloat("ELEMENTTABLE_STROKEOUT",0.3f);
        float strokeIn  = ini.getFloat("ELEMENTTABLE_STROKEIN",0.3f);
        float cellWidth = ini.getFloat("ELEMENTTABLE_CELLWIDTH",9.6f);
        float cellHeight = ini.getFloat("ELEMENTTABLE_CELLHEIGHT",6.2f);
        float w = 2*strokeOut+cellWidth*ncol+strokeIn*(ncol -1);
        float h = 2*strokeOut+cellHeight*nrow+strokeIn*(nrow-1);
        PointF pt = m_lb.findAvailablePlace(w,h,autocenter);
        Clog.v("新建表格("+nrow+","+ncol+"),单元格("+w+","+h+")-->尺寸("+w+","+h+")");
        return new ElementTable(m_lb,ncol,nrow,pt.x,pt.y,w,h,strokeOut,strokeIn,m_lb.scale);
    }

    @Override
    public boolean eval_edit(DataRow dr, int instanceIDX) {
        for (int i=0;i<this.rowcount;i++){
            for (int j=0;j<this.colcount;j++){
                TableCellBody cell = this.cells.getCellAt(j,i);
                if (cell==null)continue;
                String id = cell.elementId;
                if (IMJString.isEmpty(id))continue;
                ElementBase ele = m_owner.InnerElementFindById(id);
                if (ele==null)continue;
                ele.eval_edit(dr,instanceIDX);
            }
        }
        return true;
    }

    @Override
    public boolean eval_preview(DataRow dr, int instanceIDX) {
        for(int i=0;i<this.rowcount;i++){
            for (int j=0;j<this.colcount;j++){
                TableCellBody cell = this.cells.getCellAt(j,i);
                if (cell==null) continue;
                String id = cell.elementId;
                if (IMJString.isEmpty(id)) continue;
                ElementBase ele = m_owner.InnerElementFindById(id);
                if (ele==null) continue;
                ele.eval_preview(dr, instanceIDX);
            }
        }
        return true;
    }

    @Override
    public boolean eval_print(DataRow dr, int labelIdx){
        for(int i=0;i<this.rowcount;i++){
            for (int j=0;j<this.colcount;j++){
                TableCellBody cell = this.cells.getCellAt(j,i);
                if (cell==null) continue;
                String id = cell.elementId;
                if (IMJString.isEmpty(id)) continue;
                ElementBase ele = m_owner.InnerElementFindById(id);
                if (ele==null) continue;
                ele.eval_print(dr, labelIdx);
            }
        }
        return true;

    }

}
