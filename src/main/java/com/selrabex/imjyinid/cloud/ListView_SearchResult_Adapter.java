/*
 * Binds BeanModel search results to grid items that show an image, a shortened name, the size, the
 * price and a purchase counter button. The image comes from the model's in-memory bitmap when one
 * exists, and otherwise Glide loads it from the model's URL. Tapping the item opens a details or a
 * shopping screen chosen by the model's mark and size. The counter button toggles the purchase
 * mark and reports the change through the optional Handler. Extra buttons are shown only for
 * usertype 9.
 */
package com.selrabex.imjyinid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.imjwidget.ImageNumView;
import com.selrabex.imjyinid.u_mall.CommodityShoppingActivity;

import java.util.List;

public class ListView_SearchResult_Adapter extends BaseAdapter {

    private Context context;
    private List<BeanModel> list;
    /**
     * Read only in getView, where the value 9 makes the extra item buttons visible.
     */
    private int usertype;

    private Handler handler;

    public ListView_SearchResult_Adapter(List<BeanModel> searchlist, Context context, int usertype, Handler handler) {
        this.context = context;

        this.list = searchlist;
        this.usertype = usertype;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_cloud_item, null);

            holder = new ViewHolder();
             holder.ll_gridview_item = convertView.findViewById(R.id.ll_gridview_item);
            holder.iv_img = convertView.findViewById(R.id.iv_img);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_size = convertView.findViewById(R.id.tv_size);
            holder.tv_money = convertView.findViewById(R.id.tv_money);

            holder.iv_bus = convertView.findViewById(R.id.iv_bus);
            holder.iv_detail = convertView.findViewById(R.id.iv_detail);
            holder.iv_remove = convertView.findViewById(R.id.iv_remove);
            holder.iv_move = convertView.findViewById(R.id.iv_move);
            holder.iv_copy = convertView.findViewById(R.id.iv_copy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BeanModel cloud = list.get(position);

        // Clearing first cancels any Glide request still bound to this reused view, so a late
        // download for an earlier item cannot replace the bitmap set here.
        if(cloud.getLabelimg() != null)
        {
            Glide.with(context).clear(holder.iv_img);
            holder.iv_img.setImageBitmap(cloud.getLabelimg());
        }else {
            // RESOURCE stores the decoded result on disk, so rebinding the same URL avoids
            // decoding the source again.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(cloud.getLabelimgUrl()).apply(options).into(holder.iv_img);
        }
        holder.iv_bus.setImageResource(R.drawable.n_mall);
        holder.iv_bus.setNum(cloud.getPurchased());
        holder.tv_name.setText(IMJString.getDisplayStr(cloud.getLabelName(),4));
        holder.tv_size.setText(cloud.getLabelsize());
        holder.tv_money.setText(cloud.getPrice());

        // The four extra buttons are made visible for usertype 9. For other types their visibility
        // stays as the layout or an earlier bind left it.
        if(usertype==9)
        {
            holder.iv_detail.setVisibility(View.VISIBLE);
            holder.iv_copy.setVisibility(View.VISIBLE);
            holder.iv_remove.setVisibility(View.VISIBLE);
            holder.iv_move.setVisibility(View.VISIBLE);
        }


        // Listeners are set again on each bind and capture this position's model. Mark "1" opens
        // the details screen. Mark "2" opens the shopping screen with PaperOrPrinters "0" when
        // labelsize is "0" and "1" otherwise. Any other mark does nothing, and the mark must not
        // be null.
        holder.ll_gridview_item.setOnClickListener(view -> {
            if(cloud.getMark().equals("1"))
            {
                Intent intent = new Intent(context,IMJCloudModelDetailsShowActivity.class);
                intent.putExtra("id",cloud.getModelId());
                intent.putExtra("zone",cloud.getZone());
                context.startActivity(intent);
            }else if(cloud.getMark().equals("2"))
            {
                if(cloud.getLabelsize().equals("0"))
                {
                    Intent intent = new Intent(context, CommodityShoppingActivity.class);
                    intent.putExtra("id", cloud.getModelId());
                    intent.putExtra("PaperOrPrinters","0");
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context,CommodityShoppingActivity.class);
                    intent.putExtra("id",cloud.getModelId());
                    intent.putExtra("PaperOrPrinters","1");
                    context.startActivity(intent);
                }

            }
        });

        holder.iv_detail.setOnClickListener(view -> {
            Intent intent = new Intent(context,IMJCloudModelDetailsShowActivity.class);
            intent.putExtra("zone",cloud.getZone());
            intent.putExtra("id",cloud.getModelId());
            context.startActivity(intent);
        });


        // Passes the model id to the rename-type dialog; context must be an Activity for the cast.
        holder.iv_move.setOnClickListener(view -> {
            DialogLabelModelRenameType.show((Activity)context,cloud.getModelId());
        });
        // Same 0/1 toggle as the item's purchase mark. Turning it off sends message 12 and turning
        // it on sends message 11, each carrying the model id. The button then shows the new value.
        holder.iv_bus.setOnClickListener(view -> {
            if(cloud.getPurchased() > 0)
            {
                cloud.setPurchased(0);
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = cloud.getModelId();
                    handler.sendMessage(msg);
                }
            } else {
                cloud.setPurchased(1);
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = cloud.getModelId();
                    handler.sendMessage(msg);
                }
            }
            ImageNumView image = (ImageNumView) view;
            image.setNum(cloud.getPurchased());
        });
        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_gridview_item;
         ImageView iv_img;
        TextView tv_name;
        TextView tv_size;
        TextView tv_money;
        ImageNumView iv_bus;
        ImageView iv_detail;
        ImageView iv_remove;
        ImageView iv_move;
        ImageView iv_copy;

    }
}
