/*
 * Builds and drives the attribute-editing panel for one label element, copying values from the
 * element into widgets and writing widget edits back into it. The constructor only stores the
 * activity, the host container, a format layout id and the element; initView must run next to
 * inflate the pages, wire listeners, call the subclass hook initSubView, and then show the
 * element's values. Most edits end in saveProperty or a narrower handler, which updates m_ele,
 * rebuilds the element's bitmap (or its table's bitmap when it sits in a cell) and asks the label
 * view to redraw. Widgets exist only when the element's features call for them, so content,
 * position and font widgets may stay null. Results of activities started here come back through
 * doActivityResult.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.TableCellBody;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJLongClickImageView;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase.ELEMENTTYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementImage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.datasrc.IMJDatasourceElementActivity;
import com.selrabex.imjyinid.dialog.DialogDataBind;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.font.DialogSelectFont;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityStrView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.IMJSelectView;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.ui.DataDefineActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

//各元素的属性编辑界面继承的抽象类
public abstract class LabelEditAttrBase {
	/**
	 * Summary line filled from m_ele.getInfo; null-checked before use because the inflated layout
	 * may lack it.
	 */
	private TextView pg_tvinfo;

	// --------内容----------
	public TextView tv_content;
	/**
	 * Shows the evaluated data (m_ele.data), as opposed to tv_content, which holds the raw content
	 * the element is evaluated from.
	 */
	public TextView tv_data;
	/**
	 * Panel shown only when the data type is DATASOURCE; visibility is switched in
	 * changeElementDataType.
	 */
	private LinearLayout ll_datasource;
	/**
	 * Menu entry whose click runs doContent, a hook that does nothing unless a subclass overrides
	 * it.
	 */
	TextView pg_tvcontent;

	// ---------自定义属性----------
	private TextView tv_elename; // 元素名字

	// ----------公共区域-------
	private int lasttag = -1;
	/**
	 * Root of the inflated labeledit_attrpages layout; most view lookups and visibility changes in
	 * this class search under it.
	 */
	protected LinearLayout attrview;
	/**
	 * The element being edited. Every handler reads and writes this object directly, so changes
	 * take effect before any explicit save.
	 */
	public ElementBase m_ele;
	/**
	 * Layout resource id inflated into the pg_format page; each subclass passes its own.
	 */
	protected int m_idformat;
	/**
	 * Owning editor activity; supplies the label view (m_labelview), the shared input box
	 * ll_input_edit and the editor state changes.
	 */
	public LabelEditActivity _labelActivity;
	/**
	 * Container the whole panel is placed in; initView clears it first, so only one element's
	 * panel is shown at a time.
	 */
	protected LinearLayout ll_parent;
	/**
	 * Set to false by showProperty once the widgets reflect the element.
	 */
	public boolean bDirty = true;

	private LinearLayout ll_data;
	private LinearLayout ll_constant; // 固定值

	private LinearLayout ll_date; // 日期

	private LinearLayout ll_serial; // 序列
	/**
	 * Serial step input; its float value is truncated to int when stored, so 2.7 becomes 2.
	 */
	private IMJQuantityView qv_serialstep;
	/**
	 * Serial position input holding a string, copied as-is into m_ele.serialPos.
	 */
	public IMJQuantityStrView qv_serialpos;

	private TextView tv_format;
	private TextView tv_binding;

	private TextView tv_dateformat;
	private TextView tv_dateoffset;

	private TextView tv_serialtype;
	private TextView tv_serialname;
	private TextView tv_serialformat;

	TextView tv_datatype; // 数据类型
	IMJMultiCheckView mcdatatype; // 数据类型选择

	private IMJQuantityView qvleft;
	private IMJQuantityView qvtop;
	protected IMJQuantityView qvwidth;
	protected IMJQuantityView qvheight;
	private IMJMultiCheckView mcrotation;
	private IMJMultiCheckView mcmirror; // 镜像
	protected IMJImageCheck imgchkBold;
	protected IMJImageCheck imgchkItalic;
	protected IMJImageCheck imgchkUnderline;
	protected IMJImageCheck imgchkHollow;
	protected IMJImageCheck imgchkDotFont; // 字体风格

	// --------属性----------
	IMJImageCheck imjreverse; // 反色复选
	IMJImageCheck imjcheckLock; // 锁定
	IMJImageCheck imjcheckPrint;// 打印

	// ---------表格操作----------
	private TextView cell_join;

	private TextView cell_split;

	private IMJMultiCheckView mcCellType;

	// ---------字体属性----------
	private Animation animation;
	protected LinearLayout fontLayout;
	protected LinearLayout ll_underline;
	protected IMJSelectView qsFontIndex;
	protected TextView tvfontname;
	protected IMJQuantityView qvFontSizPaud, qvFontSizMMM;
	protected IMJMultiCheckView mcFontSizeMode;
	private LinearLayout fontTip;
	private TextView fontName;

	// 构造方法
	LabelEditAttrBase(LabelEditActivity activity, LinearLayout ll_attrs, int ridformat,
					  ElementBase ele) {
		// Only references are stored here; no views exist until initView is called.
		Clog.v("*****************: 编辑属性 " + ele.Id);
		_labelActivity = activity;
		m_ele = ele;
		ll_parent = ll_attrs;
		m_idformat = ridformat;
	}

	// -------界面实现----------
	public void initView() {
		// Inflated without a parent, then attached below after the old panel is removed.
		attrview = (LinearLayout) (LayoutInflater.from(_labelActivity)
				.inflate(R.layout.labeledit_attrpages, null));
		// Clears the previous element's panel so panels never pile up in the container.
		ll_parent.removeAllViews();
		ll_parent.addView(attrview);
		pg_tvcontent = (TextView) attrview.findViewById(R.id.pg_tvcontent);
		IMJView.setOnclicker(attrview, R.id.pg_tvcontent, onClicker);
		// These two buttons belong to the activity's layout rather than to attrview, so they are
		// looked up through the activity.
		IMJView.setOnclicker(_labelActivity, R.id.ll_input_import, onClicker);
		IMJView.setOnclicker(_labelActivity, R.id.ll_input_confirm, onClicker);

		pg_tvinfo = (TextView) attrview.findViewById(R.id.pg_tvinfo);

		// Each LinearLayout row of the font page gets a raw touch listener; the row's view tag is
		// the action number passed to doFontAction.
		LinearLayout p = (LinearLayout) attrview.findViewById(R.id.pg_fonts);
		if (p != null) {
			int n = p.getChildCount();
			for (int i = 0; i < n; i++) {
				View tmp = p.getChildAt(i);
				if (tmp instanceof LinearLayout) {
					tmp.setOnTouchListener((v, event) -> {
                        // With no elements on the label the touch is consumed and ignored.
                        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) {
                            return true;
                        }
                        int c = IMJView.ViewTag(v);
                        // lasttag remembers the row pressed on ACTION_DOWN and is -1 when none is
                        // pressed, so while one row is held, touches on any other row are skipped
                        // until that row sees ACTION_UP.
                        if (c == lasttag || lasttag == -1) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                lasttag = c;
                                v.setBackgroundColor(0x3C3F4C);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                lasttag = -1;
                                v.setBackgroundColor(0x252E42);
                                doFontAction(c);
                            }
                        }
                        // Returning true consumes ACTION_DOWN; without it the view would not
                        // receive the matching ACTION_UP and the action would never fire.
                        return true;// 此处需为true
                    });
				}
			}
		}

		// Places the subclass's format layout into the format page, replacing whatever was there.
		p = (LinearLayout) attrview.findViewById(R.id.pg_format);
		View vv = LayoutInflater.from(_labelActivity).inflate(m_idformat, null);
		p.removeAllViews();
		p.addView(vv);

		// Same pressed-row handling as the font page, but dispatching to doAction, which does
		// nothing here unless a subclass overrides it.
		p = (LinearLayout) attrview.findViewById(R.id.ll_funcs);
		if (p != null) {
			int n = p.getChildCount();
			for (int i = 0; i < n; i++) {
				View tmp = p.getChildAt(i);
				if (tmp instanceof LinearLayout) {
					((LinearLayout) tmp).setOnTouchListener((v, event) -> {
                        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) {
                            return true;
                        }
                        int c = IMJView.ViewTag(v);
                        if (c == lasttag || lasttag == -1) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                lasttag = c;
                                v.setBackgroundColor(0x3C3F4C);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                lasttag = -1;
                                v.setBackgroundColor(0x252E42);
                                doAction(c);
                            }
                        }
                        return true;// 此处需为true
                    });
				}
			}
		}

		// A single tap goes through onClicker to doMove or doResize, which also refresh the
		// activity's size and position display.
		IMJView.setOnclicker(attrview, R.id.move_left, onClicker);
		IMJView.setOnclicker(attrview, R.id.move_up, onClicker);
		IMJView.setOnclicker(attrview, R.id.move_right, onClicker);
		IMJView.setOnclicker(attrview, R.id.move_down, onClicker);
		IMJView.setOnclicker(attrview, R.id.sizeup_horz, onClicker);
		IMJView.setOnclicker(attrview, R.id.sizeup_vert, onClicker);
		IMJView.setOnclicker(attrview, R.id.sizedn_horz, onClicker);
		IMJView.setOnclicker(attrview, R.id.sizedn_vert, onClicker);
		IMJView.setOnclicker(attrview, R.id.rotate_element, onClicker);
		// Holding a button repeats imjlongClicker with an interval of 50; those repeats update
		// only pg_tvinfo, not the full size and position display.
		IMJView.SetOnLongClickRepeater(attrview, R.id.move_left, imjlongClicker,
				50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.move_up, imjlongClicker,
				50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.move_right,
				imjlongClicker, 50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.move_down,
				imjlongClicker, 50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.sizeup_horz,
				imjlongClicker, 50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.sizedn_horz,
				imjlongClicker, 50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.sizeup_vert,
				imjlongClicker, 50);
		IMJView.SetOnLongClickRepeater(attrview, R.id.sizedn_vert,
				imjlongClicker, 50);

		// Shared body layout holding the table cell tools and parent button; it replaces any
		// existing body content.
		p = (LinearLayout) attrview.findViewById(R.id.ll_attrbody);
		View v2 = LayoutInflater.from(_labelActivity).inflate(
				R.layout.labeledit_attrbasebody, null);
		p.removeAllViews();
		p.addView(v2);
		IMJView.setOnclicker(attrview, R.id.ib_parent, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_insertcol, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_appendcol, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_deletecol, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_insertrow, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_appendrow, onClicker);
		IMJView.setOnclicker(attrview, R.id.cell_deleterow, onClicker);
		// setOnclicker returns the view, kept so showProperty can switch the join and split
		// buttons on and off.
		cell_join = (TextView) IMJView.setOnclicker(attrview, R.id.cell_join,
				onClicker);
		cell_split = (TextView) IMJView.setOnclicker(attrview, R.id.cell_split,
				onClicker);

		// Changes a table cell's element to another kind, so it only makes sense for elements
		// inside a table; the cast and getCellAt below need the parent table to exist.
		mcCellType = (IMJMultiCheckView) attrview.findViewById(R.id.mcCellType);
		mcCellType
				.setOnValueChangedListener(new OnValueChangedListener() {

					@Override
					public void onValueChanged(View v, Object oldvalue,
											   Object newvalue, boolean bHuman) {

						// Programmatic selection (as in showProperty) must not rebuild the cell,
						// so only user changes continue.
						if (!bHuman) {
							return;
						}
						ElementBase newele = null;
						String def = m_ele.content;
						if (IMJString.isEmpty(def)) {
							// A cell with empty content gets this sample content so the new
							// barcode or text has something to draw.
							def = "1234567890";
						}
						// Selection index 0 text, 1 one-dimensional barcode, 2 two-dimensional
						// barcode, 3 image; any other index leaves the cell unchanged. The same
						// mapping is used in showProperty.
						int val = (Integer) newvalue;
						switch (val) {
							case 0:
								newele = new ElementText(_labelActivity.m_labelview.m_lb,
										def, (float) 0, (float) 0, (float) 10,
										(float) 5, (float) 0,0,(float) 1);
								break;
							case 1:
								// 条码一维的默认值
								newele = new ElementBarcode1d(
										_labelActivity.m_labelview.m_lb, def,
										0, (float) 0, (float) 0, (float) 10,
										(float) 5, (float) 1);
								((ElementBarcode1d) newele).textPlace = 2;
								((ElementBarcode1d) newele).fontSize = 8;
								((ElementBarcode1d) newele).fontIndex = 18;
								break;
							case 2:
								// 条码二维的默认值
								newele = new ElementBarcode2d(
										_labelActivity.m_labelview.m_lb,
										def, (float) 0, (float) 0, (float) 10, (float) 5,
										(float) 1);
								break;
							case 3:
								newele = new ElementImage(
										_labelActivity.m_labelview.m_lb, null,
										(float) 0, (float) 0, (float) 10, (float) 5,
										(float) 1);
								break;
							default:
								return;
						}

						// Reusing the old Id lets replaceElementsB find the element to swap and
						// keeps the cell's link stable; a fresh id is made only when the old one
						// is empty.
						newele.Id = m_ele.Id;
						if (IMJString.isEmpty(newele.Id)) {
							newele.mkid();
						}
						// The table position is copied so the new element lands in the same cell.
						newele.parentID = m_ele.parentID;
						newele.parentRow = m_ele.parentRow;
						newele.parentCol = m_ele.parentCol;

						_labelActivity.m_labelview.m_lb
								.replaceElementsB(m_ele.Id, newele);

						ElementTable tb = (ElementTable) _labelActivity.m_labelview.m_lb
								.findFrontById(newele.parentID);
						// Points the cell at the new element's id, then the table is redrawn
						// because cells are drawn into the table's bitmap.
						tb.cells.getCellAt(newele.parentCol, newele.parentRow).elementId = newele.Id;

						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
						// 编辑新元素
						_labelActivity.ChangeToElementAttr(newele, false);
					}

					@Override
					public void onLimitReached(View v) {
					}
				});

		// Both groups start hidden; a subclass can show them from initSubView.
		setContentGroupVisibility(false);
		setFontGroupVisibility(false);

		IMJView.setOnclicker(attrview, R.id.img_hide, onClicker);
		IMJView.setOnclicker(attrview, R.id.img_content, onClicker);
		IMJView.setOnclicker(attrview, R.id.img_font, onClicker);
		IMJView.setOnclicker(attrview, R.id.img_possize, onClicker);
		IMJView.setOnclicker(attrview, R.id.img_format, onClicker);
		IMJView.setOnclicker(attrview, R.id.img_attrs, onClicker);

		// Content widgets are looked up only for elements that need content; otherwise they stay
		// null and the content paths of showProperty and saveProperty are skipped through the same
		// needContent test.
		if (m_ele.needContent()) {
			tv_datatype = (TextView) attrview.findViewById(R.id.tv_datatype);
			tv_datatype.setText(m_ele.datatypeName());
			mcdatatype = (IMJMultiCheckView) attrview
					.findViewById(R.id.mcdatatype);
			ll_data = (LinearLayout) attrview.findViewById(R.id.ll_data);
			tv_data = (TextView) attrview.findViewById(R.id.tv_data);
			ll_constant = (LinearLayout) attrview.findViewById(R.id.ll_constant);
			tv_content = (TextView) attrview.findViewById(R.id.tv_content);
			ll_serial = (LinearLayout) attrview.findViewById(R.id.ll_serial);
			qv_serialstep = (IMJQuantityView) attrview
					.findViewById(R.id.qv_serialstep);
			qv_serialpos = (IMJQuantityStrView) attrview
					.findViewById(R.id.qv_serialpos);
			tv_serialtype = (TextView) attrview.findViewById(R.id.tv_serialtype);
			tv_serialname = (TextView) attrview.findViewById(R.id.tv_serialname);
			tv_serialformat = (TextView) attrview
					.findViewById(R.id.tv_serialformat);
			IMJView.setOnclicker(attrview, R.id.ib_serialname, onClicker);
			IMJView.setOnclicker(attrview, R.id.ib_serialformat, onClicker);
			IMJView.setOnclicker(attrview, R.id.ib_serialtype, onClicker);

			qv_serialstep
					.setOnValueChangedListener(new OnValueChangedListener() {
						@Override
						public void onValueChanged(View v, Object oldvalue,
												   Object newvalue, boolean bHuman) {
							if (!bHuman) {
								return;
							}
							// newvalue arrives as a boxed Float; it is unboxed and truncated to
							// int, then changeSerial and saveProperty apply it.
							m_ele.serialStep = (int) (float) (Float) newvalue;
							m_ele.changeSerial();
							saveProperty();
						}

						@Override
						public void onLimitReached(View v) {
						}
					});

			qv_serialpos
					.setOnValueChangedListener(new OnValueChangedListener() {
						@Override
						public void onValueChanged(View v, Object oldvalue,
												   Object newvalue, boolean bHuman) {
							if (!bHuman) {
								return;
							}
							// The position field delivers a String, stored unchanged before the
							// serial is recomputed.
							m_ele.serialPos = (String) newvalue;
							m_ele.changeSerial();
							saveProperty();
						}

						@Override
						public void onLimitReached(View v) {
						}
					});

			ll_datasource = (LinearLayout) attrview
					.findViewById(R.id.ll_datasource);
			tv_binding = (TextView) attrview.findViewById(R.id.tv_colnames);
			tv_format = (TextView) attrview.findViewById(R.id.tv_format);
			ImageView imgbtn = (ImageView) attrview
					.findViewById(R.id.imgBtnDataDefine);
			// The element is handed over through the global IMJEditorGlobal.g_ele and the binding
			// list is joined into one string for the data definition screen; the result returns
			// with request code VV_DATADEFINE.
			imgbtn.setOnClickListener(v -> {
                IMJEditorGlobal.g_ele = m_ele;
                Intent intent = new Intent();
                intent.putExtra("value", IMJString.ListStrToStr(m_ele.binding));
                intent.setClass(_labelActivity, DataDefineActivity.class);
                _labelActivity.startActivityForResult(intent, IMJLibConfig.VV_DATADEFINE);
            });

			ll_date = (LinearLayout) attrview.findViewById(R.id.ll_date);
			tv_dateformat = (TextView) attrview.findViewById(R.id.tv_dateformat);
			tv_dateoffset = (TextView) attrview.findViewById(R.id.tv_dateoffset);
			IMJView.setOnclicker(attrview, R.id.ib_dateformat, onClicker);
			IMJView.setOnclicker(attrview, R.id.ib_dateoffset, onClicker);

			// Only human changes are stored here, but changeElementDataType assigns m_ele.dataType
			// in every branch, so programmatic selections end up stored as well.
			if (mcdatatype != null) {
				mcdatatype
						.setOnValueChangedListener(new OnValueChangedListener() {
							@Override
							public void onValueChanged(View v, Object oldvalue,
													   Object newvalue, boolean bHuman) {
								DATATYPE dt = DATATYPE
										.int2DataType((Integer) newvalue);
								Log.i("onValueChanged", "onValueChanged: 常量序列数据日期输入");
								if (bHuman) {
									m_ele.dataType = dt;
								}
								// Runs for every change so the panel matches the selection even
								// when set from code.
								changeElementDataType(dt);
							}

							@Override
							public void onLimitReached(View v) {
							}
						});
			}

			// 添加控件事件
			IMJView.setOnclicker(attrview, R.id.tv_content, onClicker);

			IMJView.setOnclicker(attrview, R.id.ib_scan, onClicker);
			IMJView.setOnclicker(attrview, R.id.ib_fieldname, onClicker);
			// Unlike the other buttons, tv_colnames uses this class's own onClick, which
			// dispatches by id and then by view tag.
			IMJView.setOnclicker(attrview, R.id.tv_colnames, this::onClick);
			IMJView.setOnclicker(attrview, R.id.ib_format, onClicker);
		}

		// RFID and PARAMETER elements get no position panel, leaving qvleft and its siblings null;
		// showSizePos and saveProperty test the same condition or null-check.
		if (m_ele.type != ELEMENTTYPE.RFID
				&& m_ele.type != ELEMENTTYPE.PARAMETER) {
			loadpositionlist();
		}
		// Order matters: the subclass builds its widgets (for example the font group) before
		// showProperty fills them, the identity row exists before saveProperty reads tv_elename,
		// and the attributes page is the one left showing.
		initSubView();
		loadIdentifyProperty();
		showProperty();
		showPageAttr();
	}

	/**
	 * useSize selects the unit: 0 points, 1 millimetres, 2 a size index. In the two numeric modes
	 * both quantity fields are filled, one directly and one converted through DrawsFont, so
	 * switching modes shows matching numbers.
	 */
	private void showFontSizeProperty(ElementFont ef) {
		mcFontSizeMode.setSelection(ef.useSize);
		qsFontIndex.setSelection(ef.fontIndex);

		switch (ef.useSize) {
			case 0:// 磅
				qsFontIndex.setVisibility(View.GONE);
				qvFontSizPaud.setVisibility(View.VISIBLE);
				qvFontSizMMM.setVisibility(View.GONE);
				qvFontSizPaud.setQuantity(ef.fontSize);
				qvFontSizMMM.setQuantity(DrawsFont.fontPaud2MM(ef.fontSize));
				break;
			case 1:// mm
				qsFontIndex.setVisibility(View.GONE);
				qvFontSizPaud.setVisibility(View.GONE);
				qvFontSizMMM.setVisibility(View.VISIBLE);
				qvFontSizMMM.setQuantity(ef.fontSize);
				qvFontSizPaud.setQuantity(DrawsFont.fontMM2Paud(ef.fontSize));
				break;
			case 2:// 档位
				qsFontIndex.setVisibility(View.VISIBLE);
				qvFontSizPaud.setVisibility(View.GONE);
				qvFontSizMMM.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	/**
	 * Copies every element value into the widgets. Only widgets that were built are touched, and
	 * programmatic setters do not trigger the user-only listeners.
	 */
	public void showProperty() {
		bDirty = false; // 已更新,不再需要在运行期保存一次
		if (m_ele == null) {
			return;
		}

		if (m_ele instanceof ElementFont) {
			ElementFont ef = ((ElementFont) m_ele);
			// tvfontname is set only by setFontProperty, so font values are shown only when the
			// font group was built.
			if (tvfontname != null) { // 必须有字体属性界面才能显示
				tvfontname.setText(ef.familyName); // 字体名
				showFontSizeProperty(ef);

				imgchkDotFont.setChecked(ef.useDot == 1);
				imgchkBold.setChecked(ef.fontBold == 1); // 加粗
				imgchkItalic.setChecked(ef.fontItalic == 1); // 斜体
				imgchkUnderline.setChecked(ef.fontUnderline == 1); // 下划线
				imgchkHollow.setChecked(ef.fontHollow); // 镂空
				// RING elements hide the underline row.
				if (m_ele.type == ELEMENTTYPE.RING) {
					ll_underline.setVisibility(View.GONE);
				}
			}
		}

		if (m_ele.needContent()) {
			if (tv_datatype != null) {
				tv_datatype.setText(m_ele.datatypeName());
			}
			// 全要素属性编辑
			m_ele.eval_edit(_labelActivity.m_labelview.m_lb.dataTable.getcurRow(),0);
			mcdatatype.setSelectionValue(m_ele.dataType.getValue());
			// Also sets panel visibility, rebuilds the bitmap and redraws the label.
			changeElementDataType(m_ele.dataType);
			tv_data.setText(m_ele.data); // 显示内容
			tv_content.setText(m_ele.content);
			tv_binding
					.setText(m_ele.binding == null ? "" : m_ele.binding.toString());
			tv_format.setText(m_ele.formula); // 显示格式化

			qv_serialstep.setQuantity(m_ele.serialStep); // 显示步错值
			qv_serialpos.setQuantity(m_ele.serialPos); // 显示序列位置
			tv_serialname.setText(m_ele.serialName); // 显示序列名称
			tv_serialformat.setText(m_ele.serialFormat); // 显示序列格式化字符串
			String serialTypes = _labelActivity.getResources().getString(
					R.string.Serial_type_list);
			// Serial type names come from one string resource split on ';' and indexed by
			// serialType; an index past the end leaves the text as it was, so with three names a
			// serialType of 3 shows nothing new.
			if (!IMJString.isNullOrEmpty(serialTypes)) {
				String[] st = serialTypes.split(";");
				if (st.length > m_ele.serialType) {
					tv_serialtype.setText(st[m_ele.serialType]); // 显示序列类型
				}
			}

			tv_dateformat.setText(m_ele.dateFormat);
			tv_dateoffset.setText(m_ele.dateOffset);
		}

		// 设置上级控制的标题
		if (IMJString.isEmpty(m_ele.parentID)) {
			IMJView.setVisibility(attrview, R.id.parentcontent, View.GONE);
			IMJView.setVisibility(attrview, R.id.positioncontent, View.VISIBLE);
			IMJView.setVisibility(attrview, R.id.tv_parentid, View.INVISIBLE);
			IMJView.setText(attrview, R.id.tv_elementid,
					m_ele.getInfo(_labelActivity));
			IMJView.setText(attrview, R.id.tv_elementtype,
					_labelActivity.getString(R.string.element));
		} else {
			IMJView.setVisibility(attrview, R.id.parentcontent, View.VISIBLE);
			IMJView.setVisibility(attrview, R.id.positioncontent, View.GONE);
			IMJView.setVisibility(attrview, R.id.tv_parentid, View.VISIBLE);
			IMJView.setText(attrview, R.id.tv_elementtype,
					_labelActivity.getString(R.string.cellunit));
			// Cell title is the type name, Id and cell position, so Id T1 at column 2, row 0 reads
			// as the type name followed by _T1(2,0).
			String tmp = m_ele.type.toDisplayString(_labelActivity) + "_" + m_ele.Id
					+ "(" + m_ele.parentCol + "," + m_ele.parentRow + ")";
			IMJView.setText(attrview, R.id.tv_elementid, tmp);
			IMJView.setText(attrview, R.id.tv_parentid, m_ele.parentID);

			ElementTable tb = (ElementTable) _labelActivity.m_labelview.m_lb
					.findFrontById(m_ele.parentID);
			if (tb != null) {
				int n = tb.getSelectionNum();
				// Join is offered only when the table has more than one cell selected; split only
				// when the cell is not atomic.
				cell_join.setVisibility(n > 1 ? View.VISIBLE : View.INVISIBLE);
				TableCellBody cell = tb.cells.getCellAt(m_ele.parentCol,
						m_ele.parentRow);
				if (cell != null) {
					cell_split
							.setVisibility(cell.isAtom() ? View.INVISIBLE : View.VISIBLE);
				}
			}

			// Selection indices match the cell-type listener, so a TEXT cell selects 0; other
			// types select -1.
			switch (m_ele.type) {
				case TEXT:
					mcCellType.setSelection(0);
					break;
				case BARCODE1D:
					mcCellType.setSelection(1);
					break;
				case BARCODE2D:
					mcCellType.setSelection(2);
					break;
				case IMAGE:
					mcCellType.setSelection(3);
					break;
				default:
					mcCellType.setSelection(-1);
					break;
			}
		}
		if (m_ele.type != ELEMENTTYPE.RFID
				&& m_ele.type != ELEMENTTYPE.PARAMETER) {
			showSizePos();
		}
	}

	/**
	 * Keeps the panel's content field and the activity's input box showing the same text; either
	 * may be null.
	 */
	public void setContent(String cont) {
		if (tv_content != null) {
			tv_content.setText(cont);
		}
		if (_labelActivity.ll_input_edit != null) {
			_labelActivity.ll_input_edit.setText(cont);
		}
	}

	/**
	 * The input box is replaced rather than appended to while it still holds the newtext
	 * placeholder, so the placeholder never stays in front of the added text.
	 */
	public void addContent(String cont) {
		if (tv_content != null) {
			tv_content.append(cont);
		}
		if (_labelActivity.ll_input_edit != null) {
			String ctx = _labelActivity.ll_input_edit.getText().toString();
			String t = IMJString.getStringById(_labelActivity,
					R.string.newtext);
			if (t.equals(ctx)) {
				_labelActivity.ll_input_edit.setText(cont);
			} else {
				_labelActivity.ll_input_edit.append(cont);
			}
		}
	}

	/**
	 * Rotation is stored as an angle and converted to the rotation selector's index with
	 * UnitConvert.angle2rotation; saveProperty converts back.
	 */
	public void showSizePos() {
		if (pg_tvinfo != null) {
			pg_tvinfo.setText(m_ele.getInfo(_labelActivity));
		}
		if (qvleft != null) {
			qvleft.setQuantity(m_ele.ElementLeft);
			qvtop.setQuantity(m_ele.ElementTop);
			qvwidth.setQuantity(m_ele.ElementWidth);
			qvheight.setQuantity(m_ele.ElementHeight);
			mcrotation.setSelection(UnitConvert.angle2rotation(m_ele.Rotation));
			mcmirror.setSelection(m_ele.Mirror);
			imjreverse.setChecked(m_ele.Reverse);
			imjcheckLock.setChecked(m_ele.isLock);
			imjcheckPrint.setChecked(m_ele.isPrint);
		}
	}

	/**
	 * Action numbers above 8 are ignored, as are non-font elements and an empty label.
	 */
	protected void doFontAction(int n) {
		if (n > 8) {
			return;
		}

		if (!(m_ele instanceof ElementFont)) {
			return;
		}
		if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) {
			return;
		}
		// Action 6 opens the font dialog and returns at once; the new family is applied and
		// redrawn inside the callback.
		if (n == 6) {// 选择字体
			DialogSelectFont.exec(_labelActivity, (fontName) ->
			{
				ElementFont ef = (ElementFont) m_ele;
				ef.familyName = fontName;
				refreshElement();
				tvfontname.setText(fontName);
					return true;
			});

			return;
		}
		ElementFont ef = ((ElementFont) m_ele);
		switch (n) {
			// Action 1 lowers fontIndex down to 0 and action 2 raises it up to 18; from 18, action
			// 2 leaves it at 18. Any other action falls through to a redraw with no change.
			case 1:
				if (ef.fontIndex > 0) {
					ef.fontIndex--;
				}
				// fontTipAnimation does nothing in this class unless a subclass overrides it.
				fontTipAnimation(DrawsFont.fontTip(ef.fontIndex,
						_labelActivity));
				break;
			case 2:
				if (ef.fontIndex < 18) {
					ef.fontIndex++;
				}
				fontTipAnimation(DrawsFont.fontTip(ef.fontIndex,
						_labelActivity));
				break;
		}

		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
	}

	protected void refreshElement() {
		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * Evaluates with the current data row when the owner has a data table, or with null otherwise,
	 * then shows the new data.
	 */
	protected void redrawElement(ElementBase el) {
		el.eval_edit(
				el.m_owner.dataTable != null ? el.m_owner.dataTable.getcurRow() : null,0);
		tv_data.setText(el.data);

		// A cell is drawn inside its table, so the table's bitmap is rebuilt; the element's own
		// bitmap is used when no table is found.
		if (IMJString.isEmpty(el.parentID)) {
			el.buildBitmap();
		} else { // 表格内单元格
			ElementTable tb = (ElementTable) el.m_owner
					.findFrontById(el.parentID);
			if (tb != null) {
				tb.buildBitmap();
			} else {
				el.buildBitmap();
			}
		}
		_labelActivity.m_labelview.reshowLabel();
	}

	// -------页切换------
	public void showPageContent(boolean bOn) {
		// The font, size, format and header parts are hidden in both cases; bOn chooses between
		// the content page and the attributes page.
		IMJView.setVisibility(attrview, R.id.pg_fonts, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_possize, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_format, View.GONE);
		IMJView.setVisibility(attrview, R.id.ll_attrheader, View.GONE);
		if (bOn) { // 编辑内容
			IMJView.setVisibility(attrview, R.id.pg_content, View.VISIBLE);
			IMJView.setVisibility(attrview, R.id.pg_attrs, View.GONE);

			String s1 = _labelActivity.ll_input_edit.getText().toString();
			String s2 = IMJString.getStringById(_labelActivity,
					R.string.newtext);
			// When the input box still shows the newtext placeholder all of it is selected so
			// typing replaces it; otherwise the caret goes to the end.
			if (!IMJString.isEmpty(s1) && s1.equals(s2)) {
				_labelActivity.ll_input_edit.selectAll();
			} else {
				_labelActivity.ll_input_edit.setSelection(s1.length());
			}
			KeyboardUtils.showkeyboard(_labelActivity.ll_input_edit);
		} else {
			IMJView.setVisibility(attrview, R.id.pg_content, View.GONE);
			IMJView.setVisibility(attrview, R.id.pg_attrs, View.VISIBLE);
		}
	}

	/**
	 * Same focus handling as the content page, without switching pages.
	 */
	public void showEditContent() {
		String s1 = _labelActivity.ll_input_edit.getText().toString();
		String s2 = IMJString.getStringById(_labelActivity, R.string.newtext);
		if (!IMJString.isEmpty(s1) && s1.equals(s2)) {
			_labelActivity.ll_input_edit.selectAll();
		} else {
			_labelActivity.ll_input_edit.setSelection(s1.length());
		}
		KeyboardUtils.showkeyboard(_labelActivity.ll_input_edit);
	}

	/**
	 * Showing the font page hides the keyboard, as do the size, format and attributes pages.
	 */
	private void showPageFont() {
		IMJView.setVisibility(attrview, R.id.ll_attrheader, View.VISIBLE);
		IMJView.setVisibility(attrview, R.id.pg_fonts, View.VISIBLE);
		IMJView.setVisibility(attrview, R.id.pg_content, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_possize, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_attrs, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_format, View.GONE);
		KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
	}

	public void showPageSize() {
		IMJView.setVisibility(attrview, R.id.pg_content, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_fonts, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_attrs, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_format, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_possize, View.VISIBLE);
		IMJView.setVisibility(attrview, R.id.ll_attrheader, View.VISIBLE);
		KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
	}

	protected void showPageFormat() {
		IMJView.setVisibility(attrview, R.id.ll_attrheader, View.VISIBLE);
		IMJView.setVisibility(attrview, R.id.pg_format, View.VISIBLE);
		IMJView.setVisibility(attrview, R.id.pg_content, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_fonts, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_possize, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_attrs, View.GONE);
		KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
	}

	/**
	 * Besides switching page, pushes m_ele.content into the content field and the activity's input
	 * box.
	 */
	public void showPageAttr() {
		IMJView.setVisibility(attrview, R.id.ll_attrheader, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_content, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_fonts, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_possize, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_format, View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_attrs, View.VISIBLE);
		KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
		setContent(m_ele.content);
	}

	/**
	 * Moves by 0.5 per tap. The bitmap is not rebuilt because only the position changes, unlike
	 * doResize.
	 */
	private void doMove(int n) {
		if (n == R.id.move_left) {
			m_ele.ElementLeft -= 0.5;
		} else if (n == R.id.move_right) {
			m_ele.ElementLeft += 0.5;
		} else if (n == R.id.move_up) {
			m_ele.ElementTop -= 0.5;
		} else if (n == R.id.move_down) {
			m_ele.ElementTop += 0.5;
		}
		_labelActivity.m_labelview.reshowLabel();
		_labelActivity.redrawCurrentElementSizePosAttr();
	}

	/**
	 * Resizes by 0.5 per tap; the bitmap is rebuilt since its drawing depends on size.
	 */
	private void doResize(int n) {
		if (n == R.id.sizeup_horz) {
			m_ele.ElementWidth += 0.5;
		} else if (n == R.id.sizedn_horz) {
			m_ele.ElementWidth -= 0.5;
		} else if (n == R.id.sizeup_vert) {
			m_ele.ElementHeight += 0.5;
		} else if (n == R.id.sizedn_vert) {
			m_ele.ElementHeight -= 0.5;
		}
		m_ele.buildBitmap();
		_labelActivity.m_labelview.reshowLabel();
		_labelActivity.redrawCurrentElementSizePosAttr();
	}

	protected void startEditContent(boolean bOn) {
		// Disabling the input box also hides the keyboard; enabling shows it.
		_labelActivity.ll_input_edit.setEnabled(bOn);
		if (bOn) {
			KeyboardUtils.showkeyboard(_labelActivity.ll_input_edit);
		} else {
			KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
		}
	}

	/**
	 * Shows or hides the value display and the content editor together.
	 */
	protected void setContentGroupVisibility(boolean bSet) {
		IMJView.setVisibility(attrview, R.id.valuecontent, bSet ? View.VISIBLE
				: View.GONE);
		IMJView.setVisibility(attrview, R.id.editContent,
				bSet ? View.VISIBLE : View.GONE);
	}

	protected void setFontGroupVisibility(boolean bShow) {
		IMJView.setVisibility(attrview, R.id.fontcontent, bShow ? View.VISIBLE
				: View.GONE);
		IMJView.setVisibility(attrview, R.id.img_font, bShow ? View.VISIBLE
				: View.GONE);
		IMJView.setVisibility(attrview, R.id.pg_fonts, bShow ? View.VISIBLE
				: View.GONE);
		// Showing the font group also loads the tip view and inflates the font property panel into
		// fontcontent.
		if (bShow) {
			fontTipInit();
			setFontProperty();
		}

	}

	/**
	 * Inflates the identity row (name, index, id) into identifycontent, filling its width and
	 * height.
	 */
	private void loadIdentifyProperty() {
		LinearLayout p = (LinearLayout) attrview.findViewById(R.id.identifycontent);
		View v = LayoutInflater.from(_labelActivity).inflate(R.layout.view_element_identify, null);
		p.addView(v);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// findViewById also matches the view it is called on, so this returns the container itself
		// and the lookups below search the whole container.
		v = p.findViewById(R.id.identifycontent);
		tv_elename = (TextView) v.findViewById(R.id.tv_elename);
		// The name dialog writes Title at once; saveProperty also copies tv_elename back into
		// Title.
		tv_elename.setOnClickListener(v1 -> {
				new DialogEditText(_labelActivity, "元素名", m_ele.Title,
						(data) -> {
						tv_elename.setText(data);
						m_ele.Title = data;
						return true;
					}).show();
			});
		tv_elename.setText(m_ele.Title);

		TextView tvnum = (TextView) v.findViewById(R.id.tv_eleseqno);
		tvnum.setText(String.valueOf(m_ele.Index));

		tvnum = (TextView) v.findViewById(R.id.tv_eleid);
		tvnum.setText(m_ele.Id);
	}

	/**
	 * Builds the position panel. Position, rotation, mirror, reverse, lock and print changes go
	 * through the general saving listener; width and height use the size listener, which keeps
	 * two-dimensional barcodes square.
	 */
	private void loadpositionlist() {
		LinearLayout p = (LinearLayout) attrview
				.findViewById(R.id.positioncontent);
		View v = LayoutInflater.from(_labelActivity).inflate(
				R.layout.view_element_postion, null);
		p.addView(v);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// As in loadIdentifyProperty, this matches the container itself.
		v = p.findViewById(R.id.positioncontent);
		qvleft = (IMJQuantityView) v.findViewById(R.id.qvleft);
		qvtop = (IMJQuantityView) v.findViewById(R.id.qvtop);
		qvwidth = (IMJQuantityView) v.findViewById(R.id.qvwidth);
		qvheight = (IMJQuantityView) v.findViewById(R.id.qvheight);
		mcrotation = (IMJMultiCheckView) v.findViewById(R.id.mcRotation);
		mcmirror = (IMJMultiCheckView) v.findViewById(R.id.mcMirror);

		qvleft.setOnValueChangedListener(myValueChangedListener);
		qvtop.setOnValueChangedListener(myValueChangedListener);
		mcrotation.setOnValueChangedListener(myValueChangedListener);
		mcmirror.setOnValueChangedListener(myValueChangedListener);
		qvwidth.setOnValueChangedListener(myValueChangedListenerSize);
		qvheight.setOnValueChangedListener(myValueChangedListenerSize);

		imjreverse = (IMJImageCheck) v.findViewById(R.id.kc_reverse);
		imjreverse.setOnValueChangedListener(myValueChangedListener);

		imjcheckLock = (IMJImageCheck) v.findViewById(R.id.kc_lock);
		imjcheckLock.setOnValueChangedListener(myValueChangedListener);

		imjcheckPrint = (IMJImageCheck) v.findViewById(R.id.kc_print);
		imjcheckPrint.setOnValueChangedListener(myValueChangedListener);
	}

	/**
	 * Writes all built widgets back into m_ele, then redraws. It always returns true.
	 */
	protected boolean saveProperty() {
		if (m_ele instanceof ElementFont) {
			ElementFont ef = ((ElementFont) m_ele);
			// Style flags are read only when the font panel was built, since those checks are null
			// otherwise.
			if (mcFontSizeMode != null) {
				if (imgchkBold != null) {
					ef.fontBold = imgchkBold.isChecked() ? 1 : 0;
					ef.fontItalic = imgchkItalic.isChecked() ? 1 : 0;
					ef.fontUnderline = imgchkUnderline.isChecked() ? 1 : 0;
					ef.fontHollow = imgchkHollow.isChecked();
					ef.useDot = imgchkDotFont.isChecked() ? 1 : 0;
				}
			}
		}

		if (m_ele.needContent()) {
			m_ele.formula = IMJView.getText(tv_format);
			String s = IMJView.getText(tv_content);
			// Empty content is replaced by the newtext placeholder string, so content is never
			// stored empty.
			if (IMJString.isEmpty(s)) {
				s = IMJString.getStringById(_labelActivity, R.string.newtext);
			}
			m_ele.content = s;
			// Serial and date fields are read back only for their own data type, so hidden panels
			// do not overwrite the element.
			switch (m_ele.dataType) {
				case SERIAL:
					m_ele.serialName = tv_serialname.getText().toString();
					m_ele.serialPos = qv_serialpos.getQuantity();
					m_ele.serialStep = (int) qv_serialstep.getQuantity();
					m_ele.serialFormat = tv_serialformat.getText().toString();
					m_ele.changeSerial();
					break;
				case DATETIME:
					m_ele.dateFormat = tv_dateformat.getText().toString();
					m_ele.dateOffset = tv_dateoffset.getText().toString();
					break;
				default:
					break;
			}
			// Evaluates with no data row, unlike showProperty, which passes the current row.
			m_ele.eval_edit(null,0);
			tv_data.setText(m_ele.data);
		}

		if (m_ele.type != ELEMENTTYPE.RFID
				&& m_ele.type != ELEMENTTYPE.PARAMETER) {
			m_ele.Rotation = UnitConvert.rotation2angle(mcrotation.getSelection());
			m_ele.Mirror = mcmirror.getSelection();
			m_ele.ElementLeft = qvleft.getQuantity();
			m_ele.ElementTop = qvtop.getQuantity();
			float w = qvwidth.getQuantity();
			float h = qvheight.getQuantity();

			// setSize runs only when width or height differ by more than 0.01, so 20.000 against
			// 20.005 is left alone. For tables the panel is re-shown afterwards so its widgets
			// match the element after setSize.
			if (Math.abs(m_ele.ElementWidth - w) > 0.01
					|| Math.abs(m_ele.ElementHeight - h) > 0.01) {
				m_ele.setSize(w, h);
				if (m_ele.type == ELEMENTTYPE.TABLE) {
					showProperty();
				}
			}
		}

		m_ele.Title= tv_elename.getText().toString();

		m_ele.checkSize();
		// When a table is found for parentID its bitmap is rebuilt so the cell appears in it;
		// otherwise the element rebuilds its own.
		ElementTable tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
		if (tb != null) {
			tb.rebuildBitmap();
		} else {
			m_ele.rebuildBitmap();
		}
		_labelActivity.m_labelview.reshowLabel();
		showSizePos();
		return true;
	}

	/**
	 * Copies reverse, lock and print from the checks when the position panel exists. A locked
	 * element has the panel re-shown from its stored values, and the lock state is returned.
	 */
	protected boolean chkLocked() {
		if (imjcheckLock != null) {
			m_ele.Reverse = imjreverse.isChecked();
			m_ele.isLock = imjcheckLock.isChecked();
			m_ele.isPrint = imjcheckPrint.isChecked();
		}
		if (m_ele.isLock) {
			showProperty();
		}
		return m_ele.isLock;
	}

	/**
	 * Inflates the font property panel into fontcontent and wires its controls; numeric size
	 * fields and the index list report to myValueChangedListenerFontSize, style checks to the
	 * general saving listener.
	 */
	protected void setFontProperty() {
		fontLayout = (LinearLayout) attrview
				.findViewById(R.id.fontcontent);
		View v = LayoutInflater.from(_labelActivity).inflate(
				R.layout.view_txtelement_fontproperty, null);
		fontLayout.addView(v);
		LinearLayout p = (LinearLayout) v;
		View v2 = p.findViewById(R.id.ll_fontindex);
		// The size-index row is hidden for one-dimensional barcodes.
		v2.setVisibility(m_ele.type == ELEMENTTYPE.BARCODE1D ? View.GONE
				: View.VISIBLE);
		tvfontname = (TextView) p.findViewById(R.id.tvfontname);
		mcFontSizeMode = (IMJMultiCheckView) p.findViewById(R.id.mcUseSize);
		mcFontSizeMode.setOnValueChangedListener(myValueChangedListenerFontSize);
		qsFontIndex = (IMJSelectView) p.findViewById(R.id.tvFontIndex);
		// The index selector's labels come from DrawsFont.fontTip.
		qsFontIndex.setLabelList(DrawsFont.fontTip);
		qsFontIndex
				.setOnValueChangedListener(myValueChangedListenerFontSize);
		qvFontSizPaud = (IMJQuantityView) p.findViewById(R.id.qvFontSizPaud);
		qvFontSizPaud
				.setOnValueChangedListener(myValueChangedListenerFontSize);
		qvFontSizMMM = (IMJQuantityView) p.findViewById(R.id.qvFontSizMMM);
		qvFontSizMMM.setOnValueChangedListener(myValueChangedListenerFontSize);

		imgchkBold = (IMJImageCheck) p.findViewById(R.id.imgchkBold);
		imgchkItalic = (IMJImageCheck) p.findViewById(R.id.imgchkItalic);
		imgchkUnderline = (IMJImageCheck) p.findViewById(R.id.imgchkUnderline);
		imgchkHollow = (IMJImageCheck) p.findViewById(R.id.imgchkHollow);
		imgchkDotFont = (IMJImageCheck) p.findViewById(R.id.imgchkDotFont);
		ll_underline = (LinearLayout) p.findViewById(R.id.ll_underline);
		imgchkBold.setOnValueChangedListener(myValueChangedListener);
		imgchkItalic.setOnValueChangedListener(myValueChangedListener);
		imgchkUnderline.setOnValueChangedListener(myValueChangedListener);
		imgchkHollow.setOnValueChangedListener(myValueChangedListener);
		imgchkDotFont.setOnValueChangedListener(myValueChangedListener);

		// Each direct LinearLayout row whose view tag is not -1 opens the font dialog when
		// clicked; the chosen family is shown and saved through saveProperty.
		int n = p.getChildCount();
		for (int i = 0; i < n; i++) {
			View tmp = p.getChildAt(i);
			if (tmp instanceof LinearLayout) {
				if (IMJView.ViewTag(tmp) == -1) {
					continue;
				}
				tmp.setOnClickListener(ele -> {
						if (!(m_ele instanceof ElementFont)) {
							return;
						}
						DialogSelectFont.exec(_labelActivity, (fontname) ->
						{
							((ElementFont) m_ele).familyName = fontname;
							tvfontname.setText(fontname);
							saveProperty();
								return true;
						});
					});
			}
		}
	}

	/**
	 * Looks up the tip in the activity; without it the method returns and animation stays null.
	 */
	protected void fontTipInit() {
		fontTip = (LinearLayout) _labelActivity.findViewById(R.id.ll_fonttip);
		if (fontTip == null) {
			return;
		}
		fontName = (TextView) fontTip.findViewById(R.id.ll_fonttip_text);
		animation = AnimationUtils.loadAnimation(_labelActivity,
				android.R.anim.fade_in);
		// The tip is visible while the fade-in runs and hidden when it ends.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				fontTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				fontTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fontTip.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the panel for the given data type, stores the type in m_ele.dataType, re-evaluates
	 * with the current data row and redraws the element or its table.
	 */
	private void changeElementDataType(DATATYPE datatype) {
		switch (datatype) {
			case CONSTANT:
				ll_data.setVisibility(View.GONE);
				ll_datasource.setVisibility(View.GONE);
				ll_serial.setVisibility(View.GONE);
				ll_date.setVisibility(View.GONE);
				ll_constant.setVisibility(View.VISIBLE);
				m_ele.dataType = DATATYPE.CONSTANT;
				break;
			case SERIAL:
				ll_data.setVisibility(View.VISIBLE);
				ll_constant.setVisibility(View.GONE);
				ll_datasource.setVisibility(View.GONE);
				ll_date.setVisibility(View.GONE);
				ll_serial.setVisibility(View.VISIBLE);
				// When both serial format and position are empty, genSerial is called and the
				// panel is re-shown so it reflects what genSerial set.
				if (IMJString.isEmpty(m_ele.serialFormat)
						&& IMJString.isEmpty(m_ele.serialPos)) {
					m_ele.genSerial();
					showProperty();
				}
				qv_serialpos.setQuantity(m_ele.serialPos);
				qv_serialstep.setQuantity(m_ele.serialStep);
				String serialTypes = _labelActivity.getResources().getString(
						R.string.Serial_type_list);
				if (!IMJString.isNullOrEmpty(serialTypes)) {
					String[] st = serialTypes.split(";");
					if (st.length > m_ele.serialType) {
						tv_serialtype.setText(st[m_ele.serialType]); // 显示序列类型
					}
				}
				m_ele.dataType = DATATYPE.SERIAL;
				break;
			case DATASOURCE:
				ll_data.setVisibility(View.VISIBLE);
				ll_constant.setVisibility(View.GONE);
				ll_serial.setVisibility(View.GONE);
				ll_datasource.setVisibility(View.VISIBLE);
				ll_date.setVisibility(View.GONE);
				// An empty binding is only logged; the type is still switched.
				if (m_ele.binding == null
						|| m_ele.binding.size() == 0) {
					Clog.v("未绑定");
				}
				m_ele.dataType = DATATYPE.DATASOURCE;
				break;
			case DATETIME:
				ll_data.setVisibility(View.VISIBLE);
				// The date panel opens only if the element already has type DATETIME, as after a
				// user change that stored the type first; a programmatic switch from another type
				// hides it. The other panels keep their state in that case.
				if (m_ele.dataType == DATATYPE.DATETIME) {
					ll_constant.setVisibility(View.GONE);
					ll_datasource.setVisibility(View.GONE);
					ll_serial.setVisibility(View.GONE);
					ll_date.setVisibility(View.VISIBLE);
				} else {
					ll_date.setVisibility(View.GONE);
				}
				m_ele.dataType = DATATYPE.DATETIME;
				break;
			default:
				ll_data.setVisibility(View.VISIBLE);
				ll_constant.setVisibility(View.GONE);
				ll_datasource.setVisibility(View.GONE);
				ll_serial.setVisibility(View.GONE);
				ll_date.setVisibility(View.GONE);
				m_ele.dataType = datatype;
				break;
		}
		// 全要素转换改变值显示
		m_ele.eval_edit(m_ele.m_owner.dataTable.getcurRow(), 0);
		// The data text is updated only for top-level elements; a cell's table is redrawn instead.
		if (IMJString.isEmpty(m_ele.parentID)) {
			m_ele.buildBitmap();
			tv_data.setText(m_ele.data);
		} else {
			ElementTable tb = (ElementTable) m_ele.m_owner
					.findFrontById(m_ele.parentID);
			if (tb != null) {
				tb.buildBitmap();
			}
		}
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * The dialog returns the binding as one string, split into the list by StrToStrList; the raw
	 * string is shown and the element re-evaluated and redrawn.
	 */
	private void doSetBinding() {
		new DialogDataBind(_labelActivity, m_ele,
				bind -> {
					m_ele.binding = IMJString.StrToStrList(bind);
					tv_binding.setText(bind);
					redrawElement(m_ele);
					return true;
				}).show();
	}

	/**
	 * 移动元素操作映射处理
	 */
	IMJLongClickImageView.IMJLongClickRepeatListener imjlongClicker = new IMJLongClickImageView.IMJLongClickRepeatListener() {
		// Called repeatedly while a move or size button is held; each call steps by 0.5, like a
		// single tap.
		@Override
		public void repeataction(View v) {
			if (v == null) {
				return;
			}
			int __id = v.getId();

			if (__id == R.id.move_left || __id == R.id.move_right
					|| __id == R.id.move_up || __id == R.id.move_down) {
				switch (__id) {
					case R.id.move_down:
						m_ele.ElementTop += 0.5;
						break;
					case R.id.move_left:
						m_ele.ElementLeft -= 0.5;
						break;
					case R.id.move_right:
						m_ele.ElementLeft += 0.5;
						break;
					case R.id.move_up:
						m_ele.ElementTop -= 0.5;
						break;
				}

				// Only the label and the summary line are refreshed per repeat, not the full size
				// and position fields.
				_labelActivity.m_labelview.reshowLabel();
				if (pg_tvinfo != null) {
					pg_tvinfo.setText(m_ele.getInfo(_labelActivity));
				}
			} else if (__id == R.id.sizeup_horz || __id == R.id.sizedn_horz
					|| __id == R.id.sizeup_vert || __id == R.id.sizedn_vert) {
				switch (__id) {
					case R.id.sizeup_horz:
						m_ele.ElementWidth += 0.5;
						break;
					case R.id.sizedn_horz:
						m_ele.ElementWidth -= 0.5;
						break;
					case R.id.sizeup_vert:
						m_ele.ElementHeight += 0.5;
						break;
					case R.id.sizedn_vert:
						m_ele.ElementHeight -= 0.5;
						break;
				}

				// Size steps rebuild the bitmap; move steps do not.
				m_ele.buildBitmap();
				_labelActivity.m_labelview.reshowLabel();
				if (pg_tvinfo != null) {
					pg_tvinfo.setText(m_ele.getInfo(_labelActivity));
				}
			}
		}
	};

	/**
	 * Saves the whole panel on any user change; programmatic changes are ignored so showProperty
	 * does not trigger a save.
	 */
	protected OnValueChangedListener myValueChangedListener = new OnValueChangedListener() {
		@Override
		public void onValueChanged(View v, Object oldvalue, Object newvalue,
								   boolean bHuman) {
			if (bHuman) {
				saveProperty();
			}
		}

		@Override
		public void onLimitReached(View v) {
		}
	};
	protected OnValueChangedListener myValueChangedListenerSize = new OnValueChangedListener() {
		@Override
		public void onValueChanged(View v, Object oldvalue, Object newvalue,
								   boolean bHuman) {
			if (bHuman) {
				// Two-dimensional barcodes are kept square: entering 12 in the width field sets
				// both width and height to 12, and showSizePos then shows 12 in both fields.
				if (m_ele.type == ELEMENTTYPE.BARCODE2D) {
					if (v.getId() == R.id.qvwidth) {
						m_ele.ElementWidth = qvwidth.getQuantity();
						m_ele.ElementHeight = qvwidth.getQuantity();
					} else {
						m_ele.ElementWidth = qvheight.getQuantity();
						m_ele.ElementHeight = qvheight.getQuantity();
					}
					// Saved directly instead of through saveProperty, so the stale other field is
					// not read back over the square size.
					m_ele.checkSize();
					m_ele.buildBitmap();
					_labelActivity.m_labelview.reshowLabel();
					showSizePos();
				} else {
					saveProperty();
				}
			}
		}

		@Override
		public void onLimitReached(View v) {
		}
	};

	protected OnValueChangedListener myValueChangedListenerFontSize = new OnValueChangedListener() {
		@Override
		public void onValueChanged(View v, Object oldvalue, Object newvalue,
								   boolean bHuman) {
			if (!bHuman)
				return;
			if (!(m_ele instanceof ElementFont))
				return;
			ElementFont ef = ((ElementFont) m_ele);
			int id = v.getId();
			if (id == R.id.mcUseSize) {
				// The mode change is applied by changeFontSizMode; when it returns false nothing
				// is redrawn and the fields keep their previous state.
				if (!ef.changeFontSizMode(mcFontSizeMode.getSelection())) {
					return;
				}
				showFontSizeProperty(ef);
			} else if (id == R.id.tvFontIndex) {
				// The selected index is clamped to 0 through fontSizesNum() - 1, so -1 becomes 0.
				int n = qsFontIndex.getSelection();
				if (n < 0)
					n = 0;
				if (n >= DrawsFont.fontSizesNum())
					n = DrawsFont.fontSizesNum() - 1;
				ef.fontIndex = n;
			} else if (id == R.id.qvFontSizPaud) // 磅
			{
				// Both numeric fields write the same fontSize; its unit is given by the current
				// useSize.
				ef.fontSize = qvFontSizPaud.getQuantity();
			} else if (id == R.id.qvFontSizMMM) // mm
			{
				ef.fontSize = qvFontSizMMM.getQuantity();
			} else {
				return;
			}
			// Rebuilt after every accepted change.
			m_ele.rebuildBitmap();
			_labelActivity.m_labelview.reshowLabel();
			showSizePos();
		}

		@Override
		public void onLimitReached(View v) {
		}
	};

	/**
	 * Receives the view tag of a row released on the ll_funcs page; empty here so subclasses can
	 * override it.
	 */
	protected void doAction(int n) {
	}

	/**
	 * Receives the tip text from doFontAction; empty here.
	 */
	protected void fontTipAnimation(String fontnm) {
	}

	/**
	 * Run when the content menu entry is clicked; empty here.
	 */
	protected void doContent() {
	}

	/**
	 * 旋转操作
	 */
	private void doRotate() {
		// Locked elements do not rotate.
		if (m_ele.isLock) {
			return;
		}
		// isresize is reset before rotate90, and an undo point is added after the redraw.
		m_ele.isresize = 0;
		m_ele.rotate90();
		_labelActivity.m_labelview.reshowLabel();
		_labelActivity.m_labelview.addUndoPoint();
	}

	/**
	 * Merges the table's selected rectangle, passed as left, top, right, bottom; if joinCells
	 * returns an element the editor switches to it. Needs the parent table to exist.
	 */
	protected void doJoinCells() {
		ElementTable tb = (ElementTable)m_ele.m_owner.findFrontById(m_ele.parentID);
		Rect rect = tb.getSelectionRect();
		ElementBase newel = tb.joinCells(rect.left, rect.top,rect.right, rect.bottom);
		tb.buildBitmap();
		if (newel != null) {
			_labelActivity.ChangeToElementAttr(newel, false);
		}
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * Splits the edited cell at its column and row; a returned element becomes the one being
	 * edited.
	 */
	protected void doSplitCells() {
		ElementTable tb = (ElementTable)m_ele.m_owner.findFrontById(m_ele.parentID);
		ElementBase newel = tb.cells.Split(tb, m_ele.parentCol,m_ele.parentRow);
		tb.buildBitmap();
		if (newel != null) {
			_labelActivity.ChangeToElementAttr(newel, false);
		}
		_labelActivity.m_labelview.reshowLabel();
	}

	/**
	 * Called by initView after the shared widgets are built and before showProperty, so widgets
	 * built here are filled with the element's values.
	 */
	protected abstract void initSubView();

	// --------点击事件处理--------
	protected View.OnClickListener onClicker = new View.OnClickListener() {
		// Single dispatcher for the panel's buttons, chosen by view id.
		@Override
		public void onClick(View v) {
			int ret;
			Intent intent = null;
			switch (v.getId()) {
				// --------菜单栏公用函数导航------
				case R.id.pg_tvcontent:
					doContent();
					break;
				case R.id.img_hide:
					// Hides the keyboard before returning the editor to its tools state.
					KeyboardUtils.hidekeyboard(_labelActivity.ll_input_edit);
					_labelActivity
							.changeEditorStatus(LabelEditActivity.EDITERSTATUS.BS_TOOLS,
									true);
					break;
				// Passing false shows the attributes page, not the content page.
				case R.id.img_content:
					showPageContent(false);
					break;
				case R.id.img_font:
					showPageFont();
					break;
				case R.id.img_possize:
					showPageSize();
					break;
				case R.id.img_format:
					showPageFormat();
					break;
				case R.id.img_attrs:
					showPageAttr();
					break;
				// Tapping the content field switches the activity into its input state;
				// ll_input_confirm switches back to element attributes.
				case R.id.tv_content:
					_labelActivity
							.changeEditorStatus(LabelEditActivity.EDITERSTATUS.BS_EDITINPUT,
									true);
					break;
				case R.id.ll_input_confirm:
					_labelActivity
							.changeEditorStatus(LabelEditActivity.EDITERSTATUS.BS_ELEMENTATTRS,
									false);
					break;
				case R.id.ll_input_import:
					new DialogFileImport().show(_labelActivity,
							ImportFile.ImportFileTarget.ASTEXTCONTENT, false);
					break;
				case R.id.rotate_element: // 元素旋转
					doRotate();
					break;

				// 表格操作
				case R.id.cell_insertcol:
					// Inserting before the cell's column moves the cell right by one, so parentCol
					// is incremented to keep pointing at it; appending after it needs no change.
					IMJToast.show(_labelActivity.getString(R.string.InsertBeforeTheColumn) + m_ele.parentCol);
					ElementTable tb = (ElementTable) m_ele.m_owner
							.findFrontById(m_ele.parentID);
					if (tb.insertCol(m_ele.parentCol)) {
						m_ele.parentCol++;
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
					}
					break;
				case R.id.cell_appendcol:
					IMJToast.show(_labelActivity.getString(R.string.insert_column_after) + m_ele.parentCol);
					tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
					if (tb.appendCol(m_ele.parentCol, m_ele.parentRow)) {
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
					}
					break;
				case R.id.cell_deletecol:
					IMJToast.show(_labelActivity.getString(R.string.delete_column) + ":"
							+ m_ele.parentCol);
					tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
					// After deleting the column holding the cell the editor switches to the table
					// at cell (0,0).
					if (tb.deleteCol(m_ele.parentCol)) {
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
						_labelActivity.ChangeToElementAttr(tb, false, 0, 0);
					}
					break;
				case R.id.cell_insertrow:
					IMJToast.show(_labelActivity.getString(R.string.Insert_line_before) + m_ele.parentRow);
					tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
					if (tb.insertRow(m_ele.parentRow)) {
						m_ele.parentRow++;
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
					}
					break;
				case R.id.cell_appendrow:
					IMJToast.show(_labelActivity.getString(R.string.Insert_line_after) + m_ele.parentRow);
					tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
					if (tb.appendRow(m_ele.parentCol, m_ele.parentRow)) {
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
					}
					break;
				case R.id.cell_deleterow:
					IMJToast.show(_labelActivity.getString(R.string.delete_line) + m_ele.parentRow);
					tb = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
					if (tb.deleteRow(m_ele.parentRow)) {
						tb.buildBitmap();
						_labelActivity.m_labelview.reshowLabel();
						_labelActivity.ChangeToElementAttr(tb, false, 0, 0);
					} else {
						Clog.v("删除行失败");
					}
					break;
				case R.id.cell_join:
					IMJToast.show(_labelActivity.getString(R.string.merge_cell));
					doJoinCells();
					break;
				case R.id.cell_split:
					IMJToast.show(_labelActivity.getString(R.string.split_cell));
					doSplitCells();
					break;
				// A top-level element goes to the label's own properties; a cell goes to its
				// table.
				case R.id.ib_parent:
					if (IMJString.isEmpty(m_ele.parentID)) {
						_labelActivity.doEditLabelProperty();
					} else {
						tb = (ElementTable) m_ele.m_owner
								.findFrontById(m_ele.parentID);
						_labelActivity.ChangeToElementAttr(tb, false, 0, 0);
					}
					break;
				case R.id.ib_fieldname: // 绑定数据源
					doSetBinding();
					break;
				case R.id.ib_scan:
					// The scanned text comes back with request code VV_SCANCODE_CONTENT and is
					// handled in doActivityResult.
					intent = new Intent();
					intent.putExtra("from", "MainActivity");
					intent.putExtra("action", "edit");
					intent.setClass(_labelActivity, MipcaActivityCapture.class);
					_labelActivity.startActivityForResult(intent, IMJLibConfig.VV_SCANCODE_CONTENT);
					break;
				// The dialog result replaces formula directly, then the element is re-evaluated
				// and redrawn.
				case R.id.ib_format: // 格式化代码编辑
					new DialogEditText(_labelActivity, "格式",
							m_ele.formula,
							(inp) ->
							{
								m_ele.formula = inp;
								tv_format.setText(inp);
								redrawElement(m_ele);
									return true;
							}).show();
					break;
				case R.id.ib_serialname: // 设置序列的名称
					new DialogEditText(_labelActivity,
							_labelActivity.getString(R.string.serial_name),
							m_ele.serialName,
							(inp) ->
							{
								// Only the label is set here; saveProperty copies it into
								// serialName.
								tv_serialname.setText(inp); // 显示序列名称
								saveProperty(); // 保存数据
									return true;
							}).show();
					break;
				case R.id.ib_serialformat: // 序列的格式串编辑
					// The custom entry is put first, so index 0 is custom and the preset formats
					// follow: with presets A;B the choices are custom, A, B, and index 2 picks B.
					String str = _labelActivity.getResources().getString(
							R.string.selfdefine)
							+ ";"
							+ _labelActivity.getResources().getString(
							R.string.Serial_format_list);
					if (IMJString.isNullOrEmpty(str)) {
						break;
					}
					String[] tst = str.split(";");
					// DialogSelect.Sync returns the chosen index directly; a negative value is
					// treated as cancelled.
					ret = DialogSelect.Sync(_labelActivity
							.getString(R.string.Select_Serial_format), tst, null, 0);
					if (ret < 0)
						break;
					if (ret == 0) // 自定义
					{
						new DialogEditText(_labelActivity,
								_labelActivity.getString(R.string.Serial_format),
								m_ele.serialFormat,
								_labelActivity.getString(R.string.dateFormat2),
								1,
								(inp) ->
								{
									tv_serialformat.setText(inp); // 显示序列格式串
									saveProperty(); // 保存数据
									// After saving, the evaluated data is shown in the content
									// field.
									tv_content.setText(m_ele.data);
										return true;
								}).show();
					} else {
						// The chosen preset text goes into the label, and saveProperty copies it
						// to the element.
						tv_serialformat.setText(tst[ret]); // 显示序列格式串
						saveProperty(); // 保存数据
					}

					break;
				case R.id.ib_serialtype: // 序列编号的选择
					String serialTypes = _labelActivity.getResources()
							.getString(R.string.Serial_type_list);
					if (IMJString.isNullOrEmpty(serialTypes)) {
						break;
					}
					String[] st = serialTypes.split(";");
					ret = DialogSelect.Sync(_labelActivity
							.getString(R.string.Select_Serial_type), st, null, 0);
					if (ret < 0)
						break;
					// The selected index is stored as serialType, the same index showProperty uses
					// to look up the name.
					tv_serialtype.setText(st[ret]); // 显示序列类型
					m_ele.serialType = ret;
					saveProperty(); // 保存数据
					break;
				case R.id.ib_dateformat: // 日期格式的选择
					// Same list scheme as the serial format: index 0 is custom, later indices are
					// preset date formats.
					str = _labelActivity.getResources().getString(
							R.string.selfdefine)
							+ ";"
							+ _labelActivity.getResources().getString(
							R.string.Date_format_list);
					if (IMJString.isNullOrEmpty(str)) {
						break;
					}
					tst = str.split(";");
					ret = DialogSelect.Sync(_labelActivity
							.getString(R.string.Select_date_format), tst, null, 0);
					if (ret < 0)
						break;
					if (ret == 0) // 自定义
					{
						new DialogEditText(_labelActivity,
								_labelActivity.getString(R.string.time_format),
								m_ele.dateFormat,
								_labelActivity.getString(R.string.dateFormat2),
								1, (inp) ->
								{
									tv_dateformat.setText(inp); // 显示日期格式串
									saveProperty();
									tv_content.setText(m_ele.data);
										return true;
								}).show();
					} else {
						tv_dateformat.setText(tst[ret]); // 显示日期格式串
						saveProperty();
					}
					break;
				case R.id.ib_dateoffset:
					// The offset dialog is given "1Y|1M|1D" as its hint text.
					new DialogEditText(_labelActivity,
							_labelActivity.getString(R.string.time_offset),
							m_ele.dateOffset,
							"1Y|1M|1D",
							1, (inp) ->
							{
								tv_dateoffset.setText(inp); // 显示日期偏移
								saveProperty();
									return true;
							}).show();
					break;
				// One tap moves or resizes once; holding repeats through imjlongClicker.
				case R.id.move_left // 向左移动
						:
				case R.id.move_up:
				case R.id.move_down:
				case R.id.move_right:
					doMove(v.getId());
					break;
				case R.id.sizeup_horz:
				case R.id.sizedn_horz:
				case R.id.sizeup_vert:
				case R.id.sizedn_vert:
					doResize(v.getId());
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handles the data-define and free-input views by id, then any other view by its tag.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBtnDataDefine:// 数据定义
				IMJEditorGlobal.g_ele = m_ele;
				Intent intent = new Intent();
				intent.putExtra("value", IMJString.ListStrToStr(m_ele.binding));
				intent.setClass(_labelActivity, DataDefineActivity.class);
				_labelActivity.startActivityForResult(intent, IMJLibConfig.VV_DATADEFINE);
				return;
			// Switches the content field to plain text input and clears the binding list.
			case R.id.ImageView05:
				// 自由输入
				tv_content.setInputType(InputType.TYPE_CLASS_TEXT);
				m_ele.binding.clear();
				return;
		}

		// Negative tags are ignored; tag 0 does nothing.
		final int ret = IMJView.ViewTag(v);
		if (ret < 0) {
			return;
		}
		switch (ret) {
			case 0:
				break;
			case 1:
				// The data source picker opens only when the label has a dataUrl; its result
				// returns with request code 4.
				if (IMJString.isEmpty(_labelActivity.m_labelview.m_lb.dataUrl)) {
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("value", IMJString.ListStrToStr(m_ele.binding));
				intent.setClass(_labelActivity,
						IMJDatasourceElementActivity.class);
				_labelActivity.startActivityForResult(intent, 4);
				break;
		}
	}

	/**
	 * Returns false for any result other than RESULT_OK and for request codes not listed. Requests
	 * 4 and 108 re-evaluate with the current data row (108 also redraws the element), while 5
	 * evaluates without one.
	 */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return false;
		}
		String binding;
		switch (requestCode) {
			case 4: // 数据源选择
				// The returned binding string is split into the list, evaluated with the current
				// data row, and the resulting data is shown.
				binding = data.getStringExtra("value");
				m_ele.binding = IMJString.StrToStrList(binding);
				DataRow drow = m_ele.m_owner.dataTable.getcurRow();
				m_ele.eval_edit(drow,0);
				setContent(m_ele.data);
				return true;
			case IMJLibConfig.VV_DATADEFINE: // 数据定义
				// Only the type label and the data evaluated without a row are refreshed here.
				tv_datatype.setText(m_ele.datatypeName());
				// 重新读取数据并显示
				m_ele.eval_edit(null,0);
				setContent(m_ele.data);
				return true;
			case IMJLibConfig.VV_SCANCODE_CONTENT: // 码识别的内容设置
				Bundle bd = data.getExtras();
				// Missing extras return true without changing the element.
				if (bd == null) {
					return true;
				}
				// The scanned text becomes the content; redrawElement evaluates it, and the
				// evaluated data is then shown.
				m_ele.content = bd.getString("result");
				redrawElement(m_ele);
				setContent(m_ele.data);
				return true;
			case IMJLibConfig.VV_SELECTFONT: // 字体选择界面返回
				// Only the font name label is set here; m_ele is not changed, and this case
				// returns false.
				String fontchinese = data.getStringExtra("font"); // 软字库

				tvfontname.setText(fontchinese);

				break;
		}
		return false;
	}
}
