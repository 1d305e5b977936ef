/*
 * Edits the attributes of a line element in the label editor. It inflates the line format panel
 * into the base's formatcontent container, loads the element's values into the controls in
 * showProperty, and copies them back in saveProperty. Thickness, dash text and wave size report
 * through the base's shared listener. The line-format selector has its own listener, which writes
 * the element directly and redraws. The line-type row opens a blocking selection dialog instead of
 * an inline control, and the dash and wave-size rows are shown or hidden from the element's
 * current values.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementLine;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrLine  extends LabelEditAttrBase {



	private IMJQuantityView qvLineThick;
	private IMJEditTextView tvLineStyle;
	private IMJMultiCheckView mcLineFormat;
	private LinearLayout ll_linestyle;


	private LinearLayout ll_WaveSize;
	private IMJQuantityView qvWaveSize;
	private TextView lineType;


	public LabelEditAttrLine(LabelEditActivity activity, LinearLayout ll_container, ElementBase ele) {
		super(activity, ll_container, R.layout.labeledit_attrlinehead,ele);
	}



	LinearLayout grahicalLayout;


	/**
	 * Called by the base class; the controls looked up here stay null until it has run, so
	 * showProperty and saveProperty depend on it. Passing grahicalLayout as the inflate root
	 * attaches the panel and returns that root, so the layout params are set on the container
	 * itself.
	 */
	protected void initSubView() {
		grahicalLayout = (LinearLayout)attrview.findViewById(R.id.formatcontent);

		LayoutInflater inflater = LayoutInflater.from(_labelActivity);
		View inflaterview1 = inflater.inflate(R.layout.view_element_line_format, grahicalLayout);
		inflaterview1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lineType = (TextView) grahicalLayout.findViewById(R.id.tvLineType);
		qvLineThick = (IMJQuantityView) grahicalLayout.findViewById(R.id.qvLineThick);
		mcLineFormat = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.mcLineFormat);
		tvLineStyle = (IMJEditTextView) grahicalLayout.findViewById(R.id.tvLineStyle);
		ll_linestyle = (LinearLayout)grahicalLayout.findViewById(R.id.ll_linestyle);
		ll_WaveSize = grahicalLayout.findViewById(R.id.ll_WaveSize);
		qvWaveSize = (IMJQuantityView) grahicalLayout.findViewById(R.id.qvWaveSize);

		tvLineStyle.setOnValueChangedListener(myValueChangedListener);
		qvLineThick.setOnValueChangedListener(myValueChangedListener);
		qvWaveSize.setOnValueChangedListener(myValueChangedListener);
		mcLineFormat.setOnValueChangedListener(lineValueChangedListener);
		LinearLayout ll_linetype = (LinearLayout) grahicalLayout.findViewById(R.id.ll_linetype);
		// Because the values 0 to 3 equal the array indexes, the dialog result indexes strs
		// directly. A negative result or a locked element leaves everything unchanged. Picking the
		// third entry gives nSel 2, which is stored, saved and makes the wave-size row visible, as
		// does 3; 0 and 1 hide it.
		ll_linetype.setOnClickListener(v -> {
			String [] strs = _labelActivity.getResources().getStringArray(R.array.line_type);
			int [] values={0,1,2,3};
			int nSel = DialogSelect.Sync(R.string.Line_type,strs,values,((ElementLine) m_ele).lineType);
			if(nSel<0 || chkLocked())
				return;
			((ElementLine) m_ele).lineType = nSel;
			lineType.setText(strs[nSel]);
			saveProperty();
			ll_WaveSize.setVisibility((nSel==2 || nSel==3)? View.VISIBLE:View.GONE);
		});
	}

	/**
	 * Handles only the line-format selector and ignores changes made from code or on a locked
	 * element. It writes lineFormat straight to the element and shows the dash row only for a
	 * non-zero format. It then rebuilds the element bitmap and redraws the label without going
	 * through saveProperty.
	 */
	private OnValueChangedListener lineValueChangedListener = new OnValueChangedListener() {
		//必须实现的接口1
		public void onValueChanged(View view, Object oldvalue, Object newvalue,boolean inbyHuman) {
			if(!inbyHuman || chkLocked())
				return;
			((ElementLine)m_ele).lineFormat = mcLineFormat.getSelection();
			ll_linestyle.setVisibility( ((ElementLine)m_ele).lineFormat==0?View.GONE:View.VISIBLE);
			m_ele.buildBitmap();
			_labelActivity.m_labelview.reshowLabel();
		}

		//必须实现的接口2
		@Override
		public void onLimitReached(View view) {
		}
	};
	/**
	 * Copies element values into the controls. strs[ele.lineType] requires lineType to be within
	 * the line_type array, and the wave-size row follows the same 2-or-3 rule as the type dialog.
	 */
	@Override
	public void showProperty() {
		ElementLine ele = (ElementLine)m_ele;
		qvLineThick.setQuantity(ele.lineStrokeWidth);
		tvLineStyle.setText(ele.dashFormat);
		mcLineFormat.setSelection(ele.lineFormat);
		ll_linestyle.setVisibility( ele.lineFormat==0?View.GONE:View.VISIBLE);
		ll_WaveSize.setVisibility( ele.lineType == 2||ele.lineType == 3 ?View.VISIBLE:View.GONE);
		qvWaveSize.setQuantity(ele.lineWaveSize);
		String [] strs = _labelActivity.getResources().getStringArray(R.array.line_type);
		lineType.setText(strs[ele.lineType]);
		super.showProperty();
	}

	/**
	 * When the element is locked, returns false without touching it. Otherwise it writes every
	 * control's value back, refreshes the dash row's visibility from the new format and returns
	 * the base's result.
	 */
	@Override
	protected boolean saveProperty()   {
		if(chkLocked())
			return false;

		float flineThick = qvLineThick.getQuantity();
		String strLineStyle = tvLineStyle.getText().toString();
		int nLineFormat = mcLineFormat.getSelection();

		ElementLine ele = (ElementLine)m_ele;
			ele.lineStrokeWidth = flineThick;
		ele.dashFormat = strLineStyle;
		ele.lineFormat = nLineFormat;
		ele.lineWaveSize = qvWaveSize.getQuantity();
		ll_linestyle.setVisibility( ((ElementLine)m_ele).lineFormat==0?View.GONE:View.VISIBLE);
		return super.saveProperty();
	}



}
