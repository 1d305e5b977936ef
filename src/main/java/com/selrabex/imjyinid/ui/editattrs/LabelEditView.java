/*
 * Renders a label model onto a SurfaceView and turns touches into edits of its elements. Each
 * redraw composes the background and every element into an off-screen bitmap in reshowLabel, then
 * reshowView scales that bitmap onto the locked surface canvas and overlays selection frames and
 * resize handles. A touch-down hit-tests elements and stores the hit element, table cell or border
 * in shared fields, and the move, resize and touch-up handlers read those fields afterwards. Text
 * is edited in an EditText laid over the element or cell and is written back when editing stops.
 * Finished changes can be stored as XML snapshots for undo and redo, and the off-screen bitmap is
 * only created in redrawFrame, which surfaceChanged calls.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.TableCellBody;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementComposite;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementLine;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LabelEditView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	// 双击间隔（毫秒）
	private static final int interval = 1000;
	public static final IMJLog Log = IMJLog.getLog("**");
	/**
	 * Off-screen bitmap with the composed label at print resolution plus 200 px on each axis;
	 * created in redrawFrame and set to null in surfaceDestroyed.
	 */
	public Bitmap currentLabelImage;
	/**
	 * Canvas that draws into currentLabelImage; reshowLabel returns early while it is null.
	 */
	private Canvas labelCanvas;
	private SurfaceHolder holder;
	/**
	 * View coordinates of the last ACTION_DOWN, truncated to whole pixels; drag distances and the
	 * points in touch-up messages are taken from here.
	 */
	PointF pointDown = new PointF();
	/**
	 * Last pointer position used by doMove; each move step applies only the delta since this point
	 * and then advances it, so positions accumulate step by step.
	 */
	float originX = 0, originY = 0;
	/**
	 * Finger distance at ACTION_POINTER_DOWN; at pointer-up the current distance divided by it
	 * gives the zoom ratio, and it is reset to 1 after each pinch.
	 */
	float originFingerDistance = 1f;

	/**
	 * Handle icons decoded once by loadStatic and shared by every instance; puhBitmap and
	 * puvBitmap are drawn as side handles on 1D barcodes, puBitmap as the corner handle on other
	 * elements.
	 */
	protected static Bitmap puBitmap = null, puvBitmap = null, puhBitmap = null,
			pureBitmap = null;

	/**
	 * Whether the current gesture uses one finger or several; ACTION_MOVE branches on it.
	 */
	enum MODE_STATUS {
		NONE, SINGLEFINGER, MULTIFINGER
	}

	MODE_STATUS mode = MODE_STATUS.SINGLEFINGER;

	/**
	 * Click classification made by the hit tests: a first click, a repeat click after the
	 * double-click interval, or a repeat click within it.
	 */
	enum CLICKSTATUS {
		ONCLICK, ONRECLICK, ONDBLCLICK
	}

	CLICKSTATUS onClickMode;

	/**
	 * Where the last touch-down landed; it decides whether a move drags elements, resizes them or
	 * pans the view, and what touch-up reports. The texts returned by toString only go into log
	 * lines.
	 */
	enum DOWNPLACE {
		ONSPACE("点空"), ONELEMENT("元素"), ONTABLECELL("单元"), ONBORDER("边框"), ONHOT(
				"热点");

		private String desp;

		private DOWNPLACE(String des) {
			desp = des;
		}

		public String toString() {
			return desp;
		}
	}

	/**
	 * True between surfaceCreated and surfaceDestroyed; run() loops while it holds.
	 */
	private boolean misrunning = false;
	/**
	 * Held while reshowLabel draws into the off-screen canvas.
	 */
	private Lock lock = new ReentrantLock();
	DOWNPLACE onDownPlace;
	/**
	 * Set once a single-finger move passes the threshold; doActionUP then treats the gesture as a
	 * drag and sends no click message.
	 */
	boolean onMovingFinger; // 正在拖动
	/**
	 * Set by doMove and doResize when something actually changed; touch-up checks it so that one
	 * drag records a single undo point.
	 */
	boolean onElementMoved; // 元素移动了
	public LabelModel m_lb; // 要显示的标签

	/**
	 * While true, reshowView(false) returns without drawing; setlabel and surfaceDestroyed set it,
	 * and redrawFrame and addToList clear it.
	 */
	public boolean stoprefresh;
	/**
	 * Set by DblClickUp and setAttrEdit, read through isAttrEditOn.
	 */
	private boolean beAttrEditOn; 
	/**
	 * Element whose text the overlay box is editing; for tables, edRow and edCol hold the cell,
	 * where the row is the cell's y and the column is its x.
	 */
	private ElementFont edElement;  
	private int edRow,edCol;

	/**
	 * Overlay text box; it is created on the first edit and added to the parent RelativeLayout,
	 * then reused and hidden between edits.
	 */
	public EditText edAttrContent; 
	public boolean isContentEditOn; 
	/**
	 * Receiver of the EDITVIEW_* messages; every send is skipped while it is null.
	 */
	private Handler edAttrHandler; 

	/**
	 * When true, touches add to the selection instead of replacing it, and drags and resizes act
	 * on every selected element.
	 */
	public boolean MulSelectMode; 
	/**
	 * Hit-test results of the latest touch-down, reset at the start of doSelectElement; cur_hot is
	 * the index of the touched line vertex, or -1.
	 */
	private TableCellBody cur_cell;
	private ElementBase cur_el; 
	private int cur_hot; 

	
	private View mvwUndo, mvwRedo;
	/**
	 * Snapshots are label XML strings: the last entry is the current state and the first is the
	 * point recorded by setupUndo. Both lists hold at most 19 entries, and the oldest is dropped
	 * first.
	 */
	public List<String> UndoHisLabels; // 记录最近的步骤
	public List<String> RecoverHisLabels; // 最近Undo的步骤
	private Activity ownerActivity;

	/**
	 * In read-only mode hit tests, moves, resizes and undo bookkeeping do nothing.
	 */
	private boolean m_isReadOnly;
	/**
	 * Placeholder text from R.string.newtext; an emptied text box is stored as this string, and
	 * content equal to it opens as an empty box so the hint shows.
	 */
	private String nullstr;
	
	
	/**
	 * Registers this view as its own surface callback and only stores the label here; the drawing
	 * bitmap is created later, when the surface reports its size.
	 */
	public LabelEditView(Activity context, LabelModel label,boolean bReadOnly) {
		super(context);
		Log.v("LabelEditView");
		ownerActivity = context;
		m_isReadOnly  = bReadOnly;
		nullstr = IMJString.getStringById(context, R.string.newtext);

		holder = getHolder();
		// 注册回调方法
		holder.addCallback(this);

		// 加载要用的Bitmap
		loadStatic(context);

		// 设置要编辑的模板
		setlabel(label);

	}

	/**
	 * Replaces the edited label and resets the pan origin and touch point; drawing stays off until
	 * redrawFrame or addToList clears stoprefresh.
	 */
	public void setlabel(LabelModel label2) {
		this.m_lb = label2;
		originX = 0;
		originY = 0;
		pointDown = new PointF();

		mode = MODE_STATUS.SINGLEFINGER;
		stoprefresh = true; // 不要刷新
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = true;
		// Masking out the pointer index lets ACTION_POINTER_DOWN and ACTION_POINTER_UP for any
		// finger match the cases below.
		int nCase = event.getAction() & MotionEvent.ACTION_MASK;
		switch (nCase) {
		case MotionEvent.ACTION_DOWN: // 按下
			pointDown.x = (int) event.getX();
			pointDown.y = (int) event.getY();

			// The hit test decides how the gesture is handled; a miss, which is also the result in
			// read-only mode, is treated as empty space, so touch-up sends EDITVIEW_CLICKNULL.
			ElementBase ee = doSelectElement(pointDown);
			if (ee == null) {
				this.mode = MODE_STATUS.SINGLEFINGER;
				onDownPlace = DOWNPLACE.ONSPACE;
				onClickMode = CLICKSTATUS.ONCLICK;
				// The parent is asked not to intercept, so the move events that follow reach this
				// view.
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
				reshowView();
			}
			break;
		case MotionEvent.ACTION_UP: // 抬起
			retval = doActionUP(event);
			break;
		// Ends a pinch: the current distance divided by the starting one gives the ratio, passed
		// on minus 1. For example, 200 px shrinking to 150 px gives 0.75 and
		// changeViewScale(-0.25).
		case MotionEvent.ACTION_POINTER_UP:
			this.mode = MODE_STATUS.SINGLEFINGER;
			float scalec = 0f;
			scalec = this.calculation(event);
			scalec = scalec / originFingerDistance;
			Log.v("SCE=" + scalec);
			if (this.ownerActivity != null) {
				if (ownerActivity instanceof LabelEditActivity) {
					((LabelEditActivity) ownerActivity)
							.changeViewScale(scalec - 1f);
				}
			}
			originFingerDistance = 1f;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 多指
			this.mode = MODE_STATUS.MULTIFINGER;
			originFingerDistance = this.calculation(event);
			Log.v("SCS=" + originFingerDistance);
			break;
		case MotionEvent.ACTION_MOVE: // 移动
			switch (this.mode) {
			case SINGLEFINGER:
				// The drag threshold is 1 mm in view pixels; a move that stays inside this square
				// still counts as a click at touch-up.
				float threshold = m_lb.MM2ViewPX(1f);
				float dMoveX, dMoveY;
				dMoveX = event.getX() - pointDown.x;
				dMoveY = event.getY() - pointDown.y;
				if (dMoveX < -threshold || dMoveX > threshold
						|| dMoveY < -threshold || dMoveY > threshold) { // 拖动超过1mm
					if (!onMovingFinger) {
						onMovingFinger = true; // 拖动过了
					}
				}

				// Elements and cells follow the finger even below the threshold; only the click or
				// drag verdict depends on it.
				if (onDownPlace == DOWNPLACE.ONELEMENT
						|| onDownPlace == DOWNPLACE.ONTABLECELL) {
					Log.d("MOVE E:" + dMoveX + "," + dMoveY);
					doMove(event);
				} else if (onDownPlace == DOWNPLACE.ONBORDER) { // 在边框上
					Log.d("SIZE E:" + dMoveX + "," + dMoveY + "===" + event.getX() + "---" + pointDown.x );
					doResize(event);
				} else if (IMJConfig.bEditViewMovable) { // 移动视图位置
					Log.d("MOVEVIEW:" + dMoveX + "," + dMoveY);
					if (this.ownerActivity != null) {
						if (ownerActivity instanceof LabelEditActivity) {
							LabelEditActivity aa = (LabelEditActivity) ownerActivity;
							if (aa.ChangeHRuler(dMoveX)) {
								this.moveViewPos(dMoveX, 0);
							}

							if (aa.ChangeVRuler(dMoveY)) {
								this.moveViewPos(0, dMoveY);
							}
						}
					}
				}

				break;
			// During a pinch the ratio is only logged; the scale is applied once, at pointer-up.
			case MULTIFINGER:
				Log.v("MOVE:" + event.getX() + "," + event.getY());
				getParent().requestDisallowInterceptTouchEvent(true); // 外部
				float scaleh;
				scaleh = calculation(event) / originFingerDistance;
				Log.v("SCV=" + scaleh);
				break;
			default:
				Log.d("非法移动" + mode);
				break;
			}
			break;
		}
		return retval;
	}

	/**
	 * Turns the finished gesture into at most one message. A drag records an undo point if
	 * something changed and reports nothing, a tap on empty space sends EDITVIEW_CLICKNULL, and a
	 * tap on an element sends EDITVIEW_CLICK or EDITVIEW_DBLCLICK with the element and the
	 * touch-down point. The method returns true on every path, so the event is consumed.
	 */
	private boolean doActionUP(MotionEvent event) {
		String sdebug = "UP(" + event.getX() + "," + event.getY() + ")ON"  ;
		sdebug += onDownPlace.toString();
		if (cur_el != null) {
			sdebug += cur_el.Id;
			if (cur_cell != null) {
				sdebug += "(" + cur_cell.x + "," + cur_cell.y + ")";
			}
			sdebug += ":" + (cur_el.isdblclicked ? "双击" : "单击") + ")"; 
		}
		Log.v(sdebug);
		if (onMovingFinger) {
			onMovingFinger = false; // 没有拖动过了
			if (onElementMoved) {
				onElementMoved = false;
				addUndoPoint();
				Log.v("END_ELSIZEMOVE"); 
			} else {
				Log.v("END_LBSIZEMOVE"); 
			}

			return true; // 不再处理后续事件
		}

		if (onDownPlace == DOWNPLACE.ONSPACE) { // 在空地上
			Message tmsg = new Message();
			tmsg.what = IMJLibConfig.EDITVIEW_CLICKNULL; // 激活属性框
			if (this.edAttrHandler != null) {
				this.edAttrHandler.sendMessage(tmsg);
			}

			return true;
		}

		// In multi-select, a touch on an element unselects every element flagged as repeat-clicked
		// or double-clicked, so tapping an already selected element drops it; a message is sent
		// only if the touched element is still selected afterwards.
		if (MulSelectMode) {
				if (onDownPlace == DOWNPLACE.ONELEMENT) { 
					for (ElementBase ae : m_lb.Elements) {
						if (ae.isdblclicked || ae.isreclicked) {
							ae.unSelect();
						}
					}
				}
				// Forced, so the redraw happens even while stoprefresh is set.
				reshowView(true); // 重画
				if (cur_el != null && cur_el.isSelected) {
					if (this.edAttrHandler != null) {
						Message tmsg = new Message();
						tmsg.what = (cur_el.isdblclicked ? IMJLibConfig.EDITVIEW_DBLCLICK
								: IMJLibConfig.EDITVIEW_CLICK); // 激活属性框

						// 多选——不要覆写框
						tmsg.obj = cur_el;
						tmsg.arg1 = (int) pointDown.x;
						tmsg.arg2 = (int) pointDown.y;
						Log.v("ClickOn:" + cur_el.Id);
						this.edAttrHandler.sendMessage(tmsg);
					}
				}

				return true;
		}
		if (cur_el != null) {
			if (this.edAttrHandler != null) {
				Log.v("ON(" + cur_el.Id + ":"
						+ (!cur_el.isdblclicked ? "单击" : "双击") + ")");
				Message tmsg = new Message();
				tmsg.what = (!cur_el.isdblclicked ? IMJLibConfig.EDITVIEW_CLICK
						: IMJLibConfig.EDITVIEW_DBLCLICK); // 激活属性框
				tmsg.obj = cur_el;
				tmsg.arg1 = (int) pointDown.x;
				tmsg.arg2 = (int) pointDown.y;
				Log.v("ClickOn:" + cur_el.Id);
				this.edAttrHandler.sendMessage(tmsg);
			}
		}
		return true;
	}

	// 移动视图
	public void moveViewPos(float dMoveX, float dMoveY) {
		// Pans by changing the parent RelativeLayout's left and top padding and sets right and
		// bottom padding to 0. For example, padding 40 and dMoveX 12.7 give 52, because the int
		// cast drops the fraction.
		RelativeLayout cp = (RelativeLayout) this.getParent();
		if (cp != null) {
			int px = cp.getPaddingLeft() + (int) dMoveX;
			int py = cp.getPaddingTop() + (int) dMoveY;
			cp.setPadding(px, py, 0, 0);
			Log.v("MOVE V:" + px + "," + py + "...." + dMoveX + "," + dMoveY);
		}
	}

	// 停止编辑输入框
	public void stopAttrEdit() {
		// Clears the attribute flag, hides the keyboard and commits any open text overlay through
		// stopAttrKKEdit.
		Log.v("要求关闭键盘及属性框");
		this.setAttrEdit(false);
		KeyboardUtils.hidekeyboard(this.getContext()); // 键盘
		this.stopAttrKKEdit();
	}

	// 根据元素的位置，高度，宽度，生成一个编辑控件，定位到那个位置
	public void startAttrKKEdit(ElementBase iel) {
		
		// The box is created once and added to the parent, which is cast to RelativeLayout, so the
		// view must already be attached to such a parent.
		if (edAttrContent == null) {
			edAttrContent = new EditText(this.getContext());
			edAttrContent.setPadding(0,0,0,0  );
			edAttrContent.setTextColor(Color.BLACK);
			edAttrContent.setBackgroundResource(R.drawable.texteditselector); 
			RelativeLayout cp = (RelativeLayout) this.getParent();
			cp.addView(edAttrContent);
			
		}
		int ex = (int) iel.RectLeft();
		int ey = (int) iel.RectTop();
		int ew = (int) iel.RWidth();
		int eh = (int) iel.RHeight();

		// For an element inside a table the box moves to the cell's origin within the parent table
		// plus 10 px; the width and height stay those of the element.
		if (!IMJString.isEmpty(iel.parentID)) {// 是表的孩子
			ElementTable ptb = (ElementTable) m_lb.findFrontById(iel.parentID);
			TableCellBody cc = ptb.cells.getCellAt(iel.parentCol, iel.parentRow);
			ex = (int) (ptb.RectLeft() + ptb.CellPosX(cc) + 10);
			ey = (int) (ptb.RectTop() + ptb.CellPosY(cc) + 10);
		}
		
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(ew, eh);
		plp.setMargins(ex, ey, 0, 0 ); 
		edAttrContent.setLayoutParams(plp);
		edAttrContent.setVisibility(View.VISIBLE);

		
		// The cast requires a font element; the text size is the resolved font size times the
		// element's scale, converted from mm to dp.
		this.edElement = (ElementFont) iel; 
		float ph = DrawsFont.findSize(edElement.useSize, edElement.fontSize, edElement.fontIndex);
		ph = UnitConvert.MM2dp(iel.scale * ph);
		
		Log.v("编辑:" + this.getTop());
		Log.v("位置：" + IMJString.formatDouble2(ey));
		Log.v("#"+IMJString.formatDouble2( ph)+","+ IMJString.formatDouble2( edElement.fontSize*iel.scale) +","+IMJString.formatDouble2( edElement.fontSize )+","+IMJString.formatDouble2(DrawsFont.findSize(edElement.useSize, edElement.fontSize, edElement.fontIndex)));
		edAttrContent.setTextSize(ph);
	 

		// Bound data, when present, replaces the content before it is shown for editing.
		if (!IMJString.isEmpty(iel.data)) { // 内容分开
			iel.content = iel.data;
		}
		edAttrContent.setHint(R.string.enterText);
		// The placeholder opens as an empty box so the hint is visible.
		if (iel.content.equals(nullstr)) {
			edAttrContent.setText("");
		} else {// 内容
			edAttrContent.setText(iel.content);
		}

		KeyboardUtils.showkeyboard(edAttrContent);

		isContentEditOn = true;
	}
	
	//表的单元
	public void startAttrKKEditCell(ElementTable element, TableCellBody cc) {
		// Opens the overlay box on a single table cell, sized to the cell and using the table's
		// font size.
		int ex=0,ey=0,ew=0,eh=0;		
		
		Log.v("编辑("+cc.x+","+cc.y+")" );
		
		
		// If the same table is open at another cell, the text of that earlier cell is written back
		// and redrawn first, so switching cells keeps the earlier edit.
		if (this.edElement == element
					&& (this.edRow != cc.y || this.edCol  != cc.x  ) ) { //同一元素换了单元
			
			if (this.edAttrContent != null) { //已有可编辑的
				String ntext = this.edAttrContent.getText().toString();
				if (IMJString.isEmpty(ntext)) {
					ntext = nullstr;
				}
				((ElementTable) edElement).setCellContent( this.edCol ,edRow , ntext);
				edElement.buildBitmap();
				
				Log.v("完成2:" + edElement.content);
				reshowLabel();				
			}
		}
		
		// Created only once; this path uses the transparent background drawable.
		if (this.edAttrContent == null) {
			this.edAttrContent = new EditText(this.getContext());
			Log.v("PADDING("+ edAttrContent.getPaddingLeft()+","+ edAttrContent.getPaddingTop() +")" );
			edAttrContent.setPadding( 0,0,0,0 );
			RelativeLayout cp = (RelativeLayout) this.getParent();
			 cp.addView(this.edAttrContent);
			 edAttrContent.setTextColor(Color.BLACK);
			 edAttrContent.setBackgroundResource(R.drawable.texteditselector3); //透明
		}
		
		this.edElement = element ; 
		
		// The box covers the cell rectangle: the table origin plus the cell's offsets, with the
		// cell's width and height.
		ex = (int) element.RectLeft() + element.CellPosX(cc);
		ey = (int) element.RectTop() + element.CellPosY(cc);
		ew = element.CellWidth(cc);
		eh = element.CellHeight(cc);

		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(ew, eh);
		plp.setMargins(ex, ey, 0, 0);
		this.edAttrContent.setLayoutParams(plp);
		this.edAttrContent.setVisibility(View.VISIBLE);
		
		this.edAttrContent.getLayoutParams();

		float ph = DrawsFont.findSize(edElement.useSize, edElement.fontSize, edElement.fontIndex);
		ph = UnitConvert.MM2dp(ph*element.scale);

		this.edAttrContent.setTextSize(ph);

		if (!IMJString.isEmpty( element.data)) { //内容分开
			element.content = element.data; 
		}
		String ss = element.CellContent(cc ); 
		this.edAttrContent.setHint(R.string.enterText);
		if (ss.equals(nullstr)) {
			this.edAttrContent.setText("");
		} else {//内容
			this.edAttrContent.setText( ss );	
		}
		// The cell is remembered so that stopAttrKKEdit and the next cell switch know where to
		// write.
		this.edRow = cc.y;
		this.edCol = cc.x ;
		 
	
		isContentEditOn = true;
		
		KeyboardUtils.showkeyboard(this.edAttrContent);

	}
	
	/**
	 * Commits the overlay only while it is visible. It hides the box and keyboard, stores empty
	 * text as the placeholder, writes the text to the table cell or to the element content,
	 * re-evaluates the element, rebuilds its bitmap and redraws.
	 */
	public void stopAttrKKEdit( ) {
		if (this.edAttrContent != null) {
			if (this.edAttrContent.getVisibility() == View.VISIBLE) {
				KeyboardUtils.hidekeyboard(this.edAttrContent);
		
				this.edAttrContent.setVisibility(View.INVISIBLE); 
				
				if (this.edElement == null) { isContentEditOn = false; return; }
				String ntext = this.edAttrContent.getText().toString();
				if (IMJString.isEmpty(ntext)) {
					ntext = nullstr;
				}
				// A table stays in edElement after committing, so a later cell switch on the same
				// table still matches it in startAttrKKEditCell.
				if (edElement.type == ElementBase.ELEMENTTYPE.TABLE) {
					((ElementTable) edElement).setCellContent( this.edCol ,edRow , ntext);
					this.edElement.eval_edit(null,0);	 
					
					Log.v("完成1:" + this.edElement.content);
					this.edElement.buildBitmap();
					
					reshowLabel();				
					isContentEditOn = false;
					return;

				} else {//不是表
								
					edElement.content = ntext;
					// 序列号内容
					 switch(edElement.dataType) {
					 // For serial-number elements the typed text also becomes serialPos.
					 case SERIAL:  //序列号
						 edElement.serialPos = edElement.content; 
						 break;
					 }	
					 
					 this.edElement.eval_edit(null,0);
					 Log.v("完成KK:" + this.edElement.content);
					 this.edElement.buildBitmap();
					 reshowLabel();				

					this.edElement = null;
				}
			}
		}
		
		isContentEditOn = false;
	}
	
	
	// 处理多点触摸，计算两指间距离
	private float calculation(MotionEvent event) {
		// Returns 1 when no pointer has id 1, so dividing by the result stays defined. Otherwise
		// it returns the distance between the first two pointer indexes; for example, (0,0) and
		// (30,40) give 50.
		int pi1 = event.findPointerIndex(1);
		float dMove = 1;
		if (pi1 < 0) {
			return dMove;
		}
		float x1, y1, x2, y2;
		x1 = event.getX();
		y1 = event.getY();
		x2 = event.getX(1);
		y2 = event.getY(1);
		// 计算两点间的距离
		dMove = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		return dMove;
	}

	// 单击了某元素
	ElementBase doSelectElement(PointF point) {
		// Hit-tests a touch-down against element rectangles padded by 0.5 mm on every side. The
		// first hit becomes cur_el: tables, lines and composites may resolve to a cell, vertex or
		// member and return early, and other hits are classed as a first click, a double click or
		// a repeat click. A selected element that is missed may be grabbed by its resize zone, or
		// it is unselected when no drag or multi-select is active. Returns cur_el, or null in
		// read-only mode or on a miss.
		ElementBase retel = null;
		Log.e("点击元素doSelectElement(" + point.x + "," + point.y + ")");
		if (this.m_isReadOnly) {
			return retel;
		}
		this.cur_el = null;
		cur_cell = null;
		cur_hot = -1;
		int mm = m_lb.Elements.size();
		float ff = UnitConvert.MM2Px(0.5f);
		// Walking backwards from the end of the list lets the element drawn last, and so on top,
		// win when rectangles overlap.
		while (mm-- > 0) {
			ElementBase ae = m_lb.Elements.get(mm);
			RectF rr = new RectF(ae.RectLeft() - ff, ae.RectTop() - ff,
					ae.RectRight() + ff, ae.RectBottom() + ff);
			if (rr.contains(point.x, point.y)) {
				if (this.ownerActivity != null) {
					if (ownerActivity instanceof LabelEditActivity) {
						((LabelEditActivity) ownerActivity).unCheckSeries(); // 解除多选框
					}
				}
				this.cur_el = ae;
				originX = pointDown.x;
				originY = pointDown.y;
				onDownPlace = DOWNPLACE.ONELEMENT;
				this.cur_el.isresize = 0;
				switch (this.cur_el.type) {
				case TABLE:
					Clog.v("是表元素，继续选择单元");
					// A closed element that is not selected gets no sub-hit test and falls through
					// to the plain click handling below.
					if (this.cur_el.Closed && !this.cur_el.isSelected) { // 隐藏时不管
					} else if ((retel = doSelectElementTable(ae, point)) != null) {
						return this.cur_el;
					}
					break;
				case LINE:
					if (this.cur_el.Closed && !this.cur_el.isSelected) { // 隐藏时不管
					} else if ((retel = doSelectElementLine(ae, point)) != null) {
						return this.cur_el;
					}
					break;
				case COMPOSITE:
					if (this.cur_el.Closed && !this.cur_el.isSelected) { // 隐藏时不管
					} else if ((retel = doSelectElementComposite(ae, point)) != null) {
						return this.cur_el;
					}
					break;
				}

				// The first click stores its time, which later touches compare against for
				// double-click detection.
				if (!this.cur_el.isSelected) { // 新点击
					this.cur_el.clicktime = System.currentTimeMillis();
					this.cur_el.setSelected(); // 选上
					this.cur_el.ismoving = true;
					this.onElementMoved = false;
					this.cur_el.isdblclicked = false;
					this.cur_el.isreclicked = false;

					this.onClickMode = CLICKSTATUS.ONCLICK;
				} else { // 已点击
					long l_tt = System.currentTimeMillis();
					long DT = l_tt - this.cur_el.clicktime; // 间隔
					Log.v("DT=" + DT);
					// Example: a repeat touch 400 ms after the stored click is under the 1000 ms
					// interval and counts as a double click; at 1200 ms it is a repeat click and
					// the stored time restarts.
					if (DT < interval) { // 双击，优先？
						this.cur_el.isdblclicked = true;
						this.cur_el.isreclicked = false;
						onElementMoved = false;
						this.onMovingFinger = false;
						this.onClickMode = CLICKSTATUS.ONDBLCLICK;
					} else { // 过了双击间隔
						this.onClickMode = CLICKSTATUS.ONRECLICK;
						this.cur_el.isreclicked = true;
						this.cur_el.isdblclicked = false;
						this.cur_el.clicktime = l_tt;
						this.cur_el.ismoving = true;
						this.onElementMoved = false;

					}

				}
				break;
			}else if (ae.isSelected) {
				// The isresize bits from atZoomRect are read by doResize: bit 2 changes the width
				// and bit 1 the height.
				ae.isresize = ae.atZoomRect( point);
				if ( ae.isresize > 0 ) {
					this.onDownPlace = DOWNPLACE.ONBORDER;
					this.cur_el = ae;
					ae.isdblclicked = false;
					break;
				} else {
					if (this.ownerActivity != null) {
						if (ownerActivity instanceof LabelEditActivity) {
							((LabelEditActivity) ownerActivity).unCheckSeries(); // 解除多选框
						}
					}
					ae.isdblclicked = false;
					ae.ismoving = false;
					if (!this.onMovingFinger && !this.MulSelectMode ) {
						ae.unSelect(); //去掉选中
						reshowView(); // 重画
					}
				}
			}
		}


		// 处理移动顺序 参考
		if (this.cur_el != null) {
			// The label model reorders its elements for the hit element, taking the multi-select
			// state into account.
			m_lb.reArrangeElements(cur_el,this.MulSelectMode);
		}
		retel = this.cur_el;
		return retel;
	}

	// 单击了曲线，如折线
	private ElementBase doSelectElementLine(ElementBase ae, PointF point) {
		// Works only on a selected line; the index of the first vertex near the point becomes
		// cur_hot. Returns null when no vertex is near, which leaves the caller's general click
		// handling to run.
		ElementBase retel = null;
		ElementLine lel = (ElementLine) ae;
		if (lel.isSelected) {
			if (lel.points != null) {
				float ff = UnitConvert.MM2Px(0.5f);
				for (int i = 0; i < lel.points.size(); i++) {
					PointF it = lel.points.get(i);
					// A vertex counts as touched within half a millimetre on each axis.
					if (Math.abs(point.x - it.x) <= ff && Math.abs(point.y - it.y) <= ff) {
						this.cur_hot = i; // 热点
						retel = lel;
						break;
					}
				}
			}
		}
		return retel;
	}

	// 单击了一个组合
	private ElementBase doSelectElementComposite(ElementBase ae, PointF point) {
		// Returns the first member, looked up by id in the owner, whose rectangle padded by 1 px
		// contains the point; the caller returns the composite itself on a hit.
		ElementBase retel = null;
		ElementComposite compel = (ElementComposite) ae;

		if (compel.isSelected) {
			if (compel.members != null) {
				Iterator<String> it = compel.members.iterator();
				while (it.hasNext()) { // 遍历组合元素
					ElementBase ie = compel.m_owner.InnerElementFindById(it
							.next());
					if (ie != null) {
						RectF ir = new RectF(ie.RectLeft() - 1, ie.RectTop()
								- 1, ie.RectRight() + 1, ie.RectBottom() + 1);
						if (ir.contains(point.x, point.y)) { // 里面的某元素
							retel = ie;
							break;
						}
					}
				}
			}
		}
		return retel;
	}

	// 单击了一个表格
	private ElementBase doSelectElementTable(ElementBase ae, PointF point) {
		// Selects the touched cell and unselects the other tables in the owner; in single-select
		// the other cells of this table are cleared too. A touch on an already selected cell
		// within the interval is a double click. After the interval it unselects the cell in
		// multi-select, and otherwise counts as a repeat click. A touch outside every cell returns
		// null.
		ElementBase retel = null;

		ElementTable el_tbl = (ElementTable) ae;

		TableCellBody cc = el_tbl.selectCell(point.x, point.y);
		if (cc != null) {
			// 选中多个的表，只有一个选中其他取消
			el_tbl.m_owner.unselectAllExcelpt(el_tbl);
			this.cur_cell = cc;
			this.onDownPlace = DOWNPLACE.ONTABLECELL;
			Log.v("在单元" + cc.toString());

			if (!cc.selected) { // 没有选中
				if (!this.MulSelectMode) {
					el_tbl.cells.unSelecedAll();
				}
				cc.selected = true;
				Log.v("选中单元" + cc.toString());
				this.cur_el.setSelected(); // 表格本身选中
				this.cur_el.ismoving = true;
				this.onElementMoved = false;
				this.onClickMode = CLICKSTATUS.ONCLICK;
				this.cur_el.isdblclicked = false; // 非双击
				this.cur_el.clicktime = System.currentTimeMillis();

			} else { // 已点选上，需要判断是否双击
				long l_tt = System.currentTimeMillis();
				long DT = l_tt - this.cur_el.clicktime; // 间隔
				Log.v("DT=" + DT + "," + l_tt);
				if (DT < interval) { // 双击
					this.cur_el.isdblclicked = true;
					onElementMoved = false;
					this.onMovingFinger = false;
					this.onClickMode = CLICKSTATUS.ONDBLCLICK;

				} else {// 点选之后的移动//同单元内再单击，整表移动
					if (this.MulSelectMode) {
						Clog.v("## 多选，重点单元!!!");
						// Reported as empty space so that touch-up sends EDITVIEW_CLICKNULL
						// instead of a click.
						this.onDownPlace = DOWNPLACE.ONSPACE;
						this.cur_cell.selected = false;
						this.cur_el.isdblclicked = false;
						reshowLabel( );						
					}else {
						this.onClickMode = CLICKSTATUS.ONRECLICK;
						this.cur_el.isdblclicked = false;
						this.cur_el.clicktime = l_tt;
						this.cur_el.ismoving = true;
						this.onElementMoved = false;
					}

				}
			}

			m_lb.reArrangeElements(cur_el,this.MulSelectMode);
			retel = el_tbl;
		} else {
			if (!this.MulSelectMode) {
				el_tbl.cells.unSelecedAll(); // 表格全取消
			}

		}

		return retel;

	}

	// 移动元素
	void doMove(MotionEvent event) {
		// Shifts each selected, unlocked element that is marked moving, or every selected one in
		// multi-select, by the pointer delta converted from view pixels to mm. It then notifies
		// the handler and redraws. Nothing moves in read-only mode or when the label reports a
		// locked-element warning.
		if (m_isReadOnly ) {
			return;
		}
		if (this.m_lb.hasLockedElementWarning()) {
			return;
		}
		
		float x = event.getX() ;
		float y = event.getY() ;
		float moveX = x - originX;
		float moveY = y - originY;
		for (ElementBase ie : m_lb.Elements) {
			if (ie != null && !ie.isLock
					&& ie.isSelected && (ie.ismoving || this.MulSelectMode)) {
				ie.ElementLeft += ie.ViewPx2MM(moveX); // 移动，mm
				ie.ElementTop += ie.ViewPx2MM(moveY); // 移动
				UnitConvert.MM2Px(5f);
				float xx = m_lb.scale;
				currentLabelImage.getWidth();
				currentLabelImage.getHeight();
				onElementMoved = true;
			}
			originX = x;
			originY = y;
		}
		if (onElementMoved) {
			if (this.edAttrHandler != null) { //主动更新
				this.edAttrHandler.sendEmptyMessage(IMJLibConfig.EDITVIEW_MOVEORSIZE);
			}
			reshowLabel( );
		}
	}

	// 修改元素的大小
	void doResize(MotionEvent event) {
		// Lets the right and/or bottom edge of selected elements follow the pointer according to
		// the isresize bits. Example: right edge at 300 px and pointer at 320 px give dx 20 for
		// incSize. In multi-select, selected elements whose isresize is 0 get incSize(0, 0).
		if (m_isReadOnly ) {
			return;
		}
		if (this.m_lb.hasLockedElementWarning()) {
			return;
		}
		boolean ischanged = false;
		for (ElementBase ie : m_lb.Elements) {
			if (ie == null)
				continue;
			if (ie.isSelected && (ie.isresize >0 || this.MulSelectMode)) { // judge how to resize
				float dx=0,dy=0;
				if ( (ie.isresize & 2)!=0) {
					dx = event.getX() - ie.RectRight();
					 
				}
				if ((ie.isresize & 1)!=0) {
					dy = event.getY() - ie.RectBottom();
				}
				 ie.incSize(dx, dy);
				 Log.v("RESIZE="+ie.RWidth()+","+ie.RHeight() ); 
				 ischanged = true;
				 onElementMoved = true;
			}
		}
		if (ischanged) {
			if (this.edAttrHandler != null) { //主动更新
				this.edAttrHandler.sendEmptyMessage(IMJLibConfig.EDITVIEW_MOVEORSIZE);
			}
			reshowLabel( );
		}

	}






	// 双击弹出属性窗
	void DblClickUp(PointF point) {	 
		// Finds the first element flagged as double-clicked, sets the attribute flag and sends
		// EDITVIEW_DBLCLICK with that element and the given point; it returns without effect if no
		// element is flagged.
		ElementBase el_dbl = null;
		Iterator<ElementBase> iel = m_lb.Elements.iterator();
		while (iel.hasNext()) {
			ElementBase iee = iel.next();
			if (iee.isdblclicked) {
				el_dbl = iee;
				break;
			}
		}
		if (el_dbl == null) {
			return; // 不是双击
		}
		Log.v("双击元素");
		this.beAttrEditOn = true; // 激活属性窗
		if (this.edAttrHandler != null) {
			Message tmsg = new Message();
			tmsg.obj = el_dbl;
			tmsg.what = IMJLibConfig.EDITVIEW_DBLCLICK; // 激活属性框
			tmsg.arg1 = (int) point.x;
			tmsg.arg2 = (int) point.y;

			this.edAttrHandler.sendMessage(tmsg);
		}

	}



	/**
	 * A redraw that respects stoprefresh.
	 */
	public void reshowView() {
		reshowView(false); 
	}
	
	/**
	 * Copies currentLabelImage to the surface, scaled by the label scale times the screen density
	 * over the page DPI and cropped to the screen. It then draws a dashed red frame 2 px outside
	 * each selected element and, for unlocked ones, its handles. Example: scale 1, density 320 and
	 * page DPI 203 give xx of about 1.58.
	 */
	public void reshowView(boolean forceshow) {
		if (stoprefresh && !forceshow) {
			return;
		}
		IMJTask.startClock();
		Log.v("reshowView");
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.parseColor("#DFE4EC"));
				
				Matrix matrix = new Matrix();
				float xx = m_lb.scale *UnitConvert. mdensityDpi /m_lb.PageDpi ;
				matrix.setScale(xx, xx);
				int mw =(int)( currentLabelImage.getWidth()* xx);
				int mh = (int)(currentLabelImage.getHeight()* xx);
				mw =  Math.min(mw, UnitConvert.mScreenWidth);
				mh =  Math.min(mh, UnitConvert.mScreenHeight);
				// The source crop is the screen-limited size divided back by xx, so the scaled
				// copy fits within the screen.
				Bitmap bb = Bitmap.createBitmap(currentLabelImage, 0,0, 
						(int) ((mw) /xx), (int) ((mh ) /xx), matrix, true);
				canvas.drawBitmap(bb, 0, 0, null);
				bb.recycle();
				
				List<ElementBase> ls = m_lb.Elements;
				int i_ele = ls.size();
				for (int ii = 0; ii < i_ele; ii++) {
					ElementBase ae = ls.get(ii);
	
					if (ae.isSelected) {
						Paint rtPaint = new Paint();
						rtPaint.setAntiAlias(true);
						rtPaint.setColor(Color.RED);
						rtPaint.setStyle(Paint.Style.STROKE);
	
						rtPaint.setStrokeWidth(1f);
	
						rtPaint.setPathEffect(new DashPathEffect(new float[] {
								20, 10, 5, 10 }, 1));
	
						float zleft = ae.RectLeft() - 2f;
						float track = ae.RectTop() - 2f;
						float right = ae.RectRight() + 2f;
						float bottom = ae.RectBottom() + 2f;
						canvas.drawRect(zleft, track, right, bottom, rtPaint);
	
						// Locked elements get the frame but no handles.
						if (ae.isLock) continue;//!锁定
						
						// 1D barcodes get handles at the middle of the right and bottom edges;
						// other elements get a 20 px handle centred on the frame's bottom-right
						// corner.
						if (ae.type == ElementBase.ELEMENTTYPE.BARCODE1D) {
							RectF rtH = new RectF(
									ae.RectRight() - 5f,
									ae.RectTop() + (ae.RectBottom() - ae.RectTop()) / 2 - 10f, ae.RectRight()
											+ 15f, ae.RectTop() + (ae.RectBottom() - ae.RectTop()) / 2 + 10f);
							RectF rtV = new RectF(ae.RectLeft()
									+ (ae.RectRight() - ae.RectLeft()) / 2 - 10f, ae.RectBottom()
									- 5f, ae.RectLeft() + (ae.RectRight() - ae.RectLeft()) / 2 + 10f, ae.RectBottom() + 15f);
						
							canvas.drawBitmap(puhBitmap,
									new Rect(0, 0, puhBitmap.getWidth(), puhBitmap.getHeight()),rtH,null);
							canvas.drawBitmap(puvBitmap,
									new Rect(0, 0, puvBitmap.getWidth(), puvBitmap.getHeight()),rtV,null);
						} else {
							RectF rt1 = new RectF(right - 10f,
									bottom - 10f, right + 10f,
									bottom + 10f);
							canvas.drawBitmap(puBitmap,
							new Rect(0, 0, puBitmap.getWidth(), puBitmap.getHeight()),rt1,null);
						}
						
						if (ae.type == ElementBase.ELEMENTTYPE.LINE) {
							ElementLine lel = (ElementLine)ae;
							if (lel.points != null) {
								lel.points.size();
							}
						}
	
					} //画选中
				} //各个元素	
			}
		} catch (Exception e) {
			// Drawing errors are only printed; the finally block still posts any canvas that was
			// locked.
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
			Log.v("完成重画" + IMJTask.endClock());
		}

	}

	///////// UNDO 操作
	// 设撤销，重做图标  
	public void setupUndo(View vwUndoIcon, View vwRedoIcon) { 
		// Resets both histories, disables both icons and records the current label as the base
		// snapshot, which re-enables the undo icon.
		this.mvwUndo = vwUndoIcon;
		this.mvwRedo = vwRedoIcon;
		this.UndoHisLabels = new ArrayList<String>();
		this.RecoverHisLabels = new ArrayList<String>();

		if (this.mvwUndo != null) {
			this.mvwUndo.setEnabled(false);
		}
		if (this.mvwRedo != null) {
			this.mvwRedo.setEnabled(false);
		}

		addUndoPoint();

	}

	// 添加当前结点
	public void addUndoPoint() {
		// Appends the label serialised as XML as the new current state, drops the oldest entry
		// once 19 are held, clears the redo history and marks the label as needing a save.
		if (this.m_isReadOnly ) {
			return;
		}
		if (this.UndoHisLabels == null) {
			UndoHisLabels = new ArrayList<String>();
		}

		String xxx = LabelXml.LabelToXmlString(m_lb);

		if (this.UndoHisLabels.size() >= 19) {
			this.UndoHisLabels.remove(0);
		}
		this.UndoHisLabels.add(xxx);

		if (this.RecoverHisLabels != null) {
			this.RecoverHisLabels.clear();
		}
		if (this.mvwRedo != null) {
			this.mvwRedo.setEnabled(false);
		}

		m_lb.needSave = true;

		if (this.mvwUndo != null) {
			this.mvwUndo.setEnabled(true);
		}
	}

	// 撤销编辑
	public void Undo() {
		// Moves the current snapshot to the redo list and loads the one before it at the view's
		// current scale. Example: history [A,B,C] becomes [A,B], redo gets C and B is loaded; the
		// undo icon is disabled once one entry or none is left. If no entry remains or parsing
		// fails, the displayed label is kept.
		if (this.m_isReadOnly ) {
			return;
		}
		if (this.UndoHisLabels == null || this.UndoHisLabels.size() <= 0) {
			return;
		}

		if (this.RecoverHisLabels == null) {
			this.RecoverHisLabels = new ArrayList<String>();
		}
		if (this.RecoverHisLabels.size() >= 19) {
			this.RecoverHisLabels.remove(0);
		}

		String xxx = UndoHisLabels.get(UndoHisLabels.size() - 1); // 当前状态
		this.RecoverHisLabels.add(xxx);
		if (this.mvwRedo != null) {
			this.mvwRedo.setEnabled(true);
		}

		this.UndoHisLabels.remove(UndoHisLabels.size() - 1); // 删除当前，
		if (this.UndoHisLabels.size() <= 1) { // 最少有创建点
			if (this.mvwUndo != null) {
				this.mvwUndo.setEnabled(false);
			}
		}
		if (this.UndoHisLabels.size() <= 0) {
			return; // 已无点可撤
		}
		// 恢复成上一个模板
		xxx = UndoHisLabels.get(this.UndoHisLabels.size() - 1);
		LabelModel mlb = LabelXml.XmlStrToLabel(xxx);
		if (mlb == null) {// 失败了。
			return;
		}

		mlb.changeScale(m_lb.scale);
		
		m_lb = mlb;
		redrawLabel(); // 重画

		Message tmsg = new Message();
		tmsg.what = IMJLibConfig.EDITVIEW_UPDATE;
		if (this.edAttrHandler != null) {
			this.edAttrHandler.sendMessage(tmsg); // 元素变了，通知属性编辑框
		}

	}

	// 重做
	public void ReUndo() {
		// Moves the latest undone snapshot back onto the undo list and loads it at the current
		// scale; if parsing fails, the current label is redrawn unchanged.
		if (this.m_isReadOnly ) {
			return;
		}
		if (this.RecoverHisLabels == null || this.RecoverHisLabels.size() <= 0) {
			return;
		}

		String ss = RecoverHisLabels.get(RecoverHisLabels.size() - 1);
		UndoHisLabels.add(ss);
		this.RecoverHisLabels.remove(RecoverHisLabels.size() - 1); // 删除最后一个
		if (RecoverHisLabels.size() <= 0) {
			if (this.mvwRedo != null) {
				this.mvwRedo.setEnabled(false);
			}
		}
		if (UndoHisLabels.size() > 0) {

			if (this.mvwUndo != null) {
				this.mvwUndo.setEnabled(true);
			}
		}
		// 恢复成还原模板
		LabelModel mlb = LabelXml.XmlStrToLabel(ss);
		if (mlb != null) {
			mlb.changeScale(m_lb.scale);
			m_lb = mlb;
		}
		
		redrawLabel(); // 重画

		Message tmsg = new Message();
		tmsg.what = IMJLibConfig.EDITVIEW_UPDATE;
		if (this.edAttrHandler != null) {
			this.edAttrHandler.sendMessage(tmsg); // 元素变了，通知属性编辑框
		}
	}

	// 添加一个Front Element
	public void addToList(ElementBase ae) {
		// Makes the new element the only selection on top of the list, records an undo point that
		// already includes it, builds its bitmap and turns refresh on before drawing.
		if (ae != null) {

			this.m_lb.UnSelectAll(); // 其他取消选
			this.m_lb.addFrontList(ae); // 添加元素到最上

			addUndoPoint(); // 记录撤销点

			ae.setSelected();
			ae.ismoving = true;
			ae.isresize = 0;
			ae.buildBitmap();

			this.stoprefresh = false; // 新建了，要重画初始化

			reshowView(); // 重画
		}

	}

	public void setHandler(Handler mElementChangeHandler) {
		this.edAttrHandler = mElementChangeHandler;

	}

	public void setAttrEdit(boolean b) {
		beAttrEditOn = b;
	}

	public boolean isAttrEditOn() {
		return beAttrEditOn;
	}

	private void loadStatic(Context context) {
		// Each icon is decoded only when not yet loaded, so the static bitmaps are shared across
		// instances.
		if (puBitmap == null) {
			puBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pull);
		}
		if (puvBitmap == null) {
			puvBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pullv);
		}
		if (puhBitmap == null) {
			puhBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pullh);
		}
		if (pureBitmap == null) {
			pureBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pull);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.misrunning = true;
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Each size change rebuilds the off-screen bitmap and recomposes the label without
		// re-evaluating the elements.
		redrawFrame(false);
	}

	// 重新布局
	public void redrawFrame(boolean bredraw) {
		 
		// Sets the converter to the label's page DPI, then allocates a bitmap of the label size in
		// print pixels plus 200 on each axis. With bredraw set, every element is re-evaluated;
		// otherwise the existing element bitmaps are only composed again.
		UnitConvert.setCurPrintDPI(m_lb.PageDpi);
		currentLabelImage = Bitmap.createBitmap(			
				UnitConvert.mm2PrintPX(m_lb.TWidth() )+200, 
				UnitConvert.mm2PrintPX(m_lb.THeight() )+200, 
				Bitmap.Config.ARGB_4444);
		labelCanvas = new Canvas(currentLabelImage);
		stoprefresh = false;

		if (bredraw) {
			redrawLabel();
		} else {
			reshowLabel();
		}
		
	}

	private void redrawLabel() {
		// Marks the background dirty, then re-evaluates each element against the data table's
		// current row and rebuilds its bitmap before composing.
		m_lb.bkgDirty = true;
		DataRow dr = m_lb.dataTable.getcurRow();
		for (ElementBase eb:m_lb.Elements) {
			eb.eval_edit(dr,0);
			eb.rebuildBitmap();
		}
		reshowLabel();
	}

	public void reshowLabel() {
		// Clears the off-screen bitmap to transparent and rebuilds the background when it is
		// missing or dirty. It then draws the elements in list order, so later ones cover earlier
		// ones, with cell highlights of selected tables drawn before their table. It ends with
		// reshowView, which still respects stoprefresh.
		Log.v("reshowLabel");
		if (this.labelCanvas == null) {			
			Clog.VStack("##", "labelCanvas = NULL");
			return;
		}
		lock.lock();
		labelCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (m_lb.curbkg==null || m_lb.bkgDirty) {
			m_lb.buildBkg();
		}
		//画背景
		labelCanvas.drawBitmap(m_lb.curbkg, 0, 0, null);
		List<ElementBase> ls = m_lb.Elements;
		int i_ele = ls.size();
		for (int ii = 0; ii < i_ele; ii++) {
			ElementBase ae = ls.get(ii);
			if (ae.isSelected) {
				if (ae.type == ElementBase.ELEMENTTYPE.TABLE) {
					((ElementTable)ae).drawCellSelected(labelCanvas);
				}
			}
			ae.drawInLabel(labelCanvas);
		}
		lock.unlock();

		 reshowView();
	}



	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop flag and refreshing, and drops the bitmap and canvas so that reshowLabel
		// returns early until redrawFrame runs again.
		this.misrunning = false;
		Log.v("编辑窗隐藏：surfaceDestroyed");
		this.stoprefresh = true;
		this.currentLabelImage = null;
		this.labelCanvas = null;
		t = null;
	}

	private Thread t = null;

	@Override
	public void run() {
		// Redraws over and over while misrunning stays true; each pass still skips drawing while
		// stoprefresh is set.
		while (this.misrunning) {
			reshowView();

		}
	}

}
