/*
 * Property page for a 1D barcode element. It fills a format panel with controls for text
 * placement, alignment, offset, height, background and auto-expand, plus a barcode-type picker.
 * showProperty copies the element's fields into the controls, and saveProperty checks the content
 * text, then copies the controls back before calling the base class. Every control reports changes
 * through the shared myValueChangedListener, while toolbar buttons arrive through doAction, which
 * edits font fields on the element directly and redraws it. The element is cast to both
 * ElementBarcode1d and ElementFont, so it must be an instance of each.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.font.FontManagerActivity;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

/*
 * 标签编辑 元素属性页 _条形码
 */
public class LabelEditAttrBarcode1D extends LabelEditAttrBase {
    /**
     * Holds the inflated format panel. showBarcodeType looks up the type label inside it.
     */
    private LinearLayout grahicalLayout;
    private IMJQuantityView qvtextOffset;
    private IMJQuantityView qvtextHeight;
    private IMJMultiCheckView mcbarcodepos;
    private IMJMultiCheckView mcbartextHorPlace;
    private IMJImageCheck imgtransparent;
    private IMJImageCheck imgautoexpand;

    public LabelEditAttrBarcode1D(LabelEditActivity labelActivity, LinearLayout ll_second, ElementBase ele) {
        super(labelActivity, ll_second, R.layout.labeledit_attrbarcode1dhead, ele);
    }

    @Override
    protected void initSubView() {
        // Shows the content and font groups, loads the format panel, then calls
        // showPageContent(false).
        setContentGroupVisibility(true);
        setFontGroupVisibility(true);
        loadgraphicallayout();
        showPageContent(false);
    }

