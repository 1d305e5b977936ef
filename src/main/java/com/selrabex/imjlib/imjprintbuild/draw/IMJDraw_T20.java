package com.selrabex.imjlib.imjprintbuild.draw;

import android.graphics.Bitmap;

import com.selrabex.imjlib.imjcommon.utils.EAN13;

/**
 * Thin wrapper over IMJDraw_T10. Every drawing call forwards to mDraw and returns false while no
 * job has been started. Getters return 0, or null for the bitmap, in that state.
 */
public class IMJDraw_T20{
    private final String TAG = "PrinterInstance";

    /**
     * Created anew by each startjob and holds all drawing for the current job until commitjob.
     */
    public IMJDraw_T10 mDraw;

    public IMJDraw_T20(){
    }

    /**
     * 初始化，指定画纸的长度、宽度和方向
     * @param wp 纸的宽度，单位：mm
     * @param hp 纸的长度，单位：mm
     * @param orientation 方向
     */
    public void startjob(int wp, int hp, int orientation){
        // Replaces any earlier job, so items drawn before a second startjob are no longer
        // reachable from this wrapper unless they were committed first.
        this.mDraw = new IMJDraw_T10();
        mDraw.startjob2(wp, hp, 203, orientation);
    }

    /**
     * 初始化，指定画纸的长度和宽度，默认方向为：正常方向
     * @param wp 纸的宽度，单位：mm
     * @param hp 纸的长度，单位：mm
     */
    public void startjob(int wp, int hp){
        this.mDraw = new IMJDraw_T10();
        mDraw.startjob2(wp, hp, 203);
    }

    /**
     * 打印方法，最后必须要commitjob -- 提交画纸才会开始打印
     * @return draw为空时返回false，否则返回提交结果
     */
    public boolean commitjob(){
        // Without a started job nothing is submitted and false is returned.
        if(mDraw != null){
            return mDraw.commitjob();
        }
        return false;
    }

    public boolean setTextsize(float f){
        if(mDraw != null){
            mDraw.setTextsize(f);
            return true;
        }
        return false;
    }

    public float getTextsize(){
        if(mDraw != null)
            return mDraw.getTextsize();
        return 0;
    }

    /**
     * 打印文本内容
     * @param text 文本内容
     * @param x 起点坐标X
     * @param y 起点坐标Y
     * @param width 文字区域的宽度
     * @param height 文字区域的高度
     * @return draw为空时返回false，否则返回true
     */
    public boolean loadText(String text, int x, int y, int width, int height){
        if(mDraw == null)
            return false;
        mDraw.drawText(text, x, y, width, height);
        return true;
    }

    /**
     * 打印指定高度字体的文本内容
     * @param text 文本内容
     * @param x 起点坐标X
     * @param y 起点坐标Y
     * @param width 文字区域的宽度
     * @param height 文字区域的高度
     * @param fontHeight 自定义的字体高度
     * @return draw为空时返回false，否则返回true
     */
    public boolean loadText(String text, int x, int y, int width, int height, float fontHeight){
        // An int sixth argument selects the orientation overload instead, so pass the font height
        // as a float, e.g. 12f.
        if(mDraw == null)
            return false;
        mDraw.drawText(text, x, y, width, height, fontHeight);
        return true;
    }

    /**
     * 打印指定旋转的文本内容
     * @param text 文本内容
     * @param x 起点坐标X
     * @param y 起点坐标Y
     * @param width 文字区域的宽度
     * @param height 文字区域的高度
     * @param orientation 旋转的角度
     * @return draw为空时返回false，否则返回true
     */
    public boolean loadText(String text, int x, int y, int width, int height, int orientation){
        // Six int arguments resolve here, while a float sixth argument goes to the font-height
        // overload.
        if(mDraw == null)
            return false;
        mDraw.drawText(text, x, y, width, height, orientation);
        return true;
    }

