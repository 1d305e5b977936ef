/*
 * Builds the label editor's top toolbar and carries out what each button does to the label's
 * elements. The constructor inflates the toolbar, loads the tool configuration and creates one
 * button per configured tool id. Every button shares one click listener, which turns the view's
 * tag back into an int and routes it through doTopToolAction. The tools then act on the currently
 * selected elements of the activity's label model: they rotate, resize, copy, delete, lock, group
 * or replace them, or open a bottom panel. Most edits end with a redraw and an undo point.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.CenterToast;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementComposite;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanElement;
import com.selrabex.imjyinid.dialog.ElementReplaceDialog;
import com.selrabex.imjyinid.imjwidget.IMJRTextView;
import com.selrabex.imjyinid.ui.LabelEditActivity;
import com.selrabex.imjyinid.ui.editattrs.LabelEditView;

import java.util.ArrayList;
import java.util.List;

public class LabelEditTopTool {
    /**
     * Owning editor; every action reads the live label view and element list through it, so the
     * tools always see the current label.
     */
    private final LabelEditActivity _labelActivity;
    /**
     * Container into which the bottom tool panels (font, align, move, insert, element list) are
     * built.
     */
    private final LinearLayout _ll_toolbody;

    /**
     * Row that holds the generated buttons; it is cleared and refilled by buildTools.
     */
    private final LinearLayout _ll_top;
    /**
     * Shared by every generated button and by the "more" view; each button's tag holds its tool id
     * as a string, set in buildTool.
     */
    private final View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doTopToolAction(IMJString.parseStringToInt(v.getTag().toString()));
        }
    };
    /**
     * References kept by buildTool for the tools whose look changes later: multi-select text,
     * undo, redo and the lock icon; null while that tool is not configured.
     */
    public IMJRTextView tool_multi;
    public IMJRTextView tool_undo;
    public IMJRTextView tool_redo;
    public IMJRTextView tool_lock;
    /**
     * Font panel last opened by showToolFont; the resize actions push the changed font state to it
     * so its display stays in step.
     */
    LabelEditBottomToolFont m_curFontTool;

    public LabelEditTopTool(LabelEditActivity labelActivity, LinearLayout ll_toolbody, LinearLayout ll_toolheader) {
        _labelActivity = labelActivity;
        _ll_toolbody = ll_toolbody;
        View view = LayoutInflater.from(labelActivity).inflate(R.layout.labeledit_toptool, null);
        ll_toolheader.addView(view);
        _ll_top = (LinearLayout) view.findViewById(R.id.toolheader);
        // Must run before buildTools, because the button list is read from
        // ManagerTools.listTopUsed.
        ManagerTools.initTools(labelActivity); // 初始化
        buildTools(labelActivity, _ll_top, ManagerTools.listTopUsed);
        IMJView.setOnclicker(view, R.id.more, onClicker);
    }

    // 上方工具条点击操作
    private void doTopToolAction(int action) {
        // Logs every toolbar click together with its parsed tool id.
        Log.e("工具栏点击doTopToolAction", "工具栏点击doTopToolAction tag=" + action);
        LabelEditView m_labelview = _labelActivity.m_labelview;
        if (m_labelview == null) {
            return;
        }
        // Leaves attribute-edit mode before any tool runs.
        m_labelview.setAttrEdit(false);
        // Replace works only on the first selected element that is text, a 1D barcode or a 2D
        // barcode; the loop breaks as soon as it opens the dialog.
        if (action == R.id.btnSwitch) {
            // 现在只替换第一个选中
            for (int i = 0; i < m_labelview.m_lb.Elements.size(); i++) {
                ElementBase eb = m_labelview.m_lb.Elements.get(i);
                if (eb.isSelected
                        && (eb.type == ElementBase.ELEMENTTYPE.TEXT
                        || eb.type == ElementBase.ELEMENTTYPE.BARCODE1D
                        || eb.type == ElementBase.ELEMENTTYPE.BARCODE2D)) {
                    ElementReplaceDialog elementReplaceDialog = getElementReplaceDialog(eb, m_labelview);
                    elementReplaceDialog.show();
                    break;
                }

                // Reached on the last index only when no earlier element matched and the last one
                // doesn't match either, so the toast means nothing was replaceable; an empty list
                // shows no toast.
                if (i == m_labelview.m_lb.Elements.size() - 1) {
                    IMJToast.show(_labelActivity.getString(R.string.unReplay));
                }

            }
        } else {
            switch (action) {
                // Opens the tool-management screen for the "top" group; the result comes back
                // under VV_MANAGETOOLS, after which reload can rebuild the buttons.
                case 99:
                    // 增减工具
                    Intent intent = new Intent();
                    intent.putExtra("group", "top");
                    intent.setClass(_labelActivity, ManagerTools.class);
                    _labelActivity.startActivityForResult(intent, IMJLibConfig.VV_MANAGETOOLS);
                    break;
                case 17:
                    _labelActivity.attrElement(false);
                    break;
                case 9:
                    rotateElement();
                    break;
                case 3:
                    _labelActivity.saveLabel();
                    break;
                case 6:
                    zoomoutElement();
                    break;
                case 5:
                    zoominElement();
                    break;
                case 7:
                    showToolFont();
                    break;
                case 8:
                    showToolAlign();
                    break;
                case 14:
                    lockElement();
                    break;
                case 15:
                    showMoveSize();
                    break;
                case 10:
                    _labelActivity.m_labelview.Undo();
                    break;
                case 11:
                    _labelActivity.m_labelview.ReUndo();
                    break;
                // Builds one display name per element for the element picker: Name, else Title,
                // else the type's string plus its index (e.g. a nameless, untitled element at
                // index 3 gets its type string followed by 3).
                case 1:
                {
                    String[] items = new String[m_labelview.m_lb.Elements.size()];
                    for (int i = 0; i < m_labelview.m_lb.Elements.size(); i++) {
                        BeanElement ei = new BeanElement();
                        ElementBase eb = m_labelview.m_lb.Elements.get(i);
                        ei.typename = String.valueOf(eb.type);
                        String t = eb.Name;
                        if (IMJString.isEmpty(t)) {
                            t = eb.Title;
                        }
                        if (IMJString.isEmpty(t)) {
                            t = ei.typename + i;
                        }
                        ei.name = t;
                        ei.idx = i;
                        items[i] = t;
                    }
                    showElementCheck(items, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // what == 2 opens the attribute editor for the element at arg1; any
                            // other message selects that element, reorders the list through
                            // reArrangeElements under the current multi-select mode, and redraws.
                            if (msg.what == 2) {
                                // 点击进入属性设置
                                _labelActivity.ChangeToElementAttr(_labelActivity.m_labelview.m_lb.Elements.get(msg.arg1), false);
                            } else {
                                int i = msg.arg1;
                                ElementBase eb = _labelActivity.m_labelview.m_lb.Elements.get(i);
                                if (eb != null) {
                                    eb.setSelected();
                                    _labelActivity.m_labelview.m_lb.reArrangeElements(eb, _labelActivity.m_labelview.MulSelectMode);
                                    _labelActivity.m_labelview.reshowLabel();
                                }
                            }

                        }
                    });
                }
                break;
                case 18: {
                    makeComposite();
                } break;
                case 16:
                    new LabelEditBottomToolInsert(_labelActivity, _ll_toolbody);
                    break;
                case 13:
                    copyElement();
                    break;
                case 2:
                    removeElement();
                    break;
                case 4:
                    // 另存为
                    _labelActivity.saveasLabel();
                    break;
                // The toast is chosen from the old mode and the button text from the new one.
                // Starting from single mode, the toast shows the "multi" string, the mode becomes
                // multi, and the button then reads "single".
                case 12:
                    // 多选
                    CenterToast.showToast(_labelActivity, m_labelview.MulSelectMode ? _labelActivity.getString(R.string.single) : _labelActivity.getString(R.string.multi));
                    m_labelview.MulSelectMode = !m_labelview.MulSelectMode;
                    tool_multi.setText(m_labelview.MulSelectMode ? _labelActivity.getString(R.string.single) : _labelActivity.getString(R.string.multi));
                    // Leaving multi-select clears the double-click flag and the selection on every
                    // element.
                    if (!m_labelview.MulSelectMode) {
                        for (ElementBase eb : m_labelview.m_lb.Elements) {
                            eb.isdblclicked = false;
                            eb.unsetSelected();
                        }
                    }
                    m_labelview.reshowLabel();
                    break;
                default:
                    break;
            }
        }

        // Runs after every action, but not after the early return when there is no label view.
        _labelActivity.unCheckSeries();

    }

    /**
     * Creates the replace dialog for eb. On confirm, type 0 builds a 2D barcode, 1 a 1D barcode
     * and 2 a text element from eb's content, and -1 does nothing.
     */
    private ElementReplaceDialog getElementReplaceDialog(ElementBase eb, LabelEditView lb) {
        ElementReplaceDialog elementReplaceDialog = new ElementReplaceDialog(_labelActivity, eb);
        elementReplaceDialog.setOnElementReplaceListener(new ElementReplaceDialog.OnElementReplaceListener() {
            @Override
            public void onCancel() {
                Clog.V("onCancel110", "取消操作=");
            }

            @Override
            public void onConfirm(int replaceType) {
                Clog.V("onConfirm", "replaceType=" + replaceType);
                if (replaceType == -1) {
                    return;
                }
                ElementBase elementBase = null;
                switch (replaceType) {
                    // 2d
                    case 0:
                        elementBase = ElementBarcode2d.newBarcode2d(
                                lb.m_lb,
                                eb.content,
                                0);
                        break;
                    // 1d
                    case 1:
                        elementBase = ElementBarcode1d.newBarcode1d(
                                lb.m_lb,
                                eb.content,
                                0);
                        break;
                    case 2:
                        // 文本
                        elementBase = ElementText.newText(
                                lb.m_lb,
                                eb.content,
                                0);
                        break;
                }
                if (elementBase != null) {
                    // The new element inherits eb's data type, binding and data, so only its kind
                    // changes.
                    elementBase.dataType = eb.dataType;
                    elementBase.binding = eb.binding;
                    elementBase.data = eb.data;
                }
                // The new element is appended, and then removeElement drops every element that is
                // still selected, eb among them.
                lb.m_lb.Elements.add(elementBase);
                removeElement();
            }
        });
        return elementReplaceDialog;
    }

    /**
     * Rotates each selected element by 90 degrees. It stops at once when the model's
     * locked-element check reports true, and records a single undo point only if something was
     * actually rotated.
     */
    private void rotateElement() {
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) {
            return;
        }
        boolean bRotate = false;
        for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
            if (!eb.isSelected) {
                continue;
            }
            // Clears the element's resize flag before changing it; each resize method does the
            // same.
            eb.isresize = 0;
            eb.rotate90();
            bRotate = true;
            _labelActivity.m_labelview.reshowLabel();
        }

        if (bRotate) {
            _labelActivity.m_labelview.addUndoPoint();
            _labelActivity.redrawCurrentElementSizePosAttr();
        }
    }

    /**
     * Enlarges each selected element according to its type. For text and ring, the font index is
     * lowered by one, not below 0, and the font size is recomputed from it. Lines and 1D barcodes
     * grow by 8 along their long axis. Images and 2D barcodes grow by a tenth of each side: with
     * RWidth 50 and RHeight 35, integer division gives incSize(5, 3). Tables and all other types
     * grow by 4 each way.
     */
    private void zoominElement() {
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) {
            return;
        }
        boolean bZoomIn = false;
        for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
            if (!eb.isSelected) {
                continue;
            }
            eb.isresize = 0;
            switch (eb.type) {
                case RING:
                case TEXT:
                    ElementFont ef = (ElementFont) eb;
                    if (ef.fontIndex > 0) {
                        ef.fontIndex--;
                        ef.fontSize = DrawsFont.fontSizePorM(ef.fontIndex, ef.useSize);
                    }
                    // Keeps an open font panel in step with the new index and size.
                    if (m_curFontTool != null) {
                        m_curFontTool.showCurrStatus(ef);
                    }

                    break;
                case LINE:
                case BARCODE1D:
                    if (eb.isVertical()) {
                        eb.incSize(0, 8);
                    } else {
                        eb.incSize(8, 0);
                    }
                    break;
                case IMAGE:
                case BARCODE2D:
                    eb.incSize(eb.RWidth() / 10, eb.RHeight() / 10);
                    break;
                case TABLE:
                    eb.incSize(4, 4);
                    break;
                default:
                    eb.incSize(4, 4);
                    break;
            }
            // Rebuilds the element's bitmap after the size change, before the attributes refresh
            // and the redraw.
            eb.buildBitmap();
            bZoomIn = true;
            _labelActivity.refreshCurrentAttr();
            _labelActivity.m_labelview.reshowLabel();
        }
        // A single undo point covers the whole batch, and none is recorded if nothing was
        // selected.
        if (bZoomIn) {
            _labelActivity.m_labelview.addUndoPoint();
        }
    }

    /**
     * Mirror of zoominElement. The font index goes up by one, capped at fontSizesNum() - 1, and
     * sizes shrink by the same steps: an image of 50 by 35 gets incSize(-5, -3).
     */
    private void zoomoutElement() {
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) {
            return;
        }
        boolean bZoomOut = false;
        for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
            if (!eb.isSelected) {
                continue;
            }
            eb.isresize = 0;
            switch (eb.type) {
                case RING:
                case TEXT:
                    ElementFont ef = (ElementFont) eb;
                    if (ef.fontIndex < DrawsFont.fontSizesNum() - 1) {
                        ef.fontIndex++;
                        ef.fontSize = DrawsFont.fontSizePorM(ef.fontIndex, ef.useSize);
                    }
                    if (m_curFontTool != null) {
                        m_curFontTool.showCurrStatus(ef);
                    }
                    break;
                case LINE:
                case BARCODE1D:
                    if (eb.isVertical()) {
                        eb.incSize(0, -8);
                    } else {
                        eb.incSize(-8, 0);
                    }
                    break;
                case IMAGE:
                case BARCODE2D:
                    eb.incSize(-eb.RWidth() / 10, -eb.RHeight() / 10);
                    break;
                case TABLE:
                    eb.incSize(-4, -4);
                    break;
                default:
                    eb.incSize(-4, -4);
                    break;
            }
            eb.buildBitmap();
            bZoomOut = true;
            _labelActivity.refreshCurrentAttr();
            _labelActivity.m_labelview.reshowLabel();
        }
        if (bZoomOut) {
            _labelActivity.m_labelview.addUndoPoint();
        }
    }

    /**
     * 复制选中的元素
     */
    void copyElement() {
        // The editor's shared lock is held while the element list is read and extended.
        _labelActivity.lock.lock();
        List<ElementBase> list = _labelActivity.m_labelview.m_lb.getElements();
        // The size is taken before the loop, so clones appended during it are not visited and
        // copied again.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ElementBase eb = list.get(i);
            if (!eb.isSelected) {
                continue;
            }

            // 复制元素并添加到到主要集合
            ElementBase neweb = eb.clone();
            neweb.ElementLeft += 4;
            neweb.ElementTop += 4;
            neweb.isLock = false;
            neweb.buildBitmap();
            list.add(neweb);
            // 去除当前对象的选定状态
            eb.unsetSelected();
            neweb.mkid();
            _labelActivity.ChangeToElementAttr(neweb, false, 0, 0);
        }
        _labelActivity.m_labelview.m_lb.Elements = list;
        _labelActivity.lock.unlock();
        _labelActivity.m_labelview.reshowLabel();
        _labelActivity.m_labelview.addUndoPoint();
    }

    /**
     * 删除选中元素
     */
    void removeElement() {
        _labelActivity.lock.lock();
        // Keeps only the unselected elements in a fresh list, which then replaces the model's
        // list.
        List<ElementBase> list = _labelActivity.m_labelview.m_lb.getElements();
        List<ElementBase> newlist = new ArrayList<>();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ElementBase eb = list.get(i);
            if (!eb.isSelected) {
                newlist.add(eb);
            }
        }
        _labelActivity.m_labelview.m_lb.Elements = newlist;
        // After a delete the first remaining element becomes selected, so a selection still
        // exists; an empty result leaves nothing selected.
        if (newlist.size() > 0) {
            newlist.get(0).setSelected();
        }
        _labelActivity.chkShowRFID();
        _labelActivity.m_labelview.reshowLabel();
        _labelActivity.lock.unlock();
        _labelActivity.m_labelview.addUndoPoint();
        _labelActivity.changeEditorStatus(LabelEditActivity.EDITERSTATUS.BS_TOOLS,
                true);

        // If a serial node is checked in the series adapter, it is deleted from the label's serial
        // set too. The serial editor is hidden, and the adapter is reloaded and unchecked.
        SerialNode selectedSerial = _labelActivity.seriesHorAdapter.getCheckSerialNode();
        if (selectedSerial != null) {
            _labelActivity.ly_serial_edit.setVisibility(View.GONE);
            _labelActivity.m_labelview.m_lb.serialSet.delete(selectedSerial.m_name);
            // 更新数据源，并刷新
            _labelActivity.seriesHorAdapter.setData(_labelActivity.m_labelview.m_lb.serialSet.toList());
            // 清除选中状态
            _labelActivity.seriesHorAdapter.setCheckedItem(null);
            _labelActivity.seriesHorAdapter.notifyDataSetChanged();
        }

    }

    void lockElement() {
        // Toggles the lock for the whole selection from the label's state: if hasLockedElement
        // reports true, every selected element is unlocked, otherwise every selected element is
        // locked. No undo point is recorded.
        boolean nextLock = !_labelActivity.m_labelview.m_lb.hasLockedElement();
        String alerts = nextLock ? _labelActivity.getString(R.string.Lock_success) : _labelActivity.getString(R.string.unLock_success);
        List<ElementBase> list = _labelActivity.m_labelview.m_lb.getElements();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ElementBase eb = list.get(i);
            if (!eb.isSelected) {
                continue;
            }

            eb.isLock = nextLock;
        }
        _labelActivity.refreshCurrentAttr();
        _labelActivity.m_labelview.reshowLabel();
        IMJToast.show(alerts);
    }

    /**
     * Groups or ungroups the selection. The first pass counts selected elements and finds the one
     * selected composite; selecting two composites aborts with a toast.
     */
    void makeComposite() {
        LabelModel curTag = _labelActivity.m_labelview.m_lb;
        if (curTag.hasLockedElementWarning()) {
            return;
        }
        List<ElementBase> Elements = curTag.getElements();
        int selections = 0;
        ElementComposite currentComposite = null;
        int len = Elements.size();
        for (int i = 0; i < len; i++) {
            ElementBase eb = Elements.get(i);
            if (!eb.isSelected) {
                continue;
            }
            if (eb.type == ElementBase.ELEMENTTYPE.COMPOSITE) {
                if (currentComposite != null) {
                    IMJToast.show("选择了多个组合元素，无法组合");
                    return;
                }
                currentComposite = (ElementComposite) eb;
            }
            selections++;
        }
        // With two or more selected, the selected composite is reused, or a new one is created at
        // the label's scale and appended. Every other selected element, walked from the end, is
        // moved into it, and then its bounds and bitmap are recomputed. For example, a text plus a
        // barcode yields a new composite holding both.
        if (selections > 1) {  // make composite
            if (currentComposite == null) {
                currentComposite = new ElementComposite(_labelActivity.m_labelview.m_lb);
                currentComposite.mkid();
                currentComposite.changeScale(_labelActivity.m_labelview.m_lb.scale);
                Elements.add(currentComposite);
            }

            len = Elements.size();
            for (int i = len - 1; i >= 0; i--) {
                ElementBase eb = Elements.get(i);
                if (!eb.isSelected) {
                    continue;
                }
                // Stops the composite from being added into itself, whether it was selected
                // beforehand or just appended.
                if (eb == currentComposite) {
                    continue;
                }
                currentComposite.intoElement(eb);
            }
            currentComposite.recalcPositionAndSize();
            currentComposite.buildBitmap();

        } else {  // release composite
            if (currentComposite == null) {
                IMJToast.show("未选择组合元素，无法取消组合");
                return;
            }
            for (int i = currentComposite.members.size() - 1; i >= 0; i--) {
                String inid = currentComposite.members.get(i);
                ElementBase eb = _labelActivity.m_labelview.m_lb.InnerElementFindById(inid);
                if (eb != null) {
                    currentComposite.outElement(eb);
                    eb.buildBitmap();
                }
            }
            Elements.remove(currentComposite);
        }
        _labelActivity.refreshCurrentAttr();
        _labelActivity.m_labelview.reshowLabel();
        _labelActivity.m_labelview.addUndoPoint();

    }

    /**
     * Opens the font panel only when the first selected element is a font element, and keeps it in
     * m_curFontTool; otherwise it shows a hint toast.
     */
    private void showToolFont() {
        ElementBase eb = _labelActivity.m_labelview.m_lb.firstSelected();
        if (eb instanceof ElementFont) {
            m_curFontTool = new LabelEditBottomToolFont(_labelActivity, _ll_toolbody);
            _labelActivity.changeEditorStatus(
                    LabelEditActivity.EDITERSTATUS.BS_TOOLSNOBOTTOM,
                    true);
        } else {
            IMJToast.show(_labelActivity.getString(R.string.noFontTip));
        }
    }

    /**
     * Opens the alignment panel, then switches the editor to the tools state without the bottom
     * bar.
     */
    private void showToolAlign() {
        new LabelEditBottomToolAlign(_labelActivity, _ll_toolbody);
        _labelActivity.changeEditorStatus(
                LabelEditActivity.EDITERSTATUS.BS_TOOLSNOBOTTOM,
                true);
    }

    /**
     * Opens the move/size panel, then switches the editor to the tools state without the bottom
     * bar.
     */
    private void showMoveSize() {
        new LabelEditBottomToolMove(_labelActivity, _ll_toolbody);
        _labelActivity.changeEditorStatus(
                LabelEditActivity.EDITERSTATUS.BS_TOOLSNOBOTTOM,
                true);
    }

    /**
     * Opens the element picker; the handler receives the chosen index in arg1 and the kind of pick
     * in what.
     */
    private void showElementCheck(String[] items, Handler handler) {
        new LabelEditBottomToolElementCheck(_labelActivity, _ll_toolbody, items,
                handler);
        _labelActivity.changeEditorStatus(
                LabelEditActivity.EDITERSTATUS.BS_TOOLSNOBOTTOM,
                true);
    }

    /**
     * Clears the row before adding, so rebuilding does not duplicate buttons.
     */
    private void buildTools(Context tContext, LinearLayout ll_tools, List<Integer> tools) {
        ll_tools.removeAllViews();
        for (int i = 0; i < tools.size(); i++) {
            buildTool(tContext, ll_tools, tools.get(i));
        }
    }

    /**
     * Rebuilds the buttons from the current listTopUsed, for example after the tool-management
     * screen returns.
     */
    public void reload() {
        buildTools(_labelActivity, _ll_top, ManagerTools.listTopUsed);
    }

    private void buildTool(Context tContext, LinearLayout ll_vertical, int src) {
        // Looks up the title and icon for the tool id. If the id is not in listTop, the button is
        // still added, but without text, tag, icon or click listener.
        ManagerTools.UserFunc tmp = ManagerTools.findUFfromsrc(ManagerTools.listTop, src);
        IMJRTextView tool = new IMJRTextView(tContext);
        // Each button is at least 65dp wide with weight 1, so the buttons share the row's spare
        // width equally.
        tool.setLayoutParams(new LinearLayout.LayoutParams(UnitConvert.dp2px(65), LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tool.setPadding(0, UnitConvert.dp2px(2), 0, 0);
        tool.setTextColor(Color.parseColor("#333333"));
        tool.setTextSize(12);
        tool.setIconDirection(2);
        tool.setIconHeight(UnitConvert.dp2px(30));
        tool.setIconWidth(UnitConvert.dp2px(30));
        tool.setFocusable(true);
        tool.setEnabled(true);
        tool.setClickable(true);
        if (tmp != null) {
            tool.setText(String.valueOf(tmp.title));
            tool.setTag(String.valueOf(src));
            tool.setIconNormal(IMJResource.getDrawable(tmp.drawable));
            tool.setIconPressed(IMJResource.getDrawable(tmp.drawable));
            tool.setIconUnable(IMJResource.getDrawable(tmp.drawable));
            tool.setVisibility(View.VISIBLE);
            tool.setOnClickListener(onClicker);
        }
        // Stores the buttons whose state changes later, by tool id: 12 multi-select, 10 undo, 11
        // redo, 14 lock.
        if (src == 12) {
            tool_multi = tool;
        } else if (src == 10) {
            tool_undo = tool;
        } else if (src == 11) {
            tool_redo = tool;
        } else if (src == 14) {
            tool_lock = tool;
        }
        tool.setGravity(Gravity.CENTER);

        ll_vertical.addView(tool);
    }

    /**
     * Refreshes the lock button from the first selected element. A locked element shows the unlock
     * icon and an unlocked one shows the lock icon; with no selection or no lock button, nothing
     * changes.
     */
    public void reshowTopTool() {
        ElementBase eb = _labelActivity.m_labelview.m_lb.firstSelected();
        if (eb != null) {   //lock
            if (tool_lock != null) {
                Drawable drawable = IMJResource.getDrawable(eb.isLock ? R.drawable.n_top_unlock : R.drawable.n_top_lock);
                tool_lock.setIconNormal(drawable);
            }
        }
    }
}
