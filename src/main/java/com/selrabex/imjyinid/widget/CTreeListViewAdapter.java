package com.selrabex.imjyinid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of beans as an expandable tree in a ListView. Tapping an inner node expands or
 * collapses it; tapping a leaf highlights it. Subclasses draw each row in getConvertView.
 */
public abstract class CTreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(CTreeNode node, int position);

        void onCheckChange(CTreeNode node, int position, List<CTreeNode> listCheckedNodes);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /** every node in tree order */
    protected List<CTreeNode> mAllNodes;
    /** the nodes whose ancestors are all expanded */
    protected List<CTreeNode> mNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public CTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide)
            throws IllegalArgumentException, IllegalAccessException {
        this.mTree = mTree;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = CTreeHelper.getSortedNodes(datas, defaultExpandLevel, isHide);
        mNodes = CTreeHelper.filterVisibleNode(mAllNodes);
        mTree.setOnItemClickListener((parent, view, position, id) -> {
            CTreeNode node = mNodes.get(position);
            expandOrCollapse(node);
            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onClick(node, position);
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * An inner node is expanded or collapsed; a leaf becomes the one highlighted node.
     */
    private void expandOrCollapse(CTreeNode node) {
        if (node.isLeaf()) {
            for (CTreeNode n : mAllNodes) {
                n.setPressed(n == node);
            }
        } else {
            node.setExpand(!node.isExpand());
        }
        refresh();
    }

    /**
     * For a leaf, opens the branches above it and highlights it, so that repeated calls keep it
     * shown; an inner node is expanded or collapsed. An unknown id changes nothing.
     */
    public void expandOrCollapseById(int id) {
        for (CTreeNode node : mAllNodes) {
            if (node.getId() == id) {
                if (node.isLeaf()) {
                    for (CTreeNode p = node.getParent(); p != null; p = p.getParent()) {
                        p.setExpand(true);
                    }
                }
                expandOrCollapse(node);
                return;
            }
        }
    }

    /**
     * Shows or hides the check boxes of every node.
     */
    public void updateView(boolean isHide) {
        for (CTreeNode node : mAllNodes) {
            node.setHideChecked(isHide);
        }
        notifyDataSetChanged();
    }

    private void refresh() {
        mNodes = CTreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CTreeNode node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indent by depth.
        int level = 0;
        for (CTreeNode p = node.getParent(); p != null; p = p.getParent()) {
            level++;
        }
        convertView.setPadding(level * 30, 3, 3, 3);
        View check = convertView.findViewById(R.id.cb_tree_choose);
        if (check != null) {
            check.setOnClickListener(v -> {
                CTreeHelper.setNodeChecked(node, !node.isChecked());
                List<CTreeNode> checked = new ArrayList<>();
                for (CTreeNode n : mAllNodes) {
                    if (n.isChecked()) {
                        checked.add(n);
                    }
                }
                notifyDataSetChanged();
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onCheckChange(node, position, checked);
                }
            });
        }
        return convertView;
    }

    public abstract View getConvertView(CTreeNode node, int position, View convertView, ViewGroup parent);
}
