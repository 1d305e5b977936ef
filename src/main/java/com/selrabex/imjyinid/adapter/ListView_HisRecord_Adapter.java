/*
 * Binds print-history records to list rows, showing each record's image, formatted print time,
 * print position, spec, device name, key id, imsi and content. Tapping the image without dragging
 * opens the print review screen for that record. Tapping the check icon flips the record's
 * selected flag, redraws the list and, if a handler was given, sends it message 3001. The list is
 * kept by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanPrintRecord;
import com.selrabex.imjyinid.ui.IMJEditorPrintReviewActivity;

import java.util.List;

/**
 * 类描述：打印记录的adapter
 */
public class ListView_HisRecord_Adapter extends BaseAdapter {
	public class ViewHolder {
		TextView tv_device;
		TextView tv_id;
		TextView tv_spec;
		TextView tvPrintPos;
		TextView tvPrintTime;
		TextView tvPrintDev;
		TextView tvContent;
		TextView tv_keyid;
		ImageView imageLabel, imageSelect;
		LinearLayout ll_isLocal;
	}

	private Context m_context;
	private List<BeanPrintRecord> m_list;
	/**
	 * One flag for the whole adapter, shared by every row's touch listener: any MOVE sets it and
	 * every UP clears it, so a tap only opens the editor when no move came in since the last UP.
	 */
	private boolean weatherMove;

	/**
	 * Optional; when null, selection changes are only redrawn and nobody is notified.
	 */
	private Handler m_handler;

	public ListView_HisRecord_Adapter(Context context, List<BeanPrintRecord> fileNameList, Handler handler) {
		this.m_context = context;
		this.m_list = fileNameList;
		this.m_handler = handler;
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
		return position;
	}

	@Override
	public View getView(int positon, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			// Recycled rows skip inflation and reuse the holder stored in the tag, so every field
			// below must be set again on each bind.
			view = LayoutInflater.from(m_context).inflate(R.layout.gridview_history_item, null);
			holder = new ViewHolder();
			holder.imageLabel = (ImageView) view.findViewById(R.id.iv_img);
			holder.tv_device = (TextView) view.findViewById(R.id.tv_device);
			holder.tv_spec = (TextView) view.findViewById(R.id.tv_spec);
			holder.tv_keyid = (TextView) view.findViewById(R.id.tv_keyid);
			holder.imageSelect = (ImageView) view.findViewById(R.id.iv_check);
			holder.ll_isLocal = (LinearLayout) view.findViewById(R.id.ll_local);
			holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
			holder.tvPrintTime = (TextView) view.findViewById(R.id.tv_printtime);
			holder.tvPrintPos = (TextView) view.findViewById(R.id.tv_printpos);
			holder.tvPrintDev = (TextView) view.findViewById(R.id.tv_printdev);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final BeanPrintRecord hisR = m_list.get(positon);
		holder.imageLabel.setImageBitmap(hisR.getimg());
		// printtime must parse as a long; a null or non-numeric value throws
		// NumberFormatException.
		holder.tvPrintTime.setText(IMJString.getNormalTime(Long.parseLong(hisR.printtime)));
		// Any position string containing the substring 0000 is shown as empty text. A null
		// printpos throws here.
		if (!hisR.printpos.contains("0000")) {
			holder.tvPrintPos.setText(hisR.printpos);
		} else {
			holder.tvPrintPos.setText("");
		}
		holder.tv_spec.setText(hisR.labelspec);
		holder.tvPrintDev.setText(hisR.devname);
		holder.tv_keyid.setText(hisR.keyid);
		holder.tv_device.setText(hisR.imsi);
		holder.tvContent.setText(hisR.content);

		// The listener is replaced on every bind so a recycled row acts on its current record, not
		// the one it first showed.
		holder.imageLabel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Clog.v("SS=DOWN");
						break;

					case MotionEvent.ACTION_MOVE:
						Clog.v("SS=MOVE");
						weatherMove = true;
						break;

					case MotionEvent.ACTION_UP:
						Clog.v("SS=UP");
						// 无移动距离
						if (!weatherMove) {
							doEdit(hisR);
						}
						weatherMove = false;
						break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		// This is set on every bind because a recycled row would otherwise keep the icon of its
		// previous record.
		holder.imageSelect.setImageResource(hisR.selected ? R.drawable.n_select_on : R.drawable.n_select_off);
		holder.imageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives on the record itself, so it survives scrolling, and
				// notifyDataSetChanged redraws the icon.
				hisR.selected =!hisR.selected;
				notifyDataSetChanged();

				if (m_handler != null) {
					m_handler.sendEmptyMessage(3001);
				}
			}

		});

		return view;
	}

	/**
	 * 排版
	 * @param hisR
	 */
	private void doEdit(final BeanPrintRecord hisR) {
		// Starts the review activity with the record's printid and a fixed "from" value; m_context
		// must be able to start activities.
		Intent intent = new Intent();
		intent.putExtra("from", "GridViewLocalAdapter");
		intent.putExtra("printid", hisR.printid);
		intent.setClass(m_context, IMJEditorPrintReviewActivity.class);
		m_context.startActivity(intent);
	}
}
