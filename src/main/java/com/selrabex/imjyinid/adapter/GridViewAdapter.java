/*
 * Fills a grid of image-and-caption tiles and sends each tap to a detail screen. Each tile is a
 * map with the keys img (a Bitmap), text, mark and id, plus size for mark "2". getView binds the
 * tile and sets a click listener that branches on mark. Mark "1" opens
 * IMJCloudModelDetailsShowActivity with the id and an empty zone. Mark "2" opens
 * CommodityShoppingActivity, sending PaperOrPrinters "0" when size is "0" and "1" otherwise. Any
 * other mark does nothing.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.cloud.IMJCloudModelDetailsShowActivity;
import com.selrabex.imjyinid.u_mall.CommodityShoppingActivity;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Each tap that opens a screen writes the item's id here, so it holds the id of the last tile
     * that opened a screen. It is null until then.
     */
    public String tag_id;

    public GridViewAdapter(List<Map<String, Object>> list, Context context) {
        this.context = context;
        this.list = list;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_gridview);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_gridview_name);
            viewHolder.ll_gridview_item = (LinearLayout) convertView.findViewById(R.id.ll_gridview_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The value is cast directly. A null img clears the image; a value that is not a Bitmap
        // throws ClassCastException.
        viewHolder.imageView.setImageBitmap((Bitmap) list.get(position).get("img"));
        viewHolder.textView.setText(list.get(position).get("text").toString());
        //按钮监听
        viewHolder.ll_gridview_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是那个管理页面
                if (list.get(position).get("mark").toString().equals("1")) {
                    // mark is compared through toString(), so an Integer 1 stored under mark
                    // matches just as the String "1" does.
                    Intent intent = new Intent(context, IMJCloudModelDetailsShowActivity.class);//model详情展示页面
                    // Unlike mark, the id is cast rather than converted, so it must be stored as a
                    // String or null.
                    tag_id = (String) list.get(position).get("id");
                    intent.putExtra("id", tag_id);
                    intent.putExtra("zone","");
                    context.startActivity(intent);

                } else if (list.get(position).get("mark").toString().equals("2")) {
                    //判断是纸张还是打印机
                    if (list.get(position).get("size").toString().equals("0")) {
                        //纸张的时候，没有纸张大小
                        Intent intent = new Intent(context, CommodityShoppingActivity.class);//商城型号详情展示页面
                        // A size of exactly "0" selects this branch, which sends PaperOrPrinters
                        // "0".
                        tag_id = (String) list.get(position).get("id");
                        intent.putExtra("id", tag_id);
                        intent.putExtra("PaperOrPrinters", "0");
                        context.startActivity(intent);
                    } else {
                        //打印机的时候，有纸张大小
                        Intent intent = new Intent(context, CommodityShoppingActivity.class);//商城型号详情展示页面
                        tag_id = (String) list.get(position).get("id");
                        intent.putExtra("id", tag_id);
                        // Any other size, for example "50x30", reaches this branch and sends
                        // PaperOrPrinters "1".
                        intent.putExtra("PaperOrPrinters", "1");
                        context.startActivity(intent);
                    }

                }


            }
        });

        return convertView;
    }

    /**
     * Caches the image, caption and clickable container of one tile.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        LinearLayout ll_gridview_item;

    }
}
