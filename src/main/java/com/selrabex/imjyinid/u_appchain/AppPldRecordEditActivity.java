/*
 * Edits one stored record: its name, a text content field, free-form notes and a photographed
 * picture kept as three image files (original, a color copy and a black-and-white version).
 * onCreate and onNewIntent take a BeanPldRecord from the "question" extra, fill the text fields
 * and call loadAndShowBmps, which loads the three images or rebuilds the missing ones, then queues
 * messages on the main-thread handler to show them. Three tabs switch between the color image, the
 * black-and-white image with a threshold seek bar, and a text view. Saving inserts or updates the
 * record through AppChainDBHelper and rewrites the image files, asking for a target book first
 * when the record has none. Printing builds a small label from the record's qid and name. State is
 * shared with other screens through AppChainGlobal (g_bitmap, isColorBmp, savedRecord) and through
 * sticky EventBus events.
 */
package com.selrabex.imjyinid.u_appchain;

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
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;
import com.selrabex.imjyinid.u_appchain.camera.CameraActivity;
import com.selrabex.imjyinid.u_appchain.data.AppChainDBHelper;
import com.selrabex.imjyinid.u_appchain.event.EventChangePldBook;
import com.selrabex.imjyinid.u_appchain.event.EventChangePldRecord;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the single click listener for every button, so onClick dispatches by view
 * id.
 */
public class AppPldRecordEditActivity extends IMJTitleActivity implements View.OnClickListener {

    private EditText et_content;
    private EditText et_notes;
    private LinearLayout ll_btn_again, ll_btn_save;
    private LinearLayout ll_btn_camera;
    private LinearLayout ll_btn_editpic;
    private ImageView iv_show_camera_bitmap, iv_show_error_text_determine;
    /**
     * Three renditions of one picture: the color copy is derived from the original, and the
     * black-and-white image is derived from the color copy by filterAlpha followed by
     * toBlackWhiteBmp.
     */
    private Bitmap m_colorBmp;
    private Bitmap m_originBmp;
    private Bitmap m_blackwhiteBmp;
    /**
     * Static, so it is shared by every instance; loadAndShowBmps sets it from the black-and-white
     * file, and MSG_ROTATE rotates AppChainGlobal.g_bitmap by it.
     */
    public static int degree;
    private Button btn_page_notes, btn_page_wbimage, btn_page_colorimage;
    /**
     * Message codes handled by the handler field at the end of the class; every message is
     * processed on the main looper in the order it was sent.
     */
    static final int MSG_BLACKWHITE = 0x0065;
    static final int MSG_COLOR = 0x0066;
    static final int MSG_ROTATE = 0x0067;
    static final int MSG_CHANGETHRESHOLD = 0x0068;

    private ImageView iv_show_error_text_cancel;
    private TextView tv_show_error_text;

    private int m_threshold = 192;
    private int m_dither = 100;
    /**
     * Static fallback source for the notes view when the record has no picture path; onDestroy
     * resets it to null.
     */
    public static Uri originBmpUri;
    /**
     * Level passed to toBlackWhiteBmp; it starts at 100 and is replaced by the seek bar's progress
     * when the user releases the thumb.
     */
    public int seebarPosion = 100;
    private SeekBar seekBar_for_pictures;
    private TextView tv_show_seekbar;
    private LinearLayout ll_btn_notes, ll_notes;
    public ScrollView sv_show_picture;
    /**
     * Set to true by loadAndShowBmps only when it had to rebuild the black-and-white image.
     */
    private boolean needBWAdjust;
    private IMJEditTextView et_qname;

