/*
 * Builds a horizontal quantity stepper: an editable number field, an optional unit label, and
 * minus and plus buttons, all configured from IMJQuantityView XML attributes in init. The single
 * quantity field is the shared state. Button clicks, focus loss on the field, the edit dialog and
 * the public setQuantity all change it, keep it within minQuantity..maxQuantity, rewrite the field
 * through setQualityText and report to an OnValueChangedListener. Button presses step by
 * quantitystep and, at a bound, either wrap around or stop and fire onLimitReached. The child
 * views must exist before any setter runs, which init ensures by creating them first.
 */
package com.selrabex.imjyinid.imjwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

/**
 * Acts as the click listener for both buttons itself; onClick tells them apart by comparing view
 * references.
 */
public class IMJQuantityEdit extends LinearLayout implements View.OnClickListener {

    private EditText mEditTextQuantity;
    private Button mButtonAdd, mButtonSub;
    private TextView mTextViewUnit;

    private float quantitystep = 1;  //每一个步长
    private boolean quantityloop = false; //是否循环 到最大，直接到最小值
    private float maxQuantity; //最大商品的数量
    private float minQuantity; //最小数量的限制
    private float quantity; //目前的数量
    private int quantityTextColor;  //数字的颜色
    private Drawable quantityBackground; //数字背景
    private int quantityPadding;        //数字左右的padding
    private String quantityunit;  //数字单位
    /**
     * Used only as the digit count passed to IMJString.formatDecimal when the field text is
     * written.
     */
    private int numdot; //小数点位数

    private String addButtonText;
    private int addButtonTextColor;
    private Drawable addButtonBackground;
    private Drawable addButtonImg;
    private String subButtonText;
    private int subButtonTextColor;
    private Drawable subButtonBackground;
    private Drawable subButtonImg;

    private int quantitymode; // 0 数字在左、按钮在右；其他 数字在两个按钮之间
    /**
     * Package-visible and may be null; every notification site checks for null first.
     */
    OnValueChangedListener onValueChangedListener;

    public IMJQuantityEdit(Context context) {
        super(context);
        init(null, 0);
    }

