/*
 * A horizontal stepper widget that shows one label from a list and moves through the list with a
 * minus button and a plus button. The current position is kept as an index into the label list. An
 * optional parallel list of integer values lets getSelection and setvalue work in values instead
 * of indices. init reads the attributes once, builds the two buttons and the label TextView,
 * styles them through the public setters and adds them in an order chosen by selectmode. Button
 * clicks and setSelection both keep the index within the label count, by clamping or by wrapping,
 * and report changes through OnValueChangedListener.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

public class IMJSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * qvstep is how far one button press moves the index; it comes from selectstep and defaults to
     * 1.
     */
    private int quantityPadding, qvstep;
    private Drawable quantityBackground;
    private int quantityTextColor;
    private int addButtonTextColor;
    private int subButtonTextColor;
    private String addButtonText;
    private String subButtonText;
    /**
     * arrNames holds the label shown for each index; arrValues, when set, holds the integer text
     * reported for the same index, so the two lists line up by position.
     */
    private String[] arrNames, arrValues;

    private int viewmode;
    private Button mButtonAdd, mButtonSub;
    private TextView mTextViewQuantity;

    /**
     * selection is an index into arrNames, not a value; onClick and setSelection keep it between 0
     * and maxQuantity - 1.
     */
    private int selection;
    OnValueChangedListener onValueChangedListener;
    /**
     * When true, stepping past either end jumps to the other end instead of stopping there.
     */
    private boolean quantityloop = false;
    private Drawable addButtonBackground;
    private Drawable subButtonBackground;
    private Drawable addButtonImg;
    private Drawable subButtonImg;
    /**
     * Equals the number of labels, so the last valid index is maxQuantity - 1.
     */
    private int maxQuantity;

    public IMJSelectView(Context context) {
        super(context);
        init(null, 0);
    }

    public IMJSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IMJSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.IMJSelectView, defStyle, 0);

        // selectmode selects the layout. 0 puts the label first and gives the buttons stroke
        // backgrounds; any other value puts the label between the buttons.
        viewmode = a.getInt(R.styleable.IMJSelectView_selectmode, 0);
        // Each text and drawable attribute starts from a resource default and is replaced only
        // when the XML sets it.
        addButtonText = getResources().getString(R.string.qv_add);
        if (a.hasValue(R.styleable.IMJSelectView_addButtonText)) {
            addButtonText = a.getString(R.styleable.IMJSelectView_addButtonText);
        }
        addButtonBackground = ContextCompat.getDrawable(getContext(), viewmode == 0 ? R.drawable.mc_blue_stroke_right : R.drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJSelectView_addButtonBackground)) {
            addButtonBackground = a.getDrawable(R.styleable.IMJSelectView_addButtonBackground);
        }
        addButtonImg = null;
        if (a.hasValue(R.styleable.IMJSelectView_addButtonImg)) {
            addButtonImg = a.getDrawable(R.styleable.IMJSelectView_addButtonImg);
        }
        addButtonTextColor = a.getColor(R.styleable.IMJSelectView_addButtonTextColor, Color.BLACK);
        subButtonText = getResources().getString(R.string.qv_sub);
        if (a.hasValue(R.styleable.IMJSelectView_subButtonText)) {
            subButtonText = a.getString(R.styleable.IMJSelectView_subButtonText);
        }
        subButtonBackground = ContextCompat.getDrawable(getContext(), viewmode == 0 ? R
                .drawable.mc_blue_stroke_left : R
                .drawable.qv_btn_selector);
        if (a.hasValue(R.styleable.IMJSelectView_subButtonBackground)) {
            subButtonBackground = a.getDrawable(R.styleable.IMJSelectView_subButtonBackground);
        }
        subButtonImg = null;
        if (a.hasValue(R.styleable.IMJSelectView_subButtonImg)) {
            subButtonImg = a.getDrawable(R.styleable.IMJSelectView_subButtonImg);
        }
        subButtonTextColor = a.getColor(R.styleable.IMJSelectView_subButtonTextColor, Color.BLACK);
        selection = a.getInteger(R.styleable.IMJSelectView_selection, 0);
        qvstep = a.getInteger(R.styleable.IMJSelectView_selectstep, 1);
        quantityloop = a.getBoolean(R.styleable.IMJSelectView_quantityisloop, false);
        String names = a.getString(R.styleable.IMJSelectView_selectLabels);

        // selectLabels is one comma-separated string; without it the list holds a single null
        // entry, so maxQuantity is 1 and only index 0 is valid.
        if (names != null) {
            arrNames = names.split(",");
        } else {
            arrNames = new String[1];
        }

        maxQuantity = arrNames.length;
        // When selectValues is absent, arrValues stays null and getSelection returns the raw
        // index.
        names = a.getString(R.styleable.IMJSelectView_selectValues);
        if (names != null) {
            arrValues = names.split(",");
        }

        maxQuantity = arrNames.length;

        quantityTextColor = a.getColor(R.styleable.IMJSelectView_quantityTextColor, Color.BLACK);

        quantityBackground = ContextCompat.getDrawable(getContext(), R.drawable.qv_bg_selector);
        if (a.hasValue(R.styleable.IMJSelectView_quantityBackground)) {
            quantityBackground = a.getDrawable(R.styleable.IMJSelectView_quantityBackground);
        }
        // Defaults to 12dp converted to pixels; getDimension returns a float, which the cast
        // truncates.
        quantityPadding = (int) a.getDimension(R.styleable.IMJSelectView_quantityPadding, UnitConvert.dp2px(getContext(), 12));
        a.recycle();

        // 10dp in pixels: the buttons get it as side padding and half of it top and bottom, and
        // the widget itself gets the half as vertical padding.
        int btnspadding = UnitConvert.dp2px(getContext(), 10);
        setPadding(0, btnspadding / 2, 0, btnspadding / 2);

        mTextViewQuantity = new TextView(getContext());
        mTextViewQuantity.setGravity(Gravity.RIGHT);


        mButtonSub = new Button(getContext());
        mButtonSub.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mButtonSub.setPadding(btnspadding, btnspadding / 2, btnspadding, btnspadding / 2);
        // Both the View minimums and the TextView minimums are zeroed so the button can shrink to
        // its padding and content rather than any minimum size its style sets.
        mButtonSub.setMinimumHeight(0);
        mButtonSub.setMinimumWidth(0);
        mButtonSub.setMinHeight(0);
        mButtonSub.setMinWidth(0);
        // The setters both store a value and apply it to a child view, so each child must be
        // created before its setters run.
        setSubButtonBackground(subButtonBackground);
        setSubButtonImg(subButtonImg);
        setRemoveButtonText(subButtonText);
        setRemoveButtonTextColor(subButtonTextColor);

        mButtonAdd = new Button(getContext());
        mButtonAdd.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mButtonAdd.setPadding(btnspadding, btnspadding / 2, btnspadding, btnspadding / 2);
        mButtonAdd.setMinimumHeight(0);
        mButtonAdd.setMinimumWidth(0);
        mButtonAdd.setMinHeight(0);
        mButtonAdd.setMinWidth(0);
        setAddButtonBackground(addButtonBackground);
        setAddButtonImg(addButtonImg);
        setAddButtonText(addButtonText);
        setAddButtonTextColor(addButtonTextColor);

        setQuantityTextColor(quantityTextColor);
        // Runs after the labels are parsed, so the XML selection is clamped against the real
        // maxQuantity; no listener is registered yet, so no callbacks fire here.
        setSelection(selection);
        setQuantityBackground(quantityBackground);
        setQuantityPadding(quantityPadding);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // Mode 0 lays out label, minus, plus with 20sp button text; other modes put the label
        // between the buttons and stretch it to the row height.
        if (viewmode == 0) {
            mButtonSub.setTextSize(20);
            mButtonAdd.setTextSize(20);

            addView(mTextViewQuantity, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            addView(mButtonSub, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            addView(mButtonAdd, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        } else {
            addView(mButtonSub, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            addView(mTextViewQuantity, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));

            addView(mButtonAdd, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }

        mButtonAdd.setOnClickListener(this);
        mButtonSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // old is captured before stepping so the listener receives the previous index.
        int old = selection;
        if (view == mButtonAdd) {
            selection += qvstep;
            boolean valueChanged = false;
            // Both bounds are checked after the step, so a step in either direction is handled.
            // With 5 labels, no looping, step 1 and selection 4, plus gives 5, which is clamped
            // back to 4: onValueChanged reports 4 to 4 and then onLimitReached fires.
            if (selection > maxQuantity - 1) {
                // Wrapping lands exactly on the opposite end and does not carry the overshoot:
                // with 5 labels and step 2, index 3 goes to 0, not 1.
                selection = quantityloop ? 0 : maxQuantity - 1;
                valueChanged = true;
            }
            if (selection < 0) {
                selection = quantityloop ? maxQuantity - 1 : 0;
                valueChanged = true;
            }

            // This click path fires onValueChanged before onLimitReached and passes true as the
            // last argument.
            setQualityText(selection);
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(this, old, selection, true);
                if (valueChanged) {
                    onValueChangedListener.onLimitReached(this);
                }
            }
        } else if (view == mButtonSub) {
            boolean valueChanged = false;
            selection -= qvstep;
            if (selection > maxQuantity - 1) {
                selection = quantityloop ? 0 : maxQuantity - 1;
                valueChanged = true;
            }
            if (selection < 0) {
                selection = quantityloop ? maxQuantity - 1 : 0;
                valueChanged = true;
            }

            setQualityText(selection);
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(this, old, selection, true);

                if (valueChanged) {
                    onValueChangedListener.onLimitReached(this);
                }
            }
        } else if (view == mTextViewQuantity) {
            // Opens a dialog prefilled with the current index; the number entered goes through
            // setSelection, so it is clamped and reported like a programmatic change.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Change Quantity");
            int cqlayout = R.layout.qv_dialog_changequantity;
            View contentView = LayoutInflater.from(getContext()).inflate(cqlayout, null, false);
            final EditText et = contentView.findViewById(R.id.qv_et_change_qty);
            et.setText(String.valueOf(selection));
            builder.setView(contentView);
            builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String val = et.getText().toString();
                    // Text that does not parse as an int is ignored and the selection stays
                    // unchanged.
                    try {
                        int value = Integer.parseInt(val);
                        setSelection(value);
                    } catch (Exception er) {

                    }
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    public Drawable getQuantityBackground() {
        return quantityBackground;
    }

    public void setQuantityBackground(Drawable quantityBackground) {
        this.quantityBackground = quantityBackground;
        mTextViewQuantity.setBackground(quantityBackground);
    }

    public Drawable getSubButtonImg() {
        return subButtonImg;
    }

    public void setSubButtonImg(Drawable subButtonImg) {
        this.subButtonImg = subButtonImg;
        // setCompoundDrawables draws with the drawable's own bounds, so the image is first sized
        // to 64x64 pixels; a null image leaves the button's current compound drawable in place.
        if (subButtonImg != null) {
            subButtonImg.setBounds(0, 0, 64, 64);
            mButtonSub.setCompoundDrawables(subButtonImg, null, null, null);
        }
    }

    public Drawable getAddButtonBackground() {
        return addButtonBackground;
    }

    public void setAddButtonBackground(Drawable addButtonBackground) {
        this.addButtonBackground = addButtonBackground;
        mButtonAdd.setBackground(addButtonBackground);
    }

    public Drawable getSubButtonBackground() {
        return subButtonBackground;
    }

    public void setSubButtonBackground(Drawable subButtonBackground) {
        this.subButtonBackground = subButtonBackground;
        mButtonSub.setBackground(subButtonBackground);
    }

    public Drawable getAddButtonImg() {
        return addButtonImg;
    }

    public void setAddButtonImg(Drawable addBtnImg) {
        this.addButtonImg = addBtnImg;
        // Uses the same 64x64 sizing as the minus image, placed to the left of the plus button
        // text.
        if (addBtnImg != null) {
            addBtnImg.setBounds(0, 0, 64, 64);
            mButtonAdd.setCompoundDrawables(addBtnImg, null, null, null);
        }
    }

    public String getAddButtonText() {
        return addButtonText;
    }

    public void setAddButtonText(String name) {
        addButtonText = name;
        mButtonAdd.setText(name);
    }

    public String getRemoveButtonText() {
        return subButtonText;
    }

    public void setRemoveButtonText(String name) {
        this.subButtonText = name;
        mButtonSub.setText(name);
    }

    public int getSelection() {
        // Returns the value mapped to the current index when arrValues has an entry for it: values
        // "10,20,30" and index 1 give 20. Otherwise it returns the index itself. Value entries
        // must be integer text, or parseInt throws.
        if (arrValues != null && selection < arrValues.length)
            return Integer.parseInt(arrValues[selection]);
        return selection;
    }

    /**
     * Looks up the index whose value equals the argument, so with values "10,20,30" setvalue(20)
     * selects index 1. If no value matches, or there are no values, the argument is used as an
     * index and setSelection clamps it, so setvalue(25) selects index 2.
     */
    public void setvalue(int selection) {
        if (arrValues != null) {
            for (int i = 0; i < arrValues.length; i++) {
                if (selection == Integer.parseInt(arrValues[i])) {
                    selection = i;
                    break;
                }
            }
        }
        setSelection(selection);
    }

    /**
     * Values below 0 become 0 and values above the last index become maxQuantity - 1. Each adjustment
     * fires onLimitReached before onValueChanged. This path passes false as the last argument.
     */
    public void setSelection(int selection) {
        if (selection > maxQuantity - 1) {
            selection = maxQuantity - 1;
            if (onValueChangedListener != null) {
                onValueChangedListener.onLimitReached(this);
            }
        } else if (selection < 0) {
            selection = 0;
            if (onValueChangedListener != null) {
                onValueChangedListener.onLimitReached(this);
            }
        }

        if (onValueChangedListener != null) {
            // The listener runs before the field is assigned, so inside the callback getSelection
            // still reports the old index.
            onValueChangedListener.onValueChanged(this, this.selection, selection, false);
        }
        this.selection = selection;
        setQualityText(selection);
    }

    /**
     * Clamps again on its own so it never indexes outside arrNames, and sets the label back to
     * 12sp on every call.
     */
    private void setQualityText(int quality) {
        if (arrNames != null) {
            if (quality < 0) quality = 0;
            if (quality >= arrNames.length) quality = arrNames.length - 1;
            String text;
            text = arrNames[quality];
            // A label containing "string" is treated as a string resource name: the "R.string."
            // prefix is removed and the rest is resolved in the app package, so "R.string.qv_add"
            // shows the text of that resource.
            if (!TextUtils.isEmpty(text) && text.contains("string"))
                text = getContext().getString(getContext().getResources().getIdentifier(text.replace("R.string.", ""), "string", getContext().getPackageName()));
            mTextViewQuantity.setText(text);
            mTextViewQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    public int getQuantityPadding() {
        return quantityPadding;
    }

    /**
     * Only the left and right padding are set; top and bottom become zero.
     */
    public void setQuantityPadding(int qty_padding) {
        this.quantityPadding = qty_padding;
        mTextViewQuantity.setPadding(qty_padding, 0, qty_padding, 0);
    }

    public int getQuantityTextColor() {
        return quantityTextColor;
    }

    public void setQuantityTextColor(int qty_color) {
        this.quantityTextColor = qty_color;
        mTextViewQuantity.setTextColor(qty_color);
    }

    /**
     * The Res variants take a color resource id and store the resolved color, so the getters
     * return a color int either way.
     */
    public void setQuantityTextColorRes(int qty_color_res) {
        this.quantityTextColor = ContextCompat.getColor(getContext(), qty_color_res);
        mTextViewQuantity.setTextColor(quantityTextColor);
    }

    public int getAddButtonTextColor() {
        return addButtonTextColor;
    }

    public void setAddButtonTextColor(int add_btn_color) {
        this.addButtonTextColor = add_btn_color;
        mButtonAdd.setTextColor(addButtonTextColor);
    }

    public void setAddButtonTextColorRes(int add_btn_color_res) {
        this.addButtonTextColor = ContextCompat.getColor(getContext(), add_btn_color_res);
        mButtonAdd.setTextColor(addButtonTextColor);
    }

    public int getRemoveButtonTextColor() {
        return subButtonTextColor;
    }

    public void setRemoveButtonTextColor(int sub_btn_color) {
        this.subButtonTextColor = sub_btn_color;
        mButtonSub.setTextColor(subButtonTextColor);
    }

    public void setRemoveButtonTextColorRes(int sub_btn_color_res) {
        this.subButtonTextColor = ContextCompat.getColor(getContext(), sub_btn_color_res);
        mButtonSub.setTextColor(subButtonTextColor);
    }

    private boolean isNumber(String mString) {
        try {
            int d = Integer.parseInt(mString);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * Replaces the labels and the index bound but not arrValues; the shown label and the current
     * index stay as they are until the next click or setSelection.
     */
    public void setLabelList(String[] list) {
        arrNames = list;
        maxQuantity = arrNames.length;
    }
}
