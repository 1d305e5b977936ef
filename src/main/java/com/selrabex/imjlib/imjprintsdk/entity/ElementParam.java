/*
 * A label parameter element with no size of its own; it stores a type number and a name, and
 * newElementParam is the factory that builds it.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;

public class ElementParam extends ElementBase {

	@LabelAnnotation(def = "0", name = "paramtype", type="Integer")
	public int paramtype = 0;
	
	@LabelAnnotation(name = "paramvalue")
	public String paramname = "";
	
	public ElementParam(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.PARAMETER, "", 0, 0, 1, 1, 1);
	}

	public ElementParam(LabelModel lb, int ptype, String pdata) {
		super(lb, ElementBase.ELEMENTTYPE.PARAMETER, "", 0, 0, 0, 0, 1);

		this.paramtype = ptype;
		this.paramname = pdata;
		// A null name is replaced by a generated identifier with the prefix "V", so a parameter
		// built this way always has a non-null name.
		if (pdata == null){
			this.paramname = IMJString.genSelfUUID("V");
		}
	}
	
	public static ElementBase newElementParam(LabelModel m_lb, int rtype, String rdata) {
		ElementParam er = new ElementParam(m_lb, rtype, rdata);

		return er;
	}

}
