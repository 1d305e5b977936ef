/*
 * Keeps an ordered list of key-value cells in which keys may repeat, because addCell always
 * appends; lookup, delete and rename each act on the first match only.
 */
package com.selrabex.imjlib.bean;

import java.util.ArrayList;
import java.util.List;

public class DataEntity {
	private List < DataCell > list;

	public DataEntity() {
		list = new ArrayList < DataCell >();
	}

	public int getSize() {
		return list.size();
	}

	public DataCell getCell(int p) {
		return list.get(p);
	}

	/**
	 * This search is exact and case-sensitive and returns the first index or -1, so delete and
	 * rename can miss a key that getAttrsValueByKey, which ignores case, would find.
	 */
	private int idxOfKey(String key) {
		for (int i = 0; i < list.size(); i++) {
			if (key.equals((list.get(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	// 键名比较不区分大小写
	public String getAttrsValueByKey(String key) {
		String sk = key.toUpperCase();
		for (DataCell cell : list) {
			if (sk.equals((cell.getName()).toUpperCase())) {
				return cell.getValue();
			}
		}
		return null;
	}

	public String getAttrsValueByIdx(int idx) {
		// An idx at or past the size returns null, but a negative idx passes this check and makes
		// list.get throw IndexOutOfBoundsException.
		if (idx < list.size()) {
			return (list.get(idx)).getValue();
		}
		return null;
	}

	public void clear() {
		list.clear();
	}

	public void addCell(String key, String val) {
		DataCell cell = new DataCell(key, val);
		list.add(cell);
	}

	public void delCell(String key) {
		int p = idxOfKey(key);
		if (p >= 0) {
			list.remove(p);
		}
	}

	// 重命名键，该项移到列表末尾
	public void changekey(String fromkey, String tokey) {
		int p = idxOfKey(fromkey);
		if (p >= 0) {
			String val = (list.get(p)).getValue();
			list.remove(p);
			DataCell cell = new DataCell(tokey, val);
			list.add(cell);
		}
	}
}
