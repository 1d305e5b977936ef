/*
 * Drives the font panel of the label editor: a size seek bar, size step buttons, bold, italic,
 * underline and alignment toggles, and a font family dialog. Each action walks the selected
 * elements. A plain ElementFont is edited directly. For a selected table, the inner elements of
 * its header cells are found by id and edited, and then the table bitmap is rebuilt.
 * showCurrStatus writes one element's family and size back into the panel and is called for the
 * first element changed. Every edit path returns before any change when hasLockedElementWarning
 * reports true.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrabex.imjlib.bean.TableCell;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.font.DialogSelectFont;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

public class LabelEditBottomToolFont extends SubFrameViews {
    private final LabelEditActivity mActivity;
    private TextView tv_fontname;
    private SeekBar seekfontSizeIdx;

    /**
     * The controls live in the fonttool child of rootview. init must run before showCurrStatus
     * because that method writes to the views init looks up.
     */
    public LabelEditBottomToolFont(LabelEditActivity activity, LinearLayout rootview) {
        super(activity, rootview, R.layout.labeledit_bottomtoolfont);
        mActivity = activity;
        LinearLayout fontTool = (LinearLayout)rootview.findViewById(R.id.fonttool);
        init(fontTool);
    }
    
    private void init(LinearLayout rootview) {
        tv_fontname = (TextView)rootview.findViewById(R.id.tv_fontname);
        seekfontSizeIdx = (SeekBar)rootview.findViewById(R.id.seekfont);
        // Progress ranges over 0..fontSizesNum()-1 and runs opposite to the font index: progress p
        // maps to index fontSizesNum()-1-p. With 10 sizes, progress 0 is index 9 and progress 9 is
        // index 0.
        seekfontSizeIdx.setMax(DrawsFont.fontSizesNum() - 1);
        seekfontSizeIdx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showCurrStatus calls setProgress inside the loop below. That programmatic change
                // arrives with fromUser false and returns here, so it does not start a second
                // pass.
                if (!fromUser) {
                    return;
                }
                
                if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;
                int fidx = DrawsFont.fontSizesNum() - seekfontSizeIdx.getProgress() - 1;
                boolean elementChanged = false;
                for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
                    if (eb.isSelected) {
                        // Only header cells with a non-empty elementId count, and only TEXT or
                        // BARCODE1D inner elements are resized. The table is rebuilt once if any
                        // of them changed and skipped otherwise.
                        if (eb.type == ElementTable.ELEMENTTYPE.TABLE) {
                            boolean tablechg = false;
                            ElementTable et = (ElementTable)eb;
                            for (int row = 0;row < et.rowcount;row++) {
                                List<TableCell> rowdat = et.cells.getRow(row);
                                for (int col = 0;col < et.colcount;col++) {
                                    TableCell cell = rowdat.get(col);
                                    if (cell.isHeader() && !IMJString.isEmpty(cell.cellBody.elementId)) {
                                        ElementBase eb1 = _labelActivity.m_labelview.m_lb.InnerElementFindById(cell.cellBody.elementId);
                                        if (eb1 != null) {
                                            if ((eb1.type == ElementTable.ELEMENTTYPE.TEXT) ||
                                                    (eb1.type == ElementTable.ELEMENTTYPE.BARCODE1D)) {
                                                ElementFont oldElement = (ElementFont)eb1;
                                                // An element is rebuilt and counted only when
                                                // setFontSizeIndex returns true.
                                                if (oldElement.setFontSizeIndex(fidx)) {
                                                    eb1.buildBitmap();
                                                    // The panel follows the first changed cell of the
                                                    // first changed element, so with several selections
                                                    // it shows the earliest one in list order.
                                                    if (!elementChanged && !tablechg) {
                                                        showCurrStatus((ElementFont)eb1);
                                                    }
                                                    tablechg = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (tablechg) {
                                eb.buildBitmap();
                            } else {
                                continue;
                            }
                        } else if (eb instanceof ElementFont) {
                            ElementFont oldElement = (ElementFont)eb;
                            if (oldElement.setFontSizeIndex(fidx)) {
                                eb.buildBitmap();
                                _labelActivity.fontAnimation(oldElement);
                                if (!elementChanged) showCurrStatus(oldElement);
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        
                        // Only elements that actually changed reach this line, because every skip
                        // above uses continue.
                        elementChanged = true;
                    }
                }
                
                // The attributes and the label are refreshed on every user move of the bar, but
                // needSave is set only when some element changed.
                _labelActivity.refreshCurrentAttr();
                _labelActivity.m_labelview.reshowLabel();
                if (elementChanged) _labelActivity.m_labelview.m_lb.needSave = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        
        IMJView.setOnclicker(rootview, R.id.ll_fontadd, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_fontsub, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_fontchg, onClicker);
        IMJView.setOnclicker(rootview, R.id.ib_fontchg, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_bold, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_italic, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_underline, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_left, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_center, onClicker);
        IMJView.setOnclicker(rootview, R.id.ll_right, onClicker);
        
        // Seeds the panel from the first selected element that is an ElementFont. For a selected
        // table, its firstSelectedCell is used instead when that cell exists. If no element
        // qualifies, the panel is left as init set it.
        for (ElementBase el : _labelActivity.m_labelview.m_lb.Elements) {
            if (el.isSelected) {
                if (el.type == ElementBase.ELEMENTTYPE.TABLE) {
                    ElementBase eb = ((ElementTable)el).firstSelectedCell();
                    if (eb != null) el = eb;
                }
                if (el instanceof ElementFont) {
                    showCurrStatus((ElementFont)el);
                    break;
                }
            }
        }
        
        
    }
    
    /**
     * Calls changeFontSizMode(2) on the element before reading it. It then shows familyName with
     * the fontTip text for fontIndex in brackets and sets the bar with the reversed mapping:
     * fontIndex 2 of 10 sizes gives progress 7.
     */
    public void showCurrStatus(ElementFont ef) {
        ef.changeFontSizMode(2);
        String fontnavig = ef.familyName + "(" + DrawsFont.fontTip(ef.fontIndex, mActivity) + ")";
        tv_fontname.setText(fontnavig);

        int fontIdx = DrawsFont.fontSizesNum() - ef.fontIndex - 1;
        seekfontSizeIdx.setProgress(fontIdx);
    }
    
    private void changeFont() {
        // The callback returns false when a locked element stops the change and true otherwise.
        // Unlike the size path, any ElementFont header cell is accepted here. Each cell element
        // gets only the new familyName, and the bitmap is rebuilt on the owning table.
        DialogSelectFont.exec(_labelActivity, fontfamilyname -> {
            if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return false;
            boolean elementChanged = false;
            for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
                if (eb.isSelected) {
                    if (eb.type == ElementTable.ELEMENTTYPE.TABLE) {
                        boolean tablechg = false;
                        ElementTable et = (ElementTable)eb;
                        for (int row = 0;row < et.rowcount;row++) {
                            List<TableCell> rowdat = et.cells.getRow(row);
                            for (int col = 0;col < et.colcount;col++) {
                                TableCell cell = rowdat.get(col);
                                if (cell.isHeader() && !IMJString.isEmpty(cell.cellBody.elementId)) {
                                    ElementBase eb1 = _labelActivity.m_labelview.m_lb.InnerElementFindById(cell.cellBody.elementId);
                                    if (eb1 != null) {
                                        if ((eb1 instanceof ElementFont)) {
                                            ElementFont oldElement = (ElementFont)eb1;
                                            oldElement.familyName = fontfamilyname;
                                            if (!elementChanged && !tablechg) showCurrStatus((ElementFont)eb1);
                                            tablechg = true;
                                        }
                                    }
                                }
                            }
                        }
                        
                        if (tablechg) {
                            eb.buildBitmap();
                        } else {
                            continue;
                        }
                    } else if (eb instanceof ElementFont) {
                        ElementFont oldElement = (ElementFont)eb;
                        oldElement.familyName = fontfamilyname;
                        if (!elementChanged) showCurrStatus(oldElement);
                        eb.buildBitmap();
                    } else {
                        continue;
                    }
                    
                    elementChanged = true;
                }
            }
            // The redraw and needSave happen once, after all selected elements, and only if at
            // least one of them changed.
            if (elementChanged) {
                _labelActivity.refreshCurrentAttr();
                _labelActivity.m_labelview.reshowLabel();
                _labelActivity.m_labelview.m_lb.needSave = true;
            }
            return true;
        });
    }
    
    /**
     * 字体键的点击事件
     */
    private View.OnClickListener onClicker = view -> {
        // An empty label does nothing. The font family buttons leave through changeFont before the
        // style loop, so ChangeFontStyle never sees those ids.
        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) return;
        // 有锁定元素时不修改
        if (_labelActivity.m_labelview.m_lb.hasLockedElementWarning()) return;

        switch (view.getId()) {
            case R.id.ib_fontchg:
            case R.id.ll_fontchg:
                changeFont();
                return;
        }

        // 修改选中元素的字体样式
        for (ElementBase eb : _labelActivity.m_labelview.m_lb.Elements) {
            if (eb.isSelected) {
                if (eb.type == ElementBase.ELEMENTTYPE.TABLE) {
                    ElementTable et = (ElementTable)eb;
                    boolean elementChanged = false;
                    for (int row = 0;row < et.rowcount;row++) {
                        List<TableCell> rowdat = et.cells.getRow(row);
                        for (int col = 0;col < et.colcount;col++) {
                            TableCell cell = rowdat.get(col);
                            if (cell.isHeader() && !IMJString.isEmpty(cell.cellBody.elementId)) {
                                ElementBase eb1 = _labelActivity.m_labelview.m_lb.InnerElementFindById(cell.cellBody.elementId);
                                if (eb1 == null) continue;
                                if (!(eb1 instanceof ElementFont)) continue;
                                ChangeFontStyle(eb1, view);
                                elementChanged = true;
                            }
                        }
                    }
                    // A table is rebuilt only if one of its header cell elements was styled. Plain
                    // font elements are rebuilt every time, and selected elements that are not
                    // ElementFont are skipped.
                    if (elementChanged) eb.buildBitmap();
                } else {
                    if (!(eb instanceof ElementFont)) continue;
                    ChangeFontStyle(eb, view);
                    eb.buildBitmap();
                }
            }
        }
        _labelActivity.m_labelview.reshowLabel();
        // Once past the two early returns, the label is redrawn and needSave is set even when no
        // selected element had a font.
        _labelActivity.m_labelview.m_lb.needSave = true;
    };

    /**
     * Both callers check instanceof ElementFont before calling, so the cast holds. ll_fontadd
     * calls decFontSizeIndex and ll_fontsub calls incFontSizeIndex, the same direction as the
     * reversed seek bar, where a lower index sits further right. fontAnimation runs only when the
     * step returns true.
     */
    private void ChangeFontStyle(ElementBase el, View v) {
        ElementFont ef = (ElementFont)el;
        switch (v.getId()) {
            case R.id.ll_fontadd:
                if (ef.decFontSizeIndex()) {
                    _labelActivity.fontAnimation(ef);
                }
                break;
            case R.id.ll_fontsub:
                if (ef.incFontSizeIndex()) {
                    _labelActivity.fontAnimation(ef);
                }
                break;
            case R.id.ll_bold:
                // The toggles treat 1 as on and any other value as off, so 1 becomes 0, while 0 or
                // 2 becomes 1.
                ef.fontBold = (ef.fontBold == 1) ? 0 : 1;
                break;
            case R.id.ll_italic:
                ef.fontItalic = (ef.fontItalic == 1) ? 0 : 1;
                break;
            case R.id.ll_underline:
                ef.fontUnderline = (ef.fontUnderline == 1) ? 0 : 1;
                break;
            case R.id.ll_hollow:
                ef.fontHollow = !ef.fontHollow;
                break;
            case R.id.ll_left:
                // The alignment codes are 0 for left, 1 for center and 2 for right.
                ef.horzAlignMode = 0;
                break;
            case R.id.ll_center:
                ef.horzAlignMode = 1;
                break;
            case R.id.ll_right:
                ef.horzAlignMode = 2;
                break;
            // An unmatched id leaves the element unchanged, but the caller still rebuilds its
            // bitmap and marks the label for saving.
            default:
                break;
        }
    }
}
