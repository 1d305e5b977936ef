/*
 * Shows a read-only bottom sheet with six fields of one BeanModel: id, name, size, description,
 * edit time and paper type. Every way of closing it, whether the cancel button, the back key or a
 * touch outside, ends in Hide.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;

/**
 * 标签详情弹出框
 *
 */
public class DialogModelDetailShow extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private Handler  handler;
    private BeanModel m_bean;
    public DialogModelDetailShow(Context context, BeanModel bean) {
        super(context, R.style.RoundCornerDialog);
        // Needs an Activity; any other Context type fails the cast.
        mContext = (Activity) context;
        m_bean = bean;
    }

    /**
     * 隐藏并关闭对话框
     */
    public void Hide() {
        this.hide();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_labelinfo);
        init();
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            // Full width and content height, anchored to the bottom; alpha 0.8 makes the whole
            // window partly see-through.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.alpha = 0.8f; // 设置透明度
            dialogWindow.setAttributes(wl);
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        }
    }
    private void init() {

        IMJView.setOnclicker(this, R.id.btn_cancel, this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Cancelling by back or by an outside touch is routed to Hide, so all three close paths
        // share one exit.
        setOnCancelListener(di->{ Hide(); });

        // Texts are set once from the bean given to the constructor; later changes to that bean
        // are not shown.
        IMJView.setText(this,R.id.tv_label_id,m_bean.getModelId());
        IMJView.setText(this,R.id.tv_label_name,m_bean.getLabelName());
        IMJView.setText(this,R.id.tv_label_size,m_bean.getLabelsize());
        IMJView.setText(this,R.id.tv_label_description,m_bean.getDescription());
        IMJView.setText(this,R.id.tv_label_edittime,m_bean.getFileTime());
        IMJView.setText(this,R.id.tv_paper_type,m_bean.getType());
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            Hide();
            break;
        }
    }

}
