/*
 * Renders each CTreeNode row for the generic tree adapter it extends, using the inflater and
 * context supplied by CTreeListViewAdapter. A row shows an optional icon, a title and an optional
 * checkbox. Leaves use 13sp text in the secondary color, and other nodes use 14sp black text. A
 * pressed node instead gets the cached highlight background and blue title text. A checked
 * checkbox is drawn by swapping its background drawable.
 */
package com.selrabex.imjyinid.cloud;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.widget.CTreeListViewAdapter;
import com.selrabex.imjyinid.widget.CTreeNode;

import java.util.List;

public class TreeListView_CommonFile_Adapter<T> extends CTreeListViewAdapter<T> {

    /**
     * Resolved once in the constructor, so binding rows does not look the color up each time.
     */
    private final int colorSelected;

    /**
     * All arguments go to the base adapter. The two reflection exceptions are declared because
     * that constructor can throw them.
     */
    public TreeListView_CommonFile_Adapter(ListView mTree, Context context,
                                           List<T> datas,
                                           int defaultExpandLevel,
                                           boolean isHide)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel, isHide);

        colorSelected = ContextCompat.getColor(context, R.color.colorPrimaryBackground);
    }


    @Override
    public View getConvertView(CTreeNode node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply
            // to the row.
            convertView = mInflater.inflate(R.layout.lv_tree_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_tree_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_tree_title);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_tree_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, node.isLeaf() ? 13 : 14);
        // 设置icon
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        // Reset on every bind because rows are reused; without it a reused row would keep the
        // pressed color from an earlier node.
        convertView.setBackgroundColor(Color.TRANSPARENT);

        // The pressed style overrides the leaf-or-branch text color chosen in the else branch.
        if (node.isPressed()) {
            convertView.setBackgroundColor(colorSelected);
            viewHolder.label.setTextColor(Color.parseColor("#0083E8"));
        } else {
            viewHolder.label.setTextColor(node.isLeaf() ? mContext.getColor(R.color.text_color_secondary) : Color.BLACK);
        }

        // 设置checkbox是否可见
        if (node.isHideChecked())
            viewHolder.checkBox.setVisibility(View.GONE);
        else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // Checked state is shown only through the background drawable; the CheckBox's own
            // checked flag is not set here.
            setCheckBoxBg(viewHolder.checkBox, node.isChecked());
        }

        viewHolder.label.setText(node.getName());

        return convertView;
    }

    /**
     * Picks the check drawable when checked and the light variant otherwise.
     */
    private void setCheckBoxBg(CheckBox cb, boolean isChecked) {
        if (isChecked)
            cb.setBackgroundResource(R.drawable.check);
        else {
            cb.setBackgroundResource(R.drawable.checks_light);
        }
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }
}
