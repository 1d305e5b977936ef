/*
 * Holds one selectable label element's index, selection state, type name and name.
 */
package com.selrabex.imjyinid.bean;

/**
 * Label元素
 */

public class BeanElement {
	public int idx;
	public boolean selected;
	public String typename;		//-element|font|template
	public String name;
}