    /**
     * 打印指定旋转的文本内容
     * @param text 文本内容
     * @param x 起点坐标X
     * @param y 起点坐标Y
     * @param width 文字区域的宽度
     * @param height 文字区域的高度
     * @param fontHeight 自定义的字体高度
     * @param orientation 旋转的角度
     * @return draw为空时返回false，否则返回true
     */
    public boolean loadText(String text, int x, int y, int width, int height, float fontHeight, int orientation){
        if(mDraw == null)
            return false;
        mDraw.drawText(text, x, y, width, height, fontHeight, orientation);
        return true;
    }

    public boolean loadbarcode(String content, int type, int x, int y, int width, int height){

        if(mDraw == null)
            return false;
        // The barcode type is forwarded after width and height, not in this method's parameter
        // order.
        mDraw.drawbarcode(content, x, y, width, height, type);
        return true;
    }

    public boolean loadbarcode(String content, int type, int x, int y, int width, int height, int orientation){

        if(mDraw == null)
            return false;
        mDraw.drawbarcode(content, x, y, width, height, type, orientation);
        return true;
    }

    /**
     * 打印指定宽度等比例大小的EAN13
     * @param content 条码内容
     * @param text_ext 附加文字
     * @param x 起点坐标X
     * @param y 起点坐标Y
     * @param width 宽度
     * @param height 高度
     * @param textHeight 文字高度
     * @return 是否绘制成功
     */
    public boolean drawEAN13C(String content, String text_ext, int x, int y, int width, int height, int textHeight){
        if(mDraw == null)
            return false;

        try {
            // 初始化
            EAN13 ean = new EAN13();
            // Sizes are divided by 12.5 and truncated. For example, textHeight 30 gives 2 and
            // width 250 gives 20, and any value of 12 or less gives 0.
            int textSize = (int) (textHeight / 12.5);
            ean.setData(content, text_ext, textSize, textSize);
            Bitmap bm = ean.getBitmap((int) (width / 12.5), (int) (height / 12.5));

            // The reduced-size EAN13 bitmap is drawn into the full width × height box.
            mDraw.drawimage(bm, x, y, width, height);
        } catch (Exception e) {
            // Any failure while building or drawing the barcode is logged and reported as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean loadqrcode(String content, int x, int y, int width){
        if(mDraw == null)
            return false;
        mDraw.drawqrcode(content, x, y, width);
        return true;
    }

    /**
     * 设置画线的线宽
     * @param f 线宽
     * @return 返回是否设置成功
     */
    public boolean setLinesize(float f){
        if(mDraw == null)
            return false;
        mDraw.setLinesize(f);
        return true;
    }

    /**
     * 获取画线的线宽
     * @return 返回线宽
     */
    public float getLinesize(){
        if(mDraw != null)
            return mDraw.getLinesize();
        return 0;
    }

    /**
     * 打印直线
     * @param x1 起始点坐标X
     * @param y1 起始点坐标Y
     * @param x2 结束点坐标X
     * @param y2 结束点坐标Y
     * @param type 线条类型
     * @return 返回是否打印成功
     */
    public boolean loadline(int x1, int y1, int x2, int y2, int type){
        if(mDraw == null)
            return false;
        mDraw.drawline(x1, y1, x2, y2, type);
        return true;
    }

    /**
     * 打印直线
     * @param x1 起始点坐标X
     * @param y1 起始点坐标Y
     * @param x2 结束点坐标X
     * @param y2 结束点坐标Y
     * @param type 线条类型
     * @param linesize 设置线宽
     * @return 返回是否打印成功
     */
    public boolean loadline(int x1, int y1, int x2, int y2, int type, float linesize){
        if(mDraw == null)
            return false;
        mDraw.drawline(x1, y1, x2, y2, type, linesize);
        return true;
    }

    /**
     * 打印虚线
     * @param x1 起始点坐标X
     * @param y1 起始点坐标Y
     * @param x2 结束点坐标X
     * @param y2 结束点坐标Y
     * @param bl 虚线的实线长度
     * @param wl 虚线的虚线长度
     * @return 返回是否打印成功
     */
    public boolean loadline(int x1, int y1, int x2, int y2, int bl, int wl){
        if(mDraw == null)
            return false;
        // Six ints land on this dashed-line overload. To draw a typed line with a width instead,
        // pass linesize as a float, e.g. 2f.
        mDraw.drawline(x1, y1, x2, y2, bl, wl);
        return true;
    }

    /**
     * 打印虚线
     * @param x1 起始点坐标X
     * @param y1 起始点坐标Y
     * @param x2 结束点坐标X
     * @param y2 结束点坐标Y
     * @param bl 虚线的实线长度
     * @param wl 虚线的虚线长度
     * @param linesize 设置线宽
     * @return 返回是否打印成功
     */
    public boolean loadline(int x1, int y1, int x2, int y2, int bl, int wl, float linesize){
        if(mDraw == null)
            return false;
        // drawline takes linesize before bl and wl here, the reverse of this method's parameter
        // order.
        mDraw.drawline(x1, y1, x2, y2, linesize, bl, wl);
        return true;
    }

    public boolean loadcircular(int x, int y, int radius, int type){
        if(mDraw == null)
            return false;
        mDraw.drawcircular(x, y, radius, type);
        return true;
    }

    public boolean loadcircular(int x, int y, int radius, int type, float linesize){
        if(mDraw == null)
            return false;
        mDraw.drawcircular(x, y, radius, type, linesize);
        return true;
    }

    public boolean loadellipse(int x, int y, int width, int height, int type){
        if(mDraw == null)
            return false;
        mDraw.drawellipse(x, y, width, height, type);
        return true;
    }

    public boolean loadellipse(int x, int y, int width, int height, int type, float linesize){
        if(mDraw == null)
            return false;
        mDraw.drawellipse(x, y, width, height, type, linesize);
        return true;
    }

    public boolean loadrectangle(int x, int y, int width, int height, int radius, int type){
        if(mDraw == null)
            return false;
        mDraw.drawrectangle(x, y, width, height, radius, type);
        return true;
    }

    public boolean loadrectangle(int x, int y, int width, int height, int radius, int type, float linesize){
        if(mDraw == null)
            return false;
        mDraw.drawrectangle(x, y, width, height, radius, type, linesize);
        return true;
    }

    public boolean loadimage(Bitmap bitmap, int x, int y, int width, int height){
        if(mDraw == null)
            return false;
        mDraw.drawimage(bitmap, x, y, width, height);
        return true;
    }

    public Bitmap getprintbitmap(){
        if(mDraw != null)
            return mDraw.getprintbitmap();
        return null;
    }

    public void setItemHorizontalAlignment(int align){
        // Only 0, 1 and 2 are stored, and any other value leaves the previous alignment unchanged.
        // There is no null check here, so startjob must run first or a NullPointerException is
        // thrown.
        switch(align){
            case 0:
                mDraw.Horizontal = 0;
                break;
            case 1:
                mDraw.Horizontal = 1;
                break;
            case 2:
                mDraw.Horizontal = 2;
                break;
            default:
                break;
        }
    }

    public int getItemHorizontalAlignment(){
        // Also needs startjob first, because mDraw is read without a null check.
        return mDraw.Horizontal;
    }

    public void setItemVerticalAlignment(int align){
        // Same rule as the horizontal setter: only 0 to 2 are stored, other values are ignored,
        // and startjob is required first.
        switch(align){
            case 0:
                mDraw.Vertical = 0;
                break;
            case 1:
                mDraw.Vertical = 1;
                break;
            case 2:
                mDraw.Vertical = 2;
                break;
            default:
                break;
        }
    }

    public int getItemVerticalAlignment(){
        return mDraw.Vertical;
    }
}
