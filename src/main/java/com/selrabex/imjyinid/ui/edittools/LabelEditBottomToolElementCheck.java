/*
 * Builds an edit panel that lists element types as radio buttons and offers move, resize and
 * rotate controls for the selected label elements. Checking a type posts what=1 to the caller's
 * Handler and reveals a detail view, and a click on that view posts what=2 with the same index. A
 * tap goes through onClicker, which edits every selected element and then redraws, adding an undo
 * point only for resize or rotate. Holding a move or resize button drives kmlongClicker, which
 * repeats the same edits without undo points.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrabex.imjlib.imjcommon.view.IMJLongClickImageView;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.sjform.utils.DensityUtils;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditBottomToolElementCheck extends SubFrameViews {
	/**
	 * Every view is looked up through rootview, so the layout given to super must put
	 * tvElementDetail, radioGroup2 and all arrow ids under it. The listener fields are initialized
	 * after super(...) returns and before this body runs, so they are non-null when registered
	 * below.
	 */
	public LabelEditBottomToolElementCheck(LabelEditActivity activity, final LinearLayout rootview, String[] elementTypes, final Handler selectHandler) {
        super(activity, rootview, R.layout.labeledit_bottomtool_element_check);
        
        final View tvElementDetail =  rootview.findViewById(R.id.tvElementDetail);
        // The check listener stores the tag before any message is sent, and this view stays hidden
        // until a type is checked, so the Integer unboxing in the click handler finds a tag
        // whenever a handler exists.
        tvElementDetail.setVisibility(View.GONE);
        tvElementDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectHandler != null) {
					Message msg = new Message();
					msg.what = 2;
					// arg1 carries the index last stored by the check listener, which is the
					// position in elementTypes of the chosen type.
					msg.arg1 = (Integer)v.getTag();
					selectHandler.sendMessage(msg);
				}
				
			}
		});
        
        final RadioGroup radioGroup = (RadioGroup)rootview.findViewById(R.id.radioGroup2);
        // Clearing the check and all children leaves the group holding only the buttons built
        // below. The listener is attached afterwards, so neither the clearing nor the adding posts
        // a message.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        for (int i = 0, n = elementTypes.length;i < n;i++) {
        	final String s = elementTypes[i];
        	final RadioButton rb = new RadioButton(activity);
        	rb.setText(s);
        	rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(activity, 40)));
            // Ids are the array positions 0..n-1, so checkedId is an index into elementTypes; for
            // {"A","B"}, checking "B" sends arg1=1. An empty array leaves the group empty.
            rb.setId(i);
            radioGroup.addView(rb);
        }
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The view is shown on any check, even with no handler, but the tag is stored only
				// when a handler exists.
				tvElementDetail.setVisibility(View.VISIBLE);
						
				if (selectHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = checkedId;
					tvElementDetail.setTag(checkedId);
					selectHandler.sendMessage(msg);
				}
			}
		});
        
        IMJLongClickImageView fijlciv_moveleftArrow = (IMJLongClickImageView) rootview.findViewById(R.id.move_left);
        IMJLongClickImageView fijlciv_moverightArrow = (IMJLongClickImageView) rootview.findViewById(R.id.move_right);
        IMJLongClickImageView fijlciv_moveupArrow = (IMJLongClickImageView) rootview.findViewById(R.id.move_up);
        IMJLongClickImageView fijlciv_movedownArrow = (IMJLongClickImageView) rootview.findViewById(R.id.move_down);
        IMJLongClickImageView fijlciv_sizeupHorzArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizeup_horz);
        IMJLongClickImageView fijlciv_sizednHorzArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizedn_horz);
        IMJLongClickImageView fijlciv_sizeupVertArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizeup_vert);
        IMJLongClickImageView fijlciv_sizednVertArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizedn_vert);
        IMJLongClickImageView fijlciv_sizednLeftTopArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizedn_lefttop);
        IMJLongClickImageView fijlciv_sizeupRightBottomArrow = (IMJLongClickImageView) rootview.findViewById(R.id.sizeup_rightbottom);

        // The rotate button gets only this tap listener: it has no repeat binding below, and
        // kmlongClicker has no rotate branch.
        IMJView.setOnclicker(rootview, R.id.move_left, onClicker);
        IMJView.setOnclicker(rootview, R.id.move_up, onClicker);
        IMJView.setOnclicker(rootview, R.id.move_right, onClicker);
        IMJView.setOnclicker(rootview, R.id.move_down, onClicker);
        IMJView.setOnclicker(rootview, R.id.rotate_element, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizeup_horz, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizeup_vert, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizedn_horz, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizedn_vert, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizedn_lefttop, onClicker);
        IMJView.setOnclicker(rootview, R.id.sizeup_rightbottom, onClicker);
        
        // repeat move/resize while the buttons are held down
        fijlciv_moveleftArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_moveupArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_moverightArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_movedownArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizednHorzArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizeupHorzArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizednVertArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizeupVertArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizednLeftTopArrow.setlongclickrepeatlistener(kmlongClicker, 50);
        fijlciv_sizeupRightBottomArrow.setlongclickrepeatlistener(kmlongClicker, 50);
    }

    /**
     * Held-button handler. It returns early when hasLockedElement() is true, rather than calling
     * the warning variant used on a tap. It rebuilds each selected element's bitmap after moves as
     * well as resizes, never adds an undo point, and calls reshowLabel even when nothing is
     * selected.
     */
    IMJLongClickImageView.IMJLongClickRepeatListener kmlongClicker = (v) -> {
        if (v == null) return;
        if (_labelActivity.m_labelview.m_lb.hasLockedElement()) return;
        int viewId = v.getId();
        for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
            if (!eb.isSelected) continue;
            // Each repeat shifts the position by 0.5. An element with ElementLeft 10.0 held on
            // move_left for three repeats ends at 8.5.
            if ((viewId == R.id.move_left) ||
                    (viewId == R.id.move_right) ||
                    (viewId == R.id.move_up) ||
                    (viewId == R.id.move_down)) {
                if (viewId == R.id.move_left) {
                    eb.ElementLeft -= 0.5d;
                } else if (viewId == R.id.move_right) {
                    eb.ElementLeft += 0.5d;
                } else if (viewId == R.id.move_up) {
                    eb.ElementTop -= 0.5d;
                } else if (viewId == R.id.move_down) {
                    eb.ElementTop += 0.5d;
                }
            }
            // Each resize passes a step of 4 to incSize on the named axis, and the corner buttons
            // change both axes, for example sizedn_lefttop calls incSize(-4, -4).
            if ((viewId == R.id.sizeup_horz) ||
                    (viewId == R.id.sizedn_horz) ||
                    (viewId == R.id.sizeup_vert) ||
                    (viewId == R.id.sizedn_vert) ||
                    (viewId == R.id.sizedn_lefttop) ||
                    (viewId == R.id.sizeup_rightbottom)) {
                if (viewId == R.id.sizedn_horz) {
                    eb.incSize(-4, 0);
                } else if (viewId == R.id.sizeup_horz) {
                    eb.incSize(4, 0);
                } else if (viewId == R.id.sizedn_vert) {
                    eb.incSize(0, -4);
                } else if (viewId == R.id.sizeup_vert) {
                    eb.incSize(0, 4);
                } else if (viewId == R.id.sizedn_lefttop) {
                    eb.incSize(-4, -4);
                } else if (viewId == R.id.sizeup_rightbottom) {
                    eb.incSize(4, 4);
                }
            }
            eb.buildBitmap();
        }
        _labelActivity.m_labelview.reshowLabel();
    };
	
	/**
	 * The arrow and rotate buttons share this tap handler. The flags moved and saveUndo record
	 * whether any selected element was touched, so a tap with nothing selected neither redraws nor
	 * records undo.
	 */
	protected View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;
            int viewId = view.getId();
            boolean moved = false;
            boolean saveUndo = false;
            for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
                if (!eb.isSelected) continue;
                if ((viewId == R.id.move_left) ||
                        (viewId == R.id.move_right) ||
                        (viewId == R.id.move_up) ||
                        (viewId == R.id.move_down)) {
                    // A move sets only moved, so it redraws but adds no undo point, and this path
                    // does not rebuild the element bitmap.
                    moved = true;
                    if (viewId == R.id.move_left) {
                        eb.ElementLeft -= 0.5d;
                    } else if (viewId == R.id.move_right) {
                        eb.ElementLeft += 0.5d;
                    } else if (viewId == R.id.move_up) {
                        eb.ElementTop -= 0.5d;
                    } else if (viewId == R.id.move_down) {
                        eb.ElementTop += 0.5d;
                    }
                }
                if ((viewId == R.id.sizeup_horz) ||
                        (viewId == R.id.sizedn_horz) ||
                        (viewId == R.id.sizeup_vert) ||
                        (viewId == R.id.sizedn_vert) ||
                        (viewId == R.id.sizedn_lefttop) ||
                        (viewId == R.id.sizeup_rightbottom)) {
                    saveUndo = true;

                    if (viewId == R.id.sizedn_horz) {
                        eb.incSize(-4, 0);
                    } else if (viewId == R.id.sizeup_horz) {
                        eb.incSize(4, 0);
                    } else if (viewId == R.id.sizedn_vert) {
                        eb.incSize(0, -4);
                    } else if (viewId == R.id.sizeup_vert) {
                        eb.incSize(0, 4);
                    } else if (viewId == R.id.sizedn_lefttop) {
                        eb.incSize(-4, -4);
                    } else if (viewId == R.id.sizeup_rightbottom) {
                        eb.incSize(4, 4);
                    }
                    eb.buildBitmap();
                }
                if (viewId == R.id.rotate_element) {
                    // rotating clears the resize flag
                    eb.isresize = 0;
                    eb.rotate90();
                    eb.buildBitmap();
                    saveUndo = true;
                }
            }

            // reshowLabel runs before addUndoPoint, so the undo point is taken after every
            // selected element has been updated.
            if (moved || saveUndo) {
                _labelActivity.m_labelview.reshowLabel();

                if (saveUndo) {
                  _labelActivity.m_labelview.addUndoPoint();
                }
            }
        }
    };
}
