/*
 * Implements a horizontal quantity stepper: init reads styled attributes for texts, colours,
 * drawables, bounds and step, then builds a quantity text view, a unit text view and subtract and
 * add buttons and arranges them according to quantitymode. The current value and its bounds are
 * held as strings, and the step as an int. Add and subtract clicks step the string with
 * IMJString.NextID, compare the result with the bounds, and then store it, wrap it when
 * quantityloop is set, or report the limit. Tapping the quantity opens a dialog whose confirm
 * button sends the typed text through the same clamping setQuantity path, and all outcomes go to a
 * single OnValueChangedListener field.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

/**
 * The widget is the click listener for all three of its child views, and onClick tells them apart
 * by reference identity.
 */
public class IMJQuantityStrView extends LinearLayout implements View.OnClickListener {
    /**
     * When null, no callbacks fire; every change path checks it before calling.
     */
    OnValueChangedListener onValueChangedListener;
    private TextView mTextViewQuantity;
    private TextView mTextViewUnit;
    private Button mButtonAdd;
    private Button mButtonSub;
    private Drawable addButtonBackground;
    private int addButtonTextColor;
    private Drawable addButtonImg;
    private String addButtonText;
    /**
     * Mode 0 selects stroke backgrounds, 20sp button text and a value-before-buttons layout; any
     * other value selects selector backgrounds and places the value between the buttons.
     */
    private int quantitymode; //数量模式
    /**
     * Added on add and subtracted on subtract; the attribute defaults to 1.
     */
    private int quantitystep = 1;
    /**
     * When true, stepping past one bound jumps to the opposite bound instead of reporting
     * onLimitReached.
     */
    private boolean quantityloop = false;
    private boolean alphaenabled;
    private Drawable subButtonBackground;
    private int subButtonTextColor;
    private String subButtonText;
    private Drawable quantityBackground;
    private int quantityPadding;
    private int quantityTextColor;
    private Drawable subButtonImg;
    private String quantityunit; //数量单位
    /**
     * Despite its name, this tint is applied to both the add and the subtract images; 0 means no
     * tint, so a fully transparent tint cannot be requested.
     */
    private int qv_subButtonImageTint;
    /**
     * The current value as a string; it is compared with the bounds by String.compareTo, which is
     * lexicographic, so "9" ranks above "10". The ordering matches numeric order only when both
     * strings have the same length, like the ten-character defaults.
     */
    private String quantity;
    private String maxQuantity;
    private String minQuantity;

    public IMJQuantityStrView(Context context) {
        super(context);
        init((AttributeSet) null, 0);
    }

