/*
 * Shows and edits one record, keyed by a code, together with its captured photo. The record
 * arrives as a serializable intent extra, or a default one is built. loadAndShowBmps loads the
 * original, color and black-and-white bitmaps from paths on the record, rebuilds any that are
 * missing or flagged stale, and then posts to the main-thread handler, which switches the view
 * mode. The buttons let the user query server info, register the code and then upload a clipped
 * photo, edit notes, retake the photo, or print a label. The bitmap on display is published
 * through AppChainGlobal.g_bitmap and isColorBmp.
 */
package com.selrabex.imjmisc.mugan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.camera.CameraActivity;
import com.selrabex.imjyinid.u_appchain.event.EventChangePldRecord;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Every clickable view registered in initView routes into the single switch in onClick. The layout
 * comes from getLayoutId instead of a direct setContentView call.
 */
public class MuganMngActivity extends IMJTitleActivity implements View.OnClickListener {

    private Button btn_page_colorimage, btn_page_wbimage, btn_page_notes;
    /**
     * Static, so it outlives the instance until onDestroy nulls it. Notes mode uses it as the
     * photo source when the record has no photo path.
     */
    public static Uri originBmpUri;
    /**
     * Static hand-off of the current record, written just before the camera screen is opened.
     */
    public static PojoCodeRegister savedRecord;
    public ScrollView sv_show_picture;
    private ImageView iv_show_camera_bitmap;
    /**
     * Rotation read from the image metadata of the black-and-white path in loadAndShowBmps, and
     * applied to AppChainGlobal.g_bitmap by MSG_ROTATE.
     */
    public static int degree;
    private EditText et_content;
    private EditText et_notes;
    private IMJEditTextView ket_code, ket_pid, ket_pname;
    private TextView tv_show_error_text;  //添加批注 修改批注
    private LinearLayout ll_notes;  //批注
    private LinearLayout ll_btn_editpic, ll_btn_camera, ll_btn_save, ll_btn_query, ll_btn_again;
    private SeekBar seekBar_for_pictures;
    private ImageView iv_show_error_text_determine, iv_show_error_text_cancel;  //保存 和 取消
    private TextView tv_show_seekbar;  //seekbar文字提示

    /**
     * Message codes handled by handler; all of them are processed on the main looper in the order
     * they were posted.
     */
    static final int MSG_BLACKWHITE = 101;
    static final int MSG_COLOR = 102;
    static final int MSG_ROTATE = 103;
    static final int MSG_CHANGETHRESHOLD = 104;


    private Bitmap m_originBmp;     //原始bitmap
    private Bitmap m_blackwhiteBmp;        //二值bitmap
    private Bitmap m_colorBmp;        //彩色bitmap
    /**
     * Set true only when loadAndShowBmps had to rebuild the black-and-white bitmap, and false
     * otherwise.
     */
    private boolean needBWAdjust;       //是否需要调整二值

    /**
     * Never null after onCreate, because a default record replaces a missing or unreadable extra.
     */
    private PojoCodeRegister m_beanQ;   //当前PID的数据

    private int m_threshold = 192, m_dither = 100;

    /**
     * Threshold passed to IMJBitmap.toBlackWhiteBmp. It starts at 100 and is replaced by the
     * seekbar progress each time the user releases the thumb.
     */
    public int seebarPosion = 100;
    /**
     * VIEW_UNKNOWN is only the starting value of m_curviewmode; changeViewMode has no branch for
     * it.
     */
    private static enum QuestionViewMode {
        VIEW_COLOR,
        VIEW_WHITEBLACK,
        VIEW_NOTES,
        VIEW_UNKNOWN
    }

