/*
 * Wires the move-and-resize bar to every selected element of the current label, through one
 * handler for single taps and another for held buttons. Both handlers move an element by 0.5 in
 * ElementLeft or ElementTop and resize it in steps of 4 through incSize. Taps, handled by
 * onClicker, also cover rotation. They are refused through hasLockedElementWarning, redraw only
 * when a selected element changed, and add an undo point only after a resize or rotate. Holds,
 * handled by kmlongClicker, cover the ten non-rotate buttons. They are refused silently through
 * hasLockedElement, rebuild each selected element's bitmap on every repeat, redraw each time, and
 * never add an undo point.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.view.View;
import android.widget.LinearLayout;

import com.selrabex.imjlib.imjcommon.view.IMJLongClickImageView;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.LabelEditActivity;

/**
 * @brif 编辑模式下移动、缩放和旋转选中元素的底部工具栏
 *
 */
public class LabelEditBottomToolMove extends SubFrameViews {
	/**
	 * The ten arrow and size buttons get both a tap listener and a repeat listener. rotate_element
	 * gets only the tap listener, so holding it does not repeat.
	 */
	public LabelEditBottomToolMove(LabelEditActivity labelActivity, LinearLayout bottomToolLayout) {
        super(labelActivity,bottomToolLayout,R.layout.labeledit_bottomtoolmovesize);
        IMJLongClickImageView move_left =  bottomToolLayout.findViewById(R.id.move_left);
        IMJLongClickImageView move_right = bottomToolLayout.findViewById(R.id.move_right);
        IMJLongClickImageView move_up = bottomToolLayout.findViewById(R.id.move_up);
        IMJLongClickImageView move_down = bottomToolLayout.findViewById(R.id.move_down);
        IMJLongClickImageView sizedn_horz = bottomToolLayout.findViewById(R.id.sizedn_horz);
        IMJLongClickImageView sizeup_horz = bottomToolLayout.findViewById(R.id.sizeup_horz);
        IMJLongClickImageView sizedn_vert = bottomToolLayout.findViewById(R.id.sizedn_vert);
        IMJLongClickImageView sizeup_vert = bottomToolLayout.findViewById(R.id.sizeup_vert);
        IMJLongClickImageView sizedn_lefttop = bottomToolLayout.findViewById(R.id.sizedn_lefttop);
        IMJLongClickImageView sizeup_rightbottom = bottomToolLayout.findViewById(R.id.sizeup_rightbottom);

        IMJView.setOnclicker(bottomToolLayout,R.id.move_left,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.move_up,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.move_right,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.move_down,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.rotate_element,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizeup_horz,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizeup_vert,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizedn_horz,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizedn_vert,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizedn_lefttop,onClicker);
        IMJView.setOnclicker(bottomToolLayout,R.id.sizeup_rightbottom,onClicker);

        move_left.setlongclickrepeatlistener(kmlongClicker,50);
        move_up.setlongclickrepeatlistener(kmlongClicker,50);
        move_right.setlongclickrepeatlistener(kmlongClicker,50);
        move_down.setlongclickrepeatlistener(kmlongClicker,50);
        sizedn_horz.setlongclickrepeatlistener(kmlongClicker,50);
        sizeup_horz.setlongclickrepeatlistener(kmlongClicker,50);
        sizedn_vert.setlongclickrepeatlistener(kmlongClicker,50);
        sizeup_vert.setlongclickrepeatlistener(kmlongClicker,50);
        sizedn_lefttop.setlongclickrepeatlistener(kmlongClicker,50);
        sizeup_rightbottom.setlongclickrepeatlistener(kmlongClicker,50);
    }