    public IMJQuantityStrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IMJQuantityStrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The default style is passed as the defStyleAttr argument; the attribute array must be
        // recycled once all reads are done.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IMJQuantityView, defStyle, 0);
        // The tint is read only when the attribute is present; otherwise it stays 0, which the
        // image setters treat as no tint.
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_subButtonImageTint)) {
            this.qv_subButtonImageTint = typedArray.getColor(R.styleable.IMJQuantityView_qv_subButtonImageTint, Color.BLACK);
        }
        this.quantitymode = typedArray.getInt(R.styleable.IMJQuantityView_quantitymode, 0);

        // A string resource supplies the label, and it is replaced only when the XML attribute is
        // present.
        this.addButtonText = getResources().getString(R.string.qv_add);
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_addButtonText)) {
            this.addButtonText = typedArray.getString(R.styleable.IMJQuantityView_qv_addButtonText);
        }
        // The background depends on the mode just read, so quantitymode must be read before this
        // line.
        this.addButtonBackground = ContextCompat.getDrawable(getContext(), this.quantitymode == 0 ? R.drawable.mc_blue_stroke_right : R.drawable.qv_btn_selector);
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_addButtonBackGround)) {
            this.addButtonBackground = typedArray.getDrawable(R.styleable.IMJQuantityView_qv_addButtonBackGround);
        }
        this.addButtonTextColor = typedArray.getColor(R.styleable.IMJQuantityView_qv_addButtonTextColor, Color.BLACK);
        this.addButtonImg = null;
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_addButtonSrc)) {
            this.addButtonImg = typedArray.getDrawable(R.styleable.IMJQuantityView_qv_addButtonSrc);
        }

        this.subButtonText = getResources().getString(R.string.qv_sub);
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_subButtonText)) {
            this.subButtonText = typedArray.getString(R.styleable.IMJQuantityView_qv_subButtonText);
        }
        subButtonBackground = ContextCompat.getDrawable(getContext(), this.quantitymode == 0 ? R.drawable.mc_blue_stroke_left : R.drawable.qv_btn_selector);
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_subButtonBackGround)) {
            this.subButtonBackground = typedArray.getDrawable(R.styleable.IMJQuantityView_qv_subButtonBackGround);
        }
        this.subButtonTextColor = typedArray.getColor(R.styleable.IMJQuantityView_qv_subButtonTextColor, Color.BLACK);
        this.subButtonImg = null;
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_subButtonSrc)) {
            this.subButtonImg = typedArray.getDrawable(R.styleable.IMJQuantityView_qv_subButtonSrc);
        }

        // A missing or empty quantity attribute falls back to "0", which setQuantity later formats
        // and clamps.
        this.quantity = typedArray.getString(R.styleable.IMJQuantityView_qv_quantity);
        if (IMJString.isEmpty(this.quantity)) {
            this.quantity = "0";
        }
        maxQuantity = typedArray.getString(R.styleable.IMJQuantityView_maxQuantity);
        minQuantity = typedArray.getString(R.styleable.IMJQuantityView_minQuantity);
        // The defaults are ten characters long, the width of the "##########" pattern used for
        // formatting and stepping.
        if(IMJString.isEmpty(maxQuantity)) {
            maxQuantity = "9999999999";
        }
        if(IMJString.isEmpty(minQuantity)) {
            minQuantity = "0000000000";
        }
        this.quantitystep = typedArray.getInt(R.styleable.IMJQuantityView_quantitystep, 1);
        this.quantityloop = typedArray.getBoolean(R.styleable.IMJQuantityView_quantityloop, false);

        this.quantityTextColor = typedArray.getColor(R.styleable.IMJQuantityView_qv_quantityTextColor, Color.BLACK);
        if (typedArray.hasValue(R.styleable.IMJQuantityView_qv_quantityBackground)) {
            this.quantityBackground = typedArray.getDrawable(R.styleable.IMJQuantityView_qv_quantityBackground);
        } else {
            this.quantityBackground = ContextCompat.getDrawable(getContext(), R.drawable.qv_bg_selector);
        }

        // getDimension returns pixels as a float, and the cast truncates it; the default is 24dp.
        this.quantityPadding = (int) typedArray.getDimension(R.styleable.IMJQuantityView_qv_quantityPadding, UnitConvert.dp2px(getContext(),24));

        // After recycle the array must not be read, so every attribute value is copied into fields
        // above.
        typedArray.recycle();

        // Button padding is half the view padding; for example, if ViewPad is 20 px, then 10 px
        // goes on top and bottom of the container and of each button.
        int ViewPad = UnitConvert.dp2px(getContext(), 10);
        int ButtonPad = ViewPad / 2;
        this.setPadding(0,ButtonPad,0,ButtonPad);

        // The child views must exist before the setters below run, because each setter writes
        // straight to its view.
        this.mTextViewQuantity = new TextView(this.getContext());
        this.mTextViewQuantity.setGravity(Gravity.END);
        this.mTextViewUnit = new TextView(this.getContext());
        this.mButtonSub = new Button(this.getContext());
        this.mButtonSub.setGravity(Gravity.CENTER);
        this.mButtonSub.setPadding(ViewPad,ButtonPad,ViewPad,ButtonPad);
        // Both the View and the TextView minimum sizes are cleared so the buttons wrap their text
        // and padding instead of keeping a themed minimum size.
        this.mButtonSub.setMinimumHeight(0);
        this.mButtonSub.setMinimumWidth(0);
        this.mButtonSub.setMinHeight(0);
        this.mButtonSub.setMinWidth(0);
        this.setSubButtonImg(this.subButtonImg);
        this.setSubButtonBackground(this.subButtonBackground);
        this.setRemoveButtonText(this.subButtonText);
        this.setRemoveButtonTextColor(this.subButtonTextColor);
        this.mButtonAdd = new Button(this.getContext());
        this.mButtonAdd.setGravity(Gravity.CENTER);
        this.mButtonAdd.setPadding(ViewPad,ButtonPad,ViewPad,ButtonPad);
        this.mButtonAdd.setMinimumHeight(0);
        this.mButtonAdd.setMinimumWidth(0);
        this.mButtonAdd.setMinHeight(0);
        this.mButtonAdd.setMinWidth(0);
        this.setAddButtonImg(this.addButtonImg);
        this.setAddButtonBackground(this.addButtonBackground);
        this.setAddButtonText(this.addButtonText);
        this.setAddButtonTextColor(this.addButtonTextColor);
        this.setQuantityTextColor(this.quantityTextColor);
        // The listener is still null during construction, so formatting and clamping the initial
        // value fires no callbacks.
        this.setQuantity(this.quantity);
        this.setQuantityBackground(this.quantityBackground);
        this.setQuantityPadding(this.quantityPadding);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // In mode 0 the text views wrap their height; in the other mode they match the row height
        // so their backgrounds line up with the buttons.
        if(this.quantitymode == 0) {
            mButtonSub.setTextSize(20);
            mButtonAdd.setTextSize(20);
            this.addView(this.mTextViewQuantity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(this.mTextViewUnit, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(this.mButtonSub, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(this.mButtonAdd, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            this.addView(this.mButtonSub, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(this.mTextViewQuantity, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            this.addView(this.mTextViewUnit, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            this.addView(this.mButtonAdd, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        //单位
        if(IMJString.isEmpty(quantityunit)) {
            mTextViewUnit.setVisibility(GONE);
        } else {
            mTextViewUnit.setText(quantityunit);
            // The unit view gets a new drawable built from the quantity background's constant
            // state and then mutated, so state changes on one view do not show on the other; if no
            // constant state is available, the same drawable is reused.
            Drawable.ConstantState unitBgState = quantityBackground == null ? null : quantityBackground.getConstantState();
            mTextViewUnit.setBackground(unitBgState != null ? unitBgState.newDrawable(getResources()).mutate() : quantityBackground);
            mTextViewUnit.setTextColor(quantityTextColor);
        }

        mButtonAdd.setOnClickListener(this);
        mButtonSub.setOnClickListener(this);
        mTextViewQuantity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The old value is captured before any branch changes it, so that callbacks can report
        // both values.
        String oldQuantity=quantity;

        if(v==mButtonAdd)
        {
            // Stepping runs on the string through the ten-character pattern; the subtract branch
            // below passes the negated step.
            String sQuality= IMJString.NextID("##########",quantity,0,quantitystep);
            // If the stepped value is above the maximum, the stored quantity is not set to it: it
            // either wraps to the minimum or stays unchanged.
            if(sQuality.compareTo(maxQuantity)>0)
            {
                if(quantityloop)
                {
                    quantity=minQuantity;
                    setQualityText(quantity);
                    if(onValueChangedListener!=null)
                    {
                        onValueChangedListener.onValueChanged(this,oldQuantity, quantity,true);
                    }
                }
                else
                {
                    // Without looping, only onLimitReached fires, and quantity and the displayed
                    // text keep their old value.
                    if(onValueChangedListener!=null)
                    {
                        onValueChangedListener.onLimitReached(this);
                    }
                }
            }
            else
            {
                quantity = sQuality;
                setQualityText(sQuality);
                if(onValueChangedListener!=null)
                {
                    onValueChangedListener.onValueChanged(this,oldQuantity, quantity,true);
                }
            }
        }
        else if(v==mButtonSub)
        {
            String sQuality=IMJString.NextID("##########",quantity,0,-quantitystep);
            // The lower-bound check mirrors the add branch: wrap to the maximum, or report the
            // limit and leave the value as it is.
            if(sQuality.compareTo(minQuantity)<0)
            {
                if(quantityloop)
                {
                    quantity=maxQuantity;
                    setQualityText(quantity);
                    if(onValueChangedListener!=null)
                    {
                        onValueChangedListener.onValueChanged(this,oldQuantity, quantity,true);
                    }
                }
                else
                {
                    if(onValueChangedListener!=null)
                    {
                        onValueChangedListener.onLimitReached(this);
                    }
                }
            }
            else
            {
                quantity = sQuality;
                setQualityText(sQuality);
                if(onValueChangedListener!=null)
                {
                    onValueChangedListener.onValueChanged(this,oldQuantity, quantity,true);
                }
            }
        }
        else if(v==mTextViewQuantity)
        {
            // The dialog is shown with builder.show(), and its returned instance is captured so
            // the confirm handler can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundCornerDialog);
            View updateDialog = LayoutInflater.from(getContext()).inflate(R.layout.qv_dialog_changequantity, null, false);
            TextView tv_title= updateDialog.findViewById(R.id.qv_tv_title);
            tv_title.setText("编辑内容");
            EditText et_qty = updateDialog.findViewById(R.id.qv_et_change_qty);
            et_qty.setText(String.valueOf(quantity));
            ImageView iv_ok = updateDialog.findViewById(R.id.qv_ok);
            builder.setView(updateDialog);
            AlertDialog mDialog = builder.show();
            // The confirm handler applies the text as a human change; if setQuantity throws, the
            // dialog stays open so the input can be corrected.
            iv_ok.setOnClickListener(v1 ->
            {
                String sQty = et_qty.getText().toString();
                try {
                    setQuantity(sQty,true);
                    mDialog.dismiss();
                } catch (Exception ex) {
                    return;
                }
            });
            builder.setCancelable((true));
        }
    }

    public Drawable getQuantityBackground() {
        return this.quantityBackground;
    }

    public void setQuantityBackground(Drawable quantityBackground) {
        this.quantityBackground = quantityBackground;
        this.mTextViewQuantity.setBackground(quantityBackground);
    }

    public Drawable getAddButtonBackground() {
        return this.addButtonBackground;
    }

    public void setAddButtonBackground(Drawable addButtonBackground) {
        this.addButtonBackground = addButtonBackground;
        this.mButtonAdd.setBackground(addButtonBackground);
    }

    public Drawable getAddButtonImg() {
        return this.addButtonImg;
    }

    public void setAddButtonImg(Drawable addImg) {
        this.addButtonImg = addImg;
        if(addImg!=null)
        {
            // setCompoundDrawables uses the drawable's own bounds, so a fixed 64 by 64 pixel box
            // is set first; the same drawable instance is tinted in place.
            addImg.setBounds(0,0,64,64);
            if(this.qv_subButtonImageTint != 0) {
                DrawableCompat.setTint(addImg,qv_subButtonImageTint);
            }
            // The image goes on the left side of the button and replaces any earlier compound
            // drawables; a null image leaves the current ones in place.
            this.mButtonAdd.setCompoundDrawables(addImg, null, null, null);
        }
    }

    public Drawable getSubButtonBackground() {
        return subButtonBackground;
    }

    public void setSubButtonBackground(Drawable removeButtonBackground) {
        this.subButtonBackground = removeButtonBackground;
        this.mButtonSub.setBackground(removeButtonBackground);
    }

    public Drawable getSubButtonImg() {
        return this.subButtonImg;
    }

    public void setSubButtonImg(Drawable subImg) {
        this.subButtonImg = subImg;
        if(subImg!=null)
        {
            subImg.setBounds(0,0,64,64);
            if(this.qv_subButtonImageTint != 0) {
                DrawableCompat.setTint(subImg,qv_subButtonImageTint);
            }
            this.mButtonSub.setCompoundDrawables(subImg, null, null, null);
        }
    }

    public String getAddButtonText() {
        return this.addButtonText;
    }

    public void setAddButtonText(String addButtonText) {
        this.addButtonText = addButtonText;
        this.mButtonAdd.setText(addButtonText);
    }

    public String getRemoveButtonText() {
        return this.subButtonText;
    }

    public void setRemoveButtonText(String removeButtonText) {
        this.subButtonText = removeButtonText;
        this.mButtonSub.setText(removeButtonText);
    }

    public String getQuantity() {
        return this.quantity;
    }

    /**
     * Public calls report bHuman as false, while the dialog path passes true.
     */
    public void setQuantity(String newquantity) {
        this.setQuantity(newquantity,false);
    }

    /**
     * The input is formatted first and then clamped to the bounds. Clamping fires onLimitReached,
     * and onValueChanged still fires afterwards with the clamped value, even when it equals the
     * old one.
     */
    private void setQuantity(String newquantity,boolean bHuman) {
        String oldQuantity = this.quantity;
        newquantity = IMJString.FormatID("##########",newquantity,0,0);
        // For example, with the default maximum "9999999999" and a formatted input that sorts
        // above it, the value becomes the maximum and both callbacks fire in order.
        if(newquantity.compareTo(maxQuantity) > 0)
        {
            newquantity = maxQuantity;
            if(onValueChangedListener!=null)
            {
                onValueChangedListener.onLimitReached(this);
            }
        }
        else if(newquantity.compareTo(minQuantity) < 0)
        {
            newquantity = minQuantity;
            if(onValueChangedListener!=null)
            {
                onValueChangedListener.onLimitReached(this);
            }
        }
        // The field and the displayed text are updated before the listener runs, so getQuantity
        // inside the callback returns the new value.
        this.quantity = newquantity;
        this.setQualityText(newquantity);
        if(onValueChangedListener!=null)
        {
            onValueChangedListener.onValueChanged(this,oldQuantity, newquantity,bHuman);
        }
    }

    private void setQualityText(String qualtity)
    {
        this.mTextViewQuantity.setText(qualtity);
    }

    public String getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * Only the bound is stored; the current value is not reformatted or reclamped until the next
     * change compares against it.
     */
    public void setMaxQuantity(String maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public String getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(String minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getQuantityPadding() {
        return this.quantityPadding;
    }

    public void setQuantityPadding(int quantityPadding) {
        this.quantityPadding = quantityPadding;
        // Only horizontal padding is set, and any vertical padding on the view is reset to 0.
        this.mTextViewQuantity.setPadding(quantityPadding,0,quantityPadding,0);
    }

    public int getQuantityTextColor() {
        return this.quantityTextColor;
    }

    public void setQuantityTextColor(int quantityTextColor) {
        this.quantityTextColor = quantityTextColor;
        this.mTextViewQuantity.setTextColor(quantityTextColor);
    }

    /**
     * The resource id is resolved to a colour int, so getQuantityTextColor returns the resolved
     * colour and not the id.
     */
    public void setQuantityTextColorRes(int quantityTextColorRes) {
        this.quantityTextColor = ContextCompat.getColor(this.getContext(), quantityTextColorRes);
        this.mTextViewQuantity.setTextColor(quantityTextColor);
    }

    public int getAddButtonTextColor() {
        return this.addButtonTextColor;
    }

    public void setAddButtonTextColor(int addButtonTextColor) {
        this.addButtonTextColor = addButtonTextColor;
        this.mButtonAdd.setTextColor(addButtonTextColor);
    }

    public void setAddButtonTextColorRes(int addButtonTextColorRes) {
        this.addButtonTextColor = ContextCompat.getColor(this.getContext(), addButtonTextColorRes);
        this.mButtonAdd.setTextColor(addButtonTextColor);
    }

    public int getRemoveButtonTextColor() {
        return this.subButtonTextColor;
    }

    public void setRemoveButtonTextColor(int removeButtonTextColor) {
        this.subButtonTextColor = removeButtonTextColor;
        this.mButtonSub.setTextColor(removeButtonTextColor);
    }

    public void setRemoveButtonTextColorRes(int removeButtonTextColorRes) {
        this.subButtonTextColor = ContextCompat.getColor(this.getContext(), removeButtonTextColorRes);
        this.mButtonSub.setTextColor(subButtonTextColor);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return this.onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }
}
