/*
 * Builds the text-element part of the label editor's attribute panel and keeps its controls in
 * step with an ElementText. It turns on the base class's content and font groups, inflates a
 * formatting layout and binds its controls. showProperty copies the element's fields into those
 * controls. saveProperty reads every control back into the element and then delegates to the base
 * class. Font adjustment and auto width/height are kept mutually exclusive, both when the user
 * changes them and when properties are shown.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrText extends LabelEditAttrBase {

	private IMJMultiCheckView mcTextMode;
	private IMJQuantityView qvCellSpace;
	private LinearLayout ll_linespace;
	private IMJQuantityView qvLineSpace;
	private IMJMultiCheckView mcLineSpace;
	private IMJQuantityView qvSectionSpace;
	private IMJQuantityView qvSectionIndent;
	private IMJQuantityView qvSectionLine;
	private IMJMultiCheckView mcHorzAlign;
	private IMJMultiCheckView mcVertAlign;
	private IMJMultiCheckView mcFontAdjust;
	private IMJImageCheck switchChkManual;
	private IMJImageCheck switchChkWidth;
	private IMJImageCheck switchChkHeight;
	private IMJImageCheck switchVertical;
	private TextView tvfollowPos;
	private TextView tvfollowFont;

	/**
	 * Passes the text-attribute layout resource to the base, which owns attrview, m_ele and
	 * _labelActivity used throughout.
	 */
	public LabelEditAttrText(LabelEditActivity activity, LinearLayout parent,
							 ElementBase ele) {
		super(activity, parent, R.layout.labeledit_attrtextformat, ele);
	}

	@Override
	protected void initSubView() {
		// 文本属性
		setContentGroupVisibility(true);
		setFontGroupVisibility(true);
		setTextFormatProperty();
	}

	/**
	 * Looks up every control inside the inflated formatcontent container; showProperty and
	 * saveProperty dereference these fields, so this must have run before either is called.
	 */
	private void setTextFormatProperty() {
		// 文本格式
		LinearLayout format = (LinearLayout) attrview.findViewById(R.id.formatcontent);
		// With a non-null root, LayoutInflater.inflate attaches the new views and returns the
		// root, so these match-parent layout params are applied to the format container itself,
		// not to the inflated child.
		LayoutInflater.from(_labelActivity).inflate(R.layout.view_attr_elementtext_format, format).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mcTextMode = (IMJMultiCheckView) format.findViewById(R.id.mcTextMode);
		qvCellSpace = (IMJQuantityView) format.findViewById(R.id.editCellSpace);
		ll_linespace = (LinearLayout) format.findViewById(R.id.ll_linespace);
		qvLineSpace = (IMJQuantityView) format.findViewById(R.id.tvLineSpace);
		mcLineSpace = (IMJMultiCheckView) format.findViewById(R.id.mcLineSpace);
		qvSectionSpace = (IMJQuantityView) format.findViewById(R.id.editSectionSpace);
		qvSectionIndent = (IMJQuantityView) format.findViewById(R.id.editSectionIndent);
		qvSectionLine = (IMJQuantityView) format.findViewById(R.id.editSectionLine);
		mcHorzAlign = (IMJMultiCheckView) format.findViewById(R.id.mcHorzAlign);
		mcVertAlign = (IMJMultiCheckView) format.findViewById(R.id.mcVertAlign);
		mcTextMode.setOnValueChangedListener( myValueChangedListener);
		qvCellSpace.setOnValueChangedListener(myValueChangedListener);
		qvLineSpace.setOnValueChangedListener(myValueChangedListener);
		mcLineSpace.setOnValueChangedListener(myValueChangedListener);
		qvSectionSpace.setOnValueChangedListener(myValueChangedListener);
		qvSectionIndent.setOnValueChangedListener(myValueChangedListener);
		qvSectionLine.setOnValueChangedListener(myValueChangedListener);
		mcHorzAlign.setOnValueChangedListener(myValueChangedListener);
		mcVertAlign.setOnValueChangedListener(myValueChangedListener);
		mcFontAdjust = (IMJMultiCheckView) format.findViewById(R.id.mcFontAdjust);
		switchChkManual = (IMJImageCheck) format.findViewById(R.id.imgChkManual);
		switchChkWidth = (IMJImageCheck) format.findViewById(R.id.imgAutoWidth);
		switchChkHeight = (IMJImageCheck) format.findViewById(R.id.imgAutoHeight);
		switchVertical = (IMJImageCheck) format.findViewById(R.id.switchVertical);

		tvfollowPos = (TextView) format.findViewById(R.id.tvfollowpos);
		tvfollowFont = (TextView) format.findViewById(R.id.tvfollowfont);
		// The two dialog buttons are looked up in attrview, while the labels they update come from
		// the format container.
		IMJView.setOnclicker(attrview, R.id.ib_followpos, onTextClicker);
		IMJView.setOnclicker(attrview, R.id.ib_followfont, onTextClicker);

		// Font adjustment and auto width/height exclude each other
		OnValueChangedListener autoChangedListener = new OnValueChangedListener() {
			
			@Override
			public void onValueChanged(View view, Object oldvalue, Object newvalue,
                                       boolean bHuman) {
				// Only changes reported as human-made go on; any other change returns before
				// touching the other controls or saving.
				if (!bHuman) return;
				int id = view.getId();
				if (id == R.id.mcFontAdjust){
					int n = (Integer)newvalue;
					// Any non-zero adjust selection clears both auto switches; for example,
					// choosing selection 2 unchecks width and height, while choosing 0 leaves them
					// as they are.
					if (n > 0) {
						switchChkWidth.setChecked(false);
						switchChkHeight.setChecked(false);
					}
				}else if (id == R.id.imgAutoWidth || id == R.id.imgAutoHeight){
					boolean b = (Boolean)newvalue;
					if (b){
						// Turning either auto switch on resets font adjustment to selection 0, the
						// only value the n > 0 test treats as off; turning a switch off leaves
						// adjustment alone.
						mcFontAdjust.setSelection(0);
					}
				}
				// Saves on every human change to these three controls, including when the new
				// value is 0 or false.
				saveProperty();
			}
			
			@Override
			public void onLimitReached(View view) {

			}

		};
		mcFontAdjust.setOnValueChangedListener(autoChangedListener);
		switchChkWidth.setOnValueChangedListener(autoChangedListener);
		switchChkHeight.setOnValueChangedListener(autoChangedListener);
		switchVertical.setOnValueChangedListener(myValueChangedListener);
	}

	/**
	 * Each button opens a text dialog prefilled with the element's current follow value. On
	 * confirm, the label text is set before saving, because saveProperty reads FollowPos and
	 * FollowFont from these TextViews, not from the dialog.
	 */
	protected View.OnClickListener onTextClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ib_followpos:
					// 随动对齐
					DialogEditText dialog = new DialogEditText(_labelActivity
							, _labelActivity.getString(R.string.PositionFollowsTheName)
							, ((ElementText) m_ele).FollowPos, new OnDialogReturn() {

						@Override
						public boolean onPositiveReturn(String value) {
							tvfollowPos.setText(value);
							saveProperty();
							return true;
						}

					});
					dialog.show();
					break;
				case R.id.ib_followfont:
					// 随动字体
					DialogEditText dialog2 = new DialogEditText(_labelActivity
							, _labelActivity.getString(R.string.FontFollowsTheName)
							, ((ElementText) m_ele).FollowFont, new OnDialogReturn() {

						@Override
						public boolean onPositiveReturn(String value) {
							tvfollowFont.setText(value);
							saveProperty();
							return true;
						}
					});
					dialog2.show();
					break;
			}
		}
	};

	@Override
	public void showProperty() {
		ElementText ele = (ElementText) m_ele;
		mcTextMode.setSelection(ele.textMode);
		qvCellSpace.setQuantity(ele.cellSpace);
		mcLineSpace.setSelection(ele.lineSpaceMode);
		// Only line-space mode 4 shows the numeric line-space row; every other mode hides it.
		ll_linespace.setVisibility(ele.lineSpaceMode == 4 ? View.VISIBLE : View.GONE);
		qvLineSpace.setQuantity(ele.lineSpace);
		qvSectionSpace.setQuantity(ele.sectionSpace);
		qvSectionIndent.setQuantity(ele.sectionIndentWord);
		qvSectionLine.setQuantity(ele.sectionLine);
		mcHorzAlign.setSelection(ele.horzAlignMode);
		mcVertAlign.setSelection(ele.vertAlignMode);
		switchChkManual.setChecked(ele.chkManual);
		mcFontAdjust.setSelection(ele.chkAdjust);
		// Clears conflicting auto flags on the element itself before the switches are set. A
		// stored element with chkAdjust 1 and autoWidth true is therefore shown with width
		// unchecked, and a later save keeps it that way.
		if (ele.chkAdjust > 0) {
			ele.autoHeight = false;
			ele.autoWidth = false;
		}
		switchChkWidth.setChecked(ele.autoWidth);
		switchChkHeight.setChecked(ele.autoHeight);
		switchVertical.setChecked(ele.vertical);

		tvfollowPos.setText(ele.FollowPos);
		tvfollowFont.setText(ele.FollowFont);
		// The base runs after the text-specific fields have been put into the controls.
		super.showProperty();
	}

	@Override
	protected boolean saveProperty() {
		// A locked element is left untouched and false is returned without calling the base save.
		if (chkLocked()) return false;
		ElementText ele = (ElementText) m_ele;
		ele.textMode = mcTextMode.getSelection();
		ele.cellSpace = qvCellSpace.getQuantity();
		ele.lineSpaceMode = mcLineSpace.getSelection();
		// The row visibility is refreshed here too, since a change of line-space mode reaches the
		// element through saving and showProperty is not called again.
		ll_linespace.setVisibility(ele.lineSpaceMode == 4 ? View.VISIBLE : View.GONE);
		ele.lineSpace = qvLineSpace.getQuantity();
		ele.sectionSpace = qvSectionSpace.getQuantity();
		// Indent and section-line counts are narrowed with an int cast, unlike the other
		// quantities, which are stored as returned.
		ele.sectionIndentWord = (int) qvSectionIndent.getQuantity();
		ele.sectionLine = (int) qvSectionLine.getQuantity();
		ele.horzAlignMode = mcHorzAlign.getSelection();
		ele.vertAlignMode = mcVertAlign.getSelection();
		ele.vertical =  switchVertical.isChecked();
		ele.chkAdjust = mcFontAdjust.getSelection();
		ele.chkManual = switchChkManual.isChecked();
		ele.autoWidth = switchChkWidth.isChecked();
		ele.autoHeight = switchChkHeight.isChecked();
		// Follow strings come from the labels, so an unconfirmed dialog leaves them unchanged.
		ele.FollowFont = tvfollowFont.getText().toString();
		ele.FollowPos = tvfollowPos.getText().toString();
		return super.saveProperty();
	}

}