    /**
     * The record being edited; after onCreate it is never null, because a blank record with uuid
     * "tmptmp" is used when the intent carries none.
     */
    private BeanPldRecord m_beanQ;
    private boolean isUserOcr = false;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Starts as VIEW_UNKNOWN so that the first tab tap always differs from the current mode and
     * passes the early return in changeViewMode.
     */
    private QuestionViewMode m_curviewmode = QuestionViewMode.VIEW_UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up every view, so it must run before the fields below are filled.
        initView();
        Intent intent = getIntent();
        // A missing extra or a failed cast leaves m_beanQ null, and that case is handled by the
        // blank-record fallback below.
        try {
            m_beanQ = (BeanPldRecord) intent.getSerializableExtra("question");
        } catch (Exception e) {
        }
        if (m_beanQ == null) {
            m_beanQ = new BeanPldRecord();
            // The "tmptmp" uuid marks the record as unsaved; dodoSave replaces it with a generated
            // uuid and inserts the record instead of updating it.
            m_beanQ.uuid = "tmptmp";
        }
        et_qname.setText(m_beanQ.qname);
        et_content.setText(m_beanQ.qcontent);
        et_notes.setText(m_beanQ.qnotes);
        // qpicstatus carries the same change bits that loadAndShowBmps takes; it is reset to 0
        // afterwards so a later reload does not rebuild the images again.
        loadAndShowBmps(m_beanQ.qpicstatus);
        m_beanQ.qpicstatus = 0;
        // When notes already exist, their panel is shown read-only, with the confirm and cancel
        // icons hidden until the notes button is pressed.
        if (!IMJString.isEmpty(m_beanQ.qnotes)) {
            et_notes.setVisibility(View.VISIBLE);
            ll_notes.setVisibility(View.VISIBLE);
            iv_show_error_text_determine.setVisibility(View.GONE);
            iv_show_error_text_cancel.setVisibility(View.GONE);
            et_notes.setText(m_beanQ.qnotes);
            setEditViewFocusable(false);
            tv_show_error_text.setText("修改批注");
        } else {
            tv_show_error_text.setText("插入批注");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Clog.v("************* on NewIntent");
        try {
            BeanPldRecord question = (BeanPldRecord) intent.getSerializableExtra("question");
            if (question != null) {
                m_beanQ = question;
                et_qname.setText(m_beanQ.qname);
                et_content.setText(m_beanQ.qcontent);
                et_notes.setText(m_beanQ.qnotes);
                loadAndShowBmps(m_beanQ.qpicstatus);
                m_beanQ.qpicstatus = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Status bits: 1 means the original changed, 2 means the color copy was rebuilt, 4 means the
     * black-and-white image was rebuilt, and each rebuild forces the next one. For example, with
     * status 1 the color copy is copied from the original (status becomes 3), then the
     * black-and-white image is rebuilt (status 7). With status 0 and all three files loadable,
     * nothing is rebuilt. If only the black-and-white file fails to load, only that image is
     * rebuilt (status 4).
     */
    private void loadAndShowBmps(int status) {
        String originpath;
        String bwbmppath;
        String colorbmppath;

        // With no picture path, the record is pointed at tmptmp.jpg in the pictures folder and all
        // bitmaps start null, so the placeholder below fills in all three images.
        if (IMJString.isEmpty(m_beanQ.qpicpath)) {
            String picpath = AppChainGlobal.getPicsPath();
            m_beanQ.qpicpath = Uri.fromFile(new File(picpath, "tmptmp.jpg")).toString();
            originpath = m_beanQ.qpicpath;
            bwbmppath = m_beanQ.getBlackWhitePath();
            colorbmppath = m_beanQ.getColorPath();
            m_originBmp = null;
            m_blackwhiteBmp = null;
            m_colorBmp = null;
        } else {
            originpath = m_beanQ.qpicpath;
            bwbmppath = m_beanQ.getBlackWhitePath();
            colorbmppath = m_beanQ.getColorPath();
            m_originBmp = IMJBitmap.loadBmpwithUri(this, m_beanQ.qpicpath, true);
            m_blackwhiteBmp = IMJBitmap.loadBmpwithUri(this, bwbmppath, true);
            m_colorBmp = IMJBitmap.loadBmpwithUri(this, colorbmppath, true);
        }
        needBWAdjust = false;
        // A missing original is replaced by the no_contents drawable and written to the original
        // path, which marks the original as changed.
        if (m_originBmp == null) {
            m_originBmp = IMJBitmap.loadBmpFromResource(R.drawable.no_contents);
            IMJBitmap.saveBitmapToUri(this, m_originBmp, originpath);
            status |= 1;
        }
        if ((status & 1) != 0 || m_colorBmp == null) {
            // The copy is made mutable so that later edits to the color image do not touch the
            // original.
            m_colorBmp = m_originBmp.copy(m_originBmp.getConfig(), true);
            IMJBitmap.saveBitmapToUri(this, m_colorBmp, colorbmppath);
            status |= 2;
        }
        if ((status & 3) != 0 || m_blackwhiteBmp == null) {
            needBWAdjust = true;
            // The conversion always starts from the color copy, never from the original, so edits
            // made to the color image carry into the black-and-white one.
            Bitmap bmp = IMJBitmap.filterAlpha(this.m_colorBmp);
            m_blackwhiteBmp = IMJBitmap.toBlackWhiteBmp(bmp, seebarPosion);
            IMJBitmap.saveBitmapToUri(this, m_blackwhiteBmp, bwbmppath);
            status |= 4;
        }

        // The status is attached as msg.obj, but the MSG_COLOR handler does not read it.
        Message msg = new Message();
        msg.what = MSG_COLOR;
        msg.obj = status;
        handler.sendMessage(msg);
        // The rotation is read from the black-and-white file. Because MSG_ROTATE is queued after
        // MSG_COLOR on the same looper, it rotates the g_bitmap that MSG_COLOR has just set.
        final String realFilePath = IMJFile.getRealFilePath(this, Uri.parse(bwbmppath));
        degree = IMJBitmap.readPictureDegree(realFilePath);
        if (degree != 0)
            handler.sendEmptyMessage(MSG_ROTATE);
        EventBus.getDefault().postSticky(new EventChangePldRecord().changeItem(""));
    }

    private void initView() {
        iv_show_camera_bitmap = findViewById(R.id.iv_show_camera_bitmaps);
        sv_show_picture = findViewById(R.id.sv_show_picture);
        IMJView.setOnclicker(this, R.id.iv_goback, this);
        ll_btn_editpic = (LinearLayout) findViewById(R.id.ll_btn_editpic);
        ll_btn_editpic.setOnClickListener(this);
        ll_btn_camera = (LinearLayout) findViewById(R.id.ll_btn_camera);
        ll_btn_camera.setOnClickListener(this);
        ll_btn_save = (LinearLayout) findViewById(R.id.ll_btn_save);
        ll_btn_save.setOnClickListener(this);
        ll_btn_notes = findViewById(R.id.ll_btn_notes);
        ll_btn_notes.setOnClickListener(this);
        ll_btn_again = findViewById(R.id.ll_ph_again);
        ll_btn_again.setOnClickListener(this);
        IMJView.setOnclicker(this, R.id.iv_print, this);

        iv_show_error_text_determine = findViewById(R.id.iv_show_error_text_determine);
        iv_show_error_text_determine.setOnClickListener(this);
        iv_show_error_text_cancel = (ImageView) findViewById(R.id.iv_show_error_text_cancel);
        iv_show_error_text_cancel.setOnClickListener(this);
        et_notes = findViewById(R.id.et_img_edit_add_text);
        ll_notes = findViewById(R.id.ll_notes);
        tv_show_error_text = findViewById(R.id.tv_show_error_text);
        et_qname = findViewById(R.id.et_qname);

        // IMJView.setOnclicker both registers the listener and returns the view, which is cast to
        // Button here.
        btn_page_colorimage = (Button) IMJView.setOnclicker(this, R.id.btn_page_colorimage, this);
        btn_page_wbimage = (Button) IMJView.setOnclicker(this, R.id.btn_page_wbimage, this);
        btn_page_notes = (Button) IMJView.setOnclicker(this, R.id.btn_page_notes, this);
        et_content = (EditText) findViewById(R.id.et_text_picture);

        tv_show_seekbar = findViewById(R.id.tv_show_seekbar);
        seekBar_for_pictures = findViewById(R.id.seekBar_for_pictures);
        seekBar_for_pictures.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The threshold is recomputed only when the drag ends, not on every progress change,
            // so the full-image conversion runs once per drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                seebarPosion = progress;
                handler.sendEmptyMessage(MSG_CHANGETHRESHOLD);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goback:
                goFinish();
                break;
            case R.id.ll_btn_camera:
                // The name (trimmed) and the notes are copied into the record and parked in
                // AppChainGlobal.savedRecord before the camera starts. The result comes back
                // through onActivityResult, which reloads the images with the returned status.
                m_beanQ.qname = et_qname.getText().toString().trim();
                m_beanQ.qnotes = et_notes.getText().toString();
                AppChainGlobal.savedRecord = m_beanQ;
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE, false);
                break;
            case R.id.ll_btn_notes:
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                ll_notes.setVisibility(View.VISIBLE);
                iv_show_error_text_determine.setVisibility(View.VISIBLE);
                iv_show_error_text_cancel.setVisibility(View.VISIBLE);
                et_notes.setVisibility(View.VISIBLE);
                setEditViewFocusable(true);
                break;
            case R.id.ll_btn_save:
                doSaveRecord();
                break;
            case R.id.ll_ph_again:
                // Retake clears the parked record and passes true as the camera's last argument,
                // unlike the plain camera button.
                AppChainGlobal.savedRecord = null;
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE, true);
                break;
            case R.id.btn_page_colorimage:
                changeViewMode(QuestionViewMode.VIEW_COLOR);
                break;
            case R.id.btn_page_wbimage:
                changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                break;
            case R.id.btn_page_notes:
                changeViewMode(QuestionViewMode.VIEW_NOTES);
                break;
            // Confirming locks the notes field. Empty notes (after trimming) hide the panel again;
            // otherwise the label switches to the edit wording.
            case R.id.iv_show_error_text_determine:
                iv_show_error_text_determine.setVisibility(View.GONE);
                iv_show_error_text_cancel.setVisibility(View.GONE);
                setEditViewFocusable(false);
                if (et_notes.getText().toString().trim().length() > 0) {
                    tv_show_error_text.setText("修改批注");
                } else {
                    et_notes.setVisibility(View.GONE);
                    ll_notes.setVisibility(View.GONE);
                }
                break;
            // Cancel discards the typed notes and restores the insert wording on the label.
            case R.id.iv_show_error_text_cancel:
                ll_notes.setVisibility(View.GONE);
                et_notes.setVisibility(View.GONE);
                et_notes.setText("");
                tv_show_error_text.setText("插入批注");
                break;
            case R.id.iv_print:
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                // Printing needs a non-blank name. The seek bar is hidden even when the check
                // fails.
                if (et_qname.getText().toString().trim().length() <= 0) {
                    IMJToast.show("请添加物品名称！！");
                    break;
                }
                doPrint();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the requested mode is already current. Each case restyles all three tab
     * buttons, chooses which of the image view and et_content is visible, and updates the shared
     * AppChainGlobal bitmap flags. The mode is stored only at the end.
     */
    private void changeViewMode(QuestionViewMode mode) {
        if (m_curviewmode == mode) return;
        switch (mode) {
            case VIEW_COLOR:
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_light_gray);
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                btn_page_colorimage.setBackgroundResource(R.color.colorGrayTwo);
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                btn_page_notes.setBackgroundResource(R.drawable.circleright_light_blue);
                btn_page_notes.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                iv_show_camera_bitmap.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                seekBar_for_pictures.setVisibility(View.GONE);
                tv_show_seekbar.setVisibility(View.GONE);
                iv_show_camera_bitmap.setImageBitmap(m_colorBmp);
                AppChainGlobal.g_bitmap = m_colorBmp;
                AppChainGlobal.isColorBmp = true;
                break;
            case VIEW_WHITEBLACK:
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_dark_gray);
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                btn_page_colorimage.setBackgroundResource(R.color.seekbarBackground);
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                btn_page_notes.setBackgroundResource(R.drawable.circleright_light_blue);
                btn_page_notes.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                iv_show_camera_bitmap.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                // The threshold seek bar is offered only while the black-and-white image has not
                // been marked as hand-edited on the record.
                if (!m_beanQ.bwBmpEdited) {
                    seekBar_for_pictures.setVisibility(View.VISIBLE);
                    tv_show_seekbar.setVisibility(View.VISIBLE);
                }
                iv_show_camera_bitmap.setImageBitmap(m_blackwhiteBmp);
                AppChainGlobal.g_bitmap = m_blackwhiteBmp;
                AppChainGlobal.isColorBmp = false;
                break;
            // Entering the notes view clears et_content each time. It then passes the real file
            // path of the record's picture to initOcrText, or the static originBmpUri when the
            // record has no picture path.
            case VIEW_NOTES:
                isUserOcr = true;
                btn_page_wbimage.setBackgroundResource(R.drawable.circleleft_light_gray);
                btn_page_wbimage.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                btn_page_colorimage.setBackgroundResource(R.color.seekbarBackground);
                btn_page_colorimage.setTextColor(ContextCompat.getColor(this, R.color.colorGrayOne));
                btn_page_notes.setBackgroundResource(R.drawable.circleright_blue);
                btn_page_notes.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                iv_show_camera_bitmap.setVisibility(View.GONE);
                AppChainGlobal.isColorBmp = false;
                et_content.setVisibility(View.VISIBLE);
                et_content.setText("");
                if (m_beanQ.qpicpath != null) {
                    String realpath = IMJFile.getRealFilePath(this, Uri.parse(m_beanQ.qpicpath));
                    initOcrText(realpath);
                } else {
                    String realpath = IMJFile.getRealFilePath(this, AppPldRecordEditActivity.originBmpUri);
                    initOcrText(realpath);
                }
                ocrDialog();
                break;
            default:
                break;
        }
        m_curviewmode = mode;
    }

