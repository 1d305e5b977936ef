/*
 * Edits a shape element. It inflates the shape format panel into formatcontent, loads the element
 * into the controls in showProperty and writes them back in saveProperty. Most controls use the
 * base's shared listener, the fill-style selector saves only on user input, and the shape-type row
 * opens a blocking dialog. A fill image is picked through the activity's replaceImage call, whose
 * result comes back through doActivityResult into doneFillImage; it can be cleared after a
 * confirmation prompt. Row visibility follows the values: the round-corner row with shape type 1,
 * the fill-image row with fill style 2 or higher, and the line rows with fill style 0.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementShape;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrShape extends LabelEditAttrBase {

	private IMJQuantityView qvRoundSize;
	private IMJQuantityView qvLineThick;
	private IMJEditTextView tvLineStyle;
	private IMJMultiCheckView mcLineFormat;
	private IMJMultiCheckView mcfillStyle;

	private IMJMultiCheckView mcshapetype;
	private TextView textShapeType;

	private LinearLayout ll_linethick;
	private LinearLayout ll_linestyle;
	private LinearLayout ll_shaperound;
	private LinearLayout ll_fillImage;

	private LinearLayout ll_lineformat;

	private ImageView fillImage;
	private ImageView img_clear;

	public LabelEditAttrShape(LabelEditActivity activity, LinearLayout ll_second, ElementBase ele) {
		super(activity, ll_second, R.layout.labeledit_attrshapehead,ele);
	}



	@Override
	protected void initSubView() {
		buildFormatAttr();
	}


	private void buildFormatAttr() {

		LinearLayout fmtLayout = (LinearLayout)attrview.findViewById(R.id.formatcontent);


		LayoutInflater inflater = LayoutInflater.from(_labelActivity);
		// With fmtLayout as the root, inflate attaches the panel and returns fmtLayout, so the
		// params set here land on the container.
		inflater.inflate(R.layout.view_element_shape_format, fmtLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		textShapeType  = (TextView) fmtLayout.findViewById(R.id.editShapeType);

		mcshapetype =  (IMJMultiCheckView) fmtLayout.findViewById(R.id.mc_shapetype);
		mcshapetype.setOnValueChangedListener(myValueChangedListener);

		ll_shaperound = (LinearLayout)fmtLayout.findViewById(R.id.ll_shaperound);
		qvRoundSize = (IMJQuantityView) fmtLayout.findViewById(R.id.editRound);
		qvRoundSize.setOnValueChangedListener(myValueChangedListener);

		mcfillStyle = (IMJMultiCheckView) fmtLayout.findViewById(R.id.mcFillStype);
		mcfillStyle.setOnValueChangedListener(onValueChangedListenerSpecial);

		ll_fillImage = (LinearLayout)fmtLayout.findViewById(R.id.ll_fillImage);
		fillImage =  (ImageView) fmtLayout.findViewById(R.id.fillImage);
		img_clear =  (ImageView) fmtLayout.findViewById(R.id.img_clear);


		ll_fillImage.setOnClickListener(onClickSpecial);
		img_clear.setOnClickListener(onClickSpecial);

		ll_linethick = (LinearLayout)fmtLayout.findViewById(R.id.ll_linethick);
		qvLineThick = (IMJQuantityView) fmtLayout.findViewById(R.id.editThick);
		qvLineThick.setOnValueChangedListener(myValueChangedListener);

		ll_lineformat  = (LinearLayout)fmtLayout.findViewById(R.id.ll_lineformat);
		mcLineFormat =  (IMJMultiCheckView) fmtLayout.findViewById(R.id.mcLineFormat);
		ll_linestyle  = (LinearLayout)fmtLayout.findViewById(R.id.ll_linestyle);
		tvLineStyle =  (IMJEditTextView) fmtLayout.findViewById(R.id.tvLineStyle);
		tvLineStyle.setOnValueChangedListener(myValueChangedListener);

		qvLineThick.setOnValueChangedListener(myValueChangedListener);

		mcLineFormat.setOnValueChangedListener(myValueChangedListener);


		LinearLayout ll_shapetype = (LinearLayout) fmtLayout.findViewById(R.id.ll_shapetype);
		// The dialog values 0 to 6 match the shape_type array and the names in setShape. The
		// selector must be updated before saveProperty, because saveProperty reads shapeType back
		// from mcshapetype; in the reverse order the old selection would overwrite the user's
		// choice.
		ll_shapetype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String [] strs = _labelActivity.getResources().getStringArray(R.array.shape_type);
				int []   vals = new int[]{0,1,2,3,4,5,6};
				int nSel = DialogSelect.Sync(R.string.Graphic_type,strs,vals,((ElementShape)m_ele).shapeType);
				if(nSel<0 || chkLocked())
					return;
				((ElementShape)m_ele).shapeType = nSel;
				mcshapetype.setSelection(nSel);
				setShape();
				saveProperty();
			}
		});

	}

	/**
	 * Clearing first asks for confirmation. On yes, the fill image is dropped, the element is
	 * redrawn and the attribute panel is refreshed. Tapping the fill-image row hands off to the
	 * activity, and the picked image arrives later through doActivityResult.
	 */
	View.OnClickListener onClickSpecial = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.img_clear) {
				String str_delete = IMJString.getStringById(_labelActivity, R.string.Sure_to_delete_it);
				int nsel = DialogPrompt.YesNoRetry(_labelActivity,str_delete, "确定","取消",null);
				if(nsel==DialogInterface.BUTTON_POSITIVE){
					((ElementShape)m_ele).fillImage = null;
					m_ele.buildBitmap();
					fillImage.setImageResource(R.drawable.n_more);
					img_clear.setVisibility(View.GONE);
					_labelActivity.refreshCurrentAttr();
					_labelActivity.m_labelview.reshowLabel();
				}
			} else if (viewId == R.id.ll_fillImage) {
				_labelActivity.replaceImage(0);
			}
		}

	};

	/**
	 * Used only by the fill-style selector. Changes made from code are ignored, and user changes
	 * are saved at once.
	 */
	protected OnValueChangedListener onValueChangedListenerSpecial = new OnValueChangedListener() {
		//必须实现的接口1
		public void onValueChanged(View view, Object oldvalue, Object newvalue,boolean inbyHuman) {
			if(!inbyHuman)
				return;
			saveProperty();
		}

		//必须实现的接口2
		@Override
		public void onLimitReached(View view) {
		}
	};

	/**
	 * Does nothing when the label has no elements. Item 1 steps to the next of the seven shape
	 * types, wrapping 6 back to 0. Any other item only rebuilds the bitmap and redraws.
	 */
	@Override
	protected void doAction(int nItem){ //more操作
		if(_labelActivity.m_labelview.m_lb.Elements.size()==0)
			return;
		ElementShape shape = (ElementShape)m_ele;
		if(nItem==1){
			shape.shapeType = (shape.shapeType+1)%7;
		}

		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * Returns true only for an OK result of the VV_REPLACEIMG request, which installs the picked
	 * image as the fill. A cancelled result or any other request type returns false.
	 */
	@Override
	public boolean doActivityResult(int nRequestType,int nResultCode, Intent data){
		if(nResultCode != Activity.RESULT_OK)
			return false;
		switch(nRequestType){
			case IMJLibConfig.VV_REPLACEIMG:
				doneFillImage(data.getData());
				return true;
		}
		return false;
	}

	/**
	 * If the bitmap cannot be loaded, the failure is logged and the current fill image stays in
	 * place. Otherwise the bitmap is stored on the element and previewed, the clear button is
	 * shown, and the label is redrawn.
	 */
	void doneFillImage(Uri uri){
		Bitmap bmp = IMJBitmap.loadBmpwithUri(_labelActivity,uri);
		if(bmp==null){
			Clog.v("无法装入填充图:"+uri.toString());
			return;
		}
		((ElementShape)m_ele).fillImage = bmp;
		fillImage.setImageBitmap(bmp);
		img_clear.setVisibility(View.VISIBLE);

		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * Besides copying values, this applies the visibility rules. With fill style 0 the line
	 * thickness and format rows show, and the dash row shows only for a non-zero format; any other
	 * fill style hides all three. A null fill image shows a placeholder drawable.
	 */
	@Override
	public void showProperty() {

		ElementShape ele = (ElementShape)m_ele;
		mcshapetype.setSelection(ele.shapeType);
		qvRoundSize.setQuantity(ele.roundRadius);
		qvLineThick.setQuantity(ele.lineStrokeWidth);
		mcLineFormat.setSelection(ele.lineFormat);
		tvLineStyle.setText(ele.dashFormat);

		setShape();
		mcfillStyle.setSelection(ele.fillStyle);

		ll_fillImage.setVisibility(ele.fillStyle>=2? View.VISIBLE:View.GONE);
		if(ele.fillImage==null)
			fillImage.setImageResource(R.drawable.no_contents);
		else
			fillImage.setImageBitmap(ele.fillImage);

		if(ele.fillStyle==0){
			ll_linethick.setVisibility(View.VISIBLE);
			ll_lineformat.setVisibility(View.VISIBLE);
			ll_linestyle.setVisibility( ele.lineFormat==0?View.GONE:View.VISIBLE);
		}else{
			ll_linethick.setVisibility(View.GONE);
			ll_lineformat.setVisibility(View.GONE);
			ll_linestyle.setVisibility(View.GONE);
		}

		super.showProperty();
	}

	/**
	 * Shape types outside 0 to 6 leave the label text unchanged. The round-corner size row is
	 * shown only for type 1.
	 */
	private void setShape() {
		ElementShape ele = (ElementShape)m_ele;
		switch (ele.shapeType) {
			case 0:
				textShapeType.setText(R.string.shape_Rectangle);
				break;
			case 1:
				textShapeType.setText(R.string.shape_Rounded_rectangle);
				break;
			case 2:
				textShapeType.setText(R.string.shape_Ellipse);
				break;
			case 3:
				textShapeType.setText(R.string.shape_Circular);
				break;
			case 4:
				textShapeType.setText(R.string.shape_TriAngle);
				break;
			case 5:
				textShapeType.setText(R.string.shape_FiveAngle);
				break;
			case 6:
				textShapeType.setText(R.string.shape_Hexagon);
				break;
			default :break;
		}
		ll_shaperound.setVisibility(ele.shapeType==1?View.VISIBLE:View.GONE);


	}


	/**
	 * Returns false when the element is locked. Otherwise every control is written back, including
	 * shapeType taken from mcshapetype. Visibility is refreshed here only for the dash and
	 * fill-image rows; for example, fill style 2 shows the fill-image row.
	 */
	@Override
	protected boolean saveProperty() {


		if(chkLocked())
			return false;
		ElementShape ele = (ElementShape)m_ele;

		ele.roundRadius = qvRoundSize.getQuantity();
		ele.lineStrokeWidth = qvLineThick.getQuantity();
		ele.fillStyle = mcfillStyle.getSelection();
		ele.shapeType = mcshapetype.getSelection();


		if(tvLineStyle!=null){
			String strLineStyle = tvLineStyle.getText().toString();
			int nLineFormat = mcLineFormat.getSelection();
			ele.dashFormat = strLineStyle;
			ele.lineFormat = nLineFormat;
			ll_linestyle.setVisibility( ele.lineFormat==0?View.GONE:View.VISIBLE);

		}
		ll_fillImage.setVisibility(ele.fillStyle>=2?View.VISIBLE:View.GONE);
		return super.saveProperty();
	}



}
