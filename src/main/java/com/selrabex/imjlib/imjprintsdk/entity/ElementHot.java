/*
 * Non-printing hotspot element: isPrint is cleared in both constructors, and its bitmap comes from
 * DrawsHot at the page DPI. newHot builds one at a free spot on the label, with a default size
 * read from IMJIni. incSize turns pixel drag deltas into millimetres and clamps the result.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsHot;

import java.util.List;

public class ElementHot extends ElementBase {
    @LabelAnnotation(def="0", name="hotType", type="Integer") 					public int hotType=0;
    @LabelAnnotation(name="ref") 												public String refer;
    @LabelAnnotation(name="points",	type="LISTPOINT") 	public List<PointF> points;




    @SuppressWarnings("serial")
    public ElementHot(LabelModel  owner){
        super(owner, ELEMENTTYPE.HOT, "", (float)0,(float)0,(float) 1,(float) 1, (float)1);
        isPrint=false;
    }

    @SuppressWarnings("serial")
    public ElementHot(LabelModel  owner,float x,float y,float w,float h,float limitwidth,float scaling){
        super(owner, ELEMENTTYPE.HOT, "", x,y,w,h, scaling);
        isPrint=false;
    }
    /** 新建热区元素
     * @param lb 所属标签
     * @param mode 查找空闲位置的模式
     * @return 新建的元素
     */

    static public ElementBase newHot(LabelModel lb,int mode){

        IMJIni im=IMJIni.getInstance();
        // Defaults are 20 × 5 mm when the keys are absent.
        float w=im.getFloat("ELEMENTLINE_WIDTH", 20.0f);
        float h=im.getFloat("ELEMENTLINE_HEIGHT", 5.0f);

        // The mode argument is passed straight to findAvailablePlace to choose where the element
        // goes.
        PointF pt=lb.findAvailablePlace(w, h,mode);

        return new ElementHot(lb,pt.x,pt.y,w,h,1f, lb.scale);
    }


 
    @Override
    public boolean buildBitmap() {
        super.buildBitmap();

        DrawsHot dl = new DrawsHot(ElementWidth, ElementHeight, BkgColor,m_owner.PageDpi);
        dl.buildBitmap();
        // DrawsHot draws the unrotated bitmap; RotateBMP then derives the rotated one.
        this.normalBmp = dl.originBmp;
        this.RotateBMP();

        return true;
    }
    
    @Override
    public void incSize(float x, float y) {
    	float xx=ViewPx2MM(x),yy=ViewPx2MM(y);// 注意输入的单位是象素，这里必须转化成毫米
    	incWidth(xx);   incHeight(yy); 
    	// Minimum size is 2 mm wide and 0.5 mm high; the clamp runs after both increments.
    	if (ElementWidth < 2) { ElementWidth = 2; }
    	if (ElementHeight < 0.5) { ElementHeight = (float) 0.5; }
   }
}