    /**
     * Copies the fields without trimming the name (the camera button trims it) and turns an empty
     * name into "".
     */
    private void doSaveRecord() {
        m_beanQ.qname = et_qname.getText().toString();
        m_beanQ.qcontent = et_content.getText().toString();
        m_beanQ.qnotes = et_notes.getText().toString();
        if (IMJString.isEmpty(m_beanQ.qname)) {
            m_beanQ.qname = "";
        }
        // A record without a book goes through AppPldBookDialog. An empty reply or "2" just closes
        // the dialog. Any other reply is split on '|': field 0 is the book shown in prompts and
        // field 3 is the bid, so the reply must have at least four fields. For example,
        // "Books|a|b|b42" saves to bid "b42" under the name "Books".
        if (IMJString.isEmpty(m_beanQ.bid)) {
            AppPldBookDialog dialog = new AppPldBookDialog(this);
            dialog.setClickListener((p_bid) -> {
                Clog.v("To--》" + p_bid);
                if (!IMJString.isEmpty(p_bid) && !p_bid.equals("2")) {
                    String[] kk = p_bid.split("[|]");
                    String target = kk[0];
                    String bid = kk[3];
                    dodoSave(bid, target);
                    EventBus.getDefault().postSticky(new EventChangePldBook().changeBook(""));
                } else {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            dodoSave(m_beanQ.bid, null);
        }
    }

    /**
     * If the record already belongs to a different book, the user must confirm the move; declining
     * returns before anything is changed.
     */
    private void dodoSave(String p_bid, String target) {
        if (!IMJString.isEmpty(m_beanQ.bid) && !m_beanQ.bid.equals(p_bid)) {
            if (!DialogPrompt.YesNo("要另存到" + target + "吗？")) {
                return;
            }
        }
        m_beanQ.bid = p_bid;
        m_beanQ.qname = et_qname.getText().toString();
        m_beanQ.qcontent = et_content.getText().toString();
        m_beanQ.qnotes = et_notes.getText().toString();

        String uuid = m_beanQ.uuid;
        // A new or "tmptmp" record gets a fresh uuid, which is also used as its qid. Images still
        // stored under tmptmp names are written again under paths built from the uuid, and the
        // record is then inserted. The toast shows the insert result.
        if (IMJString.isEmpty(uuid) || uuid.equals("tmptmp")) {
            uuid = IMJString.genUUID();
            m_beanQ.qid = uuid;
            if (m_beanQ.qpicpath.contains("tmptmp")) {
                String picpath = AppChainGlobal.getPicsPath();
                m_beanQ.qpicpath = Uri.fromFile(new File(picpath, uuid + ".jpg")).toString();
                String originpath = m_beanQ.qpicpath;
                String colorbmppath = m_beanQ.getColorPath();
                String bwbmppath = m_beanQ.getBlackWhitePath();
                IMJBitmap.saveBitmapToUri(this, m_originBmp, originpath);
                IMJBitmap.saveBitmapToUri(this, m_colorBmp, colorbmppath);
                IMJBitmap.saveBitmapToUri(this, m_blackwhiteBmp, bwbmppath);
            }
            m_beanQ.uuid = uuid;
            IMJToast.show("加入记录！！" + AppChainDBHelper.insertPldRecord(uuid, m_beanQ, this));
        } else {
            // An existing record keeps its uuid, and qid falls back to it when empty. After the
            // update, only the black-and-white and color files are rewritten; the original file is
            // left as it is.
            if (IMJString.isEmpty(m_beanQ.qid))
                m_beanQ.qid = uuid;
            int result = AppChainDBHelper.updatePldRecord(uuid, m_beanQ, this);
            String bwbmppath = m_beanQ.getBlackWhitePath();
            String colorbmppath = m_beanQ.getColorPath();
            IMJBitmap.saveBitmapToUri(this, m_blackwhiteBmp, bwbmppath);
            IMJBitmap.saveBitmapToUri(this, m_colorBmp, colorbmppath);
            IMJToast.show("修改记录！！" + result);
        }
        // A sticky event is posted so that record lists pick up the change even if they subscribe
        // later.
        EventBus.getDefault().postSticky(new EventChangePldRecord().changeItem(""));
    }

    /**
     * Enabling sets both focus flags and requests focus; disabling clears only the plain focusable
     * flag.
     */
    private void setEditViewFocusable(boolean is) {
        if (is) {
            et_notes.setFocusable(true);
            et_notes.setFocusableInTouchMode(true);
            et_notes.requestFocus();
            et_notes.findFocus();
        } else {
            et_notes.setFocusable(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appchain_pldrecord_edit;
    }

    /**
     * Clears the static URI so that a later instance does not fall back to this picture, and drops
     * the record's picture path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        originBmpUri = null;
        m_beanQ.qpicpath = null;
        bitmaps.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goFinish() {
        finish();
    }

    private void doPrint() {
        // Builds a label 30f by 12f in size: a 2D barcode of qid at (1,1) sized 10 by 10, and the
        // name as text at (12,1) with size 20 by 10 and chkAdjust set. Both are added to the front
        // list, and the print direction is set to 90.
        final LabelModel m_label = new LabelModel("记录", 30f, 12f);
        m_label.ModelId = "EMBED_LABEL0001";
        m_label.addFrontList(new ElementBarcode2d(m_label, m_beanQ.qid,
                1f, 1f, 10f, 10f, 1f));
        ElementText eLet = new ElementText(m_label, m_beanQ.qname,
                12f, 1f, 20f, 10f, 0f, 0f, 1f);
        eLet.chkAdjust = 1;
        m_label.addFrontList(eLet);
        m_label.printerInfo.PrintDirect = 90;
        // An empty DataRow is passed because every value is already fixed in the label elements.
        final DataRow dr = new DataRow();
        final String printerName = IMJEditorPrintHelper.getPrintProc().getPrinterName();

        Clog.v("生成页面打印");
        DialogPrintProgress dlg = DialogPrintProgress.getInstance();
        DialogPrintProgress.show(this, true);
        dlg.startPrintProcess(false, 0, 1, 1,
                new DialogPrintProgress.GeneratePageCallBack() {
                    @Override
                    public void initGenerate() {
                    }

                    @Override
                    public void finishGenerate(int nCopies) {
                    }

                    @Override
                    public PrtPage generatePage(int nIndex) {
                        PrtPage page = IMJModelLabelDBExt.buildLabelPrtPageForRecord(m_label, dr, printerName, true);
                        // Printer quality, speed, gap type and gap size are taken from the label
                        // and applied only while generating the first page.
                        if (nIndex == 0) {
                            IMJEditorPrintHelper ph = IMJEditorPrintHelper.getInstance();
                            ph.setPrintQuality(m_label.PrintQuality);
                            ph.setPrintSpeed(m_label.PrintSpeed);
                            ph.setGapType(m_label.PaperType);
                            ph.setGapSize(m_label.PageGap);
                        }
                        return page;
                    }
                });
    }

    /**
     * VIEW_UNKNOWN is the start value and the reset value that MSG_COLOR uses, so it forces the
     * next changeViewMode call to apply.
     */
    private enum QuestionViewMode {
        VIEW_COLOR,
        VIEW_WHITEBLACK,
        VIEW_NOTES,
        VIEW_UNKNOWN
    }

    /**
     * Any request code is accepted. A missing "status" extra means 0, so only images whose files
     * fail to load are rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            int status = data.getIntExtra("status", 0);
            loadAndShowBmps(status);
        }
    }

    /**
     * Bound to the main looper, so all view and bitmap updates from these messages run on the UI
     * thread in the order they were sent.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLACKWHITE:
                    changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                    break;
                case MSG_COLOR:
                    if (m_colorBmp != null) {
                        // New pictures are shown whatever the tab, so the next tab tap applies again.
                        m_curviewmode = QuestionViewMode.VIEW_UNKNOWN;
                        iv_show_camera_bitmap.setImageBitmap(m_colorBmp);
                        AppChainGlobal.g_bitmap = m_colorBmp;
                        AppChainGlobal.isColorBmp = true;
                    }
                    break;
                // Only the shared g_bitmap is replaced by the rotated bitmap; the image view keeps
                // the bitmap it already shows.
                case MSG_ROTATE:
                    Bitmap bitmap = AppChainGlobal.g_bitmap;
                    AppChainGlobal.g_bitmap = IMJBitmap.bmpRotate(bitmap, degree);
                    break;
                // Switches to the black-and-white view first, then rebuilds the image from the
                // color copy at the new level. The result is written to disk only when the record
                // is saved.
                case MSG_CHANGETHRESHOLD:
                    changeViewMode(QuestionViewMode.VIEW_WHITEBLACK);
                    Bitmap bitmap1 = IMJBitmap.filterAlpha(m_colorBmp);
                    m_blackwhiteBmp = IMJBitmap.toBlackWhiteBmp(bitmap1, seebarPosion);
                    iv_show_camera_bitmap.setImageBitmap(m_blackwhiteBmp);
                    AppChainGlobal.g_bitmap = m_blackwhiteBmp;
                    break;
                default:
                    break;
            }
        }
    };


    public void ocrDialog() {
    }

    private void initOcrText(String path) {
    }

}
