/*
 * Property page for a freehand drawing element, built on the line head layout with no extra
 * controls. Editing the content hands the element and its image to BrushesActivity through
 * IMJEditorGlobal. Any toolbar action rebuilds the element's bitmap and redraws the label.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.content.Intent;
import android.widget.LinearLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFreeDraw;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.brushdraw.BrushesActivity;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.LabelEditActivity;

/*
 * 标签编辑 元素属性页 _画笔绘制
 */
public class LabelEditAttrFreeDraw extends LabelEditAttrBase {

	public LabelEditAttrFreeDraw(LabelEditActivity labelActivity, LinearLayout ll_second, ElementBase ele) {
		super(labelActivity, ll_second, R.layout.labeledit_attrlinehead, ele);
	}
	@Override
	protected void initSubView() { }


	@Override
	protected void doContent() {
		// The drawing goes through the static IMJEditorGlobal fields, not the intent. The intent
		// carries only mode "update", and the result returns under VV_EDITREEDRAW.
		Intent intent = new Intent();
		intent.putExtra("mode", "update");
		IMJEditorGlobal.g_eleimage = ((ElementFreeDraw) m_ele).image;
		IMJEditorGlobal.g_ele = m_ele;
		intent.setClass(_labelActivity, BrushesActivity.class);
		_labelActivity.startActivityForResult(intent, IMJLibConfig.VV_EDITREEDRAW);
	}

	@Override
	public void showProperty() {
		super.showProperty();
	}

	@Override
	public boolean saveProperty() {
		if (chkLocked()) return false;
		return super.saveProperty();
	}



	@Override
	protected void doAction(int acttype) {
		// Every action code is handled the same way: once the label has at least one element, the
		// bitmap is rebuilt and the label reshown.
		if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) return;

		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
	}
}
