/*
 * Edits a ring text element; the constructor uses the shared text-format header layout.
 * initSubView shows the base's content and font groups, then inflates the ring format panel into
 * formatcontent. Every control reports changes through the base's shared listener: text mode,
 * spacing, horizontal alignment, font adjustment, and start and end angles. showProperty and
 * saveProperty copy the same fields in opposite directions, and both show the custom line-spacing
 * row only when the spacing mode is 4.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRing;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrRing extends LabelEditAttrBase {
	

	private IMJMultiCheckView mcTextMode;  
	private IMJMultiCheckView mcFontAdjust; 
	private IMJMultiCheckView mcLineSpace;
	private IMJQuantityView qcAngleStart; 
	private IMJQuantityView qvCellSpace; 
	private LinearLayout ll_linespace;
	private IMJQuantityView tvLineSpace; 
	private IMJQuantityView qvSectionSpace;
	private IMJQuantityView qcAngleEnd; 
	private IMJMultiCheckView mcHorzAlign;
	
	
	public LabelEditAttrRing(LabelEditActivity activity, LinearLayout ll_container, ElementBase ele) {
		super(activity, ll_container, R.layout.labeledit_attrtextformat,ele);
	}


	@Override
	protected void initSubView() {
		setContentGroupVisibility(true);
		setFontGroupVisibility(true);
		setTextFormatProperty();
	}

	//initSubView 调用
	private void setTextFormatProperty() {
		
		// Controls are looked up on the container after the panel is added to it, so each id must
		// exist in the ring format layout. A missing id leaves a null field, and setting its
		// listener below then throws a NullPointerException.
		LinearLayout container= (LinearLayout) attrview.findViewById(R.id.formatcontent);
		LayoutInflater inflater = LayoutInflater.from(_labelActivity);
		 View view = inflater.inflate(R.layout.view_attr_elementring_format, null);
		view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		container.addView(view);
		mcTextMode = (IMJMultiCheckView)container.findViewById(R.id.mcTextMode);
		qvCellSpace = (IMJQuantityView)container.findViewById(R.id.editCellSpace);
		ll_linespace = container.findViewById(R.id.ll_linespace);
		tvLineSpace = (IMJQuantityView)container.findViewById(R.id.tvLineSpace);
		mcLineSpace =(IMJMultiCheckView) container.findViewById(R.id.mcLineSpace);
		qcAngleStart=container.findViewById(R.id.qcAngleStart);
		qcAngleEnd=container.findViewById(R.id.qcAngleEnd);
		qvSectionSpace = (IMJQuantityView)container.findViewById(R.id.editSectionSpace);
		mcHorzAlign =(IMJMultiCheckView) container.findViewById(R.id.mcHorzAlign);
		mcTextMode.setOnValueChangedListener(myValueChangedListener);	
		qvCellSpace.setOnValueChangedListener(myValueChangedListener);		
		tvLineSpace.setOnValueChangedListener(myValueChangedListener);	
		mcLineSpace.setOnValueChangedListener(myValueChangedListener);
		qvSectionSpace.setOnValueChangedListener(myValueChangedListener);
		mcHorzAlign.setOnValueChangedListener(myValueChangedListener);
		qcAngleStart.setOnValueChangedListener(myValueChangedListener);
		qcAngleEnd.setOnValueChangedListener(myValueChangedListener);
		mcFontAdjust = (IMJMultiCheckView)container.findViewById(R.id.mcFontAdjust);
		mcFontAdjust.setOnValueChangedListener(myValueChangedListener);
	}
	
	/**
	 * Loads the element into the controls. The line-spacing row is visible only when lineSpaceMode
	 * is 4, so the custom spacing value can be edited just in that mode.
	 */
	@Override //属性转换成UI
	public void showProperty() {
		ElementRing ele = (ElementRing)m_ele;
		mcTextMode.setSelection(ele.textMode);
		qvCellSpace.setQuantity(ele.cellSpace);
		mcLineSpace.setSelection(ele.lineSpaceMode);
		ll_linespace.setVisibility(ele.lineSpaceMode==4?View.VISIBLE:View.GONE);
		tvLineSpace.setQuantity(ele.lineSpace);
		qvSectionSpace.setQuantity(ele.sectionSpace);
		mcHorzAlign.setSelection(ele.horzAlignMode);
		mcFontAdjust.setSelection(ele.chkAdjust);
		qcAngleStart.setQuantity(ele.angleStart);
		qcAngleEnd.setQuantity(ele.angleEnd);
		super.showProperty();
	}
	/**
	 * Returns false and keeps the element unchanged when it is locked. The line-spacing value is
	 * saved even while its row is hidden, so a mode other than 4 still keeps the last custom value
	 * on the element.
	 */
	@Override
	protected boolean saveProperty() {
		if(chkLocked())
			return false;
		ElementRing ele = (ElementRing)m_ele;
		int textMode = mcTextMode.getSelection();
		ele.textMode = textMode;
		float sectionSpace = qvSectionSpace.getQuantity();
		ele.sectionSpace = sectionSpace;
		float cellspace = qvCellSpace.getQuantity();
		ele.cellSpace = cellspace;
		int nLineSpaceMode = mcLineSpace.getSelection();
		ele.lineSpaceMode = nLineSpaceMode;
		ll_linespace.setVisibility(ele.lineSpaceMode==4?View.VISIBLE:View.GONE);
		float fLineSpace = tvLineSpace.getQuantity();
		ele.lineSpace = fLineSpace;
		int horzalign = mcHorzAlign.getSelection();
		ele.horzAlignMode = horzalign;

		int ladjust= mcFontAdjust.getSelection();
		ele.chkAdjust = ladjust;
		
		
		// Angles are stored as ints, so fractional quantities are truncated toward zero: 45.7
		// becomes 45 and -10.5 becomes -10.
		ele.angleStart = (int)qcAngleStart.getQuantity();
		ele.angleEnd = (int)qcAngleEnd.getQuantity();
		return super.saveProperty();
	}	
	

	
}
