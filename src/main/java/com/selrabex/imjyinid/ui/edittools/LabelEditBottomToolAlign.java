/*
 * Implements the label editor's alignment toolbar. Each button carries a numeric view tag, and a
 * click becomes an edit on the elements of the label shown by the activity's label view. Tags 9
 * and 10 toggle multi-select mode and rotate the selected elements. The other tags either align or
 * evenly space the selection against the label's display area or the selection's own extent, or,
 * when several elements are selected, open a dialog that picks a reference element for the
 * M-prefixed methods. Each path that changes element state ends with reshowLabel so the view
 * redraws from the edited ElementBase objects.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanElement;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shares the activity reference held by SubFrameViews and changes the label model owned by that
 * activity; it keeps no selection state of its own and reads isSelected from the elements on every
 * click.
 */
public class LabelEditBottomToolAlign extends SubFrameViews
{
    /**
     * Orders PosElement entries by ascending pos; Float.compare gives a consistent total order
     * even for NaN or negative zero, which Collections.sort relies on.
     */
    private static class HumanComparator implements Comparator<PosElement> {
        @Override
        public int compare(PosElement lhs, PosElement rhs) {
            return Float.compare(lhs.pos, rhs.pos);
        }
    }

    /**
     * Pairs an element's index in the label's Elements list with the coordinate the current
     * operation sorts or measures by, so sorting does not disturb the Elements list itself.
     */
    private static class PosElement
    {
        public PosElement(int tidx, float tpos) { idx = tidx; pos = tpos; }
        public int idx;
        public float pos;
    }

