/*
 * Adapts a list of BeanModel files to rows of the gridview_local_item layout, using the
 * view-holder pattern: each row view is inflated once and its looked-up children are cached in its
 * tag for rebinding. Tapping a row's select image flips that bean's selected flag and asks the
 * list to redraw, so the icon follows the bean's state. A status icon and label are chosen from
 * the bean's flag, and a debug-only block is shown when IMJConfig.bDEBUG is set.
 */
package com.selrabex.imjyinid.datasrc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;

import java.util.List;

public class ListView_data_Adapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference and its size is read on each getCount, so changes show after
     * notifyDataSetChanged.
     */
    private List<BeanModel> list;

    public ListView_data_Adapter(Context context, List<BeanModel> fileNameList) {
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_local_item, null);
            holder = new ViewHolder();
            holder.imageLabel = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.textFileName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.textSize = (TextView) convertView.findViewById(R.id.tv_size);
            holder.imageSelect = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.ll_isLocal = (LinearLayout) convertView.findViewById(R.id.ll_local);

            // Visibility is decided once per inflated view, not each time the row is rebound.
            if (IMJConfig.bDEBUG) {
                holder.ll_isLocal.setVisibility(View.VISIBLE);
            } else {
                holder.ll_isLocal.setVisibility(View.GONE);
            }
            holder.tv_id = (TextView)convertView.findViewById(R.id.tv_id);

            holder.tvlocalTime = (TextView)convertView.findViewById(R.id.tv_localtime);
            holder.tvcloudTime = (TextView)convertView.findViewById(R.id.tv_cloudtime);
            holder.imagestatus = (ImageView) convertView.findViewById(R.id.iv_status);

            holder.textStatus = (TextView) convertView.findViewById(R.id.tv_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the click listener below captures the bean for this position.
        final BeanModel lblFile = list.get(position);
        holder.imageLabel.setImageBitmap(lblFile.getLabelimg());
        holder.textFileName.setText(lblFile.getLabelName());
        holder.textSize.setText(lblFile.getLabelsize());
        holder.imageSelect.setImageResource(lblFile.selected ? R.drawable.n_select_on : R.drawable.n_select_off);
        // A new listener is set on each bind, so a recycled row toggles the bean at its current
        // position, not the one it was first built for.
        holder.imageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection lives in the bean rather than the view, so it survives recycling; the
                // redraw re-runs getView, which picks n_select_on or n_select_off.
                lblFile.selected = !lblFile.selected;
                notifyDataSetChanged();
            }
        });
        holder.tvlocalTime.setText(lblFile.getFileTime());
        holder.tvcloudTime.setText(lblFile.getCloudTime());
        // A flag matching none of the five cases leaves the recycled row's previous icon and
        // status text unchanged.
        switch (lblFile.getFlag()) {
            case BeanModel.FILE_LOCAL_ONLY:
                holder.imagestatus.setImageResource(R.drawable.n_loveblack);
                holder.textStatus.setTextColor(Color.parseColor("#FD751F"));
                holder.textStatus.setText("只在本地");
                break;
            case BeanModel.FILE_LOCAL_NEWER:
                holder.imagestatus.setImageResource(R.drawable.n_lovenormal);
                holder.textStatus.setTextColor(Color.parseColor("#FD751F"));
                holder.textStatus.setText("本地更新");
                break;
            case BeanModel.FILE_CLOUD_ONLY:
                holder.imagestatus.setImageResource(R.drawable.n_lovered);
                holder.textStatus.setTextColor(Color.parseColor("#FD751F"));
                holder.textStatus.setText("只在云端");
                break;
            case BeanModel.FILE_CLOUD_NEWER:
                holder.imagestatus.setImageResource(R.drawable.n_lovered);
                holder.textStatus.setTextColor(Color.parseColor("#FD751F"));
                holder.textStatus.setText("云端更新");
                break;
            case BeanModel.FILE_SYNCED:
                holder.imagestatus.setImageResource(R.drawable.n_lovered);
                holder.textStatus.setTextColor(Color.parseColor("#FD751F"));
                holder.textStatus.setText("已同步");
                break;
        }

        return convertView;
    }

    /**
     * Holds the child views of one row so they are looked up once per inflated view.
     */
    public class ViewHolder {
        ImageView imageLabel;
        TextView textFileName;
        TextView tv_id;
        ImageView imagestatus;
        TextView textSize;
        ImageView imageSelect;
        TextView textStatus;
        LinearLayout ll_isLocal;
        TextView tvcloudTime;
        TextView tvlocalTime;
    }
}
