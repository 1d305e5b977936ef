/*
 * Shows and edits the label-wide settings of the label editor: the label's size and style, its
 * data source, background image, RFID use, print options and paper grid. The constructor inflates
 * a scrollable form into the host layout. showProperty copies the current LabelModel into the
 * widgets, and viewCheck copies every widget back into that same model after a user edit. The
 * model is reached each time through _labelActivity.m_labelview.m_lb rather than cached, so the
 * panel and the canvas always share one live object. Clicks on tagged rows open dialogs or other
 * activities. doActivityResult takes the activity results it knows about and returns whether it
 * consumed them.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRfid;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.datasrc.IMJDatasourceLabelActvity;
import com.selrabex.imjyinid.dialog.DialogDataDefine;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.IMJSelectView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LabelEditAttrLabel {
    /**
     * Root of the inflated form; every widget field below is looked up from it.
     */
    protected ScrollView attrview;

    private TextView editLabelName;
    private TextView datasourceTextView;
    private ImageView iv_cleardata;
    private TextView tv_colnames;
    private IMJQuantityView qv_homepos;
    private IMJImageCheck rfiduse_switch;
    private IMJQuantityView qvLabelWidth;
    private IMJQuantityView qvLabelHeight;
    private IMJImageCheck autoSize;
    private IMJMultiCheckView mcStyle;
    private LinearLayout ll_tail;
    private IMJMultiCheckView mc_tailpos;
    private IMJQuantityView qv_taillength;
    private LinearLayout ll_ring;
    private IMJQuantityView qv_ringlength;
    private ImageView iv_clearbkg;
    private TextView backgroundimagetextTextView;
    private IMJImageCheck maskon_switch;
    private IMJMultiCheckView mcprintdirect;
    private IMJSelectView ks_dpi;
    private IMJMultiCheckView km_cpcl;
    private IMJMultiCheckView mcpapertype;
    private IMJQuantityView qvgap;
    private IMJQuantityView qvPaperLength;
    private IMJSelectView svdensity;
    private IMJSelectView svspeed;
    private IMJSelectView svquality;
    private IMJMultiCheckView mc_mirror;
    private IMJQuantityView qv_paperwidth;
    private IMJQuantityView qv_paperheight;
    private IMJQuantityView qv_paperrow;
    private IMJQuantityView qv_papercol;
    private IMJQuantityView qv_paperleftoff;
    private IMJQuantityView qv_papertopoff;
    private IMJQuantityView qv_paperrightoff;
    private IMJQuantityView qv_paperbottomoff;
    private IMJQuantityView qv_papervertdelimiter;
    private IMJQuantityView qv_paperhorzdelimiter;
    private TextView textCreateTime;
    private TextView textUpdateTime;
    private TextView textEditPos;
    private TextView editLabelAuthor;
    private TextView tvLabelID;
    private TextView tvLabelPath;
    /**
     * Host container; it is emptied so that this form is its only child.
     */
    private LinearLayout _ll_body;
    /**
     * Host editor activity; its m_labelview.m_lb is the model that this panel reads and writes.
     */
    private LabelEditActivity _labelActivity;
    protected int padding;

    /**
     * Order matters here: all widgets are found and their listeners attached first, the tagged
     * rows are wired next, and only then does showProperty fill the widgets. When bAddRFID is
     * true, RFID use is switched on after the model has been shown.
     */
    public LabelEditAttrLabel(LabelEditActivity labelEditActivity, LinearLayout linearLayout, boolean bAddRFID){
        _labelActivity = labelEditActivity;
        _ll_body = linearLayout;

        attrview = (ScrollView) LayoutInflater.from(labelEditActivity).inflate(R.layout.view_label_property, null);
        // Drops whatever the body showed before, so panels never stack.
        _ll_body.removeAllViews();
        _ll_body.addView(attrview);
        editLabelName = (TextView) attrview.findViewById(R.id.editLabelName);
        datasourceTextView = (TextView) attrview.findViewById(R.id.tv_datasource);
        iv_cleardata = (ImageView) attrview.findViewById(R.id.img_cleardata);
        iv_cleardata.setOnClickListener(onClick);
        tv_colnames = (TextView) attrview.findViewById(R.id.tv_colnames);
        qv_homepos = (IMJQuantityView) attrview.findViewById(R.id.qv_homepos);
        qv_homepos.setOnValueChangedListener(onValueChange2);
        rfiduse_switch = (IMJImageCheck) attrview.findViewById(R.id.rfiduse_switch);
        rfiduse_switch.setOnValueChangedListener(onValueChange);
        qvLabelWidth = (IMJQuantityView) attrview.findViewById(R.id.editLabelWidth);
        qvLabelHeight = (IMJQuantityView) attrview.findViewById(R.id.editLabelHeight);
        autoSize = (IMJImageCheck) attrview.findViewById(R.id.autoSize);
        autoSize.setOnValueChangedListener(onValueChange);
        qvLabelWidth.setOnValueChangedListener(onValueChange);
        qvLabelHeight.setOnValueChangedListener(onValueChange);
        mcStyle = (IMJMultiCheckView) attrview.findViewById(R.id.mc_style);
        ll_tail = (LinearLayout) attrview.findViewById(R.id.ll_tail);
        mc_tailpos = (IMJMultiCheckView) attrview.findViewById(R.id.mc_tailpos);
        qv_taillength = (IMJQuantityView) attrview.findViewById(R.id.qv_taillength);
        qv_taillength.setOnValueChangedListener(onValueChange);
        mc_tailpos.setOnValueChangedListener(onValueChange);
        ll_ring = (LinearLayout) attrview.findViewById(R.id.ll_ring);
        qv_ringlength = (IMJQuantityView) attrview.findViewById(R.id.qv_ringlength);
        qv_ringlength.setOnValueChangedListener(onValueChange);
        iv_clearbkg = (ImageView) attrview.findViewById(R.id.img_clearbkg);
        iv_clearbkg.setOnClickListener(onClick);
        backgroundimagetextTextView = (TextView) attrview.findViewById(R.id.tvbkgimgname);
        maskon_switch = (IMJImageCheck) attrview.findViewById(R.id.maskon_switch);
        maskon_switch.setOnValueChangedListener(onValueChange);
        mcprintdirect = (IMJMultiCheckView) attrview.findViewById(R.id.mcprintdirect);
        ks_dpi = (IMJSelectView) attrview.findViewById(R.id.ks_dpi);
        km_cpcl = (IMJMultiCheckView) attrview.findViewById(R.id.km_cpcl);
        mcpapertype = (IMJMultiCheckView) attrview.findViewById(R.id.mcpapertype);
        qvgap = (IMJQuantityView) attrview.findViewById(R.id.qv_gap);
        qvPaperLength = (IMJQuantityView) attrview.findViewById(R.id.qv_paperlength);
        svdensity = (IMJSelectView) attrview.findViewById(R.id.sv_density);
        svspeed = (IMJSelectView) attrview.findViewById(R.id.sv_speed);
        svquality = (IMJSelectView) attrview.findViewById(R.id.sv_quality);
        mc_mirror = (IMJMultiCheckView) attrview.findViewById(R.id.mc_mirror);
        mcprintdirect.setOnValueChangedListener(onValueChange);
        ks_dpi.setOnValueChangedListener(onValueChange);
        km_cpcl.setOnValueChangedListener(onValueChange);
        mcpapertype.setOnValueChangedListener(onValueChange);
        qvgap.setOnValueChangedListener(onValueChange);
        svdensity.setOnValueChangedListener(onValueChange);
        svspeed.setOnValueChangedListener(onValueChange);
        svquality.setOnValueChangedListener(onValueChange);
        qv_paperwidth = (IMJQuantityView) attrview.findViewById(R.id.paperwidth);
        qv_paperheight = (IMJQuantityView) attrview.findViewById(R.id.paperheight);
        qv_paperrow = (IMJQuantityView) attrview.findViewById(R.id.paperrow);
        qv_papercol = (IMJQuantityView) attrview.findViewById(R.id.papercol);
        qv_paperleftoff = (IMJQuantityView) attrview.findViewById(R.id.paperleftoff);
        qv_papertopoff = (IMJQuantityView) attrview.findViewById(R.id.papertopoff);
        qv_paperrightoff = (IMJQuantityView) attrview.findViewById(R.id.paperrightoff);
        qv_paperbottomoff = (IMJQuantityView) attrview.findViewById(R.id.paperbottomoff);
        qv_papervertdelimiter = (IMJQuantityView) attrview.findViewById(R.id.papervertdelimiter);
        qv_paperhorzdelimiter = (IMJQuantityView) attrview.findViewById(R.id.paperhorzdelimiter);
        qv_paperwidth.setOnValueChangedListener(onValueChange);
        qv_paperheight.setOnValueChangedListener(onValueChange);
        qv_paperrow.setOnValueChangedListener(onValueChange);
        qv_papercol.setOnValueChangedListener(onValueChange);
        qv_paperleftoff.setOnValueChangedListener(onValueChange);
        qv_papertopoff.setOnValueChangedListener(onValueChange);
        qv_paperrightoff.setOnValueChangedListener(onValueChange);
        qv_paperbottomoff.setOnValueChangedListener(onValueChange);
        qv_papervertdelimiter.setOnValueChangedListener(onValueChange);
        qv_paperhorzdelimiter.setOnValueChangedListener(onValueChange);
        textCreateTime = (TextView) attrview.findViewById(R.id.textCreateTime);
        textUpdateTime = (TextView) attrview.findViewById(R.id.textUpdateTime);
        textEditPos = (TextView) attrview.findViewById(R.id.textEditPos);
        editLabelAuthor = (TextView) attrview.findViewById(R.id.editLabelAuthor);
        tvLabelID = (TextView) attrview.findViewById(R.id.editLabelID);
        tvLabelPath = (TextView) attrview.findViewById(R.id.editLabelPath);

        // attach the click handler to every tagged row inside the scroll body
        LinearLayout linearLayout2 = (LinearLayout)attrview.findViewById(R.id.ll_scrollbody);
        LinearLayout lll1;
        int cntI = linearLayout2.getChildCount();
        // Scans only two levels: direct LinearLayout children of the scroll body and their
        // immediate children. A view nested deeper, or under a non-LinearLayout child, is never
        // wired. Only views whose tag is 0 or more get the handler, and onClick dispatches on that
        // tag.
        for (int n = 0; n < cntI; n++) {
            View view = linearLayout2.getChildAt(n);
            if (!(view instanceof LinearLayout)) continue;
            lll1 = (LinearLayout)view;
            for (int m = 0; m<lll1.getChildCount(); m++) {
                View view2 = lll1.getChildAt(m);
                if (IMJView.ViewTag(view2) >= 0) view2.setOnClickListener(this.onClick);
            }
        }
        // mcStyle and mc_mirror get their value listener only here; the other two calls repeat
        // registrations made above.
        mc_tailpos.setOnValueChangedListener(onValueChange);
        qv_taillength.setOnValueChangedListener(onValueChange);
        mcStyle.setOnValueChangedListener(onValueChange);
        mc_mirror.setOnValueChangedListener(onValueChange);

        _labelActivity.changeEditorStatus(LabelEditActivity.EDITERSTATUS.BS_ELEMENTATTRS, true);
        showProperty();
        // Calls viewCheck directly with the switch, so the RFID branch runs even though the
        // listener filters out changes not made by the user. It sets RfidUse, adds an RFID element
        // if the model has none, and rebuilds the background. This overrides the RfidUse value
        // that showProperty has just displayed.
        if(bAddRFID) {
            rfiduse_switch.setChecked(true);
            viewCheck(rfiduse_switch);
        }
    }

    /**
     * Listener used only by qv_homepos. It stores the value straight into the database under the
     * model's ModelId and the key HOMEPOS, and does not touch LabelModel. Unlike onValueChange, it
     * does not check bFromUser. The cast truncates the quantity toward zero, so 3.7 is stored as
     * "3".
     */
    OnValueChangedListener onValueChange2 = new OnValueChangedListener() {
        @Override
        public void onValueChanged(View view, Object oldvalue, Object newvalue, boolean bFromUser) {
            LabelModel labelModel = _labelActivity.m_labelview.m_lb;
            int i = (int) qv_homepos.getQuantity();
            IMJModelLabelDBSqlite.setLabelAttr(labelModel.ModelId, "123", "HOMEPOS", String.valueOf(i));

        }

        @Override
        public void onLimitReached(View view) {
        }
    };
    /**
     * Shared by nearly every control. It ignores changes where bFromUser is false, so values set
     * in code, as in showProperty, never trigger a write back into the model.
     */
    OnValueChangedListener onValueChange = new OnValueChangedListener() {
        @Override
        public void onValueChanged(View view, Object oldvalue, Object newvalue, boolean bFromUser) {
            if (!bFromUser) return;
            viewCheck(view);
        }

        @Override
        public void onLimitReached(View view) {
        }
    };

    /**
     * Pushes the model into the widgets. It is also re-run from viewCheck when the style changes,
     * so that the tail and ring rows switch visibility. It ends by asking the host to refresh its
     * current-attribute display.
     */
    public void showProperty() {
        LabelModel labelModel = _labelActivity.m_labelview.m_lb;
        editLabelName.setText(labelModel.LabelName);
        // The column names and the HOMEPOS value are only refreshed when a data source URL exists.
        // With no source, tv_colnames and qv_homepos keep whatever they showed before.
        if (IMJString.isEmpty(labelModel.dataUrl)) {
            datasourceTextView.setText(_labelActivity.getString(R.string.noDataSource));
            iv_cleardata.setVisibility(View.GONE);
        } else {
            datasourceTextView.setText(labelModel.dataUrl);
            iv_cleardata.setVisibility(View.VISIBLE);
            tv_colnames.setText(labelModel.datafieldName.toString());
            // Reads back the value that onValueChange2 writes, using the same ModelId and key.
            String HOMEPOS    = IMJModelLabelDBSqlite.getLabelAttr(labelModel.ModelId,"123","HOMEPOS");
            qv_homepos.setQuantity(IMJString.parseStringToInt(HOMEPOS));
        }
        qvLabelWidth.setQuantity(labelModel.Width);
        qvLabelHeight.setQuantity(labelModel.Height);
        autoSize.setChecked(labelModel.AutoSize);
        mcStyle.setSelection(labelModel.Style_2);
        mc_tailpos.setSelection(labelModel.tailPos);
        qv_taillength.setQuantity(labelModel.tailLength);
        // Clamps the model itself, not just the display: a ringHeight of 4 becomes 10 in both the
        // model and the widget, while 12 is left as it is.
        if (labelModel.ringHeight < 10.f) labelModel.ringHeight = 10.f;
        qv_ringlength.setQuantity(labelModel.ringHeight);
        // Style_2 chooses the extra rows: 1 shows the tail settings, 2 shows the ring settings,
        // and 0 hides both. Any other value leaves their visibility unchanged.
        switch (labelModel.Style_2) {
            case 1:
                ll_tail.setVisibility(View.VISIBLE);
                ll_ring.setVisibility(View.GONE);
                break;
            case 2:
                ll_tail.setVisibility(View.GONE);
                ll_ring.setVisibility(View.VISIBLE);
                break;
            case 0:
                ll_tail.setVisibility(View.GONE);
                ll_ring.setVisibility(View.GONE);
                break;
        }

        // Only the displayed text gets the placeholder; the model's empty path is left as it is,
        // and the clear button is hidden.
        String back_groundFile = labelModel.backGroundBMPFile;
        if (IMJString.isEmpty(back_groundFile)) {
            back_groundFile = _labelActivity.getString(R.string.noBg);
            iv_clearbkg.setVisibility(View.GONE);
        } else {
            iv_clearbkg.setVisibility(View.VISIBLE);
        }
        backgroundimagetextTextView.setText(back_groundFile);
        maskon_switch.setChecked(labelModel.MaskOn);
        ks_dpi.setvalue(labelModel.PageDpi);
        km_cpcl.setSelection(labelModel.cpclMode);
        mcpapertype.setSelection(labelModel.PaperType);
        // The direction widget shows the stored value converted by UnitConvert.angle2rotation.
        mcprintdirect.setSelection(UnitConvert.angle2rotation(labelModel.printerInfo.PrintDirect));
        qvgap.setQuantity(labelModel.PageGap);
        qvPaperLength.setQuantity(labelModel.PaperLength);
        // Density, speed and quality are shown offset by one, so a model value of -1 selects index
        // 0. viewCheck subtracts the 1 again, so PrintSpeed 2 shows as selection 3 and is stored
        // back as 2.
        svdensity.setSelection(labelModel.xPrintDensity + 1);
        svspeed.setSelection(labelModel.PrintSpeed + 1);
        svquality.setSelection(labelModel.PrintQuality + 1);
        mc_mirror.setSelection(labelModel.mirrorMode);
        qv_paperwidth.setQuantity(labelModel.paperInfo.PaperWidth);
        qv_paperheight.setQuantity(labelModel.paperInfo.PaperHeight);
        qv_paperrow.setQuantity(labelModel.paperInfo.Rows);
        qv_papercol.setQuantity(labelModel.paperInfo.Cols);
        qv_paperleftoff.setQuantity(labelModel.paperInfo.MarginLeft);
        qv_papertopoff.setQuantity(labelModel.paperInfo.MarginTop);
        qv_paperrightoff.setQuantity(labelModel.paperInfo.MarginRight);
        qv_paperbottomoff.setQuantity(labelModel.paperInfo.MarginBottom);
        qv_papervertdelimiter.setQuantity(labelModel.paperInfo.RowMargin);
        qv_paperhorzdelimiter.setQuantity(labelModel.paperInfo.ColMargin);
        textCreateTime.setText(labelModel.CreateTime);
        textUpdateTime.setText(labelModel.UpdateTime);
        textEditPos.setText(labelModel.UpdatePos);
        editLabelAuthor.setText(labelModel.LabelAuthor);
        tvLabelID.setText(labelModel.ModelId);
        tvLabelPath.setText(labelModel.path);
        rfiduse_switch.setChecked(labelModel.RfidUse);
        _labelActivity.refreshCurrentAttr();
    }

    /**
     * Copies every widget into the model whatever control changed, so a single edit re-syncs all
     * of these fields. It then picks a redraw path from the id of the view that triggered it.
     * MaskOn and RfidUse are only written inside their own branches below.
     */
    private void viewCheck(View view) {
        LabelModel labelModel = _labelActivity.m_labelview.m_lb;
        if (labelModel.printerInfo != null) labelModel.printerInfo.PrintDirect = mcprintdirect.getSelection();
        labelModel.PageDpi = ks_dpi.getSelection();
        labelModel.cpclMode = km_cpcl.getSelection();
        labelModel.PaperType = mcpapertype.getSelection();
        labelModel.PageGap = qvgap.getQuantity();
        // The three minus-one steps undo the plus-one offset applied in showProperty.
        labelModel.PrintSpeed = svspeed.getSelection() - 1;
        labelModel.PrintQuality = svquality.getSelection() - 1;
        labelModel.xPrintDensity = svdensity.getSelection() - 1;
        labelModel.printerInfo.PrintDirect = mcprintdirect.getSelection();
        labelModel.mirrorMode = mc_mirror.getSelection();
        labelModel.paperInfo.PaperWidth = qv_paperwidth.getQuantity();
        labelModel.paperInfo.PaperHeight = qv_paperheight.getQuantity();
        // Rows and columns are truncated to whole numbers; a quantity of 2.9 gives 2.
        labelModel.paperInfo.Rows = (int) qv_paperrow.getQuantity();
        labelModel.paperInfo.Cols = (int) qv_papercol.getQuantity();
        labelModel.paperInfo.MarginLeft = qv_paperleftoff.getQuantity();
        labelModel.paperInfo.MarginTop = qv_papertopoff.getQuantity();
        labelModel.paperInfo.MarginRight = qv_paperrightoff.getQuantity();
        labelModel.paperInfo.MarginBottom = qv_paperbottomoff.getQuantity();
        labelModel.paperInfo.RowMargin = qv_papervertdelimiter.getQuantity();
        labelModel.paperInfo.ColMargin = qv_paperhorzdelimiter.getQuantity();
        labelModel.Style_2 = mcStyle.getSelection();
        labelModel.Width = qvLabelWidth.getQuantity();
        labelModel.Height = qvLabelHeight.getQuantity();
        labelModel.AutoSize = autoSize.isChecked();
        labelModel.tailPos = mc_tailpos.getSelection();
        labelModel.tailLength = qv_taillength.getQuantity();
        labelModel.ringHeight = qv_ringlength.getQuantity();
        // The density is pushed to the shared print helper on every edit, not only when the
        // density control changes.
        IMJEditorPrintHelper.getInstance().setDensity(labelModel.xPrintDensity);
        switch (view.getId()) {
            // Size, tail, ring, dpi and tail-position edits change the frame geometry, so the
            // frame is redrawn with redrawFrame(true) instead of only reshowing the label.
            case R.id.editLabelWidth:
            case R.id.editLabelHeight:
            case R.id.qv_taillength:
            case R.id.qv_ringlength:
            case R.id.ks_dpi:
            case R.id.mc_tailpos:
                labelModel.PageDpi = ks_dpi.getSelection();
                _labelActivity.m_labelview.redrawFrame(true);
                break;
            // The mask flag is read from its switch only here, so it only changes when the mask
            // switch itself fired.
            case R.id.maskon_switch:
                labelModel.MaskOn = maskon_switch.isChecked();
                _labelActivity.m_labelview.reshowLabel();
                break;
            // Turning RFID on adds an RFID element with fixed initial values only when findRFID
            // finds none, so repeated toggles do not add duplicates. Turning it off does not
            // remove an element that already exists. The background is rebuilt before the label is
            // reshown.
            case R.id.rfiduse_switch:
                labelModel.RfidUse = rfiduse_switch.isChecked();
                if (labelModel.RfidUse && labelModel.findRFID()==null) {
                    ElementBase elementBase = ElementRfid.newElementRfid(labelModel,1, "11111111111111", "PSWDPSWD");
                    _labelActivity.m_labelview.addToList(elementBase);
                }
                _labelActivity.chkShowRFID();
                labelModel.buildBkg();
                _labelActivity.m_labelview.reshowLabel();
                break;
            // showProperty re-runs to toggle the tail and ring rows. bkgDirty flags the background
            // for rebuilding, and the view scale is then reset through changeViewScale(0.f).
            case R.id.mc_style:
                showProperty();
                labelModel.bkgDirty = true; //re build background again
                _labelActivity.changeViewScale(0.f);
                break;
            // Covers the paper, print, mirror and autoSize controls: the print direction is
            // re-applied through changePrintDirection(0), then the label is reshown.
            default:
                _labelActivity.changePrintDirection(0);
                _labelActivity.m_labelview.reshowLabel();
                break;
        }
    }

    /**
     * Handles three kinds of click: clearing the background image, clearing the data source, and
     * tagged rows, which are dispatched by their ViewTag value.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Asks for confirmation first. The confirm action sits on the negative button and
                // cancel on the neutral one, so the clearing runs from the setNegativeButton
                // listener.
                case R.id.img_clearbkg:
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(_labelActivity);
                    mDialog.setTitle(R.string.system_prompt);
                    mDialog.setMessage(R.string.Sure_to_delete_it);
                    mDialog.setNeutralButton(R.string.lib_t_cancel, null);
                    mDialog.setNegativeButton(R.string.lib_t_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backgroundimagetextTextView.setText("");
                            _labelActivity.m_labelview.m_lb.setBkgImage(null);
                            iv_clearbkg.setVisibility(View.GONE);
                            _labelActivity.refreshCurrentAttr();
                            _labelActivity.m_labelview.reshowLabel();
                        }
                    }).show();
                    break;
                // Clears at once, with no confirmation. It empties both the loaded table and the
                // URL, then asks the host to refresh its data. The column-name text and qv_homepos
                // are not reset here.
                case R.id.img_cleardata:
                    _labelActivity.m_labelview.m_lb.dataTable.clear();
                    _labelActivity.m_labelview.m_lb.dataUrl = "";
                    datasourceTextView.setText(_labelActivity.getString(R.string.noDataSource));
                    iv_cleardata.setVisibility(View.GONE);
                    _labelActivity.refreshData();
                    break;
                default:
                    // Rows with a negative tag are ignored. Only tags 1, 3, 4 and 5 have actions;
                    // any other tag does nothing.
                    int viewTag = IMJView.ViewTag(v);
                    if (viewTag < 0) return;
                    Intent editTextIntent = new Intent();
                    switch (viewTag) {
                        case 1: //名称
                            // onPositiveReturn returns false when the new name clashes or the save
                            // fails, and true otherwise, including when the name is unchanged.
                            new DialogEditText(_labelActivity, "名称", _labelActivity.m_labelview.m_lb.LabelName, new OnDialogReturn() {
                                @Override
                                public boolean onPositiveReturn(String newname) {
                                    // An unchanged name skips the database lookup and the file
                                    // save entirely.
                                    if (!_labelActivity.m_labelview.m_lb.LabelName.equals(newname)) {
                                        String oldModelId = _labelActivity.m_labelview.m_lb.ModelId;
                                        BeanModel modelBeanDelegate = IMJModelLabelDBSqlite.GetModelInfoByName(newname);
                                        // A clash is another model already holding the name. An
                                        // empty modelid counts as no match, and the current
                                        // model's own id is not a clash.
                                        if (modelBeanDelegate.modelid.length() > 0 && !modelBeanDelegate.modelid.equals(oldModelId)) {
                                            Clog.v("保存：" + oldModelId + "-->" + modelBeanDelegate.modelid);
                                            IMJToast.show(R.string.label_name_already_exists);
                                            return false;
                                        }

                                        // Saves the model under the new name while passing the old
                                        // ModelId; a null result means the save failed. The
                                        // visible name and the window title change only after the
                                        // save succeeds.
                                        if (IMJModelLabelDBExt.saveLabelModelToFile(_labelActivity.m_labelview.m_lb, AppIMJEditor.getInst().getUid(), oldModelId, newname, R.id.rdXLSD) == null) {
                                            IMJToast.show(R.string.Save_label_failed);
                                            return false;
                                        }

                                        IMJToast.show(String.format(_labelActivity.getString(R.string.tagSaveSuccess), newname));
                                        editLabelName.setText(newname);
                                        _labelActivity.setTitle(newname, false);
                                    }
                                    return true;
                                }
                            }).show();
                            break;
                        // Starts the data-source picker with the current URL and request code
                        // VV_DATASOURCE.
                        case 3: //数据源
                            editTextIntent.putExtra("action", "SELECT_FILE");
                            editTextIntent.putExtra("url", _labelActivity.m_labelview.m_lb.dataUrl);
                            editTextIntent.setClass(_labelActivity, IMJDatasourceLabelActvity.class);
                            _labelActivity.startActivityForResult(editTextIntent, IMJLibConfig.VV_DATASOURCE);
                            break;
                        case 4: //项目选择
                            // The dialog's returned string is turned into the model's field-name
                            // list by IMJString.StrToStrList, while the raw string is shown as it
                            // is.
                            new DialogDataDefine(_labelActivity, _labelActivity.m_labelview.m_lb,
                                    new OnDialogReturn() {
                                        @Override
                                        public boolean onPositiveReturn(String s) {
                                            String cols = s;
                                            _labelActivity.m_labelview.m_lb.datafieldName = IMJString.StrToStrList(cols);
                                            tv_colnames.setText(cols);
                                            _labelActivity.m_labelview.reshowLabel();
                                            return true;
                                        } //onPositiveReturn
                                    }
                            ).show();
                            break;
                        case 5: //选择图片
                            // Hands image picking to the host activity with argument 0.
                            _labelActivity.replaceImage(0);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only for a request it consumed. A result that is not RESULT_OK returns false
     * before the request code is even checked.
     */
    public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;

        if (resultCode != Activity.RESULT_OK) return false;
        switch (requestCode) {
            case 1:
                // Stores the "type" extra as the paper type, or -1 when the extra is absent. Only
                // the model field is set here; the paper-type widget is not updated.
                int i = data.getIntExtra("type", -1);
                _labelActivity.m_labelview.m_lb.PaperType = i;
                result = true;
                break;
            case IMJLibConfig.VV_REPLACEIMG:
                // The picked image's URI is passed on to be copied into the template folder.
                doneBackGroundImage(data.getData());
                result = true;
                break;
        }

        return result;
    }

    /**
     * Loads the picked image, re-encodes it as a JPEG under a generated "bg" file name in the
     * template path, and then points the model at that copy. If the image cannot be loaded, it
     * logs and returns with the model unchanged. On an IOException it only prints the stack trace,
     * so the panel and the model keep the previous background.
     */
    void doneBackGroundImage(Uri uri) {
        Bitmap bitmap;//读取相册中的图片
        String dir;
        String fileName;

        bitmap = IMJBitmap.loadBmpwithUri(_labelActivity, uri);
        if (bitmap == null) {
            Clog.v( "无法装入背景图:" + uri.toString());
            return;
        }
        dir = IMJConfig.chkexistTemplatePath();
        fileName = IMJString.genSelfUUID("bg") + ".jpg";
        File file = new File(dir, fileName);

        // Any existing file at the target path is removed before the new image is written there.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            // JPEG quality 80 on Android's 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
            // The panel and the model are updated only after the stream has been flushed and
            // closed without an exception.
            backgroundimagetextTextView.setText(fileName);
            _labelActivity.m_labelview.m_lb.setBkgImage(dir + fileName);
            iv_clearbkg.setVisibility(View.VISIBLE);
            // Width and height are enabled again once a background image has been set.
            qvLabelWidth.setEnabled(true);
            qvLabelHeight.setEnabled(true);
            _labelActivity.m_labelview.reshowLabel();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
