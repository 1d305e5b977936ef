// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView, not
// served): a dialog with up to three linked columns (say province, city, area) and a confirm
// button that reports the chosen positions. An item shows its getPickerViewText() when it has
// one, else its toString().
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    /** tags of the three columns, and the id of the confirm button */
    public static final String TAG_OPTIONS1 = "options1", TAG_OPTIONS2 = "options2", TAG_OPTIONS3 = "options3";
    public static final int ID_SUBMIT = android.R.id.button1;

    private final OptionsPickerBuilder builder;
    private List<T> options1 = new ArrayList<>();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private Dialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? new ArrayList<>() : options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    /**
     * The builder's center text color and content text size are never applied here. The library
     * draws the selected item in that color and all items at that size.
     */
    public void show() {
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(builder.context);
        title.setText(builder.titleText);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 16);
        root.addView(title);

        LinearLayout columns = new LinearLayout(builder.context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker p1 = column(TAG_OPTIONS1, columns);
        final NumberPicker p2 = column(TAG_OPTIONS2, columns);
        final NumberPicker p3 = column(TAG_OPTIONS3, columns);
        root.addView(columns);

        fill(p1, options1);
        refresh(p1.getValue(), p2, p3);
        p1.setOnValueChangedListener((picker, oldVal, newVal) -> refresh(newVal, p2, p3));
        p2.setOnValueChangedListener((picker, oldVal, newVal) -> fill(p3, level3(p1.getValue(), newVal)));

        Button submit = new Button(builder.context);
        submit.setId(ID_SUBMIT);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            builder.listener.onOptionsSelect(p1.getValue(), p2.getVisibility() == View.VISIBLE ? p2.getValue() : 0,
                    p3.getVisibility() == View.VISIBLE ? p3.getValue() : 0, v);
        });
        root.addView(submit);

        dialog = new Dialog(builder.context);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // The divider color paints the whole dialog background in this stub. The library uses
            // it for the lines around the selected row.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.dividerColor));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private NumberPicker column(String tag, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(builder.context);
        picker.setTag(tag);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void refresh(int o1, NumberPicker p2, NumberPicker p3) {
        List<T> l2 = options2 == null || o1 >= options2.size() ? null : options2.get(o1);
        fill(p2, l2);
        fill(p3, level3(o1, p2.getValue()));
    }

    private List<T> level3(int o1, int o2) {
        if (options3 == null || o1 >= options3.size() || o2 >= options3.get(o1).size()) {
            return null;
        }
        return options3.get(o1).get(o2);
    }

    private void fill(NumberPicker picker, List<T> items) {
        if (items == null || items.isEmpty()) {
            picker.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(items.get(i));
        }
        picker.setVisibility(View.VISIBLE);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }

    private static String text(Object item) {
        if (item == null) {
            return "";
        }
        try {
            // Any item class with a public no-argument getPickerViewText is used here. The library
            // calls that method only on items that implement its IPickerViewData interface.
            Method m = item.getClass().getMethod("getPickerViewText");
            return String.valueOf(m.invoke(item));
        } catch (ReflectiveOperationException e) {
            return item.toString();
        }
    }
}
