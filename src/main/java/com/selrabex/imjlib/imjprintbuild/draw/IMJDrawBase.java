/*
 * Renders printable label pages as ARGB bitmaps: a job keeps an ordered list of page bitmaps, and
 * one shared Canvas and Paint draw onto the newest page. Every public draw call first runs
 * startPageCheck, which opens a page (and, if needed, a whole job) so drawing never targets a
 * missing bitmap. Most items are rendered into a temporary bitmap, then rotated by the item
 * orientation and aligned inside their box by drawToCanvas. Sizes arrive either in pixels or in
 * 0.01 mm and go through inparam2pt, which depends on the DPI set when the job started. The usual
 * order is startJob, draw calls, finishPage or finishJob (which rotates every page by the label
 * orientation), then getJobPages, after which the caller owns the bitmaps.
 */
package com.selrabex.imjlib.imjprintbuild.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.selrabex.imjlib.common.IMJAssets;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.helper.EBarcodeType;
import com.selrabex.imjlib.imjcommon.utils.EAN13;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps job, page and item-style state in fields shared by every draw method, so it is not meant
 * to draw from several threads at once.
 */
public class IMJDrawBase implements IIMJDrawBase{
    public static final IMJLog Log = IMJLog.getLog("IMJDraw");
    /**
     * Stored by initJob and passed back to initJob when startPage rebuilds a job; nothing else
     * here reads it.
     */
    private String jobName = null;
    /**
     * Page bitmaps in print order; the last element is the page the shared canvas is bound to
     * while a page is open.
     */
    private LinkedList<Bitmap> bmpList = null;
    /**
     * Set once getJobPages has handed the bitmaps out, so that clearJobData stops recycling
     * bitmaps the caller now holds.
     */
    private boolean bmpListGot = false;
    /**
     * True only for jobs opened through the public startJob overloads; then finishPage closes just
     * the current page, otherwise finishPage ends the whole job.
     */
    private boolean enterWithStartJob = false;

    /**
     * jobEditing lasts from initJob until finishJob or clearJob; pageEditing lasts from startPage
     * until finishPage, finishJob or clearJob.
     */
    private boolean jobEditing = false;
    private boolean pageEditing = false;

    /**
     * 1 means every size and coordinate argument is in 0.01 mm, 0 means pixels; initJob accepts no
     * other value.
     */
    public int m_unitmode= 0;
    /**
     * Label sizes are kept in pixels after conversion; startPage truncates them to int when it
     * creates a page bitmap.
     */
    private float m_labelHeight = 800.0F;
    private float m_labelWidth = 800.0F;
    /**
     * Holds the raw value passed to startJob, either an index 0-3 or degrees; rotateBmpList maps
     * both forms to a rotation angle.
     */
    private int m_labelOrientation = 0;//图片打印方向
    private float m_gapLen = 0.0F;//标签间隙高度
    /**
     * Filled into each new page by startPage; the default 0 is a fully transparent ARGB colour.
     */
    private int backgroundColor = 0; //页面背景颜色
    /**
     * Alignment codes: 0 places an item at the left/top of its box, 1 centres it, 2 places it at
     * the right/bottom (see getHorizontalAlignmentXaxis and getVerticalAlignmentYaxis).
     */
    private int  e_horizontalAlignment= 0;
    private int  e_verticalAlignment = 0;
    /**
     * Item rotation in degrees, always one of 0, 90, 180 or 270 because setItemOrientation
     * normalises index input.
     */
    private int  e_orientation = 0;
    private float TEXTLINEDISTANCE = 0.0F;
    /**
     * 1 keeps a stroke inside the shape's box by insetting the outline half a pen width; 0 draws
     * the outline on the box edges with a one-pen-width smaller right/bottom edge.
     */
    private int  penAlignment = 1;
    /**
     * Set by horizontal alignment code 3; while true, barcode captions keep the current alignment
     * instead of being centred. Only that branch assigns it, so it stays true for the life of the
     * object.
     */
    private boolean  e_sameAs1DBarcode = false;
    private int m_bmpDPI = 203;
    private int m_bmpDPIdefault = 203;
    /**
     * Relies on field order: m_bmpDPI is already 203 here, giving about 7.99 pixels per
     * millimetre.
     */
    private float m_pixelsPerMM = m_bmpDPI / 25.4F;


    //定义画布
    private Canvas canvas = null;
    /**
     * Shared drawing paint, created by initJob through getPaint; methods that change its style or
     * flags restore STROKE and clear the flags before returning.
     */
    private Paint paint = null;

    /**
     * Free-form drawing settings; only the "FONT_NAME" key is read, by changeFont.
     */
    private Map<String,Object> mprintparams = new HashMap<>();
    Context mContext;
    public IMJDrawBase(Context context) {
        mContext = context;
    }
    /**
     * A DPI of 0 keeps the 203 default; any other value becomes the default for startJob overloads
     * that take no DPI.
     */
    public IMJDrawBase(Context context,int DPI) {
        mContext = context;
        if(DPI != 0){
            m_bmpDPIdefault = DPI;
            m_bmpDPI = DPI;
            m_pixelsPerMM = m_bmpDPI / 25.4F;
        }
    }

    /**
     * 开始打印
     * @param labelWidth 纸张宽度
     * @param labelHeight 纸张高度
     */
    @Override
    public IMJDrawResult startJob(int labelWidth, int labelHeight) {
        // Uses the constructor's DPI with no gap, orientation 0 and 0.01 mm units.
        return startJobWithdpi(labelWidth,labelHeight,m_bmpDPIdefault);
    }

    /**
    * 开始打印
    * 设置打印分辨率
    * @param labelWidth 纸张宽度
    * @param labelHeight 纸张高度
    * @param bmpDPI 打印分辨率
    */
    @Override
    public IMJDrawResult startJobWithdpi(int labelWidth, int labelHeight, int bmpDPI) {
        // Fixes gap 0, label orientation 0 and unit mode 1, so width and height are read as 0.01
        // mm.
        return startJob(labelWidth,  labelHeight, 0,  0, 1, null, bmpDPI);
    }

    /**
     * 开始打印
     * 设置打印方向
     * @param labelWidth 纸张宽度
     * @param labelHeight 纸张高度
     * @param orientation 方向
     */
    @Override
    public IMJDrawResult startJobWithorientation(int labelWidth, int labelHeight, int orientation) {
        // Always uses 0.01 mm units; the unitmode argument of the called overload is fixed to 1.
        return startJob(labelWidth,  labelHeight, orientation, 1);
    }

    /**
     * 开始打印
     * 设置打印方向
     * @param labelWidth 纸张宽度
     * @param labelHeight 纸张高度
     * @param orientation 方向 0/1/2/3 或 0/90/180/270
     * @param unitmode 单位模式
     */
    @Override
    public IMJDrawResult startJob(int labelWidth, int labelHeight,int orientation, int unitmode) {

        return startJob(labelWidth,  labelHeight,0, orientation, unitmode);
    }
    /**
     * 开始打印
     * 设置打印方向
     * 参数可修改是否带间隙打印
     * @param labelWidth 纸张宽度
     * @param labelHeight 纸张高度
     * @param gapLen 间隙距离
     * @param orientation 方向 0/1/2/3 或 0/90/180/270
     * @param unitmode 单位模式
     */
    @Override
    public IMJDrawResult startJob(int labelWidth, int labelHeight, int gapLen , int orientation, int unitmode) {

        // Uses the default DPI and no job name.
        return startJob(labelWidth,  labelHeight,gapLen, orientation, unitmode,(String)null,m_bmpDPIdefault);
    }
    /**
     * 开始打印
     * 设置打印方向
     * 参数可修改是否带间隙打印
     * @param labelWidth 纸张宽度
     * @param labelHeight 纸张高度
     * @param gapLen 间隙距离
     * @param orientation 方向 0/1/2/3 或 0/90/180/270
     * @param unitmode 单位模式
     * @param jobName 打印任务名
     * @param bmpDPI 打印分辨率
     */
    @Override
    public IMJDrawResult startJob(int labelWidth, int labelHeight,  int gapLen,int orientation, int unitmode,String jobName,int bmpDPI){
        // initJob also opens the first page, so a successful return leaves a page ready to draw
        // on.
        IMJDrawResult result = initJob(labelWidth,  labelHeight,  gapLen, orientation, unitmode,jobName,bmpDPI);
        if (result!=IMJDrawResult.OK){
            return result;
        }
        // Marks the job as explicitly started so finishPage only closes pages and does not end the
        // job.
        enterWithStartJob = true;
        return IMJDrawResult.OK;
    }
    /**
     * 初始化打印控件参数
     *
     */
    private IMJDrawResult initJob(int labelWidth, int labelHeight,  int gapLen,int orientation, int unitmode,String jobName,int bmpDPI){

        // Both index (0-3) and degree (0/90/180/270) forms are accepted; any other value leaves
        // the current job untouched.
        if(orientation != 0 && orientation != 1 && orientation != 2 && orientation != 3 && orientation != 90 && orientation != 180 && orientation != 270){
            return IMJDrawResult.ErrParam;
        }

        // All validation runs before clearJobData, so bad arguments never discard the job already
        // in progress.
        if (labelWidth <=0 || labelHeight <=0 || gapLen<0 || bmpDPI<=0){
            return IMJDrawResult.ErrParam;
        }
        if (unitmode != 1 && unitmode != 0){
            return IMJDrawResult.ErrParam;
        }
        // Starting a job throws away any previous one; its pages are recycled unless getJobPages
        // already handed them out.
        clearJobData();

        // DPI and unit mode must be set before the conversions below, since inparam2pt reads both.
        // Example at 203 dpi in unit mode 1: width 5000 (50 mm) becomes 5000 / 100 * 7.992 = 399.6
        // pixels.
        m_bmpDPI = bmpDPI;
        m_pixelsPerMM = m_bmpDPI / 25.4F; //象素数/毫米
        m_unitmode = unitmode; //设置单位模式

        m_gapLen = inparam2pt(gapLen);
        m_labelHeight = inparam2pt(labelHeight);
        m_labelWidth = inparam2pt(labelWidth);
        m_labelOrientation = orientation;

        // The canvas is created without a bitmap; startPage binds it to each new page.
        canvas = new Canvas();
        // Each job gets a fresh paint from getPaint, so a font applied earlier by setDrawParam is
        // replaced by the default font here.
        paint = getPaint();

        paint.setAntiAlias(true);// 设置画笔的锯齿效果。true是去除。
        paint.setColor(Color.BLACK);//颜色
        paint.setStyle(Style.STROKE);
        this.jobName = jobName;

        bmpList = new LinkedList<>();

        // jobEditing must be true before startPage, otherwise startPage would see no active job
        // and call initJob again.
        jobEditing = true;
        return startPage();

    }