    private boolean isUserOcr = false;

    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private QuestionViewMode m_curviewmode = QuestionViewMode.VIEW_UNKNOWN;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mugan_mng;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before anything below touches the view fields.
        super.onCreate(savedInstanceState);
        initView();
        IMJEditorGlobal.curApp = 1;
        Intent intent = getIntent();
        try {
            // A missing or wrongly typed extra is swallowed here, leaving m_beanQ null for the
            // fallback below.
            m_beanQ = (PojoCodeRegister) intent.getSerializableExtra("bean");
        } catch(Exception e) {
        }
        // Fallback record with the current user's uid and a fixed code, so the rest of the screen
        // can always read m_beanQ.
        if(m_beanQ == null) {
            m_beanQ = new PojoCodeRegister();
            m_beanQ.setUid(AppIMJEditor.getInst().getUid());
            m_beanQ.setCode("0522707002761");
        }

        ket_code.setText(m_beanQ.getCode());
        ket_pid.setText(m_beanQ.getProjectId());
        ket_pname.setText(m_beanQ.getProjectName());
        et_notes.setText(m_beanQ.getNotes());
        // Status 0 means no bitmap is forced stale; loadAndShowBmps then only rebuilds the ones
        // that fail to load.
        m_beanQ.qpicstatus = 0;
        loadAndShowBmps(0);
        // Existing notes are shown read-only with the save and cancel icons hidden, and the label
        // switches to the edit wording. An empty note keeps the panel in its layout state and
        // shows the insert wording.
        if(!IMJString.isEmpty(m_beanQ.getNotes())){     //如果有批注
            et_notes.setVisibility(View.VISIBLE);
            ll_notes.setVisibility(View.VISIBLE);
            iv_show_error_text_determine.setVisibility(View.GONE);
            iv_show_error_text_cancel.setVisibility(View.GONE);
            et_notes.setText(m_beanQ.getNotes());
            setEditViewFocusable(false);
            tv_show_error_text.setText("修改批注");
        }else {
            tv_show_error_text.setText("插入批注");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Clog.v("************* on NewIntent");
        PojoCodeRegister bean = null;
        try {
            bean = (PojoCodeRegister) intent.getSerializableExtra("bean");
            // Only a non-null record replaces the current one. Its qpicstatus bits are passed
            // through so that loadAndShowBmps rebuilds the flagged bitmaps, and are then reset to
            // 0. Unlike onCreate, the notes field is not refreshed here.
            if (bean != null) {
                m_beanQ = bean;
                ket_code.setText(bean.getCode());
                ket_pid.setText(m_beanQ.getProjectId());
                ket_pname.setText(m_beanQ.getProjectName());
                loadAndShowBmps(m_beanQ.qpicstatus);
                m_beanQ.qpicstatus = 0;
            }
        }catch(Exception oe) {

        }
    }

