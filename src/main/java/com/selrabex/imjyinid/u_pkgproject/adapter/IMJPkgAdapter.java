/*
 * Shows package projects as list rows, one BeanPkgProject per row, reusing row views through a
 * ViewHolder kept in the row's tag. A tap on a row's button area opens IMJPkgMainDetailActivity
 * for that existing project, passing its id, name and version as extras with isNew set to false. A
 * long press hands the six displayed project fields to IMJPkgAdapterCallback.showDlgMenu so the
 * owner can show a menu. The adapter itself never changes the list.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgAdapterCallback;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgMainDetailActivity;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgProject;

import java.util.List;

public class IMJPkgAdapter extends BaseAdapter {
    private Context m_context;
    /**
     * The caller's list is held by reference, so rows the owner adds or removes appear once it
     * calls notifyDataSetChanged.
     */
    private List<BeanPkgProject> m_list;
    private IMJPkgAdapterCallback m_callback;

    public IMJPkgAdapter(List<BeanPkgProject> fileNameList, Context context, IMJPkgAdapterCallback callback) {
        m_context = context;
        m_list = fileNameList;
        m_callback = callback;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay tied to one project when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is offered, so a new row is inflated and its
        // views are looked up once; a recycled row brings its ViewHolder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.pkgproject_item, null);
            holder = new ViewHolder();
            holder.tv_package_name = (TextView) convertView.findViewById(R.id.tv_package_name);
            holder.tv_package_time = (TextView) convertView.findViewById(R.id.tv_package_time);
            holder.tv_package_printers = (TextView) convertView.findViewById(R.id.tv_package_printers);
            holder.tv_package_mark = (TextView) convertView.findViewById(R.id.tv_package_mark);
            holder.tv_package_version = (TextView) convertView.findViewById(R.id.tv_package_version);
            holder.ll_btn_thing = (LinearLayout) convertView.findViewById(R.id.ll_btn_thing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BeanPkgProject bean = m_list.get(position);
        holder.tv_package_name.setText(bean.name);
        holder.tv_package_time.setText(bean.addTime);
        holder.tv_package_printers.setText(bean.printers);
        holder.tv_package_mark.setText(bean.mark);
        holder.tv_package_version.setText(bean.version);
        // Listeners are set again on every bind, replacing those left from the row's previous
        // project, so each tap acts on the bean shown now.
        holder.ll_btn_thing.setOnClickListener(view -> {
            Intent intent = new Intent(m_context, IMJPkgMainDetailActivity.class);
            intent.putExtra("isNew",false);
            intent.putExtra("pkgId",bean.projectid);
            intent.putExtra("pkgName",bean.name);
            intent.putExtra("pkgVersion",bean.version);
            // NEW_TASK lets startActivity run when m_context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(intent);
        });
        holder.ll_btn_thing.setOnLongClickListener(view -> {
            m_callback.showDlgMenu(bean.projectid,bean.name,bean.mark,bean.printers,bean.version,bean.addTime);
            // Returning true consumes the long press, so no ordinary click fires after the menu is
            // requested.
            return true;
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_package_name;
        TextView tv_package_time;
        TextView tv_package_mark;
        TextView tv_package_printers;
        TextView tv_package_version;

        LinearLayout ll_btn_thing;
    }
}