    @Override
    public void commitJob() {
        finishJob();
    }

    @Override
    public IMJDrawResult abortJob() {
        // Recycles every page that has not been handed out and resets all job flags; always
        // reports OK.
        clearJob();
        return IMJDrawResult.OK;
    }
    /**
     * Also clears the mode flags that clearJobData leaves alone, so the next draw call starts an
     * implicit job.
     */
    private void clearJob() {
        clearJobData();
        enterWithStartJob = false;
        pageEditing = false;
        jobEditing = false;
    }
    /**
     * Pages handed out by getJobPages belong to the caller, so only pages never handed out are
     * recycled.
     */
    private void clearJobData() {
        //回收内存
        if (bmpList != null) {
            if(!bmpListGot){
                for (Bitmap item:bmpList) {
                    item.recycle();
                }
            }
            bmpList = null;
        }


        bmpListGot = false;
        canvas = null;
        paint = null;
    }
    /**
     * 结束当前的打印任务，按标签方向旋转所有页面
     */
    @Override
    public IMJDrawResult finishJob(){
        // Rotation happens once per job: jobEditing is cleared right after, so a second finishJob
        // does not rotate the pages again.
        if(jobEditing){
            rotateBmpList();
            jobEditing = false;
        }
        pageEditing = false;
        enterWithStartJob = false;
        // A job with no pages is cleared completely and reported as ListNull.
        if (bmpList == null || bmpList.size() == 0){
            clearJob();
            return IMJDrawResult.ListNull;
        }
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult getJobPages(List<Bitmap> outList) {
        if (outList == null){
            return IMJDrawResult.ErrParam;
        }
        if(jobEditing){
            return IMJDrawResult.IsWorking;//转换中
        }
        if (bmpList == null || bmpList.size() == 0){
            return IMJDrawResult.ListNull;
        }
        // The list receives the same Bitmap objects, not copies; from now on clearJobData will not
        // recycle them.
        bmpListGot = true;
        outList.addAll(bmpList);
        return IMJDrawResult.OK;
    }

    @Override
    public List<Bitmap> getJobPages() {

        ArrayList<Bitmap> out = new ArrayList<>();
        if(getJobPages(out) != IMJDrawResult.OK){
            return null;
        }

        return out;
    }

    /**
     * 开始新页
     */
    @Override
    public IMJDrawResult startPage()
    {
        // With no active job, a job is rebuilt from the last label settings, converted back to
        // input units by pt2inparam, which rounds up.
        if (canvas == null || paint==null || bmpList == null || !jobEditing) {
            //不处于编辑模式中时按当前参数重新初始化任务
            IMJDrawResult result = initJob(pt2inparam(m_labelWidth), pt2inparam(m_labelHeight), pt2inparam(m_gapLen), m_labelOrientation,  m_unitmode,jobName,m_bmpDPI);

            if (result!=IMJDrawResult.OK){
                return result;
            }
            // A job started implicitly here ends completely at the next finishPage.
            enterWithStartJob = false;
        }

        // An open page is reused, so calling startPage twice does not add an empty page.
        if (bmpList.size()>0 && pageEditing){
            return IMJDrawResult.OK;//当前页面在编辑中,不开始新页面
        }
        //开始新页
        Bitmap bitmap = Bitmap.createBitmap((int)m_labelWidth,(int)m_labelHeight, Bitmap.Config.ARGB_8888);
        // The canvas now draws onto this bitmap until the next page replaces it.
        bmpList.add(bitmap);//如果后续不用此bmp对象将会释放此 bmp所占内存
        canvas.setBitmap(bitmap);

        canvas.drawColor(backgroundColor);  //背景颜色

        pageEditing = true;
        return IMJDrawResult.OK;
    }
    /**
     * Called at the top of each draw method; it opens a page only when none is open, for example
     * after finishPage in startJob mode.
     */
    private IMJDrawResult startPageCheck(){
        if (bmpList == null || !(bmpList.size()>0) || !pageEditing){
            return startPage();
        }
        return IMJDrawResult.OK;
    }
    /**
     * 标签编辑完成，准备打印
     */
    @Override
    public IMJDrawResult finishPage(){
        if (enterWithStartJob){
            pageEditing = false;
            return IMJDrawResult.OK;
        }else {
            return finishJob();
        }
    }


    //region 单位转换
    /**
     * @param dpi
     *
     */
    @Override
    public void setDpi(int dpi) {
        // Affects only conversions made after this call; the open page keeps its size, and the
        // next initJob overwrites the value.
        m_bmpDPI = dpi;
        m_pixelsPerMM = m_bmpDPI / 25.4F; //象素数/毫米
    }

    @Override
    public int getDpi() {
        return m_bmpDPI;
    }

    /**
     * 单位转换
     * @param inparam
     *            单位模式为1时以0.01毫米为单位，否则为像素
     * @return float
     *
     */
    private float inparam2pt(int inparam) {
        // Example at 203 dpi: 250 (2.5 mm) becomes 250 / 100 * 7.992, about 19.98 pixels; in unit
        // mode 0 the value passes through unchanged.
        return (m_unitmode == 1) ?
                (inparam / 100.0f * m_pixelsPerMM)
                : inparam;
    }

    private int pt2inparam(float pt) {
        // Inverse of inparam2pt, rounded up. Example at 203 dpi in unit mode 1: 40 pixels is 40 /
        // 7.992 * 100, about 500.5, returned as 501.
        return Math.round((m_unitmode == 1) ?
                (float) Math.ceil(pt / m_pixelsPerMM * 100.0f)
                :  (float) Math.ceil(pt));
    }
    //endregion

    //region 基础设置字段
    /**
     * 绘制项的方向
     * @param orientation
     *
     */
    @Override
    public IMJDrawResult setItemOrientation(int orientation){
        // Stores degrees whichever form is given, so e.g. 1 and 90 both leave e_orientation at 90.
        if (orientation == 0){
            e_orientation = 0;
        }else if (orientation == 90 || orientation == 1){
            e_orientation = 90;
        }else if (orientation == 180 || orientation == 2){
            e_orientation = 180;
        }else if (orientation == 270 || orientation == 3){
            e_orientation = 270;
        }else {
            return IMJDrawResult.ErrParam;
        }
        return IMJDrawResult.OK;
    }

    @Override
    public int getItemOrientation(){
        return e_orientation;
    }


    /**
     * 绘画背景颜色
     * 填充页面背景颜色
     */
    @Override
    public IMJDrawResult setBackground(int color) {
        backgroundColor = color;
        return IMJDrawResult.OK;
    }

    /**
     * 绘制项水平对齐方式
     * @param align
     *
     */
    @Override
    public IMJDrawResult setItemHorizontalAlignment(int align){
        // Code 3 leaves e_horizontalAlignment as it is and only sets the barcode-caption flag.
        if (align == 0){
            e_horizontalAlignment = 0;
        }else if (align == 1){
            e_horizontalAlignment = 1;
        }else if (align == 2){
            e_horizontalAlignment = 2;
        }else if (align == 3){
            e_sameAs1DBarcode = true;
        }else {
            return IMJDrawResult.ErrParam;
        }
        return IMJDrawResult.OK;
    }
    @Override
    public int getItemHorizontalAlignment() {
        return e_horizontalAlignment;
    }
    /**
     * 绘制项垂直对齐方式
     * @param align
     *
     */
    @Override
    public IMJDrawResult setItemVerticalAlignment(int align){

        if (align == 0){
            e_verticalAlignment = 0;
        }else if (align == 1){
            e_verticalAlignment = 1;
        }else if (align == 2){
            e_verticalAlignment = 2;
        }else {
            return IMJDrawResult.ErrParam;
        }
        return IMJDrawResult.OK;
    }

    @Override
    public int getItemVerticalAlignment() {
        return e_verticalAlignment;
    }



    /*
    画笔在图形内侧画还是在中心
     */
    @Override
    public IMJDrawResult setItemPenAlignment(int penAlignment)
    {
        // Only 0 and 1 are accepted; see the penAlignment field for how each places strokes.
        if (penAlignment == 0){
            this.penAlignment = 0;
        }else if (penAlignment == 1){
            this.penAlignment = 1;
        }else {
            return IMJDrawResult.ErrParam;
        }
        return IMJDrawResult.OK;
    }

    @Override
    public int getItemPenAlignment() {
        return penAlignment;
    }
    //endregion

    //region 字符绘制

    /**
     * 获取打印字符串宽度
     * @param text        字符串
     * @param fontSize    字符大小
     * @param fontStyle   字符样式
     * @return  error -1
     */
    @Override
    public int getTextDrawWidth(String text, int fontSize, int fontStyle) {

        // Measures with a fresh paint from getPaint rather than the shared paint, so the default
        // font is used even after setDrawParam changed it.
        if (text == null || fontSize <= 0)
            return -1;

        float fontHeightPt = inparam2pt(fontSize);

        if (fontHeightPt<=0)
            return -1;
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        float stringWidthPt = 0;

        // Unlike drawText, fontStyle here is a single code (0, 1, 2, 3, 4 or 8); combinations such
        // as 5 return -1.
        switch (fontStyle)
        {
            case 0:
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                break;
            case 2:
                paint.setTextSkewX(-0.6F);
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                paint.setTextSkewX(0.0F);
                break;
            case 1:
                paint.setFakeBoldText(true);
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                paint.setFakeBoldText(false);
                break;
            case 4:
                paint.setUnderlineText(true);
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                paint.setUnderlineText(false);
                break;
            case 8:
                paint.setStrikeThruText(true);
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                paint.setStrikeThruText(false);
                break;
            case 3:
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.6F);
                paint.setStyle(Style.FILL);
                paint.setTextSize(fontHeightPt);
                stringWidthPt = getLineTextWidth(text, paint);
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0.0F);
                break;
            default:
                return -1;
        }

