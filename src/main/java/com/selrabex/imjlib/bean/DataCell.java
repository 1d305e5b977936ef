/*
 * Holds an immutable key and value; the keyed overload of getValue returns the value only on an
 * exact, case-sensitive match, and a null key argument throws NullPointerException.
 */
package com.selrabex.imjlib.bean;

public class DataCell {
	private String k, v;

	public DataCell(String key, String value) {
		k = key;
		v = value;
	}

	public String getName() {
		return k;
	}

	public String getValue() {
		return v;
	}

	// 键名匹配时返回值，否则返回null
	public String getValue(String key) {
		if (key.equals(k)) {
			return v;
		} else {
			return null;
		}
	}
}
