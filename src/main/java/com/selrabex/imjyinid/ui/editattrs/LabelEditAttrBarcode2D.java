/*
 * Property page for a 2D barcode element. A format panel holds controls for symbology, version,
 * margin, error level, encoding, transparency, auto-expand and a logo image. showProperty loads
 * the element into these controls, and modifydisplay hides the margin, version, error-level and
 * logo rows unless the type is 0. saveProperty rejects Chinese text for types 1 and 2, then writes
 * the controls back. The transparency and auto-expand rows, logo clearing and logo loading each
 * save at once; logo changes also add an undo point.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

/**
 * 标签编辑 元素属性页 _二维码
 */
public class LabelEditAttrBarcode2D extends LabelEditAttrBase {
    private IMJMultiCheckView mcbarcodetype;
    private IMJQuantityView qvversion;
    private IMJMultiCheckView mcmargin;
    private TextView tvBarcode2dEncoding;
    private IMJMultiCheckView mcerrorlevel;
    private IMJImageCheck imgtransparent;
    private IMJImageCheck imgexpand;
    private LinearLayout ll_margin;
    private LinearLayout ll_errorlevel;
    private LinearLayout ll_version;
    private LinearLayout ll_imglogo;
    /**
     * Holds the inflated format panel that every control lookup below searches. Unlike the other
     * fields, it is package-private.
     */
    LinearLayout grahicalLayout;

    private ImageView imglogoclear;
    private ImageView imglogo;

    public LabelEditAttrBarcode2D(LabelEditActivity labelActivity, LinearLayout ll_second, ElementBase ele) {
        super(labelActivity, ll_second, R.layout.labeledit_attrbarcode2dhead, ele);
    }

    @Override
    protected void initSubView() {
        // Only the content group is shown. This page enables no font group.
        setContentGroupVisibility(true);
        loadgraphicallist();
    }

