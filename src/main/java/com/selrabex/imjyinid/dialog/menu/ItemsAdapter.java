/*
 * ListView adapter over a list of menu items; it hands each row's view to its item. Null entries
 * are allowed and show as empty plain Views. View types are assigned per item class once, by
 * prepareItemType during construction. Items of a new class added later through getItemList
 * therefore fall back to type 0.
 */
package com.selrabex.imjyinid.dialog.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAdapter extends BaseAdapter {

	protected final List<ItemBase> itemList;
	/**
	 * Maps each item class, or null, to a view-type index, in order of first appearance.
	 */
	protected Map<Class<?>, Integer> itemType;

	public ItemsAdapter(List<ItemBase> itemList) {
		this.itemList = (itemList == null) ? (new ArrayList<ItemBase>())
				: itemList;
		this.prepareItemType();
	}

	/**
	 * Copies only null entries and ItemBase instances; any other element is left out.
	 */
	public <T> ItemsAdapter(Iterable<T> itemList) {
		this.itemList = new ArrayList<ItemBase>();
		if (itemList != null) {
			for (T value : itemList) {
				if (value == null) {
					this.itemList.add(null);
				} else if (value instanceof ItemBase) {
					this.itemList.add((ItemBase) value);
				}
			}
		}
		this.prepareItemType();
	}

	public List<ItemBase> getItemList() {
		return this.itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// for switch between different views in listview
	@Override
	public int getViewTypeCount() {
		// At least 1, because ListView needs a positive type count even for an empty list.
		return Math.max(1, this.itemType.size());
	}

	@Override
	public int getItemViewType(int position) {
		Object item = this.getItem(position);
		Class<?> itemClass = (item == null) ? null : item.getClass();
		if (this.itemType.containsKey(itemClass)) {
			return this.itemType.get(itemClass);
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBase item = itemList.get(position);
		if (item == null) {
			// A null entry gets a new empty View on every call, without reusing convertView.
			return new View(parent.getContext());
		}
		return item.getView(position, convertView, parent);
	}

	protected void prepareItemType() {
		/* set type by class, not by instance */
		this.itemType = new HashMap<Class<?>, Integer>();
		for (ItemBase item : this.itemList) {
			Class<?> itemClass = (item == null) ? null : item.getClass();
			if (!this.itemType.containsKey(itemClass)) {
				// The current size is the next free index, e.g. [ItemTitleBar, ItemNameValue,
				// ItemNameValue] maps to 0 and 1, giving 2 types.
				this.itemType.put(itemClass, this.itemType.size());
			}
		}
	}

}