	/**
	 * Runs once per repeat while a button is held. Unlike onClicker, it checks hasLockedElement
	 * and not the warning variant.
	 */
	IMJLongClickImageView.IMJLongClickRepeatListener kmlongClicker = (v)->{
            if (v == null) {
                return;
            }
            if(_labelActivity.m_labelview.m_lb.hasLockedElement())
                return;

            int id = v.getId();

            // Applies the step to each selected element. With nothing selected the loop does
            // nothing, but reshowLabel still runs below.
            for (ElementBase ele : _labelActivity.m_labelview.m_lb.Elements) {
                if (!ele.isSelected) continue;
                if (id == R.id.move_left
                        || id == R.id.move_right
                        || id == R.id.move_up
                        || id == R.id.move_down) {
                    if (id == R.id.move_left) {//左
                        ele.ElementLeft -= 0.5;
                    } else if (id == R.id.move_right) {//右
                        ele.ElementLeft += 0.5;
                    } else if (id == R.id.move_up) {//上
                        ele.ElementTop -= 0.5;
                    } else if (id == R.id.move_down) {//下
                        ele.ElementTop += 0.5;
                    }
                }
                // A move id matches no case here, so on a move only the position changes before
                // the bitmap rebuild.
                switch (id) {
                    case R.id.sizeup_horz://横向扩大
                        ele.incSize(4, 0);
                        break;
                    case R.id.sizedn_horz://横向缩小
                        ele.incSize(-4, 0);
                        break;
                    case R.id.sizeup_vert://纵向扩大
                        ele.incSize(0, 4);
                        break;
                    case R.id.sizedn_vert://纵向缩小
                        ele.incSize(0, -4);
                        break;
                    case R.id.sizedn_lefttop:
                        ele.incSize(-4, -4);
                        break;
                    case R.id.sizeup_rightbottom:
                        ele.incSize(4, 4);
                        break;

                }
                // This rebuild runs for every selected element on every repeat, moves included,
                // whereas onClicker rebuilds bitmaps only after a resize or rotate.
                ele.buildBitmap();
            }

            _labelActivity.m_labelview.reshowLabel();
    };

    protected View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A locked element cancels the whole tap through hasLockedElementWarning before any
            // selected element is changed.
            if(_labelActivity.m_labelview.m_lb.hasLockedElementWarning())
                return;

            // bMove and bResize become true only when at least one selected element was changed.
            // They decide whether the view is redrawn and whether an undo point is added.
            boolean bResize=false;
            int id = v.getId();
            boolean bMove=false;
            for (ElementBase ele : _labelActivity.m_labelview.m_lb.Elements) {
                if (!ele.isSelected) continue;
                if (id == R.id.move_left
                        || id == R.id.move_right
                        || id == R.id.move_up
                        || id == R.id.move_down) {

                    if (id == R.id.move_left) {//左
                        ele.ElementLeft -= 0.5;
                    } else if (id == R.id.move_right) {//右
                        ele.ElementLeft += 0.5;
                    } else if (id == R.id.move_up) {//上
                        ele.ElementTop -= 0.5;
                    } else if (id == R.id.move_down) {//下
                        ele.ElementTop += 0.5;
                    }
                    bMove=true;
                }


               if (id == R.id.sizeup_horz
                        || id == R.id.sizedn_horz
                        || id == R.id.sizeup_vert
                        || id == R.id.sizedn_vert
                        || id == R.id.sizedn_lefttop
                        || id == R.id.sizeup_rightbottom){
                   if (id == R.id.sizedn_horz) {//横向缩小
                        ele.incSize(-4,0);
                    } else if (id == R.id.sizeup_horz) {//横向扩大
                        ele.incSize(4,0);
                    } else if (id == R.id.sizedn_vert) {  //纵向缩小图
                        ele.incSize(0,-4);
                    } else if (id == R.id.sizeup_vert) { //纵向扩大图
                       ele.incSize(0,4);
                    } else if (id == R.id.sizedn_lefttop) {
                       ele.incSize(-4,-4);
                   } else if (id == R.id.sizeup_rightbottom) {
                       ele.incSize(4,4);
                   }

                   ele.buildBitmap();
                   bResize=true;
                }

               if (id == R.id.rotate_element) {
                   // isresize is reset to 0 before rotate90, and the bitmap is rebuilt after the
                   // rotation so the redraw shows the turned element.
                   ele.isresize=0;
                   ele.rotate90();
                   ele.buildBitmap();
                   bResize=true;
               }
            }



            // With no selected element neither flag is set, so nothing is redrawn. A tap that only
            // moves redraws but adds no undo point, because addUndoPoint runs only when bResize is
            // true.
            if (bMove || bResize) {
                _labelActivity.m_labelview.reshowLabel();
                if (bResize)
                    //操作结束
                    _labelActivity.m_labelview.addUndoPoint();

            }
        }
    };
}
