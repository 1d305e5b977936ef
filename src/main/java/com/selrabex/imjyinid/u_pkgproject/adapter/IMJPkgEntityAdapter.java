/*
 * Lists the entities of a package, one BeanPkgEntity per row. Each row shows a shortened entity
 * id, the name, the update time and the platform, in views kept in a ViewHolder in the row's tag.
 * The row's condition button opens IMJPkgEntity_EditActivity with the entity's package id, id,
 * name and platform as extras. Nothing here edits the list; the caller owns it and decides when to
 * refresh.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgEntity_EditActivity;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgEntity;

import java.util.List;

public class IMJPkgEntityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so the owner's later edits show after notifyDataSetChanged.
     */
    private List<BeanPkgEntity> list;

    public IMJPkgEntityAdapter(List<BeanPkgEntity> fileNameList, Context context) {
        this.context = context;
        this.list = fileNameList;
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
        // Positions serve as ids, so an id does not follow an entity when rows move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row. A recycled row reuses its holder,
        // so every field below must be set on each bind to replace the earlier entity's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_item, null);
            holder = new ViewHolder();
            holder.tv_entityid = (TextView) convertView
                    .findViewById(R.id.tv_entity_id);
            holder.tv_entityname = (TextView) convertView
                    .findViewById(R.id.tv_entity_name);
            holder.tv_entity_time = (TextView) convertView
                    .findViewById(R.id.tv_entity_time);
            holder.tv_entity_type = (TextView) convertView
                    .findViewById(R.id.tv_entity_type);
            holder.btn_condition = (Button) convertView
                    .findViewById(R.id.btn_condition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //实体ID 截取前10位显示
        BeanPkgEntity entity = list.get(position);
        holder.tv_entityid.setText(IMJString.getShortStr(entity.entityId, 10));
        holder.tv_entityname.setText(entity.entityName);
        holder.tv_entity_time.setText(entity.updTime);
        holder.tv_entity_type.setText(entity.platform);

        // The listener is replaced on each bind and captures this entity, so a recycled row's
        // button opens the entity shown now.
        holder.btn_condition.setOnClickListener(view -> {
            Intent intent = new Intent(context, IMJPkgEntity_EditActivity.class);
            intent.putExtra("pkgId", entity.pkgid);
            intent.putExtra("entityId", entity.entityId);
            intent.putExtra("entityName", entity.entityName);
            intent.putExtra("entityType", entity.platform);
            // NEW_TASK allows the start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        });
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_entityid;
        TextView tv_entityname;
        TextView tv_entity_time;
        TextView tv_entity_type;
        Button btn_condition;
    }
}
