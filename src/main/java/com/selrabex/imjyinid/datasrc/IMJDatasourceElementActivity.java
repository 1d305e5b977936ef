/*
 * Lets the user pick data field names: the incoming selection fills collist, getDataFields lists
 * the current label's data table fields (or CODE and TEXT1 to TEXT9 when it has none), and tapping
 * an item adds or removes its name. The list is placed in bodylayout with its height set to the
 * sum of its measured items, and the back button joins collist and finishes with RESULT_OK.
 */
package com.selrabex.imjyinid.datasrc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.BasePropertyActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field picker. The current selection arrives as "|"-joined names in the "value" extra and is
 * returned the same way in "value".
 */
public class IMJDatasourceElementActivity extends BasePropertyActivity {

	/**
	 * Selected names in pick order; new picks are appended, so the result keeps the incoming order
	 * followed by later picks.
	 */
	List<String> collist = new ArrayList<String>();
	String colnames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mysetActivityTitle(R.string.Select_Datasource);

		colnames = getIntent().getStringExtra("value");
		if (colnames != null && !colnames.isEmpty()) {
			// split takes a regex, so the pipe is escaped: "CODE|TEXT1" gives [CODE, TEXT1]. An
			// empty extra adds no name.
			String[] strings = colnames.split("\\|");
			Collections.addAll(collist, strings);
		}

		LinearLayout bodylayout = (LinearLayout) findViewById(R.id.bodylayout);

		loadDataFieldList(bodylayout);

		ImageView goback=findViewById(R.id.goback);
		goback.setOnClickListener( v -> goback());
	}

	void loadDataFieldList(LinearLayout bodylayout) {
		List<Map<String, Object>> data = getDataFields();
		if (data == null)
			return;

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.select_datasouce,
				new String[] { "title", "index", "name", "img" },
				new int[] { R.id.textTitle, R.id.textIndex, R.id.textName, R.id.imageSelect });

		// The binder runs for each view of an item in the order of the from array, so textName
		// already holds the field name when the image is reached; returning false lets
		// SimpleAdapter still do its own binding, which sets the image from the resource id.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			/**
			 * this function control the display of the content.
			 */

			@Override
			// 当列表每一项每一列在显示前都会调用此方法
			public boolean setViewValue(View view, Object data, String textRepresentation) {

				if (view instanceof ImageView) {

					LinearLayout parent=(LinearLayout)view.getParent();
					TextView textView = parent.findViewById(R.id.textName);
					String sFieldName=textView.getText().toString();
					ImageView viewImage = (ImageView) view;
					// The tap handler on the whole item toggles the name and swaps the circle at
					// once; padding is only chosen when the item is bound.
					parent.setOnClickListener(v -> {

						if(collist.contains(sFieldName)) {
							collist.remove(sFieldName);
							viewImage.setImageResource(R.drawable.pcircle_white);
						}
						else {
							collist.add(sFieldName);
							viewImage.setImageResource(R.drawable.pcircle_teal);
						}

					});

					if(collist.contains(sFieldName)) {
						view.setPadding(padding,padding,padding,padding);
					}
					else {
						view.setPadding(padding2,padding2,padding2,padding2);
					}
				}

				return false;
			}
		});

		// 添加并且显示
		ListView listview = new ListView(this);
		listview.setAdapter(simpleAdapter);

		listview.setDividerHeight(0);

		// The list is added before its layout params are read, since addView gives it LinearLayout
		// params when it has none.
		bodylayout.removeAllViews();
		bodylayout.addView(listview);

		// 获取listview每一个item的高度，还有分割线高度，然后得到整个listview的高度
		int totalHeight = 0;
		for (int i = 0; i < simpleAdapter.getCount(); i++) {
			View listItem = simpleAdapter.getView(i, null, listview);
			// measure(0, 0) is an unspecified measure, so each item reports its natural height; 10
			// items of 48px give 480px.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// 修改listview的layoutparams
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.width=ViewGroup.LayoutParams.MATCH_PARENT;
		// The divider height was set to 0 above, so the divider term adds nothing and an empty
		// list gets height 0.
		params.height = totalHeight + (listview.getDividerHeight() * (simpleAdapter.getCount() - 1));

		listview.setLayoutParams(params);
	}

	List<Map<String, Object>> getDataFields() {

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		String[] fields = IMJEditorGlobal.getLabel().dataTable.FieldNames();
		if(fields==null){
			fields=new String[]{"CODE","TEXT1","TEXT2","TEXT3","TEXT4","TEXT5","TEXT6","TEXT7","TEXT8","TEXT9"};
		}


		for (int i = 0, length = fields.length; i < length; i++) {
			String fieldName = fields[i];

			Map<String, Object> item = new HashMap<String, Object>();
			// The title is rowFm formatted with the field name as {0} and its zero-based index as
			// {1}; the image starts teal for fields already in collist.
			item.put("title",
					MessageFormat .format ( getString(R.string.rowFm) ,fieldName, i));

			item.put("index", i);
			item.put("name", fieldName);
			item.put("img", collist.contains(fieldName)?R.drawable.pcircle_teal:R.drawable.pcircle_white);

			data.add(item);
		}

		return data;
	}

	void goback() {
		String stmp = "";
		StringBuilder builder = new StringBuilder();
		// An empty selection returns an empty string; names A and B return A|B.
		for (int i = 0; i < collist.size(); i++) {
			stmp = collist.get(i);

			// 不是第一个时先加上"|"来分割彼此，也方便切割
			if (i != 0)
				builder.append("|");
			builder.append(stmp);
		}
		colnames = builder.toString();

		Intent intent = new Intent();

		intent.putExtra("type", 4);
		intent.putExtra("value", colnames);

		setResult(RESULT_OK, intent);
		finish();
	}

	// 重写这个方法是解决ListView在ScrollView中只显示一行的问题
	static class ListViewForScrollView extends ListView {
		public ListViewForScrollView(Context context) {
			super(context);
		}

		public ListViewForScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 修正ListView在ScrollView的兼容问题
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
			// MeasureSpec, so AT_MOST lets the list take its full content height.
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

}
