/*
 * Sync worker for table tbluserlog; it overrides nothing, so it uses Sync_BASE's behaviour.
 */
package com.selrabex.imjyinid.syncdata;

import com.selrabex.imjyinid.AppIMJEditor;

class Sync_UserLog extends Sync_BASE{
	public Sync_UserLog(AppIMJEditor myApp) {
		super(myApp);
		mtblname="tbluserlog";//表名
		msyncname="userlog";
	};
}