        // The width comes back in input units, rounded up by pt2inparam.
        return pt2inparam(stringWidthPt);

    }
    @Override
    public IMJDrawResult drawText(String text,int x,int y,int height)
    {
        // Width and height 0 mean an unbounded box: no wrapping and no height cap.
        return drawText(text,x,y,height,0);

    }

    @Override
    public IMJDrawResult drawText(String text,int x,int y,int height,int fontstyle)
    {
        return drawText(text,  x,  y,0, 0, height, fontstyle);
    }

    @Override
    public IMJDrawResult drawText(String text, int x, int y, int width, int height, int fontHeight, int fontstyle) {

        // fontstyle is a bit mask (1 bold, 2 italic, 4 underline, 8 strike-through), so 5 gives
        // bold and underlined text.
        IMJDrawResult result = startPageCheck();
        if (result!=IMJDrawResult.OK){
            return result;
        }
        final int isB = fontstyle & 1;
        if (isB != 0) {
            paint.setFakeBoldText(true);
        }
        final int isI = fontstyle & 2;
        if (isI != 0) {
            paint.setTextSkewX(-0.6F);
        }
        final int isU = fontstyle & 4;
        if (isU != 0) {
            paint.setUnderlineText(true);
        }
        final int isS = fontstyle & 8;
        if (isS != 0) {
            paint.setStrikeThruText(true);
        }
        // The flags are set on the shared paint and cleared below, so later draw calls are not
        // affected by this style.
        result = drawTextToCanvas(text, x, y, width, height, fontHeight
        );
        if (isB != 0) {
            paint.setFakeBoldText(false);
        }
        if (isI != 0) {
            paint.setTextSkewX(0.0F);
        }
        if (isU != 0) {
            paint.setUnderlineText(false);
        }
        if (isS != 0) {
            paint.setStrikeThruText(false);
        }
        return result;

    }

    /**
     * Wraps the text to the box, renders the lines into a transparent bitmap sized to the text,
     * then places it with drawToCanvas, which rotates and aligns it.
     */
    private IMJDrawResult drawTextToCanvas(String text, int x, int y, int width, int height, int fontSize) {
        IMJDrawResult result = startPageCheck();
        if (result!=IMJDrawResult.OK){
            return result;
        }

        // A negative width, height or font size is an error; 0 for width or height means that
        // dimension is unbounded.
        if (text == null || width < 0 || height < 0 || fontSize < 0) {
            return IMJDrawResult.ErrParam;
        }
        // Empty text draws nothing but still counts as success.
        if (IMJString.isEmpty(text)) { //空字符串直接返回OK
            return IMJDrawResult.OK;
        }

           /*
            如果字符大小为0，高度不能为零
         */
        int actualheight = fontSize == 0 ? height : fontSize;
        // With fontSize 0 the box height is the font size, so both being 0 has no usable height.
        if (actualheight <= 0) {
            return IMJDrawResult.ErrParam;
        }

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);
        float fontHeightPt = inparam2pt(actualheight);
        if (widthPt < 0 || heightPt < 0 || fontHeightPt < 0) {
            return IMJDrawResult.ErrParam;
        }
        // For 90 and 270 degrees the text runs along the box height, so width and height swap
        // before the layout is computed.
        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        if (itemWidth < 0 || itemHeight < 0) {
            return IMJDrawResult.ErrParam;
        }
        paint.setStyle(Style.FILL);
        paint.setTextSize(fontHeightPt);


        // An item width of 0 means no limit, so lines break only at newlines.
        final List<String> stringList = getStringList(text, fontHeightPt
                , itemWidth > 0 ? itemWidth : Float.MAX_VALUE, paint);

        if (stringList == null || stringList.size() == 0) {
            return IMJDrawResult.TextNull;
        }
        // The temporary bitmap is as wide as the widest line, but never wider than the box.
        float maxTextLineLength = 0;
        for (final String str : stringList) {
            float textLineLength = getLineTextWidth(str, paint);
            if (textLineLength > maxTextLineLength) {
                maxTextLineLength = textLineLength;
            }
        }
        maxTextLineLength = itemWidth > 0
                && maxTextLineLength > itemWidth ?
                itemWidth
                : maxTextLineLength;
        // Lines are spaced exactly one font size apart. Example: 3 lines at 24 px give 72.1, so
        // the bitmap is 73 px tall.
        float textHeight = stringList.size() * fontHeightPt + 0.1f;

        textHeight = itemHeight > 0
                && textHeight > itemHeight ?
                itemHeight
                : textHeight;

        final int textCanvasWidth = Math.round((float) Math.ceil(maxTextLineLength));
        final int textCanvasHeight = Math.round((float) Math.ceil(textHeight));


        // A transparent background means only the glyphs cover the page underneath.
        final Bitmap bitmap = getNewBitmap(textCanvasWidth, textCanvasHeight,
                Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        final Canvas canvas = new Canvas(bitmap);
        // Counts how many whole font heights fit into the possibly capped text height, but at
        // least 1 and at most the number of wrapped lines. Example: box height 50 px, font 24 px,
        // 3 lines gives 2 lines drawn.
        int linesCount = (int) (textHeight / fontHeightPt
                + (textHeight % fontHeightPt > fontHeightPt ?
                1 : 0));
        linesCount = linesCount < 1 ? 1
                : linesCount;
        linesCount = (linesCount > stringList.size()) ? stringList.size() : linesCount;
        for (int i = 0; i < linesCount; i++) {
            float xAxisMargin = 0;
            // Only the last drawn line gets an alignment offset; every earlier line starts at x =
            // 0.
            if (i == linesCount - 1) {

                float lineTextWidth
                        = getLineTextWidth(stringList.get(i), paint);
                // 旋转180/270度时对齐方向相反
                switch (e_orientation) {
                    case 0:
                        xAxisMargin = getHorizontalAlignmentXaxis(lineTextWidth, maxTextLineLength);
                        break;
                    case 90:
                        xAxisMargin = getVerticalAlignmentYaxis(lineTextWidth, maxTextLineLength);
                        break;
                    // At 180 and 270 degrees the bitmap is turned over afterwards, so the offsets
                    // are mirrored: left alignment (0) puts the line at the right of the unrotated
                    // bitmap.
                    case 180:
                        xAxisMargin = e_horizontalAlignment == 0 ? maxTextLineLength - lineTextWidth
                                : e_horizontalAlignment == 1 ? (maxTextLineLength - lineTextWidth) / 2 : 0;
                        break;
                    case 270:
                        xAxisMargin = e_verticalAlignment == 0 ? maxTextLineLength - lineTextWidth
                                : e_verticalAlignment == 1 ? (maxTextLineLength - lineTextWidth) / 2 : 0;
                        break;
                }
            }
            xAxisMargin = xAxisMargin < 0 ? 0 : xAxisMargin;
            // The ascent is negative, so subtracting it puts the first baseline one ascent below
            // the top; each further line moves down one font size.
            canvas.drawText(stringList.get(i), xAxisMargin + 0,
                    0 - paint.getFontMetrics().ascent
                            + (i * fontHeightPt), paint
            );
        }

        // Placement uses the unswapped box, because drawToCanvas rotates the bitmap before
        // aligning it.
        drawToCanvas(bitmap, inparam2pt(x), inparam2pt(y),
                widthPt, heightPt, paint);
        // Puts the shared paint back to the STROKE style the shape methods expect.
        paint.setStyle(Style.STROKE);
        return IMJDrawResult.OK;
    }

    /**
     * get a single line of text width
     */
    private static float getLineTextWidth(String text,
                                          Paint textPaint) {
        // Measures each character on its own and sums the widths, so spacing between character
        // pairs is not taken into account.
        if (text == null)
            return 0F;
        float textlineLength = 0;

        for (int j = 0; j < text.length(); j++) {
            char chr = text.charAt(j);
            float[] widths = new float[]{0.0f};
            textPaint.getTextWidths(String.valueOf(chr), widths);
            textlineLength += widths[0];
        }
        return textlineLength;
    }


    /**
     * get text as list of lines
     */
    private static List<String> getStringList(String text,
                                              float fontHeight, float width,
                                              Paint textPaint) {
        // Breaks at '\n' and before any character that would push the line past width; empty lines
        // are dropped, so "a\n\nb" gives two lines.
        if (text == null)
            return null;
        final List<String> stringList = new ArrayList<String>();
        float textlineLength = 0;
        String textLine = "";
        float[] widths;
        for (int j = 0; j < text.length(); j++) {
            if (text.charAt(j) == '\n') {
                if (!textLine.equalsIgnoreCase("")) {
                    stringList.add(textLine);
                }

                textlineLength = 0;
                textLine = "";
            } else {
                widths = new float[]{0.0f};
                textPaint.getTextWidths(String.valueOf(text.charAt(j)), widths);
                // A character wider than the whole width still starts its own line, so such a line
                // can exceed width. Example: width 50, characters 20 wide: "abcd" gives "ab" and
                // "cd".
                if ((textlineLength + widths[0]) > width) {
                    if (!textLine.equalsIgnoreCase("")) {
                        stringList.add(textLine);
                    }
                    textlineLength = 0;
                    textLine = "";
                }

                textLine += text.charAt(j);
                textlineLength += widths[0];

            }
        }
        if (!textLine.equalsIgnoreCase("")) {
            stringList.add(textLine);
        }

        return stringList;
    }
    @Override
    public IMJDrawResult drawRichText(String text, int x, int y, int width, int height, int fontHeight, int fontType) {
        IMJDrawResult result = startPageCheck();
        if (result!=IMJDrawResult.OK){
            return result;
        }
        // Works on a copy of the shared paint, so fontType and the escapes never change the shared
        // style.
        Paint mypaint = new Paint(paint);
        setPaintFontStyle(fontType, mypaint);
        if (text == null || width < 0 || height < 0 || fontHeight < 0) {
            return IMJDrawResult.ErrParam;
        }

        // Whitespace-only text draws nothing, while drawText draws it.
        if (text.trim().equalsIgnoreCase("")) {
            return IMJDrawResult.OK;
        }
           /*
            如果字符大小为0，高度不能为零
         */
        int actualheight = fontHeight == 0 ? height : fontHeight;

        if (actualheight <= 0) {
            return IMJDrawResult.ErrParam;
        }

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);
        float fontHeightPt = inparam2pt(actualheight);
        if (widthPt < 0 || heightPt < 0 || fontHeightPt < 0) {
            return IMJDrawResult.ErrParam;
        }

        // These heightPt just to verify if the height is set as zero.
        float FontHeightPt = (float) (fontHeightPt > 0 ? fontHeightPt
                : ((heightPt > 0) ? heightPt : -1.0));
        // Rejects the case where both the converted font size and the box height are zero.
        if (FontHeightPt <= 0) {
            return IMJDrawResult.ErrParam;
        }
        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        if (itemWidth < 0 || itemHeight < 0) {
            return IMJDrawResult.ErrParam;
        }
        mypaint.setStyle(Style.FILL);
        mypaint.setTextSize(FontHeightPt);

        // The wrapped lines keep their escape sequences so the drawing loop below can apply them
        // again; a separate copy of the paint is passed because wrapping changes the style it
        // measures with.
        final List<String> stringList = getStringListWithChangeFontStyle(text,
                itemWidth > 0 ? itemWidth : Float.MAX_VALUE, new Paint(mypaint));

        if (stringList == null || stringList.size() == 0) {
            return IMJDrawResult.TextNull;
        }
        float maxTextLineLength = 0;
        Paint spaintlinelength = new Paint(mypaint);
        for (final String str : stringList) {
            float textLineLength = getLineTextWidthWithChangeFontStyle(
                    str, spaintlinelength);
            if (textLineLength > maxTextLineLength) {
                maxTextLineLength = textLineLength;
            }
        }
        // Line spacing is the font's descent minus its ascent, so rich text lines sit further
        // apart than drawText lines, which are one font size apart.
        final FontMetrics ofontMetrics = mypaint.getFontMetrics();
        float lineHeight = ofontMetrics.descent - ofontMetrics.ascent;
        float textHeight = stringList.size() * lineHeight + 0.1f;
        maxTextLineLength = itemWidth > 0
                && maxTextLineLength > itemWidth ?
                itemWidth
                : maxTextLineLength;
        textHeight = itemHeight > 0
                && textHeight > itemHeight ?
                itemHeight
                : textHeight;

        final int textCanvasWidth = Math.round((float) Math.ceil(maxTextLineLength));
        final int textCanvasHeight = Math.round((float) Math.ceil(textHeight));
        Bitmap bitmap = getNewBitmap(textCanvasWidth, textCanvasHeight,
                Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        final Canvas canvas = new Canvas(bitmap);


        // Works like drawTextToCanvas: whole line heights that fit the capped height, clamped
        // between 1 and the number of lines.
        int linesCount = (int) (textHeight / lineHeight
                + (textHeight % lineHeight > FontHeightPt ?
                1 : 0));
        linesCount = linesCount < 1 ? 1
                : linesCount;
        linesCount = (linesCount > stringList.size()) ?
                stringList.size() : linesCount;

        float[] widthsvalues = new float[1];
        for (int i = 0; i < linesCount; i++) {
            // mypaint is not reset between lines, so a style set near the end of one line
            // continues on the next; each line is measured with a copy of that running style.
            Paint mpaint = new Paint(mypaint);
            float lineTextWidth = getLineTextWidthWithChangeFontStyle(stringList.get(i), mpaint);
            float xAxisMargin = 0;
            // Only the horizontal alignment is used here, whatever the item orientation; every
            // line, not just the last, gets an offset.
            switch (e_horizontalAlignment) {
                case 0:
                    xAxisMargin = 0;
                    break;
                case 1:
                    xAxisMargin = (maxTextLineLength - lineTextWidth) / 2;
                    break;
                case 2:
                    xAxisMargin = (maxTextLineLength - lineTextWidth) ;
                    break;
            }
            xAxisMargin = xAxisMargin < 0 ? 0 : xAxisMargin;
            String templinestr = stringList.get(i);
            // spaceTag marks a pending escape; escapeChar, lineTextWidthforItalic and lastPaint
            // describe the last drawn character so the italic width can be corrected.
            boolean spaceTag = false;
            char escapeChar = ' ';
            float lineTextWidthforItalic = 0;
            float drawBeginX = 0;
            float lastTextSkewX = 0;
            Paint lastPaint = new Paint(mypaint);
            for (int j = 0; j < templinestr.length(); j++) {
                char s = templinestr.charAt(j);
                if (s == '\\' && !spaceTag) {
                    spaceTag = true;
                    s = escapeChar;
                    continue;
                } else if (spaceTag) {
                    if (isFontStyleChar(s)) {
                        // When \r ends italic text, the last character's advance is replaced by
                        // its glyph bounds width measured in the italic paint, matching the
                        // correction in getLineTextWidthWithChangeFontStyle.
                        if (lastTextSkewX < 0 && escapeChar != ' ' && (s == 'r' || s == 'R')) {
                            Rect bounds = new Rect();
                            lastPaint.getTextBounds(String.valueOf(escapeChar), 0, 1, bounds);
                            drawBeginX = drawBeginX - lineTextWidthforItalic + bounds.width();
                            escapeChar = ' ';
                        }
                        changePaintFontStyle(s, mypaint);
                        spaceTag = false;
                        continue;
                    }
                    spaceTag = false;
                }
                // Characters are drawn one at a time because the paint can change between any two
                // of them.
                canvas.drawText(String.valueOf(s), xAxisMargin + drawBeginX,
                        (0 - ofontMetrics.ascent + (i * lineHeight)), mypaint
                );
                widthsvalues[0] = 0;
                mypaint.getTextWidths(String.valueOf(s), widthsvalues);
                lineTextWidthforItalic = widthsvalues[0];
                drawBeginX += lineTextWidthforItalic;
                lastTextSkewX = mypaint.getTextSkewX();
                lastPaint = new Paint(mypaint);
                escapeChar = s;
            }
        }

        //刷新到画布中
        drawToCanvas(bitmap, inparam2pt(x), inparam2pt(y),
                widthPt, heightPt, mypaint);

        return IMJDrawResult.OK;

    }

    //endregion

    //region 条形码 二维码打印
    @Override
    public IMJDrawResult draw1DBarcode(String content, int x, int y, int width, int height)
    {
        // Uses barcode type 60 and a caption 3 mm tall, converted to input units. Example at 203
        // dpi: about 23.98 px, which is about 300 in unit mode 1 and 24 in unit mode 0.
        return draw1DBarcode(content,60,  x,  y,  width,  height,pt2inparam(3 * m_pixelsPerMM));
    }

    @Override
    public IMJDrawResult draw1DBarcode(String content, int barcodeType, int x, int y, int width, int height,
                                       int textHeight) {


        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if (content == null || width <= 0 || height <= 0 || textHeight < 0) {
            return IMJDrawResult.ErrParam;
        }
        // Trimmed content is encoded; blank content becomes a single space so the encoder still
        // gets a character.
        String tempstring = content.trim();
        content = (tempstring.length() == 0)? " " : tempstring;

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);
        float textHeightPt = inparam2pt(textHeight);

        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        // The caption band comes out of the item height, so the bars need some height left.
        // Example: height 1000 and textHeight 300 leave 700 units for the bars.
        if (itemHeight <= textHeightPt) {
            return IMJDrawResult.ErrParam;
        }
        EncodeHelper encodeHelper = new EncodeHelper(content);
        encodeHelper.setBarcodeFormat(barcodeType);
        encodeHelper.setBackgroundColor(true);

        // The encoder is given the item size (swapped for 90/270 degrees) minus the caption band;
        // drawToCanvas rotates the result afterwards.
        Bitmap bitmap = encodeHelper.encodeAsBitmap(Math.round((float) Math.ceil(itemWidth))
                ,Math.round((float) Math.ceil(itemHeight - textHeightPt))
                );
        if (bitmap==null)
        {
            return IMJDrawResult.TextNull;
        }

        // Passing textHeightPt reserves the caption band next to the bars and returns its
        // rectangle (x, y, width, height) in pixels.
        float [] position = drawToCanvas(bitmap, inparam2pt(x),
                inparam2pt(y), textHeightPt, widthPt, heightPt, paint);

        if (position.length<4)
        {
            return IMJDrawResult.TextNull;
        }

        IMJDrawResult resultDrawText = IMJDrawResult.OK;
        // With textHeight 0 no caption is drawn and the result is OK.
        if (textHeight > 0) {
            // Alignment is saved and, unless alignment code 3 was set, the caption is centred
            // along its reading direction: vertical alignment for 90/270 degrees, horizontal
            // otherwise.
            int org=e_horizontalAlignment;
            int orgV = e_verticalAlignment;
            if (!e_sameAs1DBarcode) {

                if(e_orientation == 90 || e_orientation == 270){
                    setItemVerticalAlignment(1);
                }else{
                    setItemHorizontalAlignment(1);
                }
            }

            // The band rectangle goes back to input units because drawTextToCanvas converts its
            // arguments again.
            resultDrawText = drawTextToCanvas(content,
                    pt2inparam(position[0]),pt2inparam(position[1]),
                    pt2inparam(position[2]),pt2inparam(position[3]),
                    textHeight
            );

            // Restores the caller's alignment so centring the caption does not affect later items.
            setItemHorizontalAlignment(org);

            setItemVerticalAlignment(orgV);

        }
        return resultDrawText;

    }

    /**
     * Same flow as the int overload, with the encoder format given as an EBarcodeType.
     */
    public IMJDrawResult draw1DBarcode(String content, EBarcodeType barcodeType, int x, int y, int width, int height,
                                       int textHeight) {

        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if (content == null || width <= 0 || height <= 0 || textHeight < 0) {
            return IMJDrawResult.ErrParam;
        }
        String tempstring = content.trim();
        content = (tempstring.length() == 0)? " " : tempstring;

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);
        float textHeightPt = inparam2pt(textHeight);

        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        if (itemHeight <= textHeightPt) {
            return IMJDrawResult.ErrParam;
        }
        EncodeHelper encodeHelper = new EncodeHelper(content);
        encodeHelper.setBarcodeFormat(barcodeType);
        encodeHelper.setBackgroundColor(true);
        Bitmap bitmap = encodeHelper.encodeAsBitmap(
                Math.round((float) Math.ceil(itemWidth))
                ,Math.round((float) Math.ceil(itemHeight - textHeightPt))
        );


        if (bitmap==null){return IMJDrawResult.TextNull;}

        //把条形码按照指定角度画上去
        float [] position = drawToCanvas(bitmap, inparam2pt(x),
                inparam2pt(y), textHeightPt, widthPt, heightPt, paint);

        if (position.length<4)
        {
            return IMJDrawResult.TextNull;
        }

        IMJDrawResult resultDrawText = IMJDrawResult.OK;
        if (textHeight > 0) {
            //设置对齐方式
            int org=e_horizontalAlignment;
            int orgV = e_verticalAlignment;
            if (!e_sameAs1DBarcode) {

                if(e_orientation == 90 || e_orientation == 270){
                    setItemVerticalAlignment(1);
                }else{
                    setItemHorizontalAlignment(1);
                }
            }

            resultDrawText = drawTextToCanvas(content,
                    pt2inparam(position[0]),pt2inparam(position[1]),
                    pt2inparam(position[2]),pt2inparam(position[3]),
                    textHeight
            );

            setItemHorizontalAlignment(org);
            setItemVerticalAlignment(orgV);
        }
        return resultDrawText;

    }

    @Override
    public IMJDrawResult drawEAN13C(String content1,String content2, int x, int y, int width, int height, int textHeight) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        try {
            EAN13 ean13C = new EAN13();
            // Sizes are converted to pixels and truncated before going to EAN13, while placement
            // uses the full converted width and height.
            int textsize = (int) inparam2pt(textHeight);
            // EAN13 receives both contents and the same converted text size for both of its size
            // parameters.
            ean13C.setData(content1,content2,
                    textsize,textsize);

            Bitmap bitmap = ean13C.getBitmap((int) inparam2pt(width),
                    (int) inparam2pt(height));

            // The bitmap is rotated and aligned in the box like other items, with no caption band
            // reserved.
            drawToCanvas(bitmap,  inparam2pt(x), inparam2pt(y), inparam2pt(width),
                    inparam2pt(height), paint);

            return IMJDrawResult.OK;
        } catch (Exception e) {
            // An exception while building or drawing is printed and reported as TextNull.
            e.printStackTrace();
        }
        return IMJDrawResult.TextNull;
    }

    /**
     * 创建一个二维码
     * @param content
     *            要打印的二维码的内容
     * @param width
     * @param height
     */
    @Override
    public IMJDrawResult draw2DQRCode(String content, int x, int y, int width, int height){

        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        // draw2DCode repeats the page check, which does nothing here because a page is now open.
        return draw2DCode(content, x, y, width, height, EBarcodeType.QR_CODE);
    }

    @Override
    public IMJDrawResult draw2DQRCode(String content, int x, int y, int size){
        // A single size draws a square code.
        return draw2DQRCode( content,  x,  y,  size,  size);
    }

    @Override
    public IMJDrawResult draw2DPdf417(String content, int x, int y, int width, int height) {

        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        return draw2DCode(content, x, y, width, height, EBarcodeType.PDF_417);
    }
    /**
     * 创建一个二维码
     * @param content
     *            要打印的二维码的内容
     * @param width
     * @param height
     * @param codeFormat  //EBarcodeType.PDF_417

     */
    private IMJDrawResult draw2DCode(String content, int x, int y, int width, int height, EBarcodeType codeFormat) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        // One dimension may be 0 and then takes the other's value. Example: width 0, height 400
        // gives a 400 by 400 code.
        if (content == null || width < 0 || height < 0 ||
                (width == 0 && height == 0)) {
            return IMJDrawResult.ErrParam;
        }
        if (width <= 0 || height <= 0) {
            width = Math.max(width, height);
            height = Math.max(width, height);
        }

        // Empty content becomes a single space so the encoder still gets a character.
        content = (content.length() <= 0 ||
                content.equalsIgnoreCase("") ? " " :
                content);

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);
        if (widthPt < 0 || heightPt < 0 ||
                (widthPt == 0 && heightPt == 0)) {
            return IMJDrawResult.ErrParam;
        }
        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        if (itemWidth <= 0 && itemHeight <= 0) {
            return IMJDrawResult.ErrParam;
        }
        // The same fallback is repeated after conversion, keeping the code square when one item
        // side is 0.
        if (itemWidth <= 0 || itemHeight <= 0) {
            itemWidth = Math.max(itemWidth, itemHeight);
            itemHeight = itemWidth;
        }
        EncodeHelper encodeHelper = new EncodeHelper(content);
        encodeHelper.setBarcodeFormat(codeFormat);
        encodeHelper.setBackgroundColor(true);
        // The encoder is given the orientation-adjusted size, since drawToCanvas rotates the
        // bitmap back.
        Bitmap bitmap = encodeHelper.encodeAsBitmap(Math.round((float)Math.ceil( itemWidth)),
                Math.round((float)Math.ceil(itemHeight))
        );


        if (bitmap==null){return IMJDrawResult.TextNull;}
        drawToCanvas(bitmap, inparam2pt(x), inparam2pt(y),
                widthPt, heightPt, paint);
        return IMJDrawResult.OK;
    }
    //endregion


    //region 基础形状打印
    /*
    绘制矩形边框
     */
    @Override
    public IMJDrawResult drawRectangle(int x, int y, int width, int height, int penWidth)
    {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        // penWidth 0 is accepted and passed to Paint as a stroke width of 0.
        if (penWidth < 0 || width < 0 || height < 0) { return IMJDrawResult.ErrParam; }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(inparam2pt(penWidth));
        // Offsets are computed in input units with integer division, so odd pen widths round down.
        // Example: pen 4, x 10, width 100 in mode 1 gives an outline from 12 to 108, and the
        // stroke covers 10 to 110.
        int startXoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int startYoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int endXoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        int endYoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        canvas.drawRect(inparam2pt(x+startXoffset),inparam2pt(y+startYoffset),
                inparam2pt(x + width+endXoffset),inparam2pt(y + height+endYoffset),
                paint);
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawFillRectangle(int x, int y, int width, int height) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        if (width < 0 || height < 0) { return IMJDrawResult.ErrParam; }
        // Filled rectangles ignore pen alignment and fill exactly the given box.
        paint.setStyle(Style.FILL);
        canvas.drawRect(inparam2pt(x),inparam2pt(y),
                inparam2pt(x + width),inparam2pt(y + height),paint);
        paint.setStyle(Style.STROKE);
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawRoundRectangle(int x, int y, int width, int height,int w,int h, int penWidth) {

        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        // w and h are the corner radii along x and y, in input units.
        if (penWidth < 0 || width < 0 || height < 0 || w<0 || h<0) { return IMJDrawResult.ErrParam; }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(inparam2pt(penWidth));
        int startXoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int startYoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int endXoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        int endYoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        RectF rectF = new RectF(
                inparam2pt(x+startXoffset),inparam2pt(y+startYoffset),
                inparam2pt(x + width+endXoffset),inparam2pt(y + height+endYoffset)
        );
        // The shared paint is already STROKE, so nothing needs restoring afterwards.
        canvas.drawRoundRect(rectF,inparam2pt(w),inparam2pt(h),paint);
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawRoundRectangle(int x, int y, int width, int height,int w, int penWidth)
    {
        // Uses the same radius on both axes.
        return drawRoundRectangle( x,  y,  width,  height,w,w,  penWidth);
    }

    @Override
    public IMJDrawResult drawFillRoundRectangle(int x, int y, int width, int height,int w,int h) {

        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }

        if (width < 0 || height < 0 || w<0 || h<0) { return IMJDrawResult.ErrParam; }
        // Filled in the exact box, then the paint returns to STROKE.
        paint.setStyle(Style.FILL);
        RectF rectF = new RectF(inparam2pt(x),inparam2pt(y),
                inparam2pt(x + width),inparam2pt(y + height));
        canvas.drawRoundRect(rectF,inparam2pt(w),inparam2pt(h),paint);
        paint.setStyle(Style.STROKE);
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawFillRoundRectangle(int x, int y, int width, int height,int w) {
        return drawFillRoundRectangle(x,  y,  width,  height,w,w);
    }

    @Override
    public IMJDrawResult drawEllipse(int x, int y, int width, int penWidth) {
        // Draws a circle whose diameter is width.
        return drawEllipse(x,y,width,width,penWidth);
    }

    @Override
    public IMJDrawResult drawEllipse(int x, int y, int width, int height, int penWidth) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if (penWidth < 0 || width < 0 || height < 0) { return IMJDrawResult.ErrParam; }

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(inparam2pt(penWidth));
        // The oval's bounding box is adjusted by the same pen-alignment offsets as drawRectangle.
        int startXoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int startYoffset=getOffsetForRectLeftTopByPenAlignment(penWidth);
        int endXoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        int endYoffset=getOffsetForRectRightBottomByPenAlignment(penWidth);
        RectF rectF = new RectF(inparam2pt(x+startXoffset),inparam2pt(y+startYoffset),
                inparam2pt(x + width+endXoffset),inparam2pt(y + height+endYoffset)
        );
        canvas.drawOval(rectF,paint);

        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawFillEllipse(int x, int y, int width, int height) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if ( width < 0 || height < 0) { return IMJDrawResult.ErrParam; }

        // Filled in the exact box, then the paint returns to STROKE.
        paint.setStyle(Style.FILL);

        RectF rectF = new RectF(inparam2pt(x),inparam2pt(y),
                inparam2pt(x + width),inparam2pt(y + height)
        );
        canvas.drawOval(rectF,paint);
        paint.setStyle(Style.STROKE);
        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawFillEllipse(int x, int y, int width) {
        // Draws a filled circle whose diameter is width.
        return drawFillEllipse(x,y,width,width);
    }

    @Override
    public IMJDrawResult drawLine(int x1, int y1, int x2, int y2, int penWidth) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if (penWidth<0){ return IMJDrawResult.ErrParam; }
        // Endpoints are converted to pixels; drawLineToCanvas applies pen alignment.
        return  drawLineToCanvas( inparam2pt(x1), inparam2pt(y1), inparam2pt(x2), inparam2pt(y2), inparam2pt(penWidth));

    }

    @Override
    public IMJDrawResult drawDashLine(int x1, int y1, int x2, int y2, int penWidth, int[] dashLen,int iCount) {
        IMJDrawResult resultcheck = startPageCheck();
        if (resultcheck!=IMJDrawResult.OK){
            return resultcheck;
        }
        if (dashLen
                == null || dashLen.length <= 0 ||
                iCount<=0 || penWidth < 0) {
            return IMJDrawResult.ErrParam;
        }
        float px1 = inparam2pt(penWidth);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(px1);
        float startX, startY;
        float endX, endY;
        List<Float> dashLineList;
        // The leftmost endpoint becomes the start because getDashLineNextPoint always moves
        // towards larger x on sloped lines.
        if (x1 < x2) {
            startX = inparam2pt(x1);
            startY = inparam2pt(y1);
            endX = inparam2pt(x2);
            endY = inparam2pt(y2);
        } else {
            startX = inparam2pt(x2);
            startY = inparam2pt(y2);
            endX = inparam2pt(x1);
            endY = inparam2pt(y1);
        }

        // A line of zero length makes getDashLineList return null, which is reported as ErrParam.
        double lineLength = Math.sqrt((Math.pow((startX - endX), 2) + Math.pow((startY - endY), 2)));
        dashLineList = getDashLineList(dashLen, iCount, lineLength);
        if (dashLineList != null && dashLineList.size() > 0) {
            // For a vertical line the slope is an infinity whose sign follows startY - endY, which
            // getDashLineNextPoint uses to pick the direction.
            double k = getSlope(startX, startY, endX, endY);
            float[] px = {startX, startY, 0, 0};
            IMJDrawResult result = IMJDrawResult.OK;
            boolean isSolid = true;
            // Entries alternate between drawn and skipped, starting with a drawn dash; each dash
            // goes through drawLineToCanvas and gets the same pen-alignment shift as a solid line.
            for(Float itempx : dashLineList){
                getDashLineNextPoint(px, itempx, k);
                if (isSolid) {
                    result = drawLineToCanvas(px[0], px[1], px[2], px[3], px1);
                    if (result != IMJDrawResult.OK)
                        return result;
                }
                isSolid = !isSolid;
                // The next segment starts where this one ended, drawn or not.
                px[0] = px[2];
                px[1] = px[3];
            }
        } else {
            return IMJDrawResult.ErrParam;
        }

        return IMJDrawResult.OK;
    }

    @Override
    public IMJDrawResult drawDashLine(int x1, int y1, int x2, int y2, int penWidth,int len1,int len2) {
        // Two-entry pattern: dash len1, gap len2, repeated.
        return drawDashLine( x1,  y1,  x2,  y2,  penWidth,new int[]{len1,len2},2);
    }

    @Override
    public IMJDrawResult drawDashLine(int x1, int y1, int x2, int y2, int penWidth,int len1,int len2,int len3,int len4) {
        // Four-entry pattern: dash, gap, dash, gap.
        return drawDashLine( x1,  y1,  x2,  y2,  penWidth,new int[]{len1,len2,len3,len4},4);
    }
    //endregion

    //region bitmap 打印
    @Override
    public IMJDrawResult drawImage(String path, int x, int y) {
        return drawImage(path,  x, y, 0, 0);
    }

    @Override
    public IMJDrawResult drawImage(String path, int x, int y, int width, int height) {
        // 192 is the default black-and-white threshold; see the thresh parameter of the Bitmap
        // overload.
        return drawImage(path,  x, y, width,  height, 192);
    }

    @Override
    public IMJDrawResult drawImage(String path, int x, int y, int width,int height, int thresh) {
        if (path==null){
            return IMJDrawResult.ErrParam;
        }
        InputStream is = null;
        try {
            File file = new File(path);
            // A missing path or a directory reports FileErr before any stream is opened.
            if (!file.exists()|| !file.isFile()){
                return IMJDrawResult.FileErr;
            }
            is = new FileInputStream(file);
            // Drawing runs while the stream is open; the finally block closes it whatever the
            // outcome.
            return drawBitmap(is,  x, y,  width, height, thresh);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return IMJDrawResult.FileErr;
        } catch (Exception e1) {
            // Any other exception is printed and falls through to TextNull.
            e1.printStackTrace();
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return IMJDrawResult.TextNull;
    }

    @Override
    public IMJDrawResult drawBitmap(InputStream is, int x, int y) {
        // Width and height 0 keep the image's own pixel size.
        return drawBitmap(is,  x, y,0,0);
    }

    @Override
    public IMJDrawResult drawBitmap(InputStream is, int x, int y, int width,int height) {
        return drawBitmap(is,  x, y, width,  height, 192);
    }

    @Override
    public void setDrawParam(String key, Object value) {
        // An empty key is ignored; any other key is stored even if nothing reads it.
        if(IMJString.isEmpty(key))
            return;
        mprintparams.put(key,value);
        // With an active job, a new FONT_NAME replaces the shared paint at once; without one the
        // value is only stored, and the next initJob still starts from getPaint.
        if( paint != null){
            if ("FONT_NAME".equals(key)) {
                paint = changeFont();
            }
        }
    }

    /**
     * Font lookup falls back in order: the requested name (".ttf" is appended when it has no dot,
     * so "Arial" becomes "Arial.ttf"), three bundled names, then the system default.
     */
    private Paint changeFont() {
        Paint paint = new Paint();
        String fontName = (String) mprintparams.get("FONT_NAME");
        Typeface typeface = null;
        if( !IMJString.isEmpty(fontName)){
            if(fontName.indexOf('.') < 0)
                fontName += ".ttf";
            typeface = getFont(fontName);
        }
        if(typeface == null){
            typeface = getFont("黑体.ttf");
        }
        if(typeface == null){
            typeface = getFont("font_heiti.ttf");
        }
        if(typeface == null){
            typeface = getFont("FONT.ttf");
        }
        if(typeface == null){
            typeface = Typeface.DEFAULT;
        }
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果。true是去除。
        paint.setColor(Color.BLACK);//颜色
        paint.setStyle(Style.STROKE);
        return paint;
    }

    private static Typeface getFont(String fontName) {
        // Asks IMJAssets for a local path to the font; a missing path or any failure while loading
        // returns null so changeFont tries the next candidate.
        String path = IMJAssets.getClonedFile(fontName,5601);
        if(path != null){
            try{
                return  Typeface.createFromFile(path);
            }catch (Throwable e){
                return null;
            }
        }
        return null;
    }

    /**
     * 打印文件流图片
     */
    @Override
    public IMJDrawResult drawBitmap(InputStream is, int x, int y, int width,int height, int thresh) {
        if (is==null){
            return IMJDrawResult.ErrParam;
        }
        // A stream that cannot be decoded gives a null bitmap, which the next overload rejects as
        // ErrParam.
        Bitmap bm = BitmapFactory.decodeStream(is);
       return drawBitmap(bm,x,y,width,height,thresh);
    }

    @Override
    public IMJDrawResult drawBitmap(Bitmap bitmap, int x, int y){
        return drawBitmap(bitmap,  x, y, 0, 0);
    }

    @Override
    public IMJDrawResult drawBitmap(Bitmap bitmap, int x, int y, int width, int height){
        return drawBitmap( bitmap,  x,  y,  width,  height, 192);
    }

    /**
     *
     * @param image
     * @param x
     * @param y
     * @param width
     * @param height
     * @param thresh 257为原图，256为灰度图，其余为黑白二值化阈值
     * @Description 打印位图
     */
    @Override
    public IMJDrawResult drawBitmap(Bitmap image, int x, int y, int width, int height, int thresh) {

        // thresh 257 draws the image as it is, 256 draws it in greyscale, and 0 to 255 is passed
        // to IMJBitmap.toBlackWhiteBmp as the black-and-white threshold.
        IMJDrawResult result = startPageCheck();
        if (result!=IMJDrawResult.OK){
            return result;
        }
        if (null == image ||
                 width < 0 || height < 0 ||
                 thresh > 0x101 || thresh < 0) {
            return IMJDrawResult.ErrParam;
        }

        float widthPt = inparam2pt(width);
        float heightPt = inparam2pt(height);

        if (widthPt < 0 || heightPt < 0) { return IMJDrawResult.ErrParam; }

        float itemWidth = getItemWidth(widthPt, heightPt, e_orientation);
        float itemHeight = getItemHeight(widthPt, heightPt, e_orientation);
        if (itemWidth < 0 || itemHeight < 0) {
            return IMJDrawResult.ErrParam;
        }
        // A zero item size keeps the image's own pixel size on that axis, in either unit mode.
        itemWidth = itemWidth > 0 ? itemWidth : image.getWidth();
        itemHeight = itemHeight > 0 ? itemHeight : image.getHeight();
        //NearestNeighbour
        //图片放大缩小之后会失真
        image = Bitmap.createScaledBitmap(image, Math.round((float)Math.ceil(itemWidth)),
                                                  Math.round((float)Math.ceil(itemHeight)), false);

        // Scaling uses no filtering, so pixels are duplicated or dropped rather than blended.
        if (image == null ||image.getWidth()<=0 || image.getHeight()<=0){ return IMJDrawResult.TextNull;}

        if (thresh == 0x101) {
            // Passed with the shared paint, so any drawing state on it applies to the image as
            // well.
            drawToCanvas(image, inparam2pt(x), inparam2pt(y), widthPt, heightPt, this.paint);
        }else if (thresh == 0x100){
            Paint grayed = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 removes colour; the result goes into an ARGB_8888 bitmap, which keeps
            // the alpha channel.
            colorMatrix.setSaturation(0.0f);
            grayed.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            Bitmap grayBitmap = Bitmap
                    .createBitmap(image.getWidth(), image.getHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grayBitmap);
            canvas.drawBitmap(image, 0, 0, grayed);



            drawToCanvas(grayBitmap, inparam2pt(x), inparam2pt(y), widthPt, heightPt, this.paint);
        }else {
            // A null result from the conversion is reported as TextNull.
            Bitmap bbitmap = IMJBitmap.toBlackWhiteBmp(image,thresh);
            if (bbitmap==null){
                return IMJDrawResult.TextNull;
            }
            drawToCanvas(bbitmap, inparam2pt(x), inparam2pt(y), widthPt, heightPt, this.paint);
        }
        return IMJDrawResult.OK;

    }


    /**
     * Tries the bundled SIMHEI.TTF and falls back to the system default typeface whenever the file
     * is missing or cannot be loaded, logging which one is used.
     */
    private Paint getPaint(){
        Paint paint = new Paint();

        String fontName="SIMHEI.TTF";
        Typeface mTypeface;

        String path = IMJAssets.getClonedFile(fontName,5601);
        if(path != null){
            try{
                mTypeface = Typeface.createFromFile(path);
                if(null != mTypeface){
                    paint.setTypeface(mTypeface);
                    Log.v("Use SIMHEI.TTF as default font.");
                }else{
                    paint.setTypeface(Typeface.DEFAULT);
                    Log.e("Typeface.createFromFile() return null");
                }
            }catch (Throwable e){
                paint.setTypeface(Typeface.DEFAULT);
                Log.e("Typeface.createFromFile() failed for %s",e.toString());
            }
        }else{
            paint.setTypeface(Typeface.DEFAULT);
            Log.i("No SIMHEI.TTF, use system default font.");
        }

        return paint;


    }

    /**
     * Creates a bitmap and fills it with the given colour, e.g. transparent for text overlays.
     */
    private static Bitmap getNewBitmap(int bitmapw, int bitmaph, Bitmap.Config bitmapQuality,
                                       int initialcolor) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapw, bitmaph, bitmapQuality);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(initialcolor);
        return bitmap;
    }


    //endregion

    private void drawToCanvas(Bitmap bitmap, float x, float y,
                              float width, float height,
                              Paint py) {
        // Passes a zero caption height, so the whole box holds the bitmap.
        drawToCanvas(bitmap,x,y,0,width,height,py);
    }


    /**
     * Draw bitmap into canvas
     *
     * @param bitmap
     * @param x         目标Bitmap左上角起始点X坐标position on the current canvas to draw
     *                  the bitmap
     * @param y         目标Bitmap左上角起始点Y坐标 position on the current canvas to draw
     *                  the bitmap
     * @param width     boundary width which the bitmap can't exceed
     * @param height    boundary height which the bitmap can't exceed
     * @param py        Paint object
     * @param textHeight 是为了限制打印1D条形码的时候numeric区域占用的高度信息。如果无特殊要求，传 0。
     * @return 留给文字的区域：0 x, 1 y, 2 width, 3 height
     */
    private float [] drawToCanvas(Bitmap bitmap, float x, float y,float  textHeight,
                              float width, float height,
                              Paint py) {
        //0 x
        //1 y
        //2 width
        //3 height

        float [] position = new float[4];
        // A null bitmap draws nothing and returns the box as given.
        if (bitmap == null) {

            position[0] = x;
            position[1] = y;
            position[2] = width;
            position[3] = height;

            return position;
        }
        // Negative sizes are treated as 0.
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        textHeight = Math.max(textHeight, 0);

        // 旋转90/270度时文字区域在横向上占位，否则在纵向上占位
        float textAreaWidth = 0;
        // For 90/270 degrees the caption band sits beside the bitmap and adds to its width;
        // otherwise it sits above or below and adds to its height.
        float textAreaHeight = 0;
        switch (e_orientation) {
            case 90:
                bitmap = adjustBitmapRotation(bitmap, 90);
                textAreaWidth = textHeight;
                break;
            case 180:
                bitmap = adjustBitmapRotation(bitmap, 180);
                textAreaHeight = textHeight;
                break;
            case 270:
                bitmap = adjustBitmapRotation(bitmap, -90);
                textAreaWidth = textHeight;
                break;
            default:
                // Orientation 0 still goes through adjustBitmapRotation, which returns an
                // ARGB_8888 copy.
                bitmap = adjustBitmapRotation(bitmap, 0);
                textAreaHeight = textHeight;
                break;
        }

        // Bitmap and band are aligned together inside the box. Example: centre alignment, box
        // width 0, bitmap 100 px wide: the offset is -50, so the item is centred on x.
        float item_x_Axis = getHorizontalAlignmentXaxis(
                bitmap.getWidth() + textAreaWidth,
                width) + x;
        float item_y_Axis = getVerticalAlignmentYaxis(bitmap.getHeight() + textAreaHeight,
                height) + y;



        // Bitmap and band placement per rotation: at 0 the band is below the bitmap, at 180 above
        // it, at 90 to its left and at 270 to its right. The band rectangle spans the larger of
        // bitmap and box along the other axis.
        switch (e_orientation) {
            case 90:
                canvas.drawBitmap(bitmap, item_x_Axis + textAreaWidth,
                        item_y_Axis, py);


                // The band starts at the aligned x and, on y, at whichever is higher: the aligned
                // top or the box top.
                position[0] = item_x_Axis;
                position[1] = Math.min(item_y_Axis,y);
                position[2] = textAreaWidth;
                position[3] = Math.max(bitmap.getHeight(),height);


                break;
            case 180:
                canvas.drawBitmap(bitmap, item_x_Axis, item_y_Axis
                        + textAreaHeight, py);


                position[0] = Math.min(item_x_Axis,x);
                position[1] = item_y_Axis;
                position[2] = Math.max(bitmap.getWidth(),width);
                position[3] = textAreaHeight;

                break;
            case 270:
                canvas.drawBitmap(bitmap, item_x_Axis, item_y_Axis, py);


                position[0] = item_x_Axis + bitmap.getWidth();

                position[1] = Math.min(item_y_Axis,y);
                position[2] = textAreaWidth;
                position[3] =Math.max(bitmap.getHeight(),height);

                break;
            default:
                canvas.drawBitmap(bitmap, item_x_Axis, item_y_Axis, py);


                // Example at 0 degrees: box x 0, width 400, bitmap 300 wide, centred: the item
                // starts at 50, and the band runs from x 0 with width 400, just below the bitmap.
                position[0] = Math.min(item_x_Axis,x);
                position[1] = item_y_Axis + bitmap.getHeight();
                position[2] = Math.max(bitmap.getWidth(),width);
                position[3] = textAreaHeight;

                break;
        }

        return position;
    }


    /**
     * Runs from finishJob: turns every page by the label orientation, mapping 1/90 to 90, 2/180 to
     * 180 and 3/270 to -90; orientation 0 leaves pages unchanged.
     */
    private void rotateBmpList() {
        if(bmpList == null)
            return;
        int degree = 0;
        switch (m_labelOrientation){
            case 90:
                degree = 90;
                break;
            case 180:
                degree = 180;
                break;
            case 270:
                degree = -90;
                break;
            case 1:
                degree = 90;
                break;
            case 3:
                degree = -90;
                break;
            case 2:
                degree = 180;
                break;
        }
                if(degree == 0)
                    return;
                    for(int i = 0; i < bmpList.size(); i++){
                        if(bmpList.get(i) != null){
                            Matrix m = new Matrix();
                            // Rotating about the centre through createBitmap gives a bitmap sized
                            // to the rotated content, so 90 and -90 swap the page's width and
                            // height.
                            m.setRotate(degree, (float)bmpList.get(i).getWidth()/2, (float)bmpList.get(i).getHeight()/2);
                            try{
                                Bitmap rotbmp = Bitmap.createBitmap(bmpList.get(i), 0, 0, bmpList.get(i).getWidth(), bmpList.get(i).getHeight(), m, true);
                                // The rotated copy replaces the page in the list; if allocation
                                // fails, that page stays unrotated.
                                bmpList.set(i, rotbmp);
                            } catch (OutOfMemoryError e) {
                            }
                        }
                    }


    }




    /**
     * Identifies the setting of horizontal alignment if it's 1D barcode or
     * normal drawImage
     *
     * @param item_width  textHeight + barcode width(if it's barcode)
     * @param parentWidth actual available width
     * @return distance from the left border to the starting point on the X-axis
     * (setItemHorizontalAlignment)
     */
    private float getHorizontalAlignmentXaxis(float item_width,
                                              float parentWidth) {

        // Code 0 keeps 0, code 1 centres and code 2 right-aligns. The offset is negative when the
        // item is wider than its parent. Example: item 300, parent 200, centred gives -50.
        float item_x_Axis = 0;

        switch (e_horizontalAlignment) {
            case 2:
                item_x_Axis = parentWidth
                        - item_width;
                break;
            case 1:

                item_x_Axis = (parentWidth
                        - item_width) / 2;
                break;
        }


        return item_x_Axis;
    }

    /**
     * Identifies the setting of vertical alignment if it's 1D barcode or normal
     * drawImage
     *
     * @param item_height textHeight + barcode height(if it's barcode)
     * @param parentHeight actual available height
     * @return distance from the top border to the starting point on the Y-axis
     * (setItemVerticalAlignment)
     */
    private float getVerticalAlignmentYaxis(float item_height,
                                            float parentHeight) {
        // Same rule on the vertical axis: 0 top, 1 centre, 2 bottom.
        float item_y_Axis = 0;
        switch (e_verticalAlignment) {
            case 2:
                item_y_Axis = parentHeight
                        - item_height;
                break;
            case 1:

                item_y_Axis = (parentHeight
                        - item_height) / 2;

        }
        return item_y_Axis;
    }
    /**
     * Returns the actual item height according to the item orientation
     *
     * @param height
     * @return float
     */
    private static float getItemHeight(float width, float height, int itemOrientation) {
        // At 90 and 270 degrees the box width becomes the item's height, because the item is laid
        // out unrotated and turned afterwards.
        return (itemOrientation == 270
                || itemOrientation == 90) ?
                width
                : height;
    }

    /**
     * Returns the actual item width according to the item orientation
     *
     * @param width
     * @return float
     */
    private  static float getItemWidth(float width, float height, int itemOrientation) {
        // At 90 and 270 degrees the box height becomes the item's width.
        return (itemOrientation == 270
                || itemOrientation == 90) ?
                height
                : width;
    }

    /**
     * In mode 1 the outline moves inwards by half the pen width, in input units with integer
     * division. Example: pen 5 gives 2.
     */
    private int getOffsetForRectLeftTopByPenAlignment(int penWidth) {
        return (this.penAlignment != 0)
                ? penWidth / 2 : 0;
    }

    /**
     * Mode 1 pulls the right/bottom edge in by half the pen width; mode 0 pulls it in by the full
     * pen width.
     */
    private int getOffsetForRectRightBottomByPenAlignment(int penWidth) {
        return (this.penAlignment != 0)
                ? -(penWidth / 2) : -penWidth;
    }

    private IMJDrawResult drawLineToCanvas(float x1,float y1,float x2,float y2,float penWidthpt)
    {

        // Takes pixel values; callers convert them first.
        if (penWidthpt < 0) {
            return IMJDrawResult.ErrParam;
        }

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(penWidthpt);
         // Pen alignment 0 centres the stroke on the given points; vertical lines are always
         // centred; other lines are moved half a pen width sideways by getLineNewPoint.
         if (this.penAlignment == 0) {
         canvas.drawLine(x1, y1, x2, y2, paint);
         } else if (x1 == x2) {
         canvas.drawLine(x1, y1, x2, y2, paint);
         } else {
         double k = getSlope(x1, y1, x2, y2);
         float[] px1 = {x1, y1, x2, y2};
         getLineNewPoint(k, px1, penWidthpt);
         canvas.drawLine(px1[0], px1[1], px1[2], px1[3], paint);
         }

        return IMJDrawResult.OK;


    }
    /**
     * 获取画笔新的位置在居中模式下，
     * 找到能完整画出画笔宽度的线的新的起始位置，和终点位置
     * @Description
     * @param k 任意角度直线的斜率
     * @param px x0旧的坐标点,逻辑为起始新坐标原来位于斜率直线的最左侧和最上侧
     * @param penWidth 画笔宽度
     */
    private void getLineNewPoint(double k,float[] px,float penWidth){
        // Moves both endpoints half a pen width along the normal (-k, 1) / sqrt(k*k + 1) in screen
        // coordinates (y pointing down). Example: k = 1, pen 4: each point moves by about (-1.414,
        // +1.414); a horizontal line with pen 4 moves down by 2.
        float mpx = penWidth / 2f;
        if (k > 0) {
            /*斜率大于0的情况
             */
            double m = 1/Math.sqrt(Math.pow(k,2) + 1);
            double mx1 = k * mpx * m;
            double my1 = mpx * m;
            px[0] -= mx1;
            px[1] += my1;

            px[2] -= mx1;
            px[3] += my1;
        } else if (k < 0) {
            /*
            斜率小于0的情况
             */
            double m = 1/Math.sqrt(Math.pow(k,2) + 1);
            double mx1 = Math.abs(k) * mpx * m;
            double my1 = mpx * m;
            px[0] += mx1;
            px[1] += my1;

            px[2] += mx1;
            px[3] += my1;
        } else {
            //k==0水平直线
            px[1] += mpx;
            px[3] += mpx;
        }
    }

    /**
     * 计算斜率
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private double getSlope(double x1,float y1,double x2,double y2){

        // A vertical line (equal x values) yields positive or negative infinity from
        // floating-point division; callers rely on that sign.
        return (y1 - y2) / (x1 - x2);
    }
    /*
    返回一个根据虚线样式拆解过的点的集合
     */
    private List<Float> getDashLineList(int[] dashLen, int iCount, double sumdashLineLength){
        if (dashLen
                == null || dashLen.length <= 0 ||
                iCount<=0 || sumdashLineLength <= 0) {
            return null;
        }
        // At least one positive entry among those used is required; an all-zero pattern could
        // never reach the line length.
        boolean isHaveOneDashLenAnnotatedNULL = false;
        // A negative entry anywhere in the array rejects the pattern, even beyond iCount; at least
        // one positive entry among the first iCount is needed.
        for (int i = 0; i < dashLen.length; i++){
            int item = dashLen[i];
            if (item<0){
                return null;
            }else if (item>0 && i < iCount){
                isHaveOneDashLenAnnotatedNULL=true;
            }
        }
        if (!isHaveOneDashLenAnnotatedNULL){
            return null;
        }

        List<Float> dashList = new ArrayList<>();
        int iCountTemp = Math.min(dashLen.length,iCount);
        double sum = 0;
        for (int i = 0; sum < sumdashLineLength; i++) {
            float dash = inparam2pt(dashLen[i]);
            if (dash < 0)
                return null;
            sum += dash;
            dashList.add(dash);
            // After the last entry in use, the index goes back to 0 so the pattern repeats.
            if (i >= iCountTemp - 1) {
                i = -1;
            }
        }

        // The last segment is shortened so the segments add up exactly to the line length.
        if (sum > sumdashLineLength && dashList.size() > 0) {
            int pixelCount = dashList.size() - 1;
            float pixel = (float) (dashList.get(pixelCount) - (sum - sumdashLineLength));
            pixel = pixel < 0 ? 0 : pixel;
            dashList.set(pixelCount, pixel);
        }
        return dashList;
    }

    /*
    根据起点，斜率，长度计算出下一个点的位置
     */
    private void getDashLineNextPoint(float[] px,double length,double k){
        // Moves length pixels from (px[0], px[1]) along slope k, always towards larger x, and
        // writes the end point into px[2], px[3]. Example: k = 0.75, length 10 gives dx 8 and dy
        // 6.
        double px0 = px[0];
        double py0 = px[1];
        double px1 = 0;
        double py1 = 0;

        // Negative infinity (the start is above the end) moves down the page; positive infinity
        // moves up.
        if (k==Double.NEGATIVE_INFINITY){
            //垂直线，沿Y轴正方向画
            px1 = px0;
            py1 = py0 + length;
        }else if (k==Double.POSITIVE_INFINITY){
            //垂直线，沿Y轴负方向画
            px1 = px0;
            py1 = py0 - length;
        }else if(k>=0){
            px1 = px0 + Math.sqrt(1/(Math.pow(k,2) + 1)) * length ;
            py1 = py0 + Math.sqrt((Math.pow(k,2))/(Math.pow(k,2) + 1)) * length;
        }else if(k<0){
            px1 = px0 + Math.sqrt(1/(Math.pow(k,2) + 1)) * length ;
            py1 = py0 - Math.sqrt((Math.pow(k,2))/(Math.pow(k,2) + 1)) * length;
        }
        px[2] = (float) px1;
        px[3] = (float) py1;

    }

    /**
     * Gets the line length considering the by applied different font styles
     * (replacing ROI string)
     *
     * @param text  String
     * @param textPaint
     * @return Width of the String passed
     */
    private static float getLineTextWidthWithChangeFontStyle(String text,
                                                             Paint textPaint) {
        // Walks the line with the same escape rules as drawRichText and changes textPaint's style
        // as it goes, so callers pass a copy.
        if (text == null)
            return 0;

        Paint tempPaint = new Paint(textPaint);
        float lineTextWidth = 0;
        float last_TextSkewX = 0;
        float last_lineTextWidth = 0;
        char lastEsChar = ' ';
        boolean isNowEscape = false;
        for (int j = 0; j < text.length(); j++) {
            char s = text.charAt(j);
            if (s == '\\' && !isNowEscape) {
                isNowEscape = true;
                continue;
            } else if (isNowEscape) {
                if (isFontStyleChar(s)) {
                    // On \r after an italic character, that character's advance is replaced by its
                    // glyph bounds width, as in drawRichText.
                    if (last_TextSkewX < 0 && lastEsChar != ' ' && (s == 'r' || s == 'R')) {
                        Rect bounds = new Rect();
                        tempPaint.getTextBounds(String.valueOf(lastEsChar), 0, 1, bounds);
                        lineTextWidth = lineTextWidth - last_lineTextWidth + bounds.width();
                        lastEsChar = ' ';
                    }
                    changePaintFontStyle(s, textPaint);
                    isNowEscape = false;
                    continue;
                }
                isNowEscape = false;
            }
            float[] widths = new float[]{0.0f};
            textPaint.getTextWidths(String.valueOf(s), widths);
            last_lineTextWidth = widths[0];
            lineTextWidth += last_lineTextWidth;
            last_TextSkewX = textPaint.getTextSkewX();
            tempPaint = new Paint(textPaint);
            lastEsChar = s;
        }
        // 最后一个字符为斜体时按其实际边界修正宽度
        if (last_TextSkewX < 0 && lastEsChar != ' ') {
            // A line that ends in italic gets its last advance replaced by the glyph bounds width
            // plus 1 pixel.
            Rect bounds = new Rect();
            textPaint.getTextBounds(String.valueOf(lastEsChar), 0, 1, bounds);
            lineTextWidth = lineTextWidth - last_lineTextWidth + (bounds.width() + 1);
        }
        return lineTextWidth;
    }

    /**
     * Sets font style for the Paint object
     *
     * @param fontStyle Integer
     * @param paint     Paint
     */
    private static void setPaintFontStyle(int fontStyle, Paint paint) {
        // Any code other than 1, 2, 3, 4 or 8 resets the paint to plain text, the same as 0.
        switch (fontStyle) {
            default:
            case 0:
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            case 1:
                paint.setFakeBoldText(true);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            case 2:
                paint.setFakeBoldText(false);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setTextSkewX(-0.6f);
                break;
            case 4:
                paint.setTextSkewX(0);
                paint.setFakeBoldText(false);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(true);
                break;
            case 3:
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.6f);
                break;
            case 8:
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setUnderlineText(false);
                paint.setStrikeThruText(true);
                break;
        }
    }

    /**
     * \r clears all four flags; every other code adds one flag, so "\b\i" gives bold italic.
     * Characters that are not style codes leave the paint unchanged.
     */
    private static void changePaintFontStyle(char fontStyle, Paint paint) {
        switch (fontStyle) {
            case 'r':
            case 'R':
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            case 'b':
            case 'B':
                paint.setFakeBoldText(true);
                break;
            case 'i':
            case 'I':
                paint.setTextSkewX(-0.6f);
                break;
            case 's':
            case 'S':
                paint.setStrikeThruText(true);
                break;
            case 'u':
            case 'U':
                paint.setUnderlineText(true);
                break;
        }
    }
    /**
     * Like getStringList, but escape pairs stay in the line text and add no width, and empty lines
     * between newlines are kept. Example: "a\n\nb" gives "a", "" and "b".
     */
    private static List<String> getStringListWithChangeFontStyle(String text,
                                                                 float width, Paint textPaint) {
        if (text == null)
            return null;
        Paint tempPaint = new Paint(textPaint);
        final List<String> stringList = new ArrayList<String>();
        boolean isNewLine = true;
        float textlineLength = 0;
        float[] widthsvalues;
        StringBuilder textLine = new StringBuilder();
        boolean isNowEscape = false;//当前字符是否处于转义\之后

        for (int j = 0; j < text.length(); j++) {
            char s = text.charAt(j);
            if (s == '\n') {
                if (!textLine.toString().equalsIgnoreCase("") || isNewLine) {
                    stringList.add(textLine.toString());
                }
                textLine = new StringBuilder();
                isNewLine = true;
                textlineLength = 0;
                continue;
            } else if (s == '\\' && !isNowEscape) {
                textLine.append(s);
                isNowEscape = true;
                isNewLine = false;
                continue;
            } else if (isNowEscape) {
                if (isFontStyleChar(s)) {
                    textLine.append(s);
                    // When \r ends italic text, the running width grows by text size times the
                    // italic skew. Example: size 24, skew -0.6 adds 14.4 px.
                    if (tempPaint.getTextSkewX() < 0 && (s == 'r' || s == 'R')) {
                        float textsize = tempPaint.getTextSize();
                        float textlineLengthremove = textsize * Math.abs(tempPaint.getTextSkewX());
                        textlineLength = textlineLength + textlineLengthremove;
                    }
                    changePaintFontStyle(s, tempPaint);//修改字体风格
                    isNowEscape = false;
                    isNewLine = false;
                    continue;
                }
                isNowEscape = false;
            }
            widthsvalues = new float[]{0.0f};
            tempPaint.getTextWidths(String.valueOf(s), widthsvalues);
            // Width is only checked at characters that are drawn, so escape codes never start a
            // new line by themselves.
            if ((textlineLength + widthsvalues[0]) > width) {
                if (!textLine.toString().equalsIgnoreCase("")) {
                    stringList.add(textLine.toString());
                }
                textLine = new StringBuilder();
                textlineLength = 0;
            }
            textLine.append(s);
            textlineLength += widthsvalues[0];
            isNewLine = false;

        }

        if (!textLine.toString().equalsIgnoreCase("")) {
            stringList.add(textLine.toString());
        }

        return stringList;
    }

    /**
     * The escape letters in either case: r, b, i, s and u.
     */
    private static boolean isFontStyleChar(char s) {
        return s == 'r' || s == 'R' || s == 'b' || s == 'B' ||
                s == 'i' || s == 'I' || s == 's' || s == 'S'
                || s == 'u' || s == 'U';
    }


    /**
     * Adjusts the bitmap's rotation
     *
     * @param toc                    bitmap need to be rotate
     * @param orientationDegree      degrees
     * @return bitmap created from the image rotating around the center
     */
     private static Bitmap adjustBitmapRotation(Bitmap toc, int orientationDegree) {
        // Always returns a new ARGB_8888 bitmap and leaves the input unchanged; returns null if
        // the input is null or the rotated copy cannot be allocated.
        if (toc == null) {
            return null;
        }

        Bitmap bitmapcc = null;
        if (orientationDegree != 0) {

            final Matrix matrix = new Matrix();
            // Rotating about the centre through createBitmap gives a bitmap that fits the turned
            // content, so 90 and -90 swap width and height.
            matrix.setRotate(orientationDegree, (float) toc.getWidth() / 2,
                    (float) toc.getHeight() / 2);

            try {
                bitmapcc = Bitmap.createBitmap(toc, 0, 0, toc.getWidth(),
                        toc.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                return null; // Exit from the function if got java
                // OutOfMemoryError
            }
            // The rotated result is drawn at the origin of a fresh ARGB_8888 bitmap of the same
            // size.
            final Bitmap bitmap = Bitmap.createBitmap(bitmapcc.getWidth(),
                    bitmapcc.getHeight(), Bitmap.Config.ARGB_8888);

            final Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmapcc, 0, 0, paint);

            return bitmap;

        }
        else {
            // With no rotation, the input is copied into an ARGB_8888 bitmap of the same size.
            Bitmap bitmap = Bitmap.createBitmap(toc.getWidth(),
                    toc.getHeight(), Bitmap.Config.ARGB_8888);

            final Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(toc, 0, 0, paint);
            return bitmap;
        }
    }

}
