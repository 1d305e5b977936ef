/*
 * Groups other label elements by their Id so that they scale, render and leave the group as one
 * unit. Members are resolved through the owning LabelModel each time they are used. changeScale
 * passes the new scale to each member it finds and then scales the group itself.
 * recalcPositionAndSize fits the group's box around its members. outElement maps a member's
 * coordinates out of the group's rotation and moves it back to the outer element list. buildBitmap
 * draws each member at its own left/top, so member positions act as offsets inside the group.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ElementComposite extends ElementBase {
	/**
	 * Member Ids; an Id that no longer resolves is skipped by each loop in this class.
	 */
	@LabelAnnotation(name = "members", type = "ListString") 	public List<String>members = new ArrayList<String>();

	@SuppressWarnings("serial")
	public ElementComposite(LabelModel owner) {
		super(owner, ELEMENTTYPE.COMPOSITE, "", (float) 0, (float) 0, (float) 15,(float) 9, (float) 1);
	}

	@Override
	public void changeScale(float newScale) {
		for (String ename : members) {
			ElementBase e = m_owner.findFrontByIdName(ename); if(e==null)continue;
			e.changeScale(newScale);
			}
		super.changeScale(newScale);
	}

	public void recalcPositionAndSize() {
		// Bounding-box sweep in view pixels, seeded with ±32767 so that the first member sets all
		// four sides. For example, members spanning 10..30 and 40..60 give width 50. If no member
		// resolves, the seeds remain and width becomes -65534.
		float lf=32767, tp=lf, rt=-lf, bt=-lf;
		for (String ename : members) {
			ElementBase e = m_owner.findFrontByIdName(ename); if(e==null)continue;
			if (lf>e.RectLeft()) lf=e.RectLeft();
			if (tp>e.RectTop()) tp=e.RectTop();
			if (rt<e.RectRight()) rt=e.RectRight();
			if (bt<e.RectBottom()) bt=e.RectBottom();
			}
		setRWidth(rt - lf);
		setRHeight(bt - tp);
		// Only the origin shifts: the box's top-left, converted to millimetres, is added to the
		// current position.
		ElementLeft += this.ViewPx2MM(lf);
		ElementTop += this.ViewPx2MM(tp);
		}

	public void updateSelected() { }

	public void intoElement(ElementBase e) {
		members.add(e.Id); 
		}

	public void outElement(ElementBase e) {
		members.remove(e.Id);//先从集合中移除。
		// The switch handles results 0 to 3 and maps the member's group-relative box into outer
		// coordinates for that rotation.
		int rotatetime=normalizeRotation(Rotation);
		switch (rotatetime) {
		case 0: 
			e.ElementLeft += ElementLeft;
			e.ElementTop += ElementTop;
			break;
		case 1: 
			// The member's distance from the group's bottom becomes its left. For example, group
			// left 10 and height 20 with member top 2 and height 3 give left 25, and its old left
			// 5 is added to the group top.
			float tmpX = ElementLeft + ElementHeight - (e.ElementTop + e.ElementHeight);
			e.ElementTop = ElementTop + e.ElementLeft;
			e.ElementLeft = tmpX;
			break;
		case 2: 
			e.ElementLeft = ElementLeft + ElementWidth - (e.ElementLeft + e.ElementWidth);
			e.ElementTop = ElementTop + ElementHeight - (e.ElementTop + e.ElementHeight);
			break;
		case 3: 
			tmpX = ElementTop + ElementWidth - (e.ElementLeft + e.ElementWidth);
			e.ElementLeft = ElementLeft + e.ElementTop;
			e.ElementTop = tmpX;
			break;
			}
		// Adds the group's rotation to the member's own, so the member keeps the orientation it
		// had inside the group.
		e.Rotation=normalizeRotation(normalizeRotation(e.Rotation)+normalizeRotation(Rotation));
		//将输出的对象移到外层对象组中。
		m_owner.ElementsInner.remove(e); m_owner.Elements.add(e);
		}

	@Override public boolean buildBitmap() {
		super.buildBitmap();
		normalBmp=Bitmap.createBitmap( UnitConvert.mm2PrintPX(ElementWidth), 
				UnitConvert.mm2PrintPX(ElementHeight), 
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(normalBmp);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE); p.setColor(Color.RED);
		for (String ename : members) {
			// Members are looked up among the inner elements here, whereas changeScale and
			// recalcPositionAndSize use the front lookup.
			ElementBase e =m_owner.InnerElementFindById(ename); if(e==null)continue;
			// Each member is rebuilt before it is drawn, so its rotatedBmp exists even right after
			// loading.
			e.buildBitmap();//强制重建，保证加载时可以显示
			int cursor_x=UnitConvert.mm2PrintPX(e.ElementLeft), cursor_y=UnitConvert.mm2PrintPX(e.ElementTop);
			canvas.drawBitmap(e.rotatedBmp, cursor_x, cursor_y, null);
			}
		rotatedBmp=normalBmp;//复合元素无需在进行旋转
		return true; }
	}
