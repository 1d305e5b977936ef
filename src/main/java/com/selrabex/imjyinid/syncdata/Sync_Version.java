/*
 * Sync worker with no table whose only action is an optional version check. SyncPrepare runs the
 * check when IMJConfig.bAUTOCHKVERSION is set, and stamps the check time in every case. The upload
 * and download steps do nothing.
 */
package com.selrabex.imjyinid.syncdata;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.version.VersionCheck;

class Sync_Version extends Sync_BASE{
	public Sync_Version(AppIMJEditor myapp) {
		super(myapp);
		msyncname="versioncheck";
		mtblname="";
		msynctype=SYNACTTYPE.SYNCOTHER;
	}
	@Override
	public void UpldData() {
	}
	@Override
	public void DnldQuery() {
	}
	@Override
	public void SyncPrepare() {
		AppIMJEditor app = AppIMJEditor.getInst();
		Log.v("####-PREPARE_" + msyncname + "_" + app.isLogin());
		if (IMJConfig.bAUTOCHKVERSION) {
			VersionCheck.isNewVersion(IMJApplication.getCurrentActivity(), true);
		}

		setlastChecktime();
	}

	@Override
	public void DnldQuerySelf() {
	}
}
