/*
 * Edits a table element's properties in the label editor by adding a table-format panel with outer
 * and inner line thickness, row and column counts, and up to five row-height and five column-width
 * fields. initSubView must run before showProperty or saveProperty, because both use the views it
 * looks up. showProperty copies the element into these fields and hides rows and columns beyond
 * the element's counts. saveProperty validates the counts, writes everything back, and totals the
 * sizes into the inherited height and width fields before the base class save. doAction and
 * doContent apply toolbar and cell-name edits directly to the element, then rebuild and redraw the
 * label.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditList;
import com.selrabex.imjyinid.font.FontManagerActivity;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

public class LabelEditAttrGroup extends LabelEditAttrBase {
	private LinearLayout formatLayout;
	private EditText tvContent = null;

	LinearLayout[] ll_rows;   // 每行的线性布局
	IMJQuantityView[] rowsizearr; // 每行的输入框
	IMJQuantityView outerWidthEditText; //外框宽度
	IMJQuantityView innerWidthEditText; // 内框宽度

	LinearLayout[] ll_cols;    // 每列的线性布局
	IMJQuantityView[] colsizearr; // 每列的输入框
	private IMJQuantityView qv_rownum; //行数编辑框
	private IMJQuantityView qv_colnum; //列数编辑框

	public LabelEditAttrGroup(LabelEditActivity activity,
							  LinearLayout ll_attrcontainer, ElementBase ele) {
		super(activity, ll_attrcontainer,
				R.layout.labeledit_attrtablehead, ele);
	}

	@Override
	protected  void doAction(int idx) {
		// Indices above 8 are ignored, and a label with no elements also returns here, so an empty
		// label never reaches the cast below.
		if(idx > 8) return;
		if (_labelActivity.m_labelview.m_lb.Elements.size() == 0)
			return;
		// Index 6 opens the font manager and returns at once. The chosen font comes back through
		// the activity's result handling, not through this method.
		if(idx == 6){
			Intent intent = new Intent();
			intent.putExtra("from","labelinput");
			intent.setClass(_labelActivity,
					FontManagerActivity.class);
			_labelActivity.startActivityForResult(intent,IMJLibConfig.VV_SELECTFONT);
			return;
		}
		ElementFont m_ele = (ElementFont)this.m_ele;
		// Indices with no case here (0, 7 and 8) change nothing, but they still rebuild the bitmap
		// and redraw.
		switch (idx) {
			case 1:    // 字号减
			{
				// The font index is clamped to 0 through 18. At 0 a decrease leaves it at 0, yet
				// the size tip still shows.
				if (m_ele.fontIndex > 0) {
					m_ele.fontIndex--;
				}
				fontTipAnimation(DrawsFont.fontTip(m_ele.fontIndex, this._labelActivity));
			}
			break;
			case 2:    // 字号加
			{
				if (m_ele.fontIndex < 18) {
					m_ele.fontIndex++;
				}
				fontTipAnimation(DrawsFont.fontTip(m_ele.fontIndex, this._labelActivity));
			}
			break;
			case 3:    // 下划线(toggle)
				// Each style flag toggles between 1 and 0, and any other stored value becomes 1.
				m_ele.fontUnderline = (m_ele.fontUnderline == 1) ? 0 : 1;
				break;
			case 4:      // 斜体(toggle)
				m_ele.fontItalic = (m_ele.fontItalic == 1) ? 0 : 1;
				break;
			case 5:     // 粗体(toggle)
				m_ele.fontBold = (m_ele.fontBold == 1) ? 0 : 1;
				break;
		}
		// The rebuild comes first so that reshowLabel draws the updated bitmap.
		m_ele.buildBitmap();      // 重新生成位图
		_labelActivity.m_labelview.reshowLabel();        // 重新显示
	}

	@Override
	protected void doContent(){
		// The current selection is parsed from the element's content and offered against the
		// table's full name list.
		List<String> selected = IMJString.StringToList9(m_ele.content);
		List<String> qtyarr = ((ElementTable)m_ele).getNameList();
		DialogEditList dialog = new DialogEditList(_labelActivity, qtyarr,selected,new DialogEditList.OnCallback() {
			@Override
			public void onConfirm(List<String> selected) {
				// On confirm the selection is joined back into one string, shown in the content
				// field and stored in the element. eval_edit(null, 0) then runs before the bitmap
				// is rebuilt and the label redrawn.
				String nameStr = IMJString.ListToString9(selected);
				setContent(nameStr);
				m_ele.content = nameStr;
				m_ele.eval_edit(null,0);
				m_ele.buildBitmap();
				_labelActivity.m_labelview.reshowLabel();
			}
		});
		dialog.show();
	}

	protected void initSubView() {
		formatLayout = (LinearLayout) attrview.findViewById(R.id.formatcontent);
		//加载表格格式布局
		View formatview = LayoutInflater.from(_labelActivity).inflate(R.layout
				.view_element_table_format, null);
		formatLayout.addView(formatview);
		LinearLayout.LayoutParams bheight =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		formatview.setLayoutParams(bheight);

		tvContent = (EditText) this.attrview.findViewById(R.id.editText21);

		//表头格式
		//外框宽度
		outerWidthEditText = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_outerthick);
		innerWidthEditText = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_innerthick);
		qv_rownum = (IMJQuantityView) formatLayout.findViewById(R.id.ed_numrows);
		qv_colnum = (IMJQuantityView) formatLayout.findViewById(R.id.ed_numcols);

		// All four fields report through the shared base change listener.
		outerWidthEditText.setOnValueChangedListener(myValueChangedListener);
		innerWidthEditText.setOnValueChangedListener(myValueChangedListener);
		qv_rownum.setOnValueChangedListener(myValueChangedListener);
		qv_colnum.setOnValueChangedListener(myValueChangedListener);

		//行高动态控件
		ll_rows = new LinearLayout[5];
		rowsizearr = new IMJQuantityView[5];
		rowsizearr[0] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_row0);
		ll_rows[0] = (LinearLayout) formatLayout.findViewById(R.id.ll_row0);

		rowsizearr[1] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_row1);
		ll_rows[1] = (LinearLayout) formatLayout.findViewById(R.id.ll_row1);

		rowsizearr[2] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_row2);
		ll_rows[2] = (LinearLayout) formatLayout.findViewById(R.id.ll_row2);

		rowsizearr[3] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_row3);
		ll_rows[3] = (LinearLayout) formatLayout.findViewById(R.id.ll_row3);

		rowsizearr[4] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_row4);
		ll_rows[4] = (LinearLayout) formatLayout.findViewById(R.id.ll_row4);


		colsizearr = new IMJQuantityView[5];
		ll_cols = new LinearLayout[5];
		colsizearr[0] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_col0);
		ll_cols[0] = (LinearLayout) formatLayout.findViewById(R.id.ll_col0);

		colsizearr[1] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_col1);
		ll_cols[1] = (LinearLayout) formatLayout.findViewById(R.id.ll_col1);

		colsizearr[2] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_col2);
		ll_cols[2] = (LinearLayout) formatLayout.findViewById(R.id.ll_col2);

		colsizearr[3] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_col3);
		ll_cols[3] = (LinearLayout) formatLayout.findViewById(R.id.ll_col3);

		colsizearr[4] = (IMJQuantityView) formatLayout.findViewById(R.id
				.ed_col4);
		ll_cols[4] = (LinearLayout) formatLayout.findViewById(R.id.ll_col4);
	}

	public void showProperty() {
		ElementTable m_ele = (ElementTable)this.m_ele;
		outerWidthEditText.setQuantity(m_ele.strokeWidthOut);
		innerWidthEditText.setQuantity(m_ele.strokeWidth);

		//根据实际行数显示布局
		qv_rownum.setQuantity(m_ele.rowcount);
		//行数组
		for (int i = 0; i < 5; i++) {
			// Rows below rowcount are shown with their stored sizes, so rowsizes needs at least
			// that many entries, up to five. With rowcount 3, rows 0 to 2 show and rows 3 and 4
			// are hidden.
			if (i < m_ele.rowcount) {
				ll_rows[i].setVisibility(View.VISIBLE);
				rowsizearr[i].setQuantity(m_ele.rowsizes.get(i));
				// The change listener is attached only when a field is shown, so a field that has
				// never been shown has none.
				rowsizearr[i].setOnValueChangedListener(myValueChangedListener);
			} else {
				ll_rows[i].setVisibility(View.GONE);
			}
		}
		qv_colnum.setQuantity(m_ele.colcount);
		//列数组
		for (int i = 0; i < 5; i++) {
			if (i < m_ele.colcount) {
				ll_cols[i].setVisibility(View.VISIBLE);
				colsizearr[i].setQuantity(m_ele.colsizes.get(i));
				colsizearr[i].setOnValueChangedListener(myValueChangedListener);
			} else {
				ll_cols[i].setVisibility(View.GONE);
			}
		}
		// The base class shows the common properties after the table-specific ones.
		super.showProperty();
	}


	public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        // The method returns false whether or not the result is OK.
        if(resultCode == Activity.RESULT_OK){
            data.getIntExtra("type", -1);
        }
		return false;
	}

	@Override
	protected boolean saveProperty(){
		// A locked element is left untouched and the save reports false.
		if(chkLocked()) return false;
		int rowcount = (int)qv_rownum.getQuantity();
		int colcount = (int)qv_colnum.getQuantity();
		float widthIn = innerWidthEditText.getQuantity();
		float widthout = outerWidthEditText.getQuantity();
		// Counts are checked before any write, so a zero or negative count leaves the element as
		// it was.
		if (rowcount <= 0) {
			IMJToast.show(R.string.rownumber_morethan1);
			return false;
		}
		if (colcount <= 0) {
			IMJToast.show(R.string.columnnumber_morethan1 ,1);
			return false;
		}

		ElementTable m_ele = (ElementTable)this.m_ele;
		m_ele.rowcount = rowcount;
		m_ele.colcount = colcount;
		m_ele.strokeWidth = widthIn;
		m_ele.strokeWidthOut = widthout;

		m_ele.rowsizes.clear();
		float h = 0;
		// Row heights are rebuilt from the first rowcount fields and summed. For three rows of 5,
		// 5 and 8, the height field is set to 18.
		for(int i = 0; i<rowcount; i++){
			float rsize = rowsizearr[i].getQuantity();
			m_ele.rowsizes.add(rsize);
			h += rsize;
		}
		qvheight.setQuantity(h);

		// Column widths follow the same pattern, and their sum becomes the width field before the
		// base save runs.
		m_ele.colsizes.clear();
		float wtotal = 0;
		for(int i = 0; i < colcount; i++){
			float csize = colsizearr[i].getQuantity();
			m_ele.colsizes.add(csize);
			wtotal += csize;
		}
		qvwidth.setQuantity(wtotal);

		return super.saveProperty();
	}
}
