/*
 * Holds a private copy of the data list, the selected index and the text view it shows. A tap
 * opens a single-choice AlertDialog over the data; a pick closes the dialog, calls setSelected and
 * then the listener. setData and setText keep mSelected in step with the text by looking it up in
 * the data.
 */
package com.selrabex.imjyinid.imjwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text with a drop-down arrow. A tap lists the data; picking an entry shows it as the text and
 * reports its position to the list listener. setSelected and setText change the text in code and
 * report nothing.
 */
public class IMJComboBox extends LinearLayout {
    public interface OnListViewClickListener {
        void onClick(int position);
    }

    private final List<String> mData = new ArrayList<>();
    /**
     * -1 means the text is not one of the data; the dialog then opens with no entry checked.
     */
    private int mSelected = -1;
    private TextView tvText;
    private OnListViewClickListener listViewOnClickListener;

    public IMJComboBox(Context context) {
        super(context);
        init(context);
    }

    public IMJComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IMJComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tvText = new TextView(context);
        tvText.setTextColor(Color.BLACK);
        tvText.setSingleLine(true);
        // Zero width with weight 1 makes the text take all the room the arrow leaves, so the arrow
        // stays at the right edge.
        addView(tvText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText("\u25BC");
        arrow.setTextColor(Color.DKGRAY);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    private void showList() {
        // With no data, a tap opens nothing.
        if (mData.isEmpty()) {
            return;
        }
        String[] items = mData.toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, mSelected, (dialog, which) -> {
                    dialog.dismiss();
                    // The text and index are updated before the listener runs, so getText and
                    // getSelected already give the picked entry.
                    setSelected(which);
                    if (listViewOnClickListener != null) {
                        listViewOnClickListener.onClick(which);
                    }
                })
                .show();
    }

    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // The old text is matched against the new data: if it is absent the index is -1, and if it
        // appears twice the first position wins.
        mSelected = mData.indexOf(getText());
    }

    public void setSelected(int position) {
        // Out-of-range positions are ignored and keep the current text and index.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mSelected = position;
        tvText.setText(mData.get(position));
    }

    public int getSelected() {
        return mSelected;
    }

    public void setListViewOnClickListener(OnListViewClickListener listener) {
        listViewOnClickListener = listener;
    }

    public String getText() {
        return tvText.getText().toString();
    }

    public void setText(String text) {
        tvText.setText(text);
        // Any text may be shown; when it is not in the data, the index becomes -1.
        mSelected = mData.indexOf(text);
    }
}
