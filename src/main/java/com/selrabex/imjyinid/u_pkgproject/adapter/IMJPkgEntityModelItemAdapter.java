/*
 * Backs a list of a package model's printer dependencies: each BeanPkgModelItem row shows its
 * printer type, label path and label image. A tap on a row opens IMJPkgModelRelyonActivity with
 * that item and its package id.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgModelRelyonActivity;
import com.selrabex.imjyinid.u_pkgproject.PkgAdapterCallback;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModelItem;

import java.util.List;

/**
 * Rows of a package model's printer dependencies (one label per printer type); a tap opens the
 * dependency in IMJPkgModelRelyonActivity.
 */
public class IMJPkgEntityModelItemAdapter extends BaseAdapter {
    private final Activity context;
    private final List<BeanPkgModelItem> list;
    public PkgAdapterCallback upMouldData;

    public IMJPkgEntityModelItemAdapter(List<BeanPkgModelItem> itemList, Activity context, PkgAdapterCallback upMouldData) {
        this.context = context;
        this.list = itemList;
        this.upMouldData = upMouldData;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a reused view is rebound below, including a fresh click listener, so
        // a tap always opens the item currently shown in that row.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_modelrelyon_item, parent, false);
        final BeanPkgModelItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_printertype)).setText(item.printerType);
        ((TextView) convertView.findViewById(R.id.tv_labelpath)).setText(item.path);
        ((ImageView) convertView.findViewById(R.id.iv_labelimage)).setImageBitmap(item.labelimage);
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, IMJPkgModelRelyonActivity.class);
            // The whole bean is sent as an extra, which putExtra accepts only for Serializable or
            // Parcelable types; pkgid is also sent on its own.
            intent.putExtra("model", item);
            intent.putExtra("pkgid", item.pkgid);
            context.startActivity(intent);
        });
        return convertView;
    }
}
