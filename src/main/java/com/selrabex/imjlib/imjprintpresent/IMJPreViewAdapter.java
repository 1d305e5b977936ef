/*
 * Adapter giving a list one row per preview item: the label bitmap, a title bar, and six buttons
 * that zoom and pan that bitmap. getView builds a row once and, when handed a row to reuse,
 * refills it by walking its children. currentItem picks the cyan title bar; setCurrentItem only
 * stores it, while setList also calls notifyDataSetChanged.
 */
package com.selrabex.imjlib.imjprintpresent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;

import java.util.List;

/**
 * Description:标签打印预览
 */
public class IMJPreViewAdapter extends BaseAdapter {

	private List<IMJPrintPreviewItem> mList;// 要展示的数据集合
	private Context mContext;// 程序上下文
	private int currentItem;
	
	
	public void setCurrentItem(int idx) {
		this.currentItem = idx;
	}
	
	/**
	 * Description:构造方法
	 * @param list
	 * @param context
	 */
	public IMJPreViewAdapter(List<IMJPrintPreviewItem> list, Context context) {
		super();
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}
	
	@Override
	public IMJPrintPreviewItem getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMJPrintPreviewItem pi = mList.get(position);
		// modelid is shown one-based: modelid 0, labelid 2, misc A4 yields 标签【1-2】：A4; labelid 0
		// drops the -2 part.
		String title = "标签【" + (1 + pi.modelid ) ;
		if (pi.labelid != 0)
			title += "-" + pi.labelid;
		title += "】";
		if (pi.misc != null && !pi.misc.equals(""))
			title += "：" + pi.misc;
		// Build order is image, title, button bar; the reuse branch finds the first two by type.
		if (convertView == null) {
			// 创建图片view
			
			LinearLayout layout = new LinearLayout(mContext);
			convertView = layout;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0, 0, 0, 5);
			
			final ImageView imgV = new ImageView(mContext);
			imgV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
			// The tag records which position the current zoom and pan belong to.
			imgV.setTag(position);
			layout.addView(imgV);
			
			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setBackgroundColor(position!=currentItem ? Color.GRAY : Color.CYAN);
			tv.setText(title);
			tv.setLayoutParams(lp1);
			layout.addView(tv);
			
			LinearLayout hLayout = new LinearLayout(mContext);
			hLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(hLayout);
			
			final LinearLayout.LayoutParams btnpp = new LinearLayout.LayoutParams(UnitConvert.dp2px(40F), UnitConvert.dp2px(40F));
			Button b = createMyButton(mContext, "+", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press multiplies by 1.1 unless that reaches 5x: from 4.6, 5.06 is
					// refused.
					float scaleX = imgV.getScaleX() * 1.1f;
					if (scaleX < 5f) {
						imgV.setScaleX(scaleX);
						imgV.setScaleY(scaleX);
					}
				}	
			});
			
			b = createMyButton(mContext, "-", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press multiplies by 0.9 unless that drops below 0.3x: from 0.32, 0.288
					// is refused.
					float scaleX = imgV.getScaleX() * 0.9f;
					if (scaleX > 0.3f) {
						imgV.setScaleX(scaleX);
						imgV.setScaleY(scaleX);
					}
				}	
			});
			
			b = createMyButton(mContext, "←", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A positive scrollBy offset moves the picture left, matching the arrow; the
					// other arrows follow the same sign rule.
					imgV.scrollBy(20, 0);
				}	
			});
			
			b = createMyButton(mContext, "→", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgV.scrollBy(-20, 0);
				}	
			});
			
			b = createMyButton(mContext, "↑", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgV.scrollBy(0, 20);
				}	
			});
			
			b = createMyButton(mContext, "↓", btnpp);
			hLayout.addView(b);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgV.scrollBy(0, -20);
				}	
			});
			
			imgV.setImageBitmap(pi.bmp);
		}else { //填充数据
			// Children are matched by type, not index; the button bar is a LinearLayout and
			// matches neither branch.
			LinearLayout layout = (LinearLayout)convertView;
			int cts = layout.getChildCount();
			for (int i = 0; i < cts; i++) {
				View v = layout.getChildAt(i);
				if (v instanceof ImageView) {
					ImageView imgV = (ImageView)v;
					imgV.setImageBitmap(pi.bmp);
					// Zoom and scroll are reset only when the row now shows another label.
					if (!Integer.valueOf(position).equals(imgV.getTag())) {
						// Reset to 1x and the origin, then retag so later reuse for this position
						// keeps the user's zoom.
						imgV.setScaleX(1f);
						imgV.setScaleY(1f);
						imgV.scrollTo(0, 0);
						imgV.setTag(position);
					}
				}else if (v instanceof TextView) {
					TextView tv = (TextView)v;
					tv.setText(title);
					// Recomputed on each reuse, since currentItem may have changed after the row
					// was built.
					tv.setBackgroundColor(position==currentItem?Color.CYAN:Color.GRAY);
				}
			}
		}
		return convertView;
	}
	
	private Button createMyButton(Context mContext, String name, LinearLayout.LayoutParams btnpp){
		Button b = new Button(mContext);
		b.setText(name);
		b.setLayoutParams(btnpp);
		// A focusable button in a list row would take focus from the row itself.
		b.setFocusable(false);
		return b;
	}
	

	/**
	 * 
	 * 给ListView设置数据
	 * @param list
	 */
	public void setList(List<IMJPrintPreviewItem> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * 
	 * 设置某个数据项目
	 * @param idx
	 * @param item
	 */
	public void setItem(int idx, IMJPrintPreviewItem item) {
		// No notifyDataSetChanged here, so the new item shows only when that row is next drawn;
		// idx must be inside the list.
		mList.set(idx, item);
	}
	
}
