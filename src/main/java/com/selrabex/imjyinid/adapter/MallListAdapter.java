/*
 * Binds the user's orders, each stored as a map, to list rows showing image, order id, state text,
 * money, creation time, product name and quantity. Orders in state "-1" (awaiting payment) also
 * show a countdown to 30 minutes after their milliSecond timestamp. A Runnable on the adapter's
 * Handler ticks it once a second. Each holder keeps its own Runnable, so when a row is recycled
 * its old countdown is cancelled before a new one starts. Once under a second remains, the chain
 * stops.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 类作用描述 商城我的订单查询适配器
 */
public class MallListAdapter extends BaseAdapter {

    /**
     * Created with the adapter, so it runs callbacks on the looper of the thread that built the
     * adapter. All countdowns share it.
     */
    Handler handler = new Handler();
    /**
     * Only the most recently created countdown is kept here; cancelling uses the copy in each
     * holder.
     */
    Runnable runnable;

    private Context context;
    // 所需参数
    private List<Map<String, Object>> list;

    public MallListAdapter(List<Map<String, Object>> list, Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.iv_show_order_image = (ImageView) convertView.findViewById(R.id.iv_show_order_image);
            holder.tv_show_order_orderId = (TextView) convertView.findViewById(R.id.tv_show_order_orderId);
            holder.tv_show_order_state = (TextView) convertView.findViewById(R.id.tv_show_order_state);
            holder.tv_show_order_money = (TextView) convertView.findViewById(R.id.tv_show_order_money);
            holder.tv_show_order_createTime = (TextView) convertView.findViewById(R.id.tv_show_order_createTime);
            holder.tv_show_order_productName = (TextView) convertView.findViewById(R.id.tv_show_order_productName);
            holder.tv_show_order_number = (TextView) convertView.findViewById(R.id.tv_show_order_number);
            holder.ll_gridview_item = (LinearLayout) convertView.findViewById(R.id.ll_gridview_item);
            holder.ll_show_shopping_time = (LinearLayout) convertView.findViewById(R.id.ll_show_shopping_time);
            holder.tv_show_surplus_time = (TextView) convertView.findViewById(R.id.tv_show_surplus_time);
            holder.tv_over_time = (TextView) convertView.findViewById(R.id.tv_over_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv_show_order_image.setImageBitmap((Bitmap) list.get(position).get("img"));
        holder.tv_show_order_orderId.setText(list.get(position).get("orderId").toString());
        holder.tv_show_order_state.setText(getStateMean(list.get(position).get("state").toString()));
        // An unchanging copy that the anonymous Runnable can capture.
        ViewHolder finalHolder = holder;
        // A recycled row may still have a countdown running for its previous order. Removing it
        // stops two tickers writing into the same text view.
        if (holder.runnable != null) {
            handler.removeCallbacks(holder.runnable);
            holder.runnable = null;
        }

        // milliSecond must be a boxed Long; an Integer would throw ClassCastException on this
        // cast. Adding 1,800,000 ms (30 minutes) gives the deadline: created at 1,000,000 gives an
        // end of 2,800,000.
        final long endTime = (long) list.get(position).get("milliSecond") + 30 * 60 * 1000;
        if(list.get(position).get("state").toString().equals("-1")) {// 标识：待付款
            holder.ll_show_shopping_time.setVisibility(View.VISIBLE);
            // With more than one second left the countdown is shown; otherwise the expired text is
            // shown and no ticker starts.
            if(endTime - System.currentTimeMillis() > 1000) {
                holder.tv_show_surplus_time.setVisibility(View.VISIBLE);
                holder.tv_over_time.setVisibility(View.GONE);

                runnable = new Runnable() {

                    @Override
                    public void run() {
                        // 这里不断的在runnable中循环
                        long now = System.currentTimeMillis();
                        long second = (endTime - now);
                        String transRemain = timeParse(second);//转化成时间格式
                        finalHolder.tv_show_surplus_time.setText(transRemain);

                        // The next tick is queued first and cancelled right after when under a
                        // second remains. For example, with 800 ms left the text becomes the
                        // timeout message, then the queued tick is removed and the chain ends.
                        handler.postDelayed(this, 1000);
                        if(endTime - now < 1000) {
                            handler.removeCallbacks(this);//结束时间运行
                        }
                    }
                };
                holder.runnable = runnable;
                // The first update comes one second after binding.
                handler.postDelayed(runnable, 1000);// 开始Timer
            } else {
                holder.tv_show_surplus_time.setVisibility(View.GONE);
                holder.tv_over_time.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ll_show_shopping_time.setVisibility(View.GONE);
        }

        holder.tv_show_order_money.setText(list.get(position).get("money").toString());
        holder.tv_show_order_createTime.setText(list.get(position).get("createTime").toString());
        holder.tv_show_order_productName.setText(list.get(position).get("name").toString());
        holder.tv_show_order_number.setText("x" + list.get(position).get("number").toString());
        return convertView;
    }

    /**
     * 订单状态
     */
    public String getStateMean(String state) {
        // Maps order state codes to display text. Any other code is returned unchanged, and a null
        // state throws.
        if(state.equals("-2")) {
            return "交易关闭";
        } else if(state.equals("-1")) {// 标识：待付款
            return "待付款";
        } else if(state.equals("0")) {
            return "待发货";
        } else if(state.equals("1")) {
            return "待收货";
        } else if(state.equals("2")) {// 标识：已完成
            return "已完成";
        }
        return state;
    }

    /**
     * 剩余时间格式化  静态
     */
    public static String timeParse(long duration) {
        String time;

        // Durations of 2000 ms or less show the timeout text, so the last two seconds of a
        // countdown already read as expired.
        if(duration > 2000) {
            Date date = new Date(duration);
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // UTC keeps the local zone offset out of the result, so 754,000 ms formats as "12:34".
            // Hours are dropped because only minutes and seconds are printed.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            time = format.format(date);
        } else {
            time = "已超时！！";
        }
        return time;
    }

    // 数据容器
    static class ViewHolder {
        ImageView iv_show_order_image;// 订单图片
        TextView tv_show_order_orderId;// 商品订单号
        TextView tv_show_order_state;// 商品订单状态
        TextView tv_show_order_money;// 商品订单金额
        TextView tv_show_order_createTime;// 商品订单时间
        TextView tv_show_order_productName;// 商品订单名称

        LinearLayout ll_show_shopping_time;
        TextView tv_over_time;
        TextView tv_show_surplus_time;

        TextView tv_show_order_number;// 商品订单数量

        LinearLayout ll_gridview_item;

        /**
         * This row's live countdown, kept so the next bind of this view can cancel it.
         */
        Runnable runnable;

    }
}
