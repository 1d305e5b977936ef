/*
 * Bottom dialog that lets the user choose a replacement kind for a label element: 0 for QR code, 1
 * for barcode or 2 for text. The element's current kind is shown by name. mCurrentSelectType and
 * the selected flags of the three option views move together. Each pick clears all three flags
 * before setting one, so at most one is selected at a time. Confirm reports the chosen kind only
 * once one has been picked, and cancel calls onCancel; both then dismiss.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJTextView;

/**
 * 替换标签元素弹窗
 */
public class ElementReplaceDialog extends Dialog implements View.OnClickListener {
    private TextView tvType;
    private IMJTextView tvQrcode, tvBarcode, tvText;
    private OnElementReplaceListener mListener;
    private int mCurrentSelectType = -1; // 0:二维码 1:条形码 2:文本
    /**
     * May be null, in which case the current-type label is left as the layout set it.
     */
    private final ElementBase elementBase;


    public interface OnElementReplaceListener {
        void onConfirm(int selectedType); // 确定替换
        void onCancel(); // 取消替换
    }

    public ElementReplaceDialog(Activity context,ElementBase element) {
        super(context, R.style.RoundCornerDialog);
        this.elementBase = element;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_swich_element);

        initViews();
        if (elementBase!=null) {
            tvType.setText(setOriginalType(elementBase.type));
        }
        setWindowParams();
    }

    private void initViews() {
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvType = findViewById(R.id.tvType);
        tvQrcode = findViewById(R.id.tvQrcode);
        tvBarcode = findViewById(R.id.tvBarcode);
        tvText = findViewById(R.id.tvText);
        IMJTextView tvConfirm = findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(this);
        tvQrcode.setOnClickListener(this);
        tvBarcode.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // 默认无选中状态
        clearAllSelection();
    }

    private void clearAllSelection() {
        tvQrcode.setSelected(false);
        tvBarcode.setSelected(false);
        tvText.setSelected(false);
    }

    private void setWindowParams() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        // Back presses and outside touches close the dialog without calling onCancel; only the
        // cancel view does.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();

        } else if (id == R.id.tvQrcode) {
            clearAllSelection();
            tvQrcode.setSelected(true);
            mCurrentSelectType = 0;

        } else if (id == R.id.tvBarcode) {
            clearAllSelection();
            tvBarcode.setSelected(true);
            mCurrentSelectType = 1;

        } else if (id == R.id.tvText) {
            clearAllSelection();
            tvText.setSelected(true);
            mCurrentSelectType = 2;

        } else if (id == R.id.tv_confirm) {
            // With nothing picked, confirm does nothing and the dialog stays open.
            if (mCurrentSelectType == -1) {
                return;
            }
            if (mListener != null) {
                mListener.onConfirm(mCurrentSelectType);
            }
            dismiss();
        }
    }

    public void setOnElementReplaceListener(OnElementReplaceListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns a display string for the element's type. Any type other than the three cases gets
     * the unknow_name string, and a null type throws NullPointerException at the switch.
     */
    public String setOriginalType(ElementBase.ELEMENTTYPE type) {
        String elementType;
        switch (type) {
            case BARCODE2D:
                elementType = getContext().getString(R.string.qrCode); // 二维码
                break;
            case BARCODE1D:
                elementType = getContext().getString(R.string.t_barcode); // 条形码
                break;
            case TEXT:
                elementType = getContext().getString(R.string.label_top_text); // 文本
                break;
            default:
                elementType =getContext().getString(R.string.unknow_name);
                break;
        }
        return elementType;
    }

    /**
     * This touches the option views, so it must be called after onCreate has run initViews, or it
     * fails on null views. A type outside 0–2 is still stored, but no view is selected and confirm
     * will report that value.
     */
    public void setSelectedType(int type) {
        clearAllSelection();
        mCurrentSelectType = type;
        switch (type) {
            case 0:
                tvQrcode.setSelected(true);
                break;
            case 1:
                tvBarcode.setSelected(true);
                break;
            case 2:
                tvText.setSelected(true);
                break;
        }
    }
}