    /**
     * 一维图形属性布局
     */
    private void loadgraphicallayout() {
        TextView tvgraphicalname = (TextView) attrview.findViewById(R.id.tvgraphicalname);
        tvgraphicalname.setText("一维码属性");

        // The panel is inflated without a parent, added to formatcontent, then given MATCH_PARENT
        // params so it fills that container.
        grahicalLayout = (LinearLayout) attrview.findViewById(R.id.formatcontent);
        View subview = LayoutInflater.from(_labelActivity).inflate(R.layout.view_element_1dbarcode_format, null);
        grahicalLayout.addView(subview);
        subview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //初始化面板控件
        mcbarcodepos = (IMJMultiCheckView) subview.findViewById(R.id.mcbarcodepos);
        mcbartextHorPlace = (IMJMultiCheckView) subview.findViewById(R.id.mcbartextHorPlace);
        qvtextOffset = (IMJQuantityView) subview.findViewById(R.id.qvtextOffset);
        qvtextHeight = (IMJQuantityView) subview.findViewById(R.id.qvtextHeight);
        // This control is found through grahicalLayout rather than subview. Either works, because
        // subview is now a child of grahicalLayout.
        imgtransparent = (IMJImageCheck) grahicalLayout.findViewById(R.id.imgtransparent);
        imgtransparent.setOnValueChangedListener(myValueChangedListener);
        imgautoexpand = (IMJImageCheck) subview.findViewById(R.id.imgexpand);
        mcbartextHorPlace.setOnValueChangedListener(myValueChangedListener);
        imgautoexpand.setOnValueChangedListener(myValueChangedListener);
        mcbarcodepos.setOnValueChangedListener(myValueChangedListener);
        qvtextOffset.setOnValueChangedListener(myValueChangedListener);
        qvtextHeight.setOnValueChangedListener(myValueChangedListener);

        //选择条码类型
        IMJView.setOnclicker(subview, R.id.ll_barcode_type, v -> DialogSelect.Async("选择条码类型", DrawsBarcode1d.barcodetypenames(), DrawsBarcode1d.barcodetypes(), ((ElementBarcode1d) m_ele).barcodeType, new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ((ElementBarcode1d) m_ele).barcodeType = msg.arg1;
                showBarcodeType();
                refreshElement();
            }
        }));

    }

    /**
     * 初始化刷新文本元素特有参数
     */
    private void showTextPlace() {
        // Puts the element's placement, alignment, offset and height into the four controls.
        // saveProperty reads the same four controls back, so the two methods must stay paired.
        ElementBarcode1d ele = (ElementBarcode1d) m_ele;
        mcbarcodepos.setSelection(ele.textPlace);
        mcbartextHorPlace.setSelection(ele.textAlign);
        qvtextOffset.setQuantity(ele.textOffset);
        qvtextHeight.setQuantity(ele.textHeight);
    }

    /**
     * 显示条码类型
     */
    private void showBarcodeType() {
        TextView rtv = (TextView) grahicalLayout.findViewById(R.id.tvbarcodetype);
        ElementBarcode1d ele = (ElementBarcode1d) m_ele;
        rtv.setText(DrawsBarcode1d.barcodeTypeName(ele.barcodeType));
        // A field value of 0 shows as unchecked and any other value as checked. saveProperty
        // writes back 1 or 0.
        imgtransparent.setChecked(ele.BkgColor == 0 ? false : true);
        imgautoexpand.setChecked(ele.autoexpand == 0 ? false : true);
    }

    @Override
    protected void doAction(int acttype) {
        // With no elements on the label, no action runs at all, including the font manager.
        if (_labelActivity.m_labelview.m_lb.Elements.size() == 0)
            return;
        // Action 6 opens the font manager for a result under VV_SELECTFONT. It returns before the
        // element is cast or redrawn.
        if (acttype == 6) {//字体管理
            Intent intent = new Intent();
            intent.putExtra("from", "labelinput");
            intent.setClass(_labelActivity, FontManagerActivity.class);
            _labelActivity.startActivityForResult(intent, IMJLibConfig.VV_SELECTFONT);
            return;
        }

        ElementFont ele = (ElementFont) m_ele;
        switch (acttype) {
            case 1://字体缩小
                // fontIndex stays within 0..18. Shrinking at 0 or growing at 18 leaves it
                // unchanged, but the animation still plays.
                if (ele.fontIndex > 0)
                    ele.fontIndex--;
                _labelActivity.fontAnimation(ele);
                break;
            case 2://字体放大
                if (ele.fontIndex < 18)
                    ele.fontIndex++;
                _labelActivity.fontAnimation(ele);
                break;
            case 3://下划线
                // Underline, italic and bold each flip between 1 and 0. Any value other than 1
                // becomes 1.
                ele.fontUnderline = (ele.fontUnderline == 1) ? 0 : 1;
                break;
            case 4://斜体
                ele.fontItalic = (ele.fontItalic == 1) ? 0 : 1;
                break;
            case 5://粗体
                ele.fontBold = (ele.fontBold == 1) ? 0 : 1;
                break;
            // The check is set before saveProperty runs, so the save reads back the new
            // transparency value instead of overwriting it. This case returns early and skips the
            // shared refreshElement.
            case 9: {//透明底色
                ElementBarcode1d barcodeele = (ElementBarcode1d) m_ele;
                barcodeele.BkgColor = barcodeele.BkgColor == 0 ? 1 : 0;
                imgtransparent.setChecked(barcodeele.BkgColor == 0 ? false : true);
                saveProperty();
                return;
            }
        }

        // Actions 1 to 5, and any unlisted code, end with a redraw.
        refreshElement();
    }

    @Override
    public void showProperty() {
        showTextPlace();
        showBarcodeType();
        super.showProperty();
    }

    @Override
    protected boolean saveProperty() {
        // A locked element is neither checked nor saved.
        if (chkLocked()) return false;
        ElementBarcode1d ele = (ElementBarcode1d) m_ele;

        String sTmp = tv_content.getText().toString();
        // Content is checked before any field is written, so rejected text leaves the element
        // unchanged. For example, barcodeType 1 with 21 characters passes the first check but
        // fails the length check and shows the format error.
        if (!IMJString.isBarcode1DValid(sTmp)) {
            IMJToast.show(R.string.content_not_support_chinese);
            return false;
        }
        if (ele.barcodeType == 1 && sTmp.length() > 20) {
            IMJToast.show(R.string.Content_format_error_barcode1d);
            return false;
        }

        //标签码参数
        ele.textOffset = qvtextOffset.getQuantity();
        ele.textHeight = qvtextHeight.getQuantity();
        ele.textPlace = mcbarcodepos.getSelection();
        ele.textAlign = mcbartextHorPlace.getSelection();
        ele.BkgColor = imgtransparent.isChecked() ? 1 : 0;
        ele.autoexpand = imgautoexpand.isChecked() ? 1 : 0;

        return super.saveProperty();
    }

    /**
     * Reloads the type label, checks and text-placement controls from the element. Unlike
     * showProperty, it does not call the base class.
     */
    protected void onResume() {
        showBarcodeType();
        showTextPlace();
    }

}
