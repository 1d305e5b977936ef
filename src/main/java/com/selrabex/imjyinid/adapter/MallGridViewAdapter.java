/*
 * Binds shop items, each stored as a map with keys img, name, size, price and id, to grid cells. A
 * tap opens the commodity shopping screen with the item's id and a PaperOrPrinters flag: "0" when
 * size is "0" (labels, per the code's comment) and "1" otherwise. The id of the last tapped item
 * is also stored in the public tag_id field.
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
import com.selrabex.imjyinid.u_mall.CommodityShoppingActivity;

import java.util.List;
import java.util.Map;

/**
 * 类作用描述  商城的列表适配填充
 */
public class MallGridViewAdapter extends BaseAdapter {

	// 所需参数
	private List<Map<String, Object>> list;
	/**
	 * The Context that inflates rows and starts the shopping activity, so it must be able to start
	 * activities.
	 */
	private Context context;
	// 当前点击商品 ID
	public String tag_id;

	// 带参构造器
	public MallGridViewAdapter(List<Map<String, Object>> list, Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_mall_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gridview);
			holder.tv_mall_name = (TextView) convertView.findViewById(R.id.tv_mall_name);
			holder.tv_mall_size = (TextView) convertView.findViewById(R.id.tv_mall_size);
			holder.tv_mall_money = (TextView) convertView.findViewById(R.id.tv_mall_money);
			holder.ll_gridview_item = (LinearLayout) convertView.findViewById(R.id.ll_gridview_mall_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// img must be a Bitmap or null, and name, size and price must be non-null, or the cast or
		// toString throws.
		holder.imageView.setImageBitmap((Bitmap) list.get(position).get("img"));
		holder.tv_mall_name.setText(list.get(position).get("name").toString());

		// A size of "0" is shown as empty text. The same test picks the PaperOrPrinters flag when
		// the item is tapped.
		if (list.get(position).get("size").toString().equals("0")) {
			holder.tv_mall_size.setText("");
		} else {
			holder.tv_mall_size.setText(list.get(position).get("size").toString());
		}

		holder.tv_mall_money.setText(list.get(position).get("price").toString());
		// 触摸跳转
		holder.ll_gridview_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// size== 0 为标签
				if (list.get(position).get("size").toString().equals("0")) {
					Intent intent = new Intent(context, CommodityShoppingActivity.class);
					// 标签只有ID
					tag_id = (String) list.get(position).get("id");

					intent.putExtra("id", tag_id);
					intent.putExtra("PaperOrPrinters", "0");
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, CommodityShoppingActivity.class);
					tag_id = (String) list.get(position).get("id");

					intent.putExtra("id", tag_id);
					intent.putExtra("PaperOrPrinters", "1");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView tv_mall_name;
		TextView tv_mall_size;
		TextView tv_mall_money;
		LinearLayout ll_gridview_item;
	}
}
