/*
 * Binds a list of BeanModel items to grid cells showing the image, name, size, price and a cart
 * badge, and turns taps into navigation or handler messages. The list and its beans belong to the
 * caller: toggling the cart changes purchased on the bean in place and reports the model id to the
 * handler as MSG_ADD_PURCHASE or MSG_DEL_PURCHASE. Tapping a cell either sends MSG_DETAIL with the
 * bean (mark "1") or opens CommodityShoppingActivity (mark "2"), while the detail and move buttons
 * open the details activity or the move dialog.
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

public class ListView_CommonShare_Adapter extends BaseAdapter{

    private Context context;
    private List<BeanModel> list;

    /**
     *  用户类型，为9时显示编辑用的按钮
     */
    private int usertype;
    /**
     * Receives the detail and cart messages; when null, a mark "1" tap does nothing and a cart tap
     * only changes the bean and badge.
     */
    private Handler handler;

    /**
     * context must be an Activity, because the move button casts it before showing its dialog.
     */
    public ListView_CommonShare_Adapter(List<BeanModel> list, Context context, int usertype, Handler handler) {
        super();
        this.context = context;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is recycled; the ViewHolder kept as its tag avoids
        // repeating the findViewById lookups on reuse.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_cloud_item, null);
            holder = new ViewHolder();

            holder.ll_gridview_item = (LinearLayout) convertView.findViewById(R.id.ll_gridview_item);

            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.iv_bus = (ImageNumView) convertView.findViewById(R.id.iv_bus);

            holder.iv_detail = (ImageView) convertView.findViewById(R.id.iv_detail);
            holder.iv_remove = (ImageView) convertView.findViewById(R.id.iv_remove);
            holder.iv_move = (ImageView) convertView.findViewById(R.id.iv_move);
            holder.iv_copy = (ImageView) convertView.findViewById(R.id.iv_copy);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BeanModel beanModel = list.get(position);

        //-----------------------
        if (beanModel.getLabelimg() != null) {
            holder.iv_img.setImageBitmap(beanModel.getLabelimg());
        }
        else {
            String url = beanModel.getLabelpreview();
            if (IMJString.isNullOrEmpty(url)) {
                url = beanModel.getLabelimgUrl();
            }
            // RESOURCE disk caching stores the decoded, transformed image rather than the source
            // data.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(url).apply(options).into(holder.iv_img);
        }

        holder.iv_bus.setImageResource(R.drawable.n_mall);
        // The badge shows the purchased count; the tap handler below only ever sets it to 0 or 1.
        holder.iv_bus.setNum(beanModel.getPurchased());

        //-----------------------
        holder.tv_name.setText(beanModel.getLabelName());
        holder.tv_size.setText(beanModel.getLabelsize());
        holder.tv_money.setText(beanModel.getPrice());
        // Only usertype 9 sets the four buttons visible; this branch never hides them.
        if (usertype == 9){

            holder.iv_detail.setVisibility(View.VISIBLE);
            holder.iv_copy.setVisibility(View.VISIBLE);
            holder.iv_remove.setVisibility(View.VISIBLE);
            holder.iv_move.setVisibility(View.VISIBLE);
        }
        holder.ll_gridview_item.setOnClickListener(v -> {
            String mark = beanModel.getMark();
            // Marks other than "1" and "2" make the cell tap do nothing.
            if (mark.equals("1")){// 代表是ppt页						需要去详情查询

                if(handler!=null){
                    Message msg = new Message();
                    msg.what = IMJCloudFileActivity.MSG_DETAIL;
                    msg.obj = beanModel;
                    handler.sendMessage(msg);
                }
            }else if (mark.equals("2")){//如果为标签页	

                // labelsize "0" marks a printer and sends PaperOrPrinters "0"; any other size
                // counts as a consumable and sends "1".
                if(beanModel.getLabelsize().equals("0")){	//0代表打印机
                    Intent intent = new Intent(context, CommodityShoppingActivity.class);
                    intent.putExtra("id",beanModel.getModelId());
                    intent.putExtra("PaperOrPrinters","0");
                    context.startActivity(intent);
                }else{//												耗材
                    Intent intent = new Intent(context, CommodityShoppingActivity.class);
                    intent.putExtra("id",beanModel.getModelId());
                    intent.putExtra("PaperOrPrinters","1");
                    context.startActivity(intent);
                }
            }
        });
        // 点击查看模板基本信息
        holder.iv_detail.setOnClickListener(v -> {
            Intent intent = new Intent(context, IMJCloudModelDetailsShowActivity.class);
            intent.putExtra("zone", beanModel.getZone());
            intent.putExtra("id", beanModel.getModelId());
            context.startActivity(intent);
        });

        //点击移动模板
        holder.iv_move.setOnClickListener(v -> DialogLabelModelRenameType.show((Activity) context, beanModel.getModelId()));

        holder.iv_bus.setOnClickListener(view -> {
            // Toggle: any count above 0, e.g. 3, becomes 0 and sends MSG_DEL_PURCHASE with the
            // model id; 0 becomes 1 and sends MSG_ADD_PURCHASE.
            if (beanModel.getPurchased() > 0) {
                //已在购物车里,则从购物车去除
                beanModel.setPurchased(0);
                //通知更新购物车数组
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = IMJCloudFileActivity.MSG_DEL_PURCHASE;
                    msg.obj = beanModel.getModelId();
                    handler.sendMessage(msg);
                }
            } else {
                //不在购物车里,则加入购物车
                beanModel.setPurchased(1);
                //通知更新购物车数组
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = IMJCloudFileActivity.MSG_ADD_PURCHASE;
                    msg.obj = beanModel.getModelId();
                    handler.sendMessage(msg);
                }
            }

            // The badge on the tapped view is updated directly, so the new count shows without
            // notifyDataSetChanged.
            ImageNumView numView = (ImageNumView) view;
            numView.setNum(beanModel.getPurchased());
        });

        return convertView;
    }

    static class ViewHolder{
        LinearLayout ll_gridview_item;

        ImageView iv_img;
        TextView tv_name;
        TextView tv_size;
        TextView tv_money;
        ImageNumView iv_bus;
        //点击查看模板基本信息
        ImageView iv_detail;
        ImageView iv_remove;
        //点击移动模板
        ImageView iv_move;
        ImageView iv_copy;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an id changes whenever items before it are added or removed.
        return position;
    }

}
