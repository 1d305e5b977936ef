/*
 * Sync worker for table tblreport; it overrides nothing, so it uses Sync_BASE's behaviour.
 */
package com.selrabex.imjyinid.syncdata;

import com.selrabex.imjyinid.AppIMJEditor;

class Sync_Report extends Sync_BASE{
	public Sync_Report(AppIMJEditor myApp) {
		super(myApp);
		mtblname="tblreport";//表名
		msyncname="report";
	};
}