    public IMJQuantityEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IMJQuantityEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads all attributes first, then builds the child views, then pushes each value through the
     * public setters, so the initial state goes through the same code as later changes. The
     * listener is still null here, so the setQuantity call below reports nothing.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.IMJQuantityView, defStyle, 0);

        // The mode also picks the default button backgrounds below, so it must be read before
        // them.
        quantitymode = a.getInt(R.styleable.IMJQuantityView_quantitymode,0);

        addButtonText = getResources().getString(R.string.qv_add);
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonText)) {
            addButtonText = a.getString(
                    R.styleable.IMJQuantityView_addButtonText);
        }

        // In mode 0 the two buttons sit side by side, so they default to left- and right-stroked
        // backgrounds; other modes use one selector for both.
        addButtonBackground = ContextCompat.getDrawable(getContext(), quantitymode== 0? R.drawable.mc_blue_stroke_right:R.drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonBackground)) {
            addButtonBackground = a.getDrawable(
                    R.styleable.IMJQuantityView_addButtonBackground);
        }

        // Null means no icon; setAddButtonImg then adds no compound drawable.
        addButtonImg=null;
        if (a.hasValue(R.styleable.IMJQuantityView_addButtonImg)) {
            addButtonImg = a.getDrawable(
                    R.styleable.IMJQuantityView_addButtonImg);
        }

        addButtonTextColor = a.getColor(
                R.styleable.IMJQuantityView_addButtonTextColor,
                Color.BLACK);


        subButtonText = getResources().getString(R.string.qv_sub);
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonText)) {
            subButtonText = a.getString(
                    R.styleable.IMJQuantityView_subButtonText);
        }

        subButtonBackground = ContextCompat.getDrawable(getContext(), quantitymode== 0? R.drawable.mc_blue_stroke_left:R.drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonBackground)) {
            subButtonBackground = a.getDrawable(
                    R.styleable.IMJQuantityView_subButtonBackground);
        }

        subButtonImg=null;
        if (a.hasValue(R.styleable.IMJQuantityView_subButtonImg)) {
            subButtonImg = a.getDrawable(
                    R.styleable.IMJQuantityView_subButtonImg);
        }

        subButtonTextColor = a.getColor(
                R.styleable.IMJQuantityView_subButtonTextColor,
                Color.BLACK);

        // This starting value is clamped later by setQuantity, after the bounds below have been
        // read.
        quantity = a.getFloat(R.styleable.IMJQuantityView_quantity, 0);

        quantitystep = a.getFloat(R.styleable.IMJQuantityView_quantitystep,1);

        quantityloop = a.getBoolean(R.styleable.IMJQuantityView_quantityisloop,false);

        // Without these attributes, the bounds are the int limits converted to float, so clamping
        // has no practical effect.
        maxQuantity = a.getFloat(R.styleable.IMJQuantityView_maxQuantity, Integer.MAX_VALUE);
        minQuantity = a.getFloat(R.styleable.IMJQuantityView_minQuantity, Integer.MIN_VALUE);

        quantityTextColor = a.getColor(
                R.styleable.IMJQuantityView_quantityTextColor,
                Color.BLACK);

        quantityBackground = ContextCompat.getDrawable(getContext(), R.drawable.qv_bg_selector);
        if (a.hasValue(R.styleable.IMJQuantityView_quantityBackground)) {
            quantityBackground = a.getDrawable(
                    R.styleable.IMJQuantityView_quantityBackground);
        }

        // The 24dp default is converted to pixels; a dimension from the attribute is already in
        // pixels and is truncated to int.
        quantityPadding = (int) a.getDimension(R.styleable.IMJQuantityView_quantityPadding, UnitConvert.dp2px(getContext(), 24));

        quantityunit = "";
        if (a.hasValue(R.styleable.IMJQuantityView_quantityunit)) {
            quantityunit = a.getString(
                    R.styleable.IMJQuantityView_quantityunit);
        }

        // Zero counts as unset: the decimal count is then derived from the step through
        // IMJString.calcDecimalPlace, so the displayed precision follows the step size.
        numdot = a.getInt(R.styleable.IMJQuantityView_numdecimals,0);
        if (numdot == 0) {
            numdot = IMJString.calcDecimalPlace(quantitystep);
        }


        // Must follow the last attribute read, because a recycled TypedArray can no longer be
        // used.
        a.recycle();

        // Horizontal button padding is 10dp; half of it becomes the vertical padding of both the
        // buttons and this layout.
        int nBtnPadding = UnitConvert.dp2px(getContext(), 10);
        int nBtnPaddingtv = nBtnPadding/2;
        setPadding(0,nBtnPaddingtv,0,nBtnPaddingtv);

        mEditTextQuantity = new EditText(getContext());
        mEditTextQuantity.setGravity(Gravity.RIGHT);

        mTextViewUnit = new TextView(getContext());
        mTextViewUnit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        mButtonSub = new Button(getContext());
        mButtonSub.setGravity(Gravity.CENTER);
        mButtonSub.setPadding(nBtnPadding, nBtnPaddingtv, nBtnPadding, nBtnPaddingtv);

        // Buttons carry theme minimum sizes. Both the View and TextView minimums are zeroed, so
        // wrap_content shrinks each button to its text and padding.
        mButtonSub.setMinimumHeight(0);
        mButtonSub.setMinimumWidth(0);
        mButtonSub.setMinHeight(0);
        mButtonSub.setMinWidth(0);

        setSubButtonBackground(subButtonBackground);
        setSubButtonImg(subButtonImg);
        setRemoveButtonText(subButtonText);
        setRemoveButtonTextColor(subButtonTextColor);

        mButtonAdd = new Button(getContext());
        mButtonAdd.setGravity(Gravity.CENTER);
        mButtonAdd.setPadding(nBtnPadding, nBtnPaddingtv, nBtnPadding, nBtnPaddingtv);

        mButtonAdd.setMinimumHeight(0);
        mButtonAdd.setMinimumWidth(0);
        mButtonAdd.setMinHeight(0);
        mButtonAdd.setMinWidth(0);

        setAddButtonBackground(addButtonBackground);
        setAddButtonImg(addButtonImg);
        setAddButtonText(addButtonText);
        setAddButtonTextColor(addButtonTextColor);


        // By this point numdot and both bounds are set, so setQuantity clamps and formats the
        // initial value correctly.
        setQuantityTextColor(quantityTextColor);
        setQuantity(quantity);
        setQuantityBackground(quantityBackground);
        setQuantityPadding(quantityPadding);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);


        // Mode 0 puts the number and unit first, then minus and plus on the right with 20sp
        // labels. Other modes put the number and unit between the buttons and stretch them to full
        // height.
        if (quantitymode == 0) {

            mButtonSub.setTextSize(20);
            mButtonAdd.setTextSize(20);

            addView(mEditTextQuantity,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mTextViewUnit,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            addView(mButtonSub, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mButtonAdd, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            addView(mButtonSub,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mEditTextQuantity,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mTextViewUnit,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mButtonAdd,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With no unit, the label is removed from the layout entirely.
        if (IMJString.isEmpty(quantityunit)) {
            mTextViewUnit.setVisibility(GONE);
        } else{
            mTextViewUnit.setText(quantityunit);
            // The unit label gets its own mutated copy of the field background, so a state change
            // on one does not alter the other. If the drawable has no constant state, the same
            // instance is shared. The copy is made only here.
            Drawable.ConstantState unitBgState = quantityBackground == null ? null : quantityBackground.getConstantState();
            mTextViewUnit.setBackground(unitBgState != null ? unitBgState.newDrawable(getResources()).mutate() : quantityBackground);
            mTextViewUnit.setTextColor(quantityTextColor);
        }

        mButtonAdd.setOnClickListener(this);
        mButtonSub.setOnClickListener(this);

        // Typed text is checked only when the field loses focus, not on each keystroke.
        mEditTextQuantity.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    chkInputValid();
                }
            }
        });

    }


    /**
     * Commits text typed into the field. Example with min 1, max 10 and quantity 3: typing 15
     * clamps to 10, stores it and reports 3→10 as user input; typing 3 returns at once; typing 0
     * while quantity is already 1 clamps to 1 and just rewrites the text, so out-of-range text is
     * replaced. Any exception is caught and dropped.
     */
    public void chkInputValid() {
        try {
            float newinputquantity = IMJString.parseStringToFloat(mEditTextQuantity.getText().toString());

            // The raw input is compared before clamping, so unchanged text causes neither a
            // rewrite nor a callback.
            if (newinputquantity == quantity) {
                return;
            }

            if (newinputquantity < minQuantity)
                newinputquantity = minQuantity;
            else if (newinputquantity > maxQuantity)
                newinputquantity = maxQuantity;

            if (newinputquantity != quantity) {

                float oldquantity = quantity;
                quantity = newinputquantity;

                setQualityText(quantity);

                if (null != onValueChangedListener) {
                    onValueChangedListener.onValueChanged(this, oldquantity, quantity, true);
                }
            } else {
                setQualityText(quantity);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Captured before any branch, so each callback reports the value from before this click.
        float oldQuantity = quantity;

        if (v == mButtonAdd) {

            // Example with step 2, max 10 and no looping: from 6 the sum 8 fits and is applied.
            // From 9 the sum 11 overshoots, so the else branch sets 10, reports 9→10 and fires
            // onLimitReached. From 10 nothing changes, but onLimitReached still fires.
            if (quantity+quantitystep<=maxQuantity) {
                quantity += quantitystep;
                setQualityText(quantity);

                if (null != onValueChangedListener) {
                    onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                }
            } else if (quantityloop) {
                quantity = this.minQuantity;
                setQualityText(quantity);

                if (null != onValueChangedListener) {
                    onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                }

            } else {

                if (quantity != maxQuantity) {

                    quantity = this.maxQuantity;
                    setQualityText(quantity);

                    if (null != onValueChangedListener) {
                        onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                    }
                }

                // Fires on every blocked press, including one that just snapped the value to the
                // bound.
                if (null != onValueChangedListener) {
                    onValueChangedListener.onLimitReached(this);
                }
            }


        } else if (v == mButtonSub) {

            // Mirrors the add branch: steps down while the result stays at or above minQuantity;
            // otherwise wraps to maxQuantity or snaps to minQuantity and reports the limit.
            if (quantity-quantitystep>=minQuantity) {
                quantity -= quantitystep;
                setQualityText(quantity);

                if (null != onValueChangedListener) {
                    onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                }
            } else if (quantityloop) {
                quantity = maxQuantity;
                setQualityText(quantity);

                if (null != onValueChangedListener) {
                    onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                }
            } else {
                if (quantity != minQuantity) {

                    quantity = this.minQuantity;
                    setQualityText(quantity);

                    if (null != onValueChangedListener) {
                        onValueChangedListener.onValueChanged(this, oldQuantity, quantity, true);
                    }
                }

                if (null != onValueChangedListener) {
                    onValueChangedListener.onLimitReached(this);
                }
            }

        } else if ( v == mEditTextQuantity || v == mTextViewUnit) {
            enterEditValue();
        }
    }

    /**
     * Set when the edit dialog opens; enterEditValue returns early while this is true.
     */
    private boolean bEnterEdit = false;
    /**
     * Shows a dialog whose text field is prefilled with the current quantity; the OK image commits
     * the parsed value through setQuantity as user input.
     */
    private void enterEditValue() {
        if (bEnterEdit) return;
        bEnterEdit = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AADialog);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.qv_dialog_changequantity, null, false);
        TextView tv = view.findViewById(R.id.qv_tv_title);
        String tips = "编辑数值：";
        tv.setText(tips);

        final EditText et = view.findViewById(R.id.qv_et_change_qty);
        // String.valueOf gives the raw float form, such as 3.0, not the numdot-formatted text
        // shown in the field.
        String snum = String.valueOf(quantity);

        et.setText(snum);

        ImageView ok = view.findViewById(R.id.qv_ok);


        builder.setView(view);

        final Dialog dlg = builder.create();

        // Window attributes are applied after create and before show.
        setDlgSize(dlg);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String suserinput = et.getText().toString();

                try {
                    // Float.parseFloat throws on empty or non-numeric text; the catch then skips
                    // dismiss, so the dialog stays open for a correction.
                    float newQuantity_float = Float.parseFloat(suserinput);
                    // Goes through the clamping setter, so an out-of-range entry is stored as the
                    // bound and fires onLimitReached.
                    setQuantity(newQuantity_float, true);

                    dlg.dismiss();
                } catch (Exception e) {

                }
            }
        });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                dlg.dismiss();
            }
        });

        et.setFocusable(true);
        et.setFocusableInTouchMode(true);

        // Focus and the keyboard are requested from a layout callback, after the dialog's view is
        // laid out. The listener stays registered, so this runs on each later layout pass too.
        et.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  {
            @Override
            public void onGlobalLayout() {
                et.requestFocus();
                KeyboardUtils.showkeyboard(et);
            }
        });

        dlg.show();
    }

    /**
     * Widens the dialog to full width, sizes its height to the content and makes the window
     * slightly translucent. Does nothing if the dialog has no window.
     */
    private void setDlgSize( Dialog dlg) {
        final Window window = dlg.getWindow();
        if (window != null) {

            final WindowManager.LayoutParams params = window.getAttributes();

            // Stretch the dialog horizontally
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 0.89f;

            window.setAttributes(params);
        }
    }

    public Drawable getQuantityBackground() {
        return quantityBackground;
    }

    /**
     * Applies to the number field only, not to the unit label.
     */
    public void setQuantityBackground(Drawable quantityBackground) {
        this.quantityBackground = quantityBackground;

        mEditTextQuantity.setBackground(quantityBackground);
    }


    public Drawable getAddButtonBackground() {
        return addButtonBackground;
    }

    public void setAddButtonBackground(Drawable addButtonBackground) {
        this.addButtonBackground = addButtonBackground;

        mButtonAdd.setBackground(addButtonBackground);
    }

    public Drawable getAddButtonImg() { return addButtonImg; }
    /**
     * The icon is forced to 64 by 64 pixels and drawn to the left of the text. Passing null stores
     * null but leaves any icon already on the button.
     */
    public void setAddButtonImg(Drawable addImg) {
        this.addButtonImg = addImg;
        if (this.addButtonImg != null) {
            addImg.setBounds(0, 0, 64, 64);
            mButtonAdd.setCompoundDrawables(addImg, null, null, null);
        }
    }

    public Drawable getSubButtonBackground() {
        return subButtonBackground;
    }

    public void setSubButtonBackground(Drawable removeButtonBackground) {
        this.subButtonBackground = removeButtonBackground;

        mButtonSub.setBackground(removeButtonBackground);
    }

    public Drawable getSubButtonImg() { return subButtonImg; }
    /**
     * Same rules as setAddButtonImg, applied to the minus button.
     */
    public void setSubButtonImg(Drawable subImg) {
        this.subButtonImg = subImg;
        if (this.subButtonImg != null) {
            subImg.setBounds(0, 0, 64, 64);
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

    /**
     * Programmatic entry point: the value is clamped like any other change and reported with
     * fromhuman false.
     */
    public void setQuantity(float quantity) {
        this.setQuantity(quantity,false);
    }
    /**
     * Clamps to the bounds, firing onLimitReached before onValueChanged when it does. Unlike the
     * button and focus paths, it reports onValueChanged even when the value is unchanged. Example:
     * with max 10, setQuantity(12) stores 10, fires onLimitReached, then calls onValueChanged(old,
     * 10, false).
     */
    private void setQuantity(float newQuantity, boolean fromhuman) {

        if (newQuantity > maxQuantity) {
            newQuantity = maxQuantity;
            if (null != onValueChangedListener) {
                onValueChangedListener.onLimitReached(this);
            }
        } else if (newQuantity < minQuantity) {
            newQuantity = minQuantity;
            if (null != onValueChangedListener) {
                onValueChangedListener.onLimitReached(this);
            }
        }

        float oldQuantity = this.quantity;
        this.quantity = newQuantity;

        setQualityText(newQuantity);

        if (null != onValueChangedListener) {
            onValueChangedListener.onValueChanged(this, oldQuantity, quantity, fromhuman);
        }
    }

    // Shows the current field value; callers assign the field before calling
    private void setQualityText(float newQuantity) {

        // Formats to numdot decimals. Writing the text does not trigger chkInputValid, which runs
        // only on focus loss.
        mEditTextQuantity.setText(IMJString.formatDecimal(quantity, numdot));

    }

    public float getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * Only stores the bound; the current quantity is not re-clamped until it next changes.
     */
    public void setMaxQuantity(float maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public float getMinQuantity() {
        return minQuantity;
    }

    /**
     * As with setMaxQuantity, the current value may stay below the new minimum until it next
     * changes.
     */
    public void setMinQuantity(float minQuantity) {
        this.minQuantity = minQuantity;
    }


    public int getQuantityPadding() {
        return quantityPadding;
    }

    public void setQuantityPadding(int quantityPadding) {
        this.quantityPadding = quantityPadding;
        // Sets left and right padding only; top and bottom are reset to zero.
        mEditTextQuantity.setPadding(quantityPadding, 0, quantityPadding, 0);
    }

    public int getQuantityTextColor() {
        return quantityTextColor;
    }

    public void setQuantityTextColor(@ColorInt int quantityTextColor) {
        this.quantityTextColor = quantityTextColor;

        mEditTextQuantity.setTextColor(quantityTextColor);
    }

    /**
     * Takes a color resource id and resolves it with ContextCompat, unlike setQuantityTextColor,
     * which takes a color value.
     */
    public void setQuantityTextColorRes(int color) {

        quantityTextColor = ContextCompat.getColor(getContext(), color);
        mEditTextQuantity.setTextColor(quantityTextColor);
    }


    public int getAddButtonTextColor() {
        return addButtonTextColor;
    }

    public void setAddButtonTextColor(@ColorInt int addButtonTextColor) {
        this.addButtonTextColor = addButtonTextColor;

        mButtonAdd.setTextColor(addButtonTextColor);
    }


    /**
     * Resource-id counterpart of setAddButtonTextColor.
     */
    public void setAddButtonTextColorRes(int color) {

        addButtonTextColor = ContextCompat.getColor(getContext(), color);
        mButtonAdd.setTextColor(addButtonTextColor);
    }

    public int getRemoveButtonTextColor() {
        return subButtonTextColor;
    }

    public void setRemoveButtonTextColor(@ColorInt int removeButtonTextColor) {
        this.subButtonTextColor = removeButtonTextColor;

        mButtonSub.setTextColor(removeButtonTextColor);
    }

    /**
     * Resource-id counterpart of setRemoveButtonTextColor, for the minus button.
     */
    public void setRemoveButtonTextColorRes(int color) {

        subButtonTextColor = ContextCompat.getColor(getContext(), color);
        mButtonSub.setTextColor(subButtonTextColor);
    }


    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    /**
     * Takes effect on the next change; null silences all callbacks.
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }


}
