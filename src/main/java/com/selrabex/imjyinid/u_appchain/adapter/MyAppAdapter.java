/*
 * Fills a grid with one cell per BeanAppInfo of the list it was given, showing icon, name and
 * description. Clicks are not handled here: each cell posts a message to the handler passed in,
 * which decides what to do with the uuid. The adapter keeps the caller's list reference, so the
 * caller's later changes to that list show here.
 */
package com.selrabex.imjyinid.u_appchain.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfo;

import java.util.List;

/**
 * The grid of built-in apps on the chain screen. A tap sends message 99 with the app's uuid to
 * the handler, which opens the app.
 */
public class MyAppAdapter extends BaseAdapter {

    private Context context;
    private List<BeanAppInfo> list;
    private Handler handler;

    public MyAppAdapter(List<BeanAppInfo> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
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
        // The id is the position, so it is not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row finds its three views once and keeps them in its tag. A recycled row reads
        // them back from the tag instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.appchain_myapp_item, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_desp = (TextView) convertView.findViewById(R.id.tv_desp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BeanAppInfo bean = list.get(position);
        // When an app has no bitmap, the default chain icon is shown instead.
        if (bean.appicon != null) {
            holder.iv_icon.setImageBitmap(bean.appicon);
        } else {
            holder.iv_icon.setImageResource(R.drawable.n_appchain);
        }
        holder.tv_name.setText(bean.appname);
        holder.tv_desp.setText(bean.appdesp);
        // The listener is set again on every bind, so a recycled cell sends the uuid of the app it
        // now shows and not the one it showed before.
        convertView.setOnClickListener(v -> {
            // obtainMessage(99) takes a pooled message with what set to 99, bound to this handler.
            // The handler runs it on its own thread.
            Message msg = handler.obtainMessage(99);
            msg.obj = bean.uuid;
            handler.sendMessage(msg);
        });
        return convertView;
    }

    public static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_desp;
    }
}
