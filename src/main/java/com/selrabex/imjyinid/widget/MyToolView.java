/*
 * Builds a tool tile in code: a vertical LinearLayout holds a 36 dp icon above a 12 sp centred
 * caption, and a 16 dp operation image is pinned to the top-end corner of the FrameLayout. Clicks
 * on that image go to the listener set with setAddDelListener. The listener receives the whole
 * tile rather than the image, so it can read the tile's own tag. setText, setIcon and setOperation
 * only change the content that is shown.
 */
package com.selrabex.imjyinid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tool in the toolbar manager: its icon over its title, and a small add or remove button in
 * the top-right corner. That button hands this view (whose tag is the tool id) to the listener.
 */
public class MyToolView extends FrameLayout {
    public interface ToolViewListener {
        void onClick(View v);
    }

    private final ImageView ivIcon;
    private final TextView tvText;
    private final ImageView ivOperation;
    private ToolViewListener addDelListener;

    public MyToolView(Context context) {
        super(context);
        // Density is cast to int, so fractional densities round down (1.5 becomes 1, 2.75 becomes
        // 2), and every size below is a whole multiple of d.
        int d = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(8 * d, 8 * d, 8 * d, 4 * d);
        ivIcon = new ImageView(context);
        body.addView(ivIcon, new LinearLayout.LayoutParams(36 * d, 36 * d));
        tvText = new TextView(context);
        tvText.setTextColor(Color.parseColor("#333333"));
        tvText.setTextSize(12);
        tvText.setGravity(Gravity.CENTER);
        body.addView(tvText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivOperation = new ImageView(context);
        // The grey fill shows even before setOperation supplies an image.
        ivOperation.setBackgroundColor(0xFF9E9E9E);
        // It is added after the body, so it is drawn on top of it in the top-end corner.
        addView(ivOperation, new LayoutParams(16 * d, 16 * d, Gravity.TOP | Gravity.END));
        ivOperation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (addDelListener != null) {
                    addDelListener.onClick(MyToolView.this);
                }
            }
        });
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    public void setIcon(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setOperation(int resId) {
        ivOperation.setImageResource(resId);
    }

    public void setAddDelListener(ToolViewListener listener) {
        addDelListener = listener;
    }
}
