/*
 * A horizontal stepper for a float quantity: a number text, an optional unit text, and minus and
 * plus buttons that move the value by a fixed step between a minimum and a maximum. init reads the
 * XML attributes into the fields, builds the four child views, pushes the values through the
 * public setters and orders the children by mode. Button clicks, setQuantity and the edit dialog
 * all store and show the value through setQualityText, which formats it with numdot decimals. A
 * single OnValueChangedListener, if set, gets onValueChanged after updates and onLimitReached when
 * a bound stops or clamps a value.
 */
package com.selrabex.imjyinid.imjwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view registers itself as the click listener of all four children, so onClick tells them
 * apart by object identity.
 */
public class IMJQuantityView extends LinearLayout implements View.OnClickListener {

    private TextView mTextViewQuantity;
    private TextView mTextViewUnit;
    private Button mButtonAdd;
    private Button mButtonSub;

    private int quantityPadding;
    private int quantityTextColor;
    private Drawable quantityBackground;
    /**
     * An empty unit hides the unit view; the unit is applied only in init, so changing this field
     * later has no effect.
     */
    private String quantityunit;
    private float quantity;

    /**
     * Tint for both the add and the sub images; 0, the value when the attribute is absent, means
     * no tint is applied.
     */
    private int qv_subButtonImageTint;
    private String addButtonText;
    private Drawable addButtonImg;
    private Drawable addButtonBackground;
    private int addButtonTextColor;
    private String subButtonText;
    private Drawable subButtonImg;
    private Drawable subButtonBackground;
    private int subButtonTextColor;

    /**
     * Besides the step size, the step also decides the decimal places when numdecimals is 0 and
     * whenever setQuantitystep runs.
     */
    private float quantitystep = 1;
    /**
     * Both bounds default to Integer.MAX_VALUE and Integer.MIN_VALUE stored as floats, which
     * leaves the value practically unbounded unless an attribute or setter narrows it.
     */
    private float maxQuantity;
    private float minQuantity;
    /**
     * The mode also picks the default button backgrounds: the blue stroke drawables for 0,
     * qv_btn_selector for any other value.
     */
    private int quantitymode;//0:全蓝色
    /**
     * When true, a step past the maximum wraps to the minimum and a step below the minimum wraps
     * to the maximum, instead of clamping.
     */
    private boolean quantityloop = false;//是否循环到最头
    /**
     * Decimal places used both for the number text and for the value prefilled in the edit dialog.
     */
    private int numdot;//0表示自动计算小数点位数
    /**
     * Null means no callbacks; every call site checks for null first.
     */
    OnValueChangedListener onValueChangedListener;
    public IMJQuantityView(Context context) {
        super(context);
        init(null, 0);
    }