    private void initView() {
        iv_show_camera_bitmap = findViewById(R.id.iv_show_camera_bitmaps);
        sv_show_picture =  findViewById(R.id.sv_show_picture);
        IMJView.setOnclicker(this, R.id.iv_goback, this);
        ll_btn_editpic = findViewById(R.id.ll_btn_editpic);
        ll_btn_editpic.setOnClickListener(this);
        ll_btn_camera = findViewById(R.id.ll_btn_camera);
        ll_btn_camera.setOnClickListener(this);
        ll_btn_save = findViewById(R.id.ll_btn_save);
        ll_btn_save.setOnClickListener(this);
        ll_btn_query = findViewById(R.id.ll_btn_query);
        ll_btn_query.setOnClickListener(this);
        ll_btn_again = findViewById(R.id.ll_ph_again);
        ll_btn_again.setOnClickListener(this);

        IMJView.setOnclicker(this, R.id.iv_print, this);
        IMJView.setOnclicker(this, R.id.ll_btn_notes, this);
        iv_show_error_text_determine = findViewById(R.id.iv_show_error_text_determine);
        iv_show_error_text_determine.setOnClickListener(this);
        iv_show_error_text_cancel = findViewById(R.id.iv_show_error_text_cancel);
        iv_show_error_text_cancel.setOnClickListener(this);
        et_notes = findViewById(R.id.et_img_edit_add_text);
        ll_notes = findViewById(R.id.ll_notes);
        tv_show_error_text = findViewById(R.id.tv_show_error_text);
        ket_code = findViewById(R.id.ket_code);
        ket_pid = findViewById(R.id.ket_pid);
        ket_pname = findViewById(R.id.ket_pname);

        btn_page_colorimage = (Button) IMJView.setOnclicker(this, R.id.btn_page_colorimage, this);
        btn_page_wbimage = (Button) IMJView.setOnclicker(this, R.id.btn_page_wbimage, this);
        btn_page_notes = (Button) IMJView.setOnclicker(this, R.id.btn_page_notes, this);
        et_content = findViewById(R.id.et_text_picture);
        tv_show_seekbar = findViewById(R.id.tv_show_seekbar);
        seekBar_for_pictures = findViewById(R.id.seekBar_for_pictures);
        // The threshold is recomputed once per drag, on release. onProgressChanged deliberately
        // does nothing, so intermediate positions cost no bitmap work.
        seekBar_for_pictures.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seebarPosion = seekBar.getProgress();
                // Goes through the handler rather than calling the conversion directly, so the
                // work runs after any already queued view-mode or rotate message.
                handler.sendEmptyMessage(MSG_CHANGETHRESHOLD);  //activity的handler
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_print:
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                // Printing requires a project name that is not blank after trimming, because the
                // label's text element is built from it.
                if (ket_pname.getText().toString().trim().length() > 0)
                    doPrint();
                else
                    IMJToast.show("请添加项目名称！！");
                break;
            case R.id.ll_btn_camera:
                // The current record is parked in the static field before the camera opens with
                // request code 2005. The result comes back through onActivityResult.
                savedRecord = m_beanQ;
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE,
                        false);
                break;
            case R.id.btn_page_wbimage:
                changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                break;
            case R.id.btn_page_colorimage:
                changeViewMode(QuestionViewMode.VIEW_COLOR);
                break;
            case R.id.btn_page_notes:
                changeViewMode(QuestionViewMode.VIEW_NOTES);
                break;
            case R.id.ll_btn_notes:   //点击 添加批注
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                ll_notes.setVisibility(View.VISIBLE);
                iv_show_error_text_determine.setVisibility(View.VISIBLE);
                iv_show_error_text_cancel.setVisibility(View.VISIBLE);
                et_notes.setVisibility(View.VISIBLE);
                setEditViewFocusable(true);
                break;
            case R.id.iv_show_error_text_determine: //点击 保存批注
                iv_show_error_text_determine.setVisibility(View.GONE);
                iv_show_error_text_cancel.setVisibility(View.GONE);
                setEditViewFocusable(false);
                // A blank note collapses the whole notes panel; a non-blank one keeps it visible
                // read-only and switches the label to the edit wording. The text itself is only
                // written to the record in doSaveRecord.
                if (et_notes.getText().toString().trim().length() > 0) {   //如果添加批注
                    tv_show_error_text.setText("修改批注");
                } else {          //没有添加批注
                    et_notes.setVisibility(View.GONE);
                    ll_notes.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_show_error_text_cancel: //点击 取消批注
                // Cancel also empties the text, so a later save stores an empty note.
                ll_notes.setVisibility(View.GONE);
                et_notes.setVisibility(View.GONE);
                et_notes.setText("");
                tv_show_error_text.setText("插入批注");
                break;
            case R.id.iv_goback:
                goFinish();
                break;
            case R.id.ll_btn_query: //查询信息
                loadMuganInfo();
                break;
            case R.id.ll_btn_save: //保存数据
                doSaveRecord();
                break;
            case R.id.ll_ph_again:   //重新拍照
                // Retaking clears the AppChainGlobal copy of the saved record, not this class's
                // static savedRecord, and passes true as the final camera flag.
                AppChainGlobal.savedRecord = null;
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE,
                        true);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the code, uid, location and encrypted user id. On a JSON response it shows the server
     * message, stores data.photo on the record, and reloads with status 1. Status 1 forces the
     * color bitmap, and through it the black-and-white one, to be rebuilt from the original.
     */
    private void loadMuganInfo(){
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("code", m_beanQ.getCode());
        args.put("uid", AppIMJEditor.getInst().getUid());
        args.put("location", m_beanQ.getLocation());
        args.put("userid", AppIMJEditor.getInst().getEncryptUserId());
        AsyncHttpUtil.requestByPost(this, "https://api.example/prod-api/checker/get", args, new AsyncHttpCallbackJsonObject() {

            @Override
            public void onJsonResponse(final Cjson jDocObj) {
                IMJToast.show(jDocObj.getStr("msg"));
                Cjson jReg = jDocObj.getJson("data");
                m_beanQ.setPhoto(jReg.getStr("photo"));
                loadAndShowBmps(1);
            }
        });
    }
    /**
     * bmpstatus is a bit set: 1 means the original was replaced, 2 means the color image was
     * rewritten, 4 means the black-and-white image was rewritten. Worked example with status 1 and
     * a photo path set: the color image is rebuilt and saved, giving 3. Then 3 & 3 is non-zero, so
     * the black-and-white image is rebuilt and saved, giving 7.
     */
    private void loadAndShowBmps(int bmpstatus) {
        // All three references are cleared first, so no bitmap from a previous record survives a
        // failed load.
        m_colorBmp = m_originBmp = m_blackwhiteBmp = null;  //All is NULL

        String originPath = m_beanQ.qpicpath;
        // The color and black-and-white paths are both the record's photo path. When both are
        // saved, the black-and-white write comes last and is what remains on disk.
        String wbPath = m_beanQ.getPhoto();
        String colorPath = m_beanQ.getPhoto();

        if(originPath != null)
            m_originBmp = IMJBitmap.loadBmpwithUri(this, m_beanQ.qpicpath, true);
        if(wbPath != null)
            m_blackwhiteBmp = IMJBitmap.loadBmpwithUri(this, wbPath, true);
        if(colorPath != null)
            m_colorBmp = IMJBitmap.loadBmpwithUri(this, colorPath, true);

        needBWAdjust = false;  //不需要二值化
        // A failed original load falls back to the built-in placeholder. If a path exists, the
        // placeholder is written there and bit 1 is set, which cascades into rebuilding both
        // derived images.
        if (m_originBmp == null) {   //原始图像加载失败时使用默认图像
            m_originBmp = IMJBitmap.loadBmpFromResource(R.drawable.no_contents);
            if(originPath != null) {   //save
                IMJBitmap.saveBitmapToUri(this, m_originBmp, originPath);
                bmpstatus |= 1;
            }
        }
        // The color image is a mutable copy of the original, so later edits to it do not alter
        // m_originBmp.
        if((bmpstatus & 1) != 0 || m_colorBmp == null) {    //彩色图像
            m_colorBmp = m_originBmp.copy(m_originBmp.getConfig(), true );
            if(colorPath != null) {   //save
                IMJBitmap.saveBitmapToUri(this, m_colorBmp, colorPath);
                bmpstatus |= 2;
            }
        }
        // The black-and-white image is always derived from the color one with alpha filtered out,
        // using the current seebarPosion as the threshold.
        if((bmpstatus & 3) != 0 || m_blackwhiteBmp == null) {    //二值图像
            needBWAdjust = true;
            m_blackwhiteBmp = IMJBitmap.toBlackWhiteBmp(IMJBitmap.filterAlpha(m_colorBmp), seebarPosion);
            if(wbPath != null) {   //save
                IMJBitmap.saveBitmapToUri(this, m_blackwhiteBmp, wbPath);
                bmpstatus |= 4;
            }
        }

        // The view switch is posted rather than called directly, so it runs after this method
        // returns.
        Message msg = new Message();
        msg.what = MSG_BLACKWHITE;  //切换到二值视图
        msg.obj = bmpstatus;
        handler.sendMessage(msg);
        try{
            // If the photo path is null, Uri.parse throws and the catch skips both the rotation
            // lookup and the sticky event.
            String pathReal = IMJFile.getRealFilePath(this, Uri.parse(wbPath));
            degree = IMJBitmap.readPictureDegree(pathReal);
            // MSG_ROTATE is queued after MSG_BLACKWHITE, so the rotation applies to the bitmap
            // that the mode switch has just published to AppChainGlobal.g_bitmap.
            if(degree != 0)
                handler.sendEmptyMessage(MSG_ROTATE);
            // Sticky, so a subscriber that registers later still receives the change notice.
            EventBus.getDefault().postSticky(new EventChangePldRecord().changeItem(""));
        }catch (Exception e) {

        }
    }

