/*
 * Edits a hot element using the line property layout, adding a format panel with thickness, line
 * style, a multi-check format, a wave size field and a line type picker. Thickness, style and wave
 * size report through the shared base listener. The format selector has its own listener that only
 * rebuilds and redraws on user changes. Picking a line type writes hotType straight into the
 * element, saves, and shows the wave size row only for types 2 and 3. showProperty and
 * saveProperty cast to the hot element and defer to the base class, and saves are refused while
 * the element is locked.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementHot;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrHot extends LabelEditAttrBase {
	LinearLayout grahicalLayout;
	private IMJQuantityView qvLineThick;
	private TextView lineType;
	private IMJMultiCheckView mcLineFormat;

	private IMJEditTextView tvLineStyle;
	private LinearLayout ll_linestyle; //段线宽度 布局
	private LinearLayout ll_WaveSize; //波浪形尺寸 布局
	private IMJQuantityView qvWaveSize; //波浪形尺寸 数值框

	public LabelEditAttrHot(LabelEditActivity activity, LinearLayout ll_attrcontainer,
						 ElementBase ele) {
		super(activity, ll_attrcontainer,
				R.layout.labeledit_attrlinehead, ele);
	}

	@Override
	protected  void initSubView() {
		grahicalLayout = (LinearLayout) attrview.findViewById(R.id.formatcontent);
		LayoutInflater inflater = LayoutInflater.from(_labelActivity);
		// Inflating with a root attaches the layout to grahicalLayout and returns that root, so
		// the layout params below are set on the container itself.
		View formatview = inflater.inflate(R.layout.view_element_line_format,
				grahicalLayout);
		LinearLayout.LayoutParams bheight =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		formatview.setLayoutParams(bheight);

		this.lineType = grahicalLayout.findViewById(R.id.tvLineType);
		this.qvLineThick = grahicalLayout.findViewById(R.id.qvLineThick);
		this.mcLineFormat = grahicalLayout.findViewById(R.id.mcLineFormat);

		this.tvLineStyle = grahicalLayout.findViewById(R.id.tvLineStyle);
		this.ll_linestyle = grahicalLayout.findViewById(R.id.ll_linestyle);
		this.ll_WaveSize = grahicalLayout.findViewById(R.id.ll_WaveSize);
		this.qvWaveSize = grahicalLayout.findViewById(R.id.qvWaveSize);

		tvLineStyle.setOnValueChangedListener(myValueChangedListener);
		qvLineThick.setOnValueChangedListener(myValueChangedListener);
		qvWaveSize.setOnValueChangedListener(myValueChangedListener);
		// The format selector gets its own listener instead of the shared one used by the three
		// fields above.
		mcLineFormat.setOnValueChangedListener(lineValueChangedListener);

		// 线型处理
		LinearLayout ll_linetype = grahicalLayout.findViewById(R.id.ll_linetype);
		ll_linetype.setOnClickListener(v -> {
			// The dialog lists the line_type names with ids 0 to 3 and starts at the current
			// hotType. A negative result or a locked element changes nothing.
			String []linetypelist = _labelActivity.getResources().getStringArray(R.array.line_type);
			int []idlist = new int[]{0,1,2,3};
			int result = DialogSelect.Sync(R.string.Line_type,linetypelist,idlist,
					((ElementHot)m_ele).hotType);
			if(result >= 0 && !chkLocked()){
					((ElementHot)m_ele).hotType = result;
					lineType.setText(linetypelist[result]);
					saveProperty();
					// Types 2 and 3 show the wave size row. For example, result 1 hides it.
					int visible = (result == 2 || result == 3) ? View.VISIBLE : View.GONE;
					ll_WaveSize.setVisibility(visible);
			}
		});
	}

	private OnValueChangedListener lineValueChangedListener = new OnValueChangedListener() {
		@Override
		public void onValueChanged(View v, Object oldvalue, Object newvalue, boolean bByHuman) {
			// Only user changes rebuild and redraw. This listener does not call saveProperty.
			if (bByHuman) {
				m_ele.buildBitmap();      // 重新生成位图
				_labelActivity.m_labelview.reshowLabel();        // 重新显示
			}
		}

		@Override
		public void onLimitReached(View view) {

		}
	};

	@Override
	public void showProperty() {
		ElementHot m_ele = (ElementHot)this.m_ele;
		super.showProperty();
	}

	@Override
	protected boolean saveProperty(){
		// A locked element is not saved. The cast throws ClassCastException if the element is not
		// a hot element.
		if(chkLocked()) return false;
		ElementHot m_ele = (ElementHot)this.m_ele;
		return super.saveProperty();
	}
}