    /**
     * 二维图形属性布局
     */
    private void loadgraphicallist() {
        IMJView.setText(attrview, R.id.tvgraphicalname, "二维码属性");
        grahicalLayout = (LinearLayout) attrview.findViewById(R.id.formatcontent);
        View subview = LayoutInflater.from(_labelActivity).inflate(R.layout.view_element_2dbarcode_format, null);
        grahicalLayout.addView(subview);
        subview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Kept final so the row click listeners below can read and toggle this same element.
        final ElementBarcode2d barcode2delement = (ElementBarcode2d) m_ele;
        mcbarcodetype = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.mcbarcodetype);
        mcbarcodetype.setOnValueChangedListener(myValueChangedListener);
        qvversion = (IMJQuantityView) grahicalLayout.findViewById(R.id.qvversion);
        qvversion.setOnValueChangedListener(myValueChangedListener);
        tvBarcode2dEncoding = (TextView) grahicalLayout.findViewById(R.id.tv_encoding);
        mcmargin = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.mcspacemargin);
        mcerrorlevel = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.mcerrorlevel);
        ll_margin = (LinearLayout) grahicalLayout.findViewById(R.id.ll_margin);
        ll_errorlevel = (LinearLayout) grahicalLayout.findViewById(R.id.ll_errorlevel);
        ll_version = (LinearLayout) grahicalLayout.findViewById(R.id.ll_version);
        ll_imglogo = (LinearLayout) grahicalLayout.findViewById(R.id.ll_imglogo);
        mcmargin.setOnValueChangedListener(myValueChangedListener);
        mcerrorlevel.setOnValueChangedListener(myValueChangedListener);
        imgtransparent = (IMJImageCheck) grahicalLayout.findViewById(R.id.imgtransparent);
        imgtransparent.setOnValueChangedListener(myValueChangedListener);
        imgexpand = (IMJImageCheck) grahicalLayout.findViewById(R.id.imgexpand);
        imgexpand.setOnValueChangedListener(myValueChangedListener);

        //logo图片
        imglogoclear = (ImageView) grahicalLayout.findViewById(R.id.imglogo_clear);
        imglogo = (ImageView) grahicalLayout.findViewById(R.id.imglogo);
        IMJView.setOnclicker(grahicalLayout, R.id.imglogo, onClickerB2D);
        IMJView.setOnclicker(grahicalLayout, R.id.imglogo_clear, onClickerB2D);

        //相关设置列表子项的点击事件处理
        LinearLayout viewlist = (LinearLayout) grahicalLayout.findViewById(R.id.viewlist);
        //相关设置列表子项的点击设置
        int childcnt = viewlist.getChildCount();
        // Each LinearLayout child with a tag other than -1 gets a click listener, and other
        // children are skipped. The listener reads the tag again from the clicked view and acts
        // only on 1, 5 and 7.
        for (int i = 0; i < childcnt; i++) {
            View subitemview = viewlist.getChildAt(i);
            if (!(subitemview instanceof LinearLayout)) continue;
            final int viewtag = IMJView.ViewTag(subitemview);
            if (viewtag == -1) continue;

            subitemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewtag = IMJView.ViewTag(view);
                    switch (viewtag) {
                        case 1://透明底色
                            // The check is updated before saving, so saveProperty reads the new
                            // BkgColor back from it. Auto-expand below follows the same order.
                            barcode2delement.BkgColor = barcode2delement.BkgColor == 0 ? 1 : 0;
                            imgtransparent.setChecked(barcode2delement.BkgColor == 0 ? false : true);
                            saveProperty();
                            break;
                        case 5://编码
                            // The handler runs on the main looper. It stores msg.arg1, redraws the
                            // element, and labels the row by indexing encodenames() with the
                            // stored value, so encoding values must be valid indices into that
                            // array.
                            DialogSelect.Async(IMJString.getStringById(_labelActivity, R.string.encoding), DrawsBarcode2d.encodenames(), DrawsBarcode2d.encodevals(), ((ElementBarcode2d) m_ele).encoding, new Handler(Looper.getMainLooper()) {
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    ((ElementBarcode2d) m_ele).encoding = msg.arg1;
                                    refreshElement();
                                    tvBarcode2dEncoding.setText(DrawsBarcode2d.encodenames()[barcode2delement.encoding]);
                                }
                            });
                            break;
                        case 7://自动扩容
                            barcode2delement.autoexpand = barcode2delement.autoexpand == 0 ? 1 : 0;
                            imgexpand.setChecked(barcode2delement.autoexpand == 0 ? false : true);
                            saveProperty();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void showProperty() {
        ElementBarcode2d barcode2delement = (ElementBarcode2d) m_ele;
        mcbarcodetype.setSelection(barcode2delement.barcodeType);
        int	barcodeType = barcode2delement.barcodeType;
        // The margin control shows half the stored margin, and saveProperty doubles it back. A
        // margin of 4 selects index 2, which saves as 4. An odd margin such as 3 shows as 1 and
        // saves as 2.
        mcmargin.setSelection(barcode2delement.margin / 2);
        tvBarcode2dEncoding.setText(DrawsBarcode2d.encodenames()[barcode2delement.encoding]);
        mcerrorlevel.setSelection(barcode2delement.errorCorrectionLevel);
        qvversion.setQuantity(barcode2delement.version);
        imgtransparent.setChecked(barcode2delement.BkgColor == 0 ? false : true);
        imgexpand.setChecked(barcode2delement.autoexpand == 0 ? false : true);
        // With a logo, its bitmap is shown and the clear button made visible. Without one, a
        // placeholder is shown and the clear button hidden.
        if (barcode2delement.logo != null) {
            imglogo.setImageBitmap(barcode2delement.logo);
            imglogoclear.setVisibility(View.VISIBLE);
        } else {
            imglogo.setImageResource(R.drawable.n_more);
            imglogoclear.setVisibility(View.INVISIBLE);
        }
        modifydisplay();
        super.showProperty();
    }

    private void modifydisplay() {
        //仅普通二维码显示边距、版本、纠错级别和logo
        boolean mustshow = ((ElementBarcode2d) m_ele).barcodeType == 0;
        ll_margin.setVisibility(mustshow ? View.VISIBLE : View.GONE);
        ll_version.setVisibility(mustshow ? View.VISIBLE : View.GONE);
        ll_errorlevel.setVisibility(mustshow ? View.VISIBLE : View.GONE);
        ll_imglogo.setVisibility(mustshow ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener onClickerB2D = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // Tapping the logo calls the activity's replaceImage(0). A VV_REPLACEIMG result that
            // reaches doActivityResult is then loaded as the logo.
            if (i == R.id.imglogo) _labelActivity.replaceImage(0);
            else if (i == R.id.imglogo_clear) {
                String sTmp = IMJString.getStringById(_labelActivity, R.string.Sure_to_delete_it);
                // The logo is cleared only when the dialog returns BUTTON_POSITIVE. Any other
                // answer leaves it in place.
                int iret = DialogPrompt.YesNoRetry(_labelActivity, sTmp, "确定", "取消", null);
                if (iret == DialogInterface.BUTTON_POSITIVE) {
                    imglogo.setImageResource(R.drawable.n_more);
                    imglogoclear.setVisibility(View.GONE);
                    ((ElementBarcode2d) m_ele).logo = null;
                    //保存属性
                    saveProperty();
                    //添加撤销点
                    _labelActivity.m_labelview.addUndoPoint();
                }
            }
        }
    };

    @Override
    public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for VV_REPLACEIMG and VV_CAMERA and hands other codes to the base class. A
        // result other than RESULT_OK returns false. VV_CAMERA is accepted without further work
        // here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMJLibConfig.VV_REPLACEIMG:
                    doLogoImage(data.getData());
                    break;
                case IMJLibConfig.VV_CAMERA:            //已处理，无需额外操作
                    break;
                default:
                    return super.doActivityResult(requestCode, resultCode,data);
            }
            return true;
        }
        return false;
    }

    void doLogoImage(Uri uri){
        // The URI is turned into a file path and decoded. If decoding gives null, the method
        // returns without changing the element.
        Bitmap logobitmap = BitmapFactory.decodeFile(IMJFile.getRealFilePath(_labelActivity,uri,null));
        if (logobitmap == null) return;
        // The bitmap is passed through toScaleMax with 100, -1 and its own config. It is then
        // shown, stored as the logo, saved and recorded as an undo point.
        logobitmap = IMJBitmap.toScaleMax(logobitmap,100,-1,logobitmap.getConfig());
        imglogo.setImageBitmap(logobitmap);
        ((ElementBarcode2d) m_ele).logo = logobitmap;
        imglogoclear.setVisibility(View.VISIBLE);
        //保存属性
        saveProperty();
        //添加撤销点
        _labelActivity.m_labelview.addUndoPoint();
    }

    @Override
    protected boolean saveProperty() {
        if (chkLocked()) return false;
        ElementBarcode2d barcode2delement = (ElementBarcode2d) m_ele;

        String sTmp = tv_content.getText().toString();

        // The check uses the control's selection, not the stored type, so a new type is checked
        // before it is written. Types 1 and 2 reject any Chinese character before any field
        // changes.
        if (mcbarcodetype.getSelection() == 1) {//Data Matrix
            char[] cArray = sTmp.toCharArray();
            for (char c : cArray) {
                if (IMJString.isChinese(c)) {
                    IMJToast.show(R.string.Data_Matrix_not_support_chinese);
                    return false;
                }
            }
        }else if (mcbarcodetype.getSelection() == 2) {//PDF417
            char[] cArray = sTmp.toCharArray();
            for (char c : cArray) {
                if (IMJString.isChinese(c)) {
                    IMJToast.show("PDF417 不支持中文");
                    return false;
                }
            }
        }

        // Fields are written only after the check passes. modifydisplay then matches row
        // visibility to the newly stored type.
        barcode2delement.barcodeType = mcbarcodetype.getSelection();
        barcode2delement.version = (int) qvversion.getQuantity();
        barcode2delement.margin = mcmargin.getSelection() * 2;
        barcode2delement.errorCorrectionLevel = mcerrorlevel.getSelection();
        barcode2delement.BkgColor = imgtransparent.isChecked() ? 1 : 0;
        barcode2delement.autoexpand = imgexpand.isChecked() ? 1 : 0;
        modifydisplay();
        return super.saveProperty();
    }


}