    /**
     * The layout is inflated by the superclass, and the button rows are then looked up under
     * parentlayout, so the view with id aligntool must exist there once super returns.
     */
    public LabelEditBottomToolAlign(LabelEditActivity tContext, LinearLayout parentlayout) {
        super(tContext, parentlayout, R.layout.labeledit_bottomtoolalign);

        LinearLayout aligntool = (LinearLayout) parentlayout.findViewById(R.id.aligntool);
        // Each child of aligntool is treated as a row of buttons; scanning stops at the first
        // empty row, so any rows after it get no listeners.
        for (int ii = 0; ii < aligntool.getChildCount(); ++ii) {
            LinearLayout alignline = (LinearLayout) aligntool.getChildAt(ii);
            int alignbtncount = alignline.getChildCount();
            if (alignbtncount == 0) break;
            for (int jj = 0; jj < alignbtncount; ++jj) {
                View btnview = alignline.getChildAt(jj);
                // Only LinearLayout children act as buttons; other views in a row, such as
                // separators, are skipped.
                if (!(btnview instanceof LinearLayout)) continue;
                LinearLayout btn = (LinearLayout) btnview;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In read-only mode every button click is ignored, including the
                        // multi-select toggle and rotation.
                        if (!_labelActivity.isReadOnly) {
                            int tag = IMJView.ViewTag(view);
                            // A view without a usable tag yields -1 and is treated as a
                            // non-button.
                            if (tag == -1) return;
                            doElementAlign(tag);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dispatches a button tag: 1 to 3 are horizontal left, centre and right alignment, 4 is
     * horizontal spacing, 5 to 7 are top, middle and bottom alignment, 8 is vertical spacing, 9
     * toggles multi-select and 10 rotates.
     */
    void doElementAlign(int tag) {
        if (tag == 9) { // 切换多选模式
            _labelActivity.m_labelview.MulSelectMode = !_labelActivity.m_labelview.MulSelectMode;
            // Leaving multi-select mode clears both the double-click flag and the selection on
            // every element, so no stale multi-selection survives the switch.
            if (!_labelActivity.m_labelview.MulSelectMode) {
                for (final ElementBase ebase : _labelActivity.m_labelview.m_lb.Elements) {
                    ebase.isdblclicked = false;
                    ebase.unsetSelected();
                }
            }
            _labelActivity.m_labelview.reshowLabel();
            return;
        }
        else if(tag == 10) { // 旋转选定元素
            // Rotation checks for locked elements before touching anything, and the same check
            // guards the alignment path further down.
            if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;
            int rotatecount = 0;
            for (final ElementBase ebase : _labelActivity.m_labelview.m_lb.Elements) {
                if (ebase.isSelected) {
                    // 无论如何，旋转时就不自动缩放了
                    ebase.isresize = 0; // 有些对象可能临时打开了自动缩放选项，旋转时恢复为禁止缩放
                    ebase.Rotation += 90;
                    // Rotation steps by quarter turns and wraps to zero, for example 270 + 90 =
                    // 360 becomes 0, so the value stays in 0, 90, 180 or 270 when it starts there.
                    ebase.Rotation = (ebase.Rotation >= 360) ? 0 : ebase.Rotation;
                    // The element's bitmap is rebuilt right away so the new orientation shows on
                    // the next redraw.
                    ebase.buildBitmap();
                    ++rotatecount;
                }
            }
            // The redraw is skipped when nothing was selected.
            if (rotatecount > 0) {
                _labelActivity.m_labelview.reshowLabel();
            }
            return;
        }


        // Alignment needs at least one selected element; an empty selection returns before the
        // lock check, so no warning is shown.
        final List<ElementBase> sellist = _labelActivity.m_labelview.m_lb.getSelectElements();
        if (sellist.size() == 0) return;
        // 如果有锁定对象，警告一下
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;

        // Spacing (tags 4 and 8) always goes through the single-mode methods, even with many
        // elements selected, because spacing is computed from the whole selection's extent rather
        // than from one reference element.
        if (sellist.size() == 1 || tag == 4 || tag == 8) {
            // 单独的对齐
            switch (tag) {
                case 1:
                    LeftAlign();
                    break;
                case 2:
                    HorzMiddleAlign();
                    break;
                case 3:
                    RightAlign();
                    break;
                case 4:
                    HorizatalArrange();
                    break;
                case 5:
                    TopAlign();
                    break;
                case 6:
                    VertMiddleAlign();
                    break;
                case 7:
                    BottomAlign();
                    break;
                case 8:
                    VerticalArrange();
                    break;
            }
        }
        else { // 多选时
            // 让用户选择作为基准的元素
            int selcount = sellist.size();
            List<BeanElement> data = new ArrayList<>();
            // The ss array holds the dialog's display names in the same order as sellist, so the
            // index the dialog returns maps straight back to an element.
            String[] ss = new String[selcount];
            for (int ii = 0; ii < sellist.size(); ++ii) {
                BeanElement element = new BeanElement();
                ElementBase base = sellist.get(ii);
                element.typename = String.valueOf(base.type);
                String name = base.Name;
                // The display name falls back from Name to Title and then to the type number plus
                // the position; for example, a type 3 element at position 1 with no Name or Title
                // is shown as "31".
                if (IMJString.isEmpty(name)) name = base.Title;
                if (IMJString.isEmpty(name)) name = element.typename + ii;
                element.name = name;
                element.idx = ii;
                data.add(element);
                ss[ii] = name;
            }
            // The dialog runs asynchronously; the alignment happens later in the Handler callback,
            // so doElementAlign returns before any element moves.
            DialogSelect.Async( _labelActivity.getString(R.string.choose_element),
                            ss,
                            null,
                            0,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    // The chosen position arrives in arg1 and indexes sellist
                                    // directly, matching the order used to build ss.
                                    int idx = msg.arg1;
                                    ElementBase ebase = sellist.get(idx);
                                    if (ebase != null) {
                                        DoMultiAlign(sellist, ebase, tag);
                                    }
                                }
                            });
        }
    }

    // 单独的水平居中
    private void HorzMiddleAlign() {
        // With one selected element it is centred on the display width; with several, each is
        // centred on its own, so all share one vertical centre line. For example, a display width
        // of 400 and an element width of 100 give a left of 150 before ViewPx2MM converts it.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            // The recorded position and the min and max values are not used by the centring below;
            // only the selection indices matter.
            PosElement pelement = new PosElement(idx, ebase.RectBottom());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            ebase.ElementLeft = ebase.ViewPx2MM((_labelActivity.m_labelview.m_lb.DisplayWidth() - (ebase.RWidth())) / 2.0F);
        }
        else {
            float center = _labelActivity.m_labelview.m_lb.DisplayWidth();
            for (final ElementBase ebase : elist) {
                if (!ebase.isSelected) continue;
                ebase.ElementLeft = ebase.ViewPx2MM((center - (ebase.RWidth())) / 2.0F);
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 单独的垂直居中
    private void VertMiddleAlign() {
        // 如果有锁定对象，警告一下
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;
        // Mirrors HorzMiddleAlign on the vertical axis, using DisplayHeight and RHeight to set
        // ElementTop, and checks for locked elements again before moving anything.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectBottom());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            ebase.ElementTop = ebase.ViewPx2MM((_labelActivity.m_labelview.m_lb.DisplayHeight() - (ebase.RHeight()))/2.0F);
        }
        else {
            float center = _labelActivity.m_labelview.m_lb.DisplayHeight();
            for (final ElementBase ebase : elist) {
                if (!ebase.isSelected) continue;
                ebase.ElementTop = ebase.ViewPx2MM((center - (ebase.RHeight()))/2.0F);
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 水平等间隔排列
    private void HorizatalArrange() {
        // Spreads the selected elements left to right so the gaps between neighbours are equal,
        // keeping the leftmost left edge and the rightmost right edge of the selection fixed.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        // maxp starts at the lowest float so a right edge at or below zero still counts as the
        // maximum.
        float maxp = -Float.MAX_VALUE;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        float totalwidth = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectLeft());
            if (ebase.RectRight() > maxp) maxp = ebase.RectRight();
            if (ebase.RectLeft() < minp) minp = ebase.RectLeft();
            sellist.add(pelement);
            ++selcount;
            totalwidth += ebase.RWidth();
        }
        if (selcount < 1) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            // A single selected element is instead moved to the left edge and stretched to the
            // full display width, and its bitmap is rebuilt for the new size.
            ebase.ElementLeft = 0;
            ebase.setRWidth(_labelActivity.m_labelview.m_lb.DisplayWidth());
            ebase.buildBitmap();
        }
        else {
            // 按位置从低到高排序
            Collections.sort(sellist, new HumanComparator());
            float startmm = minp;
            // Gap = (extent - total widths) / (count - 1). For example, lefts 10, 50, 100 with
            // widths 20, 10, 30 give extent 10 to 130, total 60 and gap 30, so the new lefts are
            // 10, 60 and 100. A negative gap makes neighbours overlap.
            float heightmm = (maxp - minp - totalwidth) / (selcount - 1);
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                float width = ebase.RWidth();
                ebase.ElementLeft = ebase.ViewPx2MM(startmm);
                // Each next element starts after the previous one's width plus the gap, in the
                // order of their original left edges.
                startmm += width + heightmm;
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 垂直等间隔排列
    private void VerticalArrange() {
        // Same scheme as HorizatalArrange on the vertical axis: elements are sorted by top edge
        // and spaced with equal gaps between the topmost top and the lowest bottom.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        float totalheight = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectTop());
            // The extent's end is the largest top plus height, which is the lowest bottom edge in
            // the selection.
            if (pelement.pos + ebase.RHeight() > maxp) maxp = pelement.pos + ebase.RHeight();
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            totalheight += ebase.RHeight();
            ++selcount;
        }
        if (selcount < 1) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            // A single element is moved to the top and stretched to the full display height, with
            // its bitmap rebuilt.
            ebase.ElementTop = 0;
            ebase.setRHeight(_labelActivity.m_labelview.m_lb.DisplayHeight());
            ebase.buildBitmap();
        }
        else {
            // 按位置从低到高排序
            Collections.sort(sellist, new HumanComparator());
            float startmm = minp;
            float heightmm = (maxp - minp - totalheight) / (selcount - 1);
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                float height = ebase.RHeight();
                ebase.ElementTop = ebase.ViewPx2MM(startmm);
                startmm += height + heightmm;
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 靠左对齐
    // ps. 选定多个元素时，以最靠左边的元素为基准，其他元素以其为基准进行左边对齐
    // ps. 若只选定一个元素，则其与标签边缘对齐
    private void LeftAlign() {
        // With several elements selected, every selected element takes the smallest left edge
        // among them; a single element is pinned to the label's left edge.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectLeft());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            ebase.ElementLeft = 0;
        }
        else {
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                // The same converted minp is written to every element, so they all end up with
                // identical left values.
                ebase.ElementLeft = ebase.ViewPx2MM(minp);
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 靠上对齐
    // ps. 选定多个元素时，以最靠上边的元素为基准，其他元素以其为基准进行上边对齐
    // ps. 若只选定一个元素，则其与标签边缘对齐
    private void TopAlign() {
        // Vertical counterpart of LeftAlign: the smallest top edge is shared by all selected
        // elements, and a single element goes to the top.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectTop());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            ebase.ElementTop = 0;
        }
        else {
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                ebase.ElementTop = ebase.ViewPx2MM(minp);
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 靠右对齐
    // ps. 选定多个元素时，以最靠右边的元素为基准，其他元素以其为基准进行右边对齐
    // ps. 若只选定一个元素，则其与标签边缘对齐
    private void RightAlign() {
        // Records the right edges; with several selected, each element gets a left position that
        // puts its right edge on the largest right edge found.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectRight());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            // A single element is placed so its right edge meets the label's Width; its view width
            // is converted with ViewPx2MM before it is subtracted.
            ebase.ElementLeft = _labelActivity.m_labelview.m_lb.Width - ebase.ViewPx2MM(ebase.RWidth());
        }
        else {
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                // left = maxRight - ownWidth; for example, maxp 200 and width 50 put the left at
                // 150 before conversion.
                ebase.ElementLeft = ebase.ViewPx2MM(maxp - ebase.RWidth());
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    // 靠下对齐
    // ps. 选定多个元素时，以最靠下边的元素为基准，其他元素以其为基准进行底边对齐
    // ps. 若只选定一个元素，则其与标签边缘对齐
    private void BottomAlign() {
        // Vertical counterpart of RightAlign: bottoms are matched to the lowest bottom edge, or to
        // the label's Height for a single element.
        List<ElementBase> elist = _labelActivity.m_labelview.m_lb.Elements;
        List<PosElement> sellist = new ArrayList<PosElement>();
        float maxp = 0;
        float minp = Float.MAX_VALUE;
        int idx = -1;
        int selcount = 0;
        for (final ElementBase ebase : elist) {
            ++idx;
            if (!ebase.isSelected) continue;
            PosElement pelement = new PosElement(idx, ebase.RectBottom());
            if (pelement.pos > maxp) maxp = pelement.pos;
            if (pelement.pos < minp) minp = pelement.pos;
            sellist.add(pelement);
            ++selcount;
        }
        if (selcount == 0) return;
        if (selcount == 1) {
            int ii = 0;
            ElementBase ebase = elist.get(sellist.get(ii).idx);
            ebase.ElementTop = _labelActivity.m_labelview.m_lb.Height - ebase.ViewPx2MM(ebase.RHeight());
        }
        else {
            for (int ii = 0; ii < selcount; ++ii) {
                ElementBase ebase = elist.get(sellist.get(ii).idx);
                ebase.ElementTop = ebase.ViewPx2MM(maxp - ebase.RHeight());
            }
        }
        _labelActivity.m_labelview.reshowLabel();
    }

    /**
     * Runs the reference-based alignment picked in the dialog; tags 4 and 8 never reach here, and
     * an unknown tag only causes a redraw.
     */
    private void DoMultiAlign(final List<ElementBase> sellist, final ElementBase ebase, int tag) {
        switch (tag) {
            case 1:
                MLeftAlign(sellist, ebase);
                break;
            case 2:
                MHorzMiddleAlign(sellist, ebase);
                break;
            case 3:
                MRightAlign(sellist, ebase);
                break;
            case 5:
                MTopAlign(sellist, ebase);
                break;
            case 6:
                MVertMiddleAlign(sellist, ebase);
                break;
            case 7:
                MBottomAlign(sellist, ebase);
                break;
        }
        _labelActivity.m_labelview.reshowLabel();
    }


    // ps. 多选后选择一个对象作为参考时，其余对象与其对齐（水平居中、左右、垂直居中、上下）
    // 水平居中(参考)
    private void MHorzMiddleAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // The reference's horizontal midpoint is the target; for example, RectLeft 20 and
        // RectRight 80 give a centre of 50, so an element 30 wide moves to a left of 35 before
        // conversion.
        float center = (ebase.RectLeft() + ebase.RectRight()) / 2.0F;
        for (ElementBase base : sellist) {
            // The reference element is compared by identity and keeps its position.
            if (base == ebase) continue;
            base.ElementLeft = base.ViewPx2MM(center - base.RWidth() / 2.0F);
        }
    }

    // 垂直居中
    private void MVertMiddleAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // Same as MHorzMiddleAlign but on the vertical axis, centring each other element's height
        // on the reference's vertical midpoint.
        float center = (ebase.RectTop() + ebase.RectBottom()) / 2.0F;
        for (ElementBase base : sellist) {
            if (base == ebase) continue;
            base.ElementTop = base.ViewPx2MM(center - base.RHeight() / 2.0F);
        }
    }

    // 左边对齐
    private void MLeftAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // The stored ElementLeft value is copied as is, without ViewPx2MM, because it is already
        // in the same form as the target field.
        float left = ebase.ElementLeft;
        for (ElementBase base : sellist) {
            if (base == ebase) continue;
            base.ElementLeft = left;
        }
    }

    // 顶部对齐
    private void MTopAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // The reference's stored ElementTop is copied directly to the other elements.
        float top = ebase.ElementTop;
        for (ElementBase base : sellist) {
            if (base == ebase) continue;
            base.ElementTop = top;
        }
    }

    // 右边对齐
    private void MRightAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // Each other element is moved so its right edge meets the reference's RectRight, using its
        // own width to find the new left.
        float right = ebase.RectRight();
        for (ElementBase base : sellist) {
            if (base == ebase) continue;
            base.ElementLeft = base.ViewPx2MM(right - base.RWidth());
        }
    }

    // 底部对齐
    private void MBottomAlign(final List<ElementBase> sellist, final ElementBase ebase) {
        // Each other element is moved so its bottom edge meets the reference's RectBottom,
        // converting the result through ViewPx2MM like the other view-based placements.
        float bottom = ebase.RectBottom();
        for (ElementBase base : sellist) {
            if (base == ebase) continue;
            base.ElementTop = base.ViewPx2MM(bottom - base.RHeight());
        }
    }

}
