/*
 * Builds every group and child row view up front in the constructor, from two groups of file rows
 * given as maps with fileName, filePath, lastModified and fileSize. The views are cached in
 * hashtables keyed by boxed position, and the adapter only returns those cached views, never
 * inflating or recycling. setCurrent finds rows by file name, resets the check image on every
 * other row in both groups, and toggles the mark on the match. Each row's selection is kept in its
 * image view's tag as "0" or "1".
 */
package com.selrabex.imjyinid.datasrc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjyinid.R;

import java.util.Hashtable;
import java.util.Map;

/****
 * 选择文件的ExpandableListView
 * 
 * 
 */
public class ImportExpandableListView {

	/** 父标签ID类型数组 **/
	String generalsTypes[] = new String[] {};
	/** 所有子标签对象 **/
	public Object[][] generals = new Object[2][];
	/** 父标签布局所有对象 **/
	Hashtable<Object, LinearLayout> parentht = new Hashtable<Object, LinearLayout>();
	/** 子标签布局所有对象 **/
	Hashtable<Object, Object> rowht = new Hashtable<Object, Object>();

	Context _context;

	/**
	 * getGroupView and getChildView hand back the prebuilt views and ignore convertView, so each
	 * position always shows the same view object.
	 */
	public ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return generals[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Both lookups use boxed Integer keys, which match the Integer keys the constructor
			// put in.
			LinearLayout ll = (LinearLayout) ((Hashtable<?, ?>) rowht
					.get(groupPosition)).get(childPosition);
			return ll;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child counts come from generals while the views come from rowht; the constructor
			// fills both from the same arrays.
			return generals[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return generalsTypes[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return generalsTypes.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return parentht.get(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	public ImportExpandableListView(Context context, Object[][] genrObjects) {
		this.generals = genrObjects;
		_context = context;

		// There are exactly two groups, so genrObjects must contain at least two arrays or the
		// loop below fails on generals[i].
		this.generalsTypes = new String[] {
				context.getString(R.string.app_name),
				context.getString(R.string.sd_card2) };

		for (int i = 0; i < generalsTypes.length; i++) {
			LinearLayout ll_group = new LinearLayout(_context);
			ll_group.setOrientation(LinearLayout.HORIZONTAL);
			View groupView = LayoutInflater.from(_context).inflate(
					R.layout.export_contentwindow_parent, null);
			groupView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll_group.addView(groupView);
			TextView textView1 = (TextView) groupView.findViewById(R.id.textView1);
			textView1.setText(generalsTypes[i]);
			TextView textView2 = (TextView) groupView.findViewById(R.id.textView2);
			// Group 0 and group 1 get different subtitles, chosen by index.
			if (i == 0) {
				textView2.setText(Utils.changeTextFromProject(_context,R.string.yinIDFile));
			} else if (i == 1) {
				textView2.setText(R.string.sd_card);
			}
			parentht.put(i, ll_group);

			Hashtable<Object, Object> htchild = new Hashtable<Object, Object>();
			for (int j = 0; j < generals[i].length; j++) {
				// Each child must be a Map, and its values must be CharSequence or null, because
				// they are cast before being set as text.
				Map<?, ?> row = (Map<?, ?>) generals[i][j];
				LinearLayout ll_children = new LinearLayout(_context);
				ll_children.setOrientation(LinearLayout.HORIZONTAL);
				View childView = LayoutInflater.from(_context).inflate(
						R.layout.export_contentwindow_child, ll_children,false);
				ll_children.addView(childView);

				TextView textView1_child = (TextView) childView
						.findViewById(R.id.textView1);
				textView1_child.setText((CharSequence) row.get("fileName"));
				// The file path is kept as the tag of the name view, where it can be read later.
				textView1_child.setTag(row.get("filePath"));

				TextView textViewprintname = (TextView) childView
						.findViewById(R.id.textViewprintname);
				textViewprintname
						.setText((CharSequence) row.get("lastModified"));

				TextView textView3 = (TextView) childView
						.findViewById(R.id.textView3);
				textView3.setText((CharSequence) row.get("fileSize"));

				htchild.put(j, ll_children);
			}
			rowht.put(i, htchild);
		}
	}

	/**
	 * 设置当前选择的文件
	 * 
	 * @param i 分组位置
	 * @param fileName 文件名
	 */
	public void setCurrent(int i, String fileName) {
		// Precondition: i is 0 or 1 and fileName is not null.
		for (int j = 0; j < generals[i].length; j++) {
			Map<?, ?> row = (Map<?, ?>) generals[i][j];
			if (fileName.equals(row.get("fileName"))) {
				// Both groups are cleared except position (i, j), which is skipped so its current
				// state can be toggled below rather than reset first.
				unSelected(0, generals[0].length, i, j);
				unSelected(1, generals[1].length, i, j);

				LinearLayout ll_children = (LinearLayout) adapter.getChildView(
						i, j, false, null, null);
				ImageView resultimageview = (ImageView) ll_children
						.findViewById(R.id.mainlabelimageview);
				TextView textView1_child = (TextView) ll_children
						.findViewById(R.id.textView1);
				// Type 1 toggles, so calling setCurrent twice with the same name unmarks the row
				// again. If several rows share the name, each match clears the earlier ones, so at
				// most the last match stays marked.
				setImage(resultimageview, 1, textView1_child);
			}
		}
	}

	/** 清除选择图片框 **/
	void unSelected(int i, int length, int ip, int j) {
		for (int j2 = 0; j2 < length; j2++) {
			if (i == ip && j2 == j) {
				continue;
			}
			LinearLayout ll_children = (LinearLayout) adapter.getChildView(i,
					j2, false, null, null);
			if (ll_children != null) {
				ImageView resultimageview = (ImageView) ll_children
						.findViewById(R.id.mainlabelimageview);
				TextView textView1_child = (TextView) ll_children
						.findViewById(R.id.textView1);
				setImage(resultimageview, 0, textView1_child);
			}
		}
	}

	/** 设置选择图片 0:清除图片,1：切换选择 **/
	void setImage(ImageView resultimageview, int type, TextView textView) {
		// If a child layout has no mainlabelimageview, the call does nothing.
		if (resultimageview == null) {
			return;
		}

		if (type == 0) {// 清除图片
			resultimageview.setImageResource(R.drawable.pcircle_white);
			resultimageview.setTag("0");

		} else {// 设置当前
			Object object = resultimageview.getTag();
			// A null tag, as on a row never touched, counts as unselected. With tag "0" the row
			// gets ic_dagou and tag "1"; with tag "1" it goes back to pcircle_white and "0".
			if (object != null && Integer.parseInt(object.toString()) != 0) {
				resultimageview.setImageResource(R.drawable.pcircle_white);
				resultimageview.setTag("0");
			} else {
				resultimageview.setImageResource(R.drawable.ic_dagou);
				resultimageview.setTag("1");
			}
		}
	}
}