    public IMJQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IMJQuantityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    /**
     * All attributes are read and the TypedArray is recycled before any view is built; the setters
     * called afterwards write both the field and a child view, so each child must exist before its
     * setter runs.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // With null attrs, as from the one-argument constructor, every lookup below falls back to
        // its default.
        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.IMJQuantityView, defStyle, 0);

        // The tint is read first because setSubButtonImg and setAddButtonImg check it further
        // down.
        if (a.hasValue(R.styleable.IMJQuantityView_qv_subButtonImageTint)) {
            qv_subButtonImageTint = a.getColor(R.styleable.IMJQuantityView_qv_subButtonImageTint,
                    Color.BLACK);
        }

        // The mode must be known before the backgrounds, since it selects their default drawables.
        quantitymode = a.getInt(R.styleable.IMJQuantityView_quantitymode,0);

        // The string resource is the default, replaced only when the attribute is present.
        addButtonText = getResources().getString(R.string.qv_add);
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonText)) {
            addButtonText = a.getString(R.styleable.IMJQuantityView_addButtonText);
        }

        addButtonBackground = ContextCompat.getDrawable(getContext(), quantitymode==0?
                R.drawable.mc_blue_stroke_right : R.drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonBackground)) {
            addButtonBackground = a.getDrawable(R.styleable.IMJQuantityView_addButtonBackground);
        }

        addButtonImg = null;
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonImg)) {
            addButtonImg = a.getDrawable(R.styleable.IMJQuantityView_addButtonImg);
        }

        addButtonTextColor = a.getColor(R.styleable.IMJQuantityView_addButtonTextColor, Color.BLACK);


        subButtonText = getResources().getString(R.string.qv_sub);
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonText)) {
            subButtonText = a.getString(R.styleable.IMJQuantityView_subButtonText);
        }

        subButtonBackground = ContextCompat.getDrawable(getContext(), quantitymode==0?
                R.drawable.mc_blue_stroke_left : R.drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonBackground)) {
            subButtonBackground = a.getDrawable(R.styleable.IMJQuantityView_subButtonBackground);
        }

        subButtonImg = null;
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonImg)) {
            subButtonImg = a.getDrawable(R.styleable.IMJQuantityView_subButtonImg);
        }

        subButtonTextColor = a.getColor(R.styleable.IMJQuantityView_subButtonTextColor, Color.BLACK);

        // The initial quantity is not clamped here; setQuantity further down clamps it against the
        // bounds read just below.
        quantity = a.getFloat(R.styleable.IMJQuantityView_quantity, 0);
        quantitystep = a.getFloat(R.styleable.IMJQuantityView_quantitystep, 1);
        quantityloop = a.getBoolean(R.styleable.IMJQuantityView_quantityisloop, false);
        maxQuantity = a.getFloat(R.styleable.IMJQuantityView_maxQuantity, Integer.MAX_VALUE);
        minQuantity = a.getFloat(R.styleable.IMJQuantityView_minQuantity, Integer.MIN_VALUE);

        quantityTextColor = a.getColor(R.styleable.IMJQuantityView_quantityTextColor, Color.BLACK);
        quantityBackground = ContextCompat.getDrawable(getContext(), R.drawable.qv_bg_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_quantityBackground)) {
            quantityBackground = a.getDrawable(R.styleable.IMJQuantityView_quantityBackground);
        }
        // Default horizontal padding of the number text is 24dp converted to pixels.
        quantityPadding = (int) a.getDimension(R.styleable.IMJQuantityView_quantityPadding, UnitConvert.dp2px(getContext(), 24));
        quantityunit = "";
        if (a.hasValue(R.styleable.IMJQuantityView_quantityunit)) {
            quantityunit = a.getString(R.styleable.IMJQuantityView_quantityunit);
        }

        // An explicit nonzero numdecimals wins; otherwise the places are derived from the step by
        // IMJString.calcDecimalPlace.
        numdot = a.getInt(R.styleable.IMJQuantityView_numdecimals, 0);
        if (numdot==0)
            numdot = IMJString.calcDecimalPlace(quantitystep);
        a.recycle();

        // Buttons get 10dp side padding and half that above and below, and the row itself gets the
        // same half as top and bottom padding.
        int padding = UnitConvert.dp2px(getContext(),10);
        int vpadding = padding/2;
        setPadding(0, vpadding, 0, vpadding);

        mTextViewQuantity = new TextView(getContext());
        mTextViewQuantity.setGravity(Gravity.END);
        mTextViewUnit = new TextView(getContext());
        mTextViewUnit.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

        mButtonSub = new Button(getContext());
        mButtonSub.setGravity(Gravity.CENTER);
        mButtonSub.setPadding(padding, vpadding, padding, vpadding);
        // Both the View minimums and the TextView minimums are cleared, so the theme's default
        // button size cannot make the buttons larger than their padding and content.
        mButtonSub.setMinimumHeight(0);
        mButtonSub.setMinimumWidth(0);
        mButtonSub.setMinHeight(0);
        mButtonSub.setMinWidth(0);
        // The setters are used instead of plain assignments so that each value also reaches the
        // button.
        setSubButtonBackground(subButtonBackground);
        setSubButtonImg(subButtonImg);
        setRemoveButtonText(subButtonText);
        setRemoveButtonTextColor(subButtonTextColor);


        mButtonAdd = new Button(getContext());
        mButtonAdd.setGravity(Gravity.CENTER);
        mButtonAdd.setPadding(padding, vpadding, padding, vpadding);
        mButtonAdd.setMinimumHeight(0);
        mButtonAdd.setMinimumWidth(0);
        mButtonAdd.setMinHeight(0);
        mButtonAdd.setMinWidth(0);
        setAddButtonBackground(addButtonBackground);
        setAddButtonImg(addButtonImg);
        setAddButtonText(addButtonText);
        setAddButtonTextColor(addButtonTextColor);

        setQuantityTextColor(quantityTextColor);
        // No listener can be set yet, so no callbacks fire; the value is clamped to the bounds and
        // shown with numdot decimals.
        setQuantity(quantity);
        setQuantityBackground(quantityBackground);
        setQuantityPadding(quantityPadding);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.END |Gravity.CENTER_VERTICAL);


        // Mode 0 shows number and unit first, then both buttons. Other modes put the number
        // between the buttons, with height matching the row.
        if (quantitymode==0) {
            mButtonSub.setTextSize(20);
            mButtonAdd.setTextSize(20);
            addView(mTextViewQuantity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mTextViewUnit, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            addView(mButtonSub, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mButtonAdd, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            addView(mButtonSub, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mTextViewQuantity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mTextViewUnit, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mButtonAdd, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // When a unit is present it takes the number's text color and a separate copy of its
        // background.
        if (IMJString.isEmpty(quantityunit)) {
            mTextViewUnit.setVisibility(GONE);
        } else {
            mTextViewUnit.setText(quantityunit);

            // A new drawable from the constant state, mutated, gives the unit its own instance, so
            // state changes on one view do not alter the other; without a constant state the same
            // instance is shared.
            Drawable.ConstantState unitBgState = quantityBackground == null ? null : quantityBackground.getConstantState();
            mTextViewUnit.setBackground(unitBgState != null ? unitBgState.newDrawable(getResources()).mutate() : quantityBackground);
            mTextViewUnit.setTextColor(quantityTextColor);
        }

        mButtonAdd.setOnClickListener(this);
        mButtonSub.setOnClickListener(this);

        // Tapping either the number or the unit opens the edit dialog.
        mTextViewQuantity.setOnClickListener(this);
        mTextViewUnit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The old value is captured before any branch changes it and is passed to onValueChanged
        // as the previous value.
        float oldv = quantity;

        if (v == mButtonAdd) {
            // Example without loop: quantity 9, step 2, max 10 gives 11 > 10, so the value is
            // clamped to 10 with onValueChanged, then onLimitReached; the next press finds
            // quantity already 10, so only onLimitReached fires. With loop and min 0, 10 + 1 > 10
            // wraps to 0.
            if (quantity + quantitystep > maxQuantity) {
                if (quantityloop) {
                    quantity = minQuantity;
                    setQualityText(quantity);
                    if (onValueChangedListener!=null) {
                        onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                    }
                } else {
                    // Skipping an unchanged value keeps onValueChanged from reporting a change
                    // that did not happen.
                    if (quantity!=maxQuantity) {
                        quantity = maxQuantity;
                        setQualityText(quantity);
                        if (onValueChangedListener!=null){
                            onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                        }
                    }
                    // onLimitReached fires on every press that hits the bound, after any
                    // onValueChanged from the clamp.
                    if (onValueChangedListener!=null) {
                        onValueChangedListener.onLimitReached(this);
                    }
                }
            } else {
                quantity += quantitystep;
                setQualityText(quantity);
                if (onValueChangedListener!=null) {
                    onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                }
            }
        } else if (v == mButtonSub) {
            // Mirror of the add branch: example, quantity 1, step 2, min 0 gives -1 < 0, so the
            // value clamps to 0 or, with loop, wraps to the maximum.
            if (quantity - quantitystep < minQuantity) {
                if (quantityloop) {
                    quantity = maxQuantity;
                    setQualityText(quantity);
                    if (onValueChangedListener!=null) {
                        onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                    }
                } else {
                    if (quantity!=minQuantity) {
                        quantity = minQuantity;
                        setQualityText(quantity);
                        if (onValueChangedListener!=null){
                            onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                        }
                    }
                    if (onValueChangedListener!=null) {
                        onValueChangedListener.onLimitReached(this);
                    }
                }
            } else {
                quantity -= quantitystep;
                setQualityText(quantity);
                if (onValueChangedListener!=null) {
                    onValueChangedListener.onValueChanged(this, oldv, quantity, true);
                }
            }
        } else if (v == mTextViewQuantity || v == mTextViewUnit) {
            enterEditValue();
        }
    }

    private boolean bEnterEdit = false;//处理多次点击
    /**
     * bEnterEdit is set here and cleared only by the dialog's dismiss listener, so repeated taps
     * cannot open a second dialog.
     */
    private void enterEditValue() {
        if (bEnterEdit) return;
        bEnterEdit = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AADialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.qv_dialog_changequantity, null, false);
        IMJView.setText(contentView, R.id.qv_tv_title, "编辑数值：");
        EditText et = (EditText) contentView.findViewById(R.id.qv_et_change_qty);
        ImageView okButton = (ImageView) contentView.findViewById(R.id.qv_ok);
        // The prefilled text uses the same formatting as the number view, with the cursor placed
        // after it.
        et.setText(IMJString.formatDecimal(this.quantity, numdot));
        et.setSelection(et.getText().length());
        builder.setView(contentView);
        Dialog dialog = builder.create();
        // Text that does not parse as a float leaves the dialog open and the value unchanged;
        // valid input goes through setQuantity marked as a user change, which also clamps it.
        okButton.setOnClickListener(v->{
            String qtystr = et.getText().toString();
            try {
                float dqt = Float.parseFloat(qtystr);
                setQuantity(dqt, true);
                dialog.dismiss();
            } catch (Exception ex) {}
        });
        dialog.setOnCancelListener( d -> dialog.dismiss());
        // Dismissal by OK or by cancel both run this listener, which re-enables the edit dialog.
        dialog.setOnDismissListener(d -> bEnterEdit = false);
        dialog.show();
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        // show the soft keyboard once the dialog is up
        Timer timer = new Timer();
        // The TimerTask runs on the timer's own thread after 300 ms, so it cancels the timer to
        // end that thread and posts the keyboard call to the current activity's UI thread; if no
        // activity is current, no keyboard is shown.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity act=IMJApplication.getCurrentActivity();
                if(act!=null)
                act.runOnUiThread(() ->{
                    Clog.v("1111");
                    KeyboardUtils.showkeyboard(et);
                    });
            }
        }, 300);
    }

    /**
     * Sets the dialog window to 600 pixels wide, content height and 0.89 alpha; nothing happens if
     * the dialog has no window.
     */
    private void setDlgSize(Dialog dlg) {
        Window dialogWindow = dlg.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width =  600;
            lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = .89f;
            dialogWindow.setAttributes(lp);
        }
    }
    /*
     * Getters & Setters
     */
    public Drawable getQuantityBackground() {
        return quantityBackground;
    }

    public void setQuantityBackground(Drawable quantityBackground) {
        this.quantityBackground = quantityBackground;
        mTextViewQuantity.setBackground(quantityBackground);
    }



    public Drawable getAddButtonBackground() {
        return addButtonBackground;
    }

    public void setAddButtonBackground(Drawable addButtonBackground) {
        this.addButtonBackground = addButtonBackground;
        mButtonAdd.setBackground(addButtonBackground);
    }

    public Drawable getAddButtonImg() {
        return addButtonImg;
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to 64 by 64 pixels
     * first; the image goes at the start side. A null image only updates the field and leaves any
     * image already on the button.
     */
    public void setAddButtonImg(Drawable addImg) {
        addButtonImg = addImg;
        if (addImg!=null) {
            addImg.setBounds(0,0,64,64);
            if (qv_subButtonImageTint!=0) {
                DrawableCompat.setTint(addImg, qv_subButtonImageTint);
            }
            mButtonAdd.setCompoundDrawables(addImg, null, null, null);
        }
    }

    public Drawable getSubButtonBackground() {
        return subButtonBackground;
    }

    public void setSubButtonBackground(Drawable removeButtonBackground) {
        subButtonBackground = removeButtonBackground;
        mButtonSub.setBackground(removeButtonBackground);
    }

    public Drawable getSubButtonImg() {
        return subButtonImg;
    }

    /**
     * Same handling as setAddButtonImg, including the shared tint, applied to the sub button.
     */
    public void setSubButtonImg(Drawable subImg) {
        subButtonImg = subImg;
        if (subImg!=null) {
            subImg.setBounds(0,0,64,64);
            if (qv_subButtonImageTint!=0) {
                DrawableCompat.setTint(subImg, qv_subButtonImageTint);
            }
            mButtonSub.setCompoundDrawables(subImg, null, null, null);
        }
    }



    public String getAddButtonText() {
        return addButtonText;
    }

    public void setAddButtonText(String addButtonText) {
        this.addButtonText = addButtonText;
        mButtonAdd.setText(addButtonText);
    }

    public String getRemoveButtonText() {
        return subButtonText;
    }

    public void setRemoveButtonText(String removeButtonText) {
        this.subButtonText = removeButtonText;
        mButtonSub.setText(removeButtonText);
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        setQuantity(quantity, false);
    }

    /**
     * Clamps first, then stores and shows the value, then notifies. Example with min 0 and max 10:
     * setQuantity(12) fires onLimitReached, stores 10 and reports onValueChanged(old, 10, bHuman).
     * onValueChanged fires even when the new value equals the old one.
     */
    private void setQuantity(float quantity, boolean bHuman) {
        float oldv = this.quantity;
        if(quantity > maxQuantity) {
            if (onValueChangedListener!=null) {
                onValueChangedListener.onLimitReached(this);
            }
            quantity = maxQuantity;
        } else if (quantity < minQuantity) {
            if (onValueChangedListener!=null) {
                onValueChangedListener.onLimitReached(this);
            }
            quantity = minQuantity;
        }
        this.quantity = quantity;
        setQualityText(this.quantity);
        if (onValueChangedListener!=null) {
            onValueChangedListener.onValueChanged(this, oldv, quantity, bHuman);
        }
    }

    /**
     * Writes the field as well as the text, so callers must pass a value already within bounds.
     */
    private void setQualityText(float quantity) {
        this.quantity = quantity;
        mTextViewQuantity.setText(IMJString.formatDecimal(this.quantity, numdot));
    }

    public float getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * The current value is not re-clamped; the new bound applies from the next change.
     */
    public void setMaxQuantity(float maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public float getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(float minQuantity) {
        this.minQuantity = minQuantity;
    }

    public float getQuantitystep() {
        return quantitystep;
    }

    /**
     * The decimal places are recomputed from the new step, overriding any numdecimals attribute;
     * the shown text keeps its old format until the next update.
     */
    public void setQuantitystep(float step) {
        this.quantitystep = step;
        this.numdot = IMJString.calcDecimalPlace(step);
    }


    public int getQuantityPadding() {
        return quantityPadding;
    }

    /**
     * Only left and right padding are set; top and bottom are always 0.
     */
    public void setQuantityPadding(int quantityPadding) {
        this.quantityPadding = quantityPadding;
        mTextViewQuantity.setPadding(quantityPadding, 0, quantityPadding, 0);
    }

    public int getQuantityTextColor() {
        return quantityTextColor;
    }

    public void setQuantityTextColor(int quantityTextColor) {
        this.quantityTextColor = quantityTextColor;
        mTextViewQuantity.setTextColor(quantityTextColor);
    }

    /**
     * Resolves a color resource id to a color before applying it, like the other Res setters.
     */
    public void setQuantityTextColorRes(int quantityTextColorRes) {
        this.quantityTextColor = ContextCompat.getColor(getContext(), quantityTextColorRes);
        mTextViewQuantity.setTextColor(this.quantityTextColor);
    }



    public int getAddButtonTextColor() {
        return addButtonTextColor;
    }

    public void setAddButtonTextColor(int addButtonTextColor) {
        this.addButtonTextColor = addButtonTextColor;
        mButtonAdd.setTextColor(addButtonTextColor);
    }

    public void setAddButtonTextColorRes(int addButtonTextColorRes) {
        this.addButtonTextColor = ContextCompat.getColor(getContext(),
                addButtonTextColorRes);
        mButtonAdd.setTextColor(addButtonTextColor);
    }

    public int getRemoveButtonTextColor() {
        return subButtonTextColor;
    }

    public void setRemoveButtonTextColor(int removeButtonTextColor) {
        this.subButtonTextColor = removeButtonTextColor;
        mButtonSub.setTextColor(removeButtonTextColor);
    }

    public void setRemoveButtonTextColorRes(int removeButtonTextColorRes) {
        this.subButtonTextColor = ContextCompat.getColor(getContext(),
                removeButtonTextColorRes);
        mButtonSub.setTextColor(subButtonTextColor);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

}
