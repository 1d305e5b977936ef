/*
 * Builds the property panel for a single table cell. It reuses the generic head layout, hides the
 * content and font groups, and fills the format group with a cell-control view. For text, 1D
 * barcode and 2D barcode elements it adds a matching format view below that. doAction only
 * rebuilds and redraws the element, and showing and saving are left to the base class.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrTableCell extends LabelEditAttrBase {
    private ImageView ib_gen;
    private IMJMultiCheckView mcCellType;

    /**
     * 表格单元格属性界面
     *
     * @param la 输入界面
     * @param ll 容器
     * @param e  元素
     */
    public LabelEditAttrTableCell(LabelEditActivity la, LinearLayout ll, ElementBase e) {
        super(la, ll, R.layout.labeledit_attr_undef_head, e);
    }

    @Override
    protected void initSubView() {
        // Content is hidden before the format group is built, fonts are hidden after it, and page
        // attributes are shown last.
        setContentGroupVisibility(false);
        setFormatGroupProperty();
        setFontGroupVisibility(false);
        showPageAttr();
    }


    private void setFormatGroupProperty() {
        LinearLayout llformatcontent = (LinearLayout) attrview.findViewById(R.id.formatcontent);
        LayoutInflater inflater = LayoutInflater.from(_labelActivity);
        View v = inflater.inflate(R.layout.view_element_tablecell_ctrl, null);
        // Layout params are set before the view is added to the container.
        v.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        llformatcontent.addView(v);
        // Other element types get only the cell-control view, with no type-specific format
        // section.
        switch (m_ele.type) {//对格式栏目进行不同的显示
            case TEXT:
                v = inflater.inflate(R.layout.view_attr_elementtext_format, null);
                v.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                llformatcontent.addView(v);
                break;
            case BARCODE1D:
                v = inflater.inflate(R.layout.view_element_1dbarcode_format, null);
                v.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                llformatcontent.addView(v);
                break;
            case BARCODE2D:
                v = inflater.inflate(R.layout.view_element_2dbarcode_format, null);
                v.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                llformatcontent.addView(v);
                break;
        }
    }


    @Override
    protected void doAction(int actionid) {
        // Uses the same guards as the table panel: no action above 8, and none on a label without
        // elements. Any other id just rebuilds the bitmap and redraws.
        if (actionid > 8) return;
        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0) return;
        m_ele.buildBitmap();
        _labelActivity.m_labelview.reshowLabel();
    }

    /**
     * A result that is not RESULT_OK returns false without reaching the base class; an OK result
     * is passed to the base class handler, which decides the return value.
     */
    @Override
    public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return false;
        if (resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type", -1);
            float distance = data.getFloatExtra("type", -1);

        }
        return super.doActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showProperty() {
        super.showProperty();
    }

    /**
     * The cell has no fields of its own to write back, so saving is left entirely to the base
     * class.
     */
    @Override
    protected boolean saveProperty() {

        return super.saveProperty();
    }
}
