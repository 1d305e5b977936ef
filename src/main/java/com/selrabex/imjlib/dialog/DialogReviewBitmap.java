/*
 * Shows a bitmap in a bottom-anchored dialog and lets the user view it as the original, as a
 * black-and-white conversion, or as the image returned by TaskDataT20's print test. Clicking a
 * mode radio button runs changeResultBmp, which builds m_resultBmp from m_originBmp. refreshDraw
 * then scales m_resultBmp by the scale seek bar into m_scaledBmp, with or without gray depending
 * on the mode check box, and shows the result. The threshold seek bar writes the shared
 * Utils.g_threshHold, so other code that reads it sees the user's setting.
 */
package com.selrabex.imjlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.TaskDataT20;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.utils.Utils;

public
class DialogReviewBitmap
extends Dialog
{
    Bitmap m_originBmp;
    Bitmap m_resultBmp;
    Bitmap m_scaledBmp;
    ImageView m_imgv;
    TextView m_title;
    SeekBar sbThreshHolde;
    SeekBar sbScale;
    int scale;
    RadioButton rdOrigin;
    RadioButton rdBW;
    RadioButton rdCheck;
    CheckBox chkMode;
    public DialogReviewBitmap(Context context,Bitmap bmp) {
        super(context, R.style.RoundCornerDialog);
        m_originBmp = bmp;
        scale = 1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imjlib_dialog_showbmp);
        m_imgv = (ImageView)findViewById(R.id.imageView);
        m_imgv.setImageBitmap(m_originBmp);
        m_title = (TextView)findViewById(R.id.title);
        //二值化选择块
        sbThreshHolde = (SeekBar)findViewById(R.id.sbThreshHold);
        // setProgress can fire onProgressChanged before any result exists. refreshDraw returns
        // early then because m_resultBmp is still null, which also keeps it from reaching chkMode
        // before that view is looked up.
        sbThreshHolde.setProgress(Utils.g_threshHold);
        sbThreshHolde.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This only redraws the current result at the current scale. The new threshold is
                // read the next time changeResultBmp runs in black-and-white mode.
                Utils.g_threshHold = seekBar.getProgress();
                refreshDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbScale = (SeekBar)findViewById(R.id.sbScale);
        sbScale.setProgress(scale);
        sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step rescales m_resultBmp from scratch, so zooming does not compound.
                scale = seekBar.getProgress();
                refreshDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //rdBW

        rdOrigin = (RadioButton)findViewById(R.id.rdOrigin);
        rdOrigin.setOnClickListener(onClicker);
        rdBW = (RadioButton)findViewById(R.id.rdBW);
        rdBW.setOnClickListener(onClicker);
        rdCheck = (RadioButton)findViewById(R.id.rdCheck);
        rdCheck.setOnClickListener(onClicker);
        chkMode = (CheckBox)findViewById(R.id.chkMode);
        chkMode.setOnClickListener(onClicker);
        ImageView goback = (ImageView)findViewById(R.id.goback);
        goback.setOnClickListener(onClicker);
        ImageView gosave = (ImageView)findViewById(R.id.gosave);
        gosave.setOnClickListener(onClicker);

        // Pins the dialog to the bottom at full screen width and three quarters of the screen
        // height. The height is computed as an int with the multiply first, so a 1920-pixel screen
        // gives 1920*3/4 = 1440.
        final Window window = getWindow();
        if(window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);    //对话框的位置
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = UnitConvert.mScreenHeight * 3 / 4; // 高度
            lp.alpha = 0.89f; // 透明度
            window.setAttributes(lp);
        }
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Back and taps outside both end in dismiss, the same as the back arrow.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        // Setting the radio button and check box in code does not go through onClicker, so
        // changeResultBmp is called directly to build the first view. It replaces the raw bitmap
        // set on the image view above.
        rdOrigin.setChecked(true);
        chkMode.setChecked(true);
        changeResultBmp();
    }
    /**
     * Mode radio buttons rebuild the result. The check box only changes how the existing result is
     * scaled, so it just redraws.
     */
    View.OnClickListener onClicker = (view)->{
        int id = view.getId();
        if(id == R.id.rdCheck || id == R.id.rdOrigin || id == R.id.rdBW) {
            changeResultBmp();
        } else if(id == R.id.chkMode) {
            refreshDraw();
        } else if(id == R.id.goback) {
            dismiss();
        } else if(id == R.id.gosave) {
            saveBmpToFile();
        }
    };
    /**
     * Writes the bitmap passed to the constructor, whatever mode is showing, under a fixed file
     * name and reports that name in a toast.
     */
    private void saveBmpToFile() {
        String filename = "AAA.png";
        IMJBitmap.saveBitmap(m_originBmp,filename);
        IMJToast.show("保存当前图片到文件"+filename);
    }
    /**
     * Picks the mode from whichever radio button is checked, sets the matching title and replaces
     * m_resultBmp. The check mode runs the print test over the source's full width and height and
     * logs the size of the bitmap that comes back.
     */
    private void changeResultBmp()
    {
        if(rdBW.isChecked()) {
            m_title.setText("黑白图");
            m_resultBmp = IMJBitmap.toBlackWhiteBmp(m_originBmp, Utils.g_threshHold);
        } else if(rdCheck.isChecked()) {
            m_title.setText("实效图");
            TaskDataT20 t = new TaskDataT20(m_originBmp);
            m_resultBmp = t.printT20LabelTest(m_originBmp,m_originBmp.getWidth(),m_originBmp.getHeight(),203,1,1);
            Clog.v("已生成打印并还原:"+m_resultBmp.getWidth()+","+m_resultBmp.getHeight());
        } else {
            m_title.setText("原图");
            m_resultBmp = IMJBitmap.copy(m_originBmp);
        }
        refreshDraw();
    }
    /**
     * The previous scaled bitmap is recycled before a new one is made, so only one scaled copy is
     * held at a time. m_resultBmp stays as the source for every later rescale.
     */
    private void refreshDraw() {
        if(m_resultBmp == null)
            return;
        if(m_scaledBmp != null) {
            m_scaledBmp.recycle();
        }
        if(chkMode.isChecked())
            m_scaledBmp = IMJBitmap.toScale(m_resultBmp,scale);
        else
            m_scaledBmp = IMJBitmap.toScaleNoGray(m_resultBmp,scale);
        m_imgv.setImageBitmap(m_scaledBmp);
    }
}