    private void changeViewMode(QuestionViewMode viewMode) {
        if(m_curviewmode == viewMode)
            return;
        switch (viewMode) {
            case VIEW_WHITEBLACK:
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_dark_gray);  //设置按钮背景颜色
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorWhite));  //设置字体颜色
                btn_page_colorimage.setBackgroundResource(com.selrabex.imjlib.R.color.seekbarBackground);  //设置按钮背景颜色
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                btn_page_notes.setBackgroundResource(R.drawable.circleright_light_blue);  //设置按钮背景颜色
                btn_page_notes.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                iv_show_camera_bitmap.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                // Once the record's black-and-white image has been edited, the seekbar stays
                // hidden so re-thresholding cannot overwrite the edit.
                if (!m_beanQ.bwBmpEdited) {  //二值化未被修改过时显示进度条
                    seekBar_for_pictures.setVisibility(View.VISIBLE);
                    tv_show_seekbar.setVisibility(View.VISIBLE);
                }
                iv_show_camera_bitmap.setImageBitmap(m_blackwhiteBmp);
                // The displayed bitmap and its kind are published globally each time the mode
                // changes.
                AppChainGlobal.g_bitmap = m_blackwhiteBmp;
                AppChainGlobal.isColorBmp = false;
                break;
            case VIEW_COLOR:
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_light_gray);  //设置按钮背景颜色
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                btn_page_colorimage.setBackgroundResource(com.selrabex.imjlib.R.color.colorGrayTwo);  //设置按钮背景颜色
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorWhite));  //设置字体颜色
                btn_page_notes.setBackgroundResource(R.drawable.circleright_light_blue);  //设置按钮背景颜色
                btn_page_notes.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                iv_show_camera_bitmap.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                iv_show_camera_bitmap.setImageBitmap(m_colorBmp);
                AppChainGlobal.g_bitmap = m_colorBmp;
                AppChainGlobal.isColorBmp = true;
                break;
            case VIEW_NOTES:
                // Notes mode hides the image and shows the text area emptied. It reads from the
                // record's photo path, or from originBmpUri when the record has none.
                isUserOcr = true;
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_light_gray);  //设置按钮背景颜色
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                btn_page_colorimage.setBackgroundResource(com.selrabex.imjlib.R.color.seekbarBackground);  //设置按钮背景颜色
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorGrayOne));  //设置字体颜色
                btn_page_notes.setBackgroundResource(R.drawable.circleright_blue);  //设置按钮背景颜色
                btn_page_notes.setTextColor(ContextCompat.getColor(this , com.selrabex.imjlib.R.color.colorWhite));  //设置字体颜色
                iv_show_camera_bitmap.setVisibility(View.GONE);
                AppChainGlobal.isColorBmp = false;
                et_content.setVisibility(View.VISIBLE);
                et_content.setText("");
                if (m_beanQ.getPhoto() != null) {
                    initOcrText(IMJFile.getRealFilePath(this, Uri.parse(m_beanQ.getPhoto())));
                } else {
                    initOcrText(IMJFile.getRealFilePath(this, originBmpUri));
                }
                ocrDialog();
                break;
            default:
                break;
        }
    }


    //  保存数据
    private void doSaveRecord() {
        //获取当前界面的记录
        m_beanQ.setCode(ket_code.getText().toString());
        // The screen fields are copied into the record before validation, so the record holds them
        // even when the save stops at the code check.
        m_beanQ.setProjectId(ket_pid.getText().toString());
        m_beanQ.setProjectName(ket_pname.getText().toString());
        m_beanQ.setNotes(et_notes.getText().toString());
        m_beanQ.setLocation(Clocation.getxyz());

        //检查必要数据不能为空     批注不需要判断
        if (IMJString.isEmpty(m_beanQ.getCode())) {
            IMJToast.show("请输入条码！！");
            return;
        }

            IMJHttpArgs args = new IMJHttpArgs();
            args.put("code", m_beanQ.getCode());
            args.put("uid", AppIMJEditor.getInst().getUid());
            args.put("location", m_beanQ.getLocation());
            args.put("userid",AppIMJEditor.getInst().getEncryptUserId());
            AsyncHttpUtil.requestByPost(this, "https://api.example/prod-api/checker/register", args, new AsyncHttpCallback() {
                @Override
                public void onResponse(final String responseBody) {
                    //处理返回内容
                    Cjson jReg = new Cjson(responseBody);
                    String code =  jReg.getStr("code");
                    String msg = jReg.getStr("msg");
                    // Either an OK code or the already-registered message counts as success and
                    // triggers the photo upload. Any other response is dropped without feedback.
                    if ("OK".equals(code)||"编码已登记".equals(msg)){
                        IMJToast.show(msg);
                        doSavePhoto(m_beanQ.qpicpath);
                    }
                }
            });
    }


    private void setEditViewFocusable(boolean b) {
        // Both focusable flags must be set before requestFocus can take effect in touch mode.
        // Disabling clears only the plain focusable flag.
        if (b) {
            et_notes.setFocusable(true);
            et_notes.setFocusableInTouchMode(true);
            et_notes.requestFocus();
            et_notes.findFocus();
        } else
            et_notes.setFocusable(false);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static URI is cleared here because it would otherwise outlive this activity.
        originBmpUri = null;
        bitmaps.clear();
    }

    /**
     * Bound to the main looper, so every branch runs on the UI thread where the views may be
     * touched.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {  //实现彩色二值图像
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLACKWHITE:  //加载完图片后
                    changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                    break;
                case MSG_COLOR:
                    if (m_colorBmp != null) {
                        iv_show_camera_bitmap.setImageBitmap(m_colorBmp);
                        AppChainGlobal.g_bitmap = m_colorBmp;
                        AppChainGlobal.isColorBmp = true;
                    }
                    break;
                case MSG_ROTATE:
                    // Only the published global bitmap is rotated; the ImageView keeps the
                    // unrotated image.
                    AppChainGlobal.g_bitmap = IMJBitmap.bmpRotate(AppChainGlobal.g_bitmap, degree);
                    break;
                case MSG_CHANGETHRESHOLD:  //滚动seebar后
                    // The mode switch runs first, so the black-and-white view and seekbar are
                    // showing. The bitmap is then recomputed from the color image with the new
                    // threshold and replaces the one just displayed.
                    changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                    //生成m_blackwhiteBmp
                    Bitmap hsvBmp = IMJBitmap.filterAlpha(m_colorBmp);
                    m_blackwhiteBmp = IMJBitmap.toBlackWhiteBmp(hsvBmp, seebarPosion);
                    iv_show_camera_bitmap.setImageBitmap(m_blackwhiteBmp);
                    AppChainGlobal.g_bitmap = m_blackwhiteBmp;
                    break;
                default:
                    break;
            }
        }

    };

    private void initOcrText(String qpicpath) {
    }

    public void ocrDialog() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            goFinish();
        return super.onKeyDown(keyCode, event);
    }

    private void goFinish() {
        finish();
    }


    // 打印
    private void doPrint() {

        // Label with a 2D barcode of the record's code and a text element with the project name.
        // It is printed with direction 90.
        final LabelModel m_label = new LabelModel("记录", 30f, 12f);
        m_label.ModelId = "EMBED_LABEL0001";
        m_label.addFrontList(new ElementBarcode2d(m_label, m_beanQ.getCode(), 1.0f, 1.0f, 10f, 10f, 1.0f));
        ElementText et = new ElementText(m_label, m_beanQ.getProjectName(), 12f, 1f, 20.0f, 10f, 0f, 0f, 1f);
        // Set to 1 on the project-name element before the label is built.
        et.chkAdjust = 1;
        m_label.addFrontList(et);
        m_label.printerInfo.PrintDirect = 90;

        // An empty data row, so the page is built only from the label's fixed elements.
        final DataRow dr = new DataRow();
        final String printerName = IMJEditorPrintHelper.getPrintProc().getPrinterName();

        Clog.v("生成页面打印");

        DialogPrintProgress mprogressDialog = DialogPrintProgress.getInstance();
        mprogressDialog.Init(this, true);
        // Requests a single page. generatePage builds it from the label, and print parameters are
        // applied only for page index 0.
        mprogressDialog.startPrintProcess(false, 0, 1, 1,
                new DialogPrintProgress.GeneratePageCallBack() {
                    @Override
                    public void initGenerate() {
                    }

                    @Override
                    public PrtPage generatePage(int pidx) {

                        PrtPage pg = IMJModelLabelDBExt.buildLabelPrtPageForRecord(m_label, dr, printerName,true);
                        if(pidx == 0) {
                            IMJEditorPrintHelper.getInstance().setPrintParam(m_label, true);
                        }
                        return pg;
                    }

                    @Override
                    public void finishGenerate(int allpage) {
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A missing status extra defaults to 0, which rebuilds only
        // the bitmaps that fail to load.
        if (resultCode == RESULT_OK && data != null) {
            int status = data.getIntExtra("status", 0);
            loadAndShowBmps(status);
        }
    }

    /**
     * Runs only after registration succeeds. It loads the image at qpicpath, clips it with
     * IMJBitmap.toClip, saves it as a temporary PNG, and uploads that file along with the code. On
     * an OK reply the returned photo path is stored on the record; otherwise the server message is
     * shown.
     */
    void doSavePhoto(String qpicpath) {
        Bitmap src;
        IMJHttpArgs args;

        //resize bitmap
        src = IMJBitmap.loadBmpwithUri(this, Uri.parse(qpicpath));
        src = IMJBitmap.toClip(src, 210, 280, 256);

        // save source file
        String filename = IMJConfig.genTempFile(".png");
        IMJBitmap.saveBitmap(src, filename);
        File file = new File(filename);

        // upload png
        args = new IMJHttpArgs();
        // The encrypted user id is sent under the key uid here, unlike the register call, which
        // sends it as userid.
        args.put("uid", AppIMJEditor.getInst().getEncryptUserId());
        args.put("code", m_beanQ.getCode());
        AsyncHttpUtil.requestByPostFile(this, "https://api.example/prod-api/checker/upldPhoto", file, filename,args, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String responseBody) {
                Clog.v("resp=" + responseBody);
                //处理返回内容
                Cjson jRet;
                jRet = new Cjson(responseBody);
                String msg = jRet.getStr("msg");
                if("OK".equals(jRet.getStr("code"))) {
                    m_beanQ.setPhoto(jRet.getStr("photo"));
                    handler.sendEmptyMessage(0);
                }else {
                    IMJToast.show(msg);
                }
            }
        });
    }
}
