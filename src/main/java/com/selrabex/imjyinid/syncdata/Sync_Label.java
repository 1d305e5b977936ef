/*
 * Synchronizes the logged-in user's label files with the cloud in both directions. SyncPrepare
 * asks the server for records changed since the stored mark Tlast. It deletes local entries the
 * cloud flags as deleted, uploads local copies flagged newer and downloads the rest, then moves
 * the mark forward and commits it. UpldData separately pushes up to 100 locally pending labels.
 * doDnldLabel reports its outcome through the shared field mDnldOk, which the caller reads right
 * after each call; uploads are asynchronous and only set the sync flag once the response arrives.
 */
package com.selrabex.imjyinid.syncdata;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJHttpSyncFileUpDnld;
import com.selrabex.imjyinid.net.IMJHttpSyncUtil;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Sync_Label extends Sync_BASE {
	public Sync_Label(AppIMJEditor myApp) {
		super(myApp);
		// Sync_Node's constructor replaces this name with the one it is given, so lookups by name
		// use that one instead.
		msyncname = "label";
		mtblname = "tblModelInfo";
		msynctype = SYNACTTYPE.SYNCOTHER;
		msyncfilesfx = ".xlsd";
	}

	/**
	 * Number of records in the last cloud listing, set by SyncPrepare.
	 */
	public int numCloud;
	public List<BeanModel> fileNameList;
	/**
	 * Result of the most recent doDnldLabel; it is reset to false at the start of each call, so it
	 * must be read straight after the call.
	 */
	private boolean mDnldOk;

	@Override
	public void DnldQuerySelf() {

	}

	@Override
	public void DnldQuery() {
	}

	@Override
	public void UpldData() {
		AppIMJEditor app = AppIMJEditor.getInst();
		Log.v("####-UpldData" + msyncname + "_" + app.isLogin());
		// Nothing is uploaded while logged out.
		if (!app.isLogin()) {
			return;
		}
		List<BeanModel> m_lstUpld;
		String userid = AppIMJEditor.getInst().getUid();
		//需要同步的条数
		m_lstUpld = IMJModelLabelDBSqlite.getNeedSyncLabelList(userid, 100);
		// Each upload is only started here; the loop does not wait for the responses.
		for (BeanModel beanmodel : m_lstUpld) {
			doUpldLabel(beanmodel);
		}
	}

	@Override
	public void SyncPrepare() {
		// 判断登录标志
		Log.v("####-PREPARE_" + msyncname + "_" + m_app.isLogin());
		// The check time is stamped even when logged out, before returning.
		if (!m_app.isLogin()) {
			setlastChecktime();
			return;
		}
		String userid = m_app.getUid();                     //当前用户
		String Encryptuserid = m_app.getEncryptUserId();    //加密后的用户ID

		Log.v("检查用户[" + userid + "]在云端的文件");
		IMJHttpArgs params = new IMJHttpArgs();
		// 检查用户文件表调用
		params.put("userId", Encryptuserid);
		params.put("spotId", Ctm.getIccid());
		// nLastLio starts at the stored mark and only grows as newer records are seen; nFailLio at
		// Long.MAX_VALUE means no download has failed yet.
		long nLastLio = IMJString.parseStringToLong(IMJString.timestr2timestamp(Tlast));
		long nFailLio = Long.MAX_VALUE;
		params.put("date", Tlast);
		// 调用检查
		IMJHttpSyncUtil httplink = new IMJHttpSyncUtil();
		String respond = httplink.doRequest(m_app, IMJConfig.urlfilelistNew, params);
		Log.v("应答=" + respond);
		// Stamped before the response is checked, so a failed request still counts as a check; a
		// null or rejected response returns without saving a new mark.
		setlastChecktime();
		if (respond == null) {
			return;
		}
		int numlocal = 0;
		try {
			Cjson js_respond = Cjson.chkNetRespond(respond);
			if (js_respond == null)
				return;
			String data = js_respond.getStr("data");
			JSONArray ja_filelist = new JSONArray(data);
			numCloud = ja_filelist.length();
			Log.v("云端总更新数：" + numCloud);
			for (int i = 0; i < numCloud; ++i) {
				JSONObject js_file = ja_filelist.getJSONObject(i);
				BeanModel beanCloud = new BeanModel(js_file);
				String modeid = beanCloud.getModelId();
				String StrTime = beanCloud.getCloudTime();
				String sLio = IMJString.timestr2timestamp(StrTime);
				long tLio = IMJString.parseStringToLong(sLio);
				// Example: with the mark at 1000, a record at 1000 moves nLastLio to 1001, while a
				// record at 999 leaves it unchanged.
				if (tLio >= nLastLio) {
					nLastLio = tLio + 1;
				}
				// Deleted records are removed locally and skip the other steps, but they have
				// already advanced the mark.
				if (beanCloud.getFlag() == BeanModel.FILE_CLOUD_DELETED) {
					Log.v("云端已删除：" + modeid);
					IMJModelLabelDBExt.deleteLabelInfoPrivateByID(modeid, userid);
					continue;
				}
				BeanModel beanNative = IMJModelLabelDBSqlite.GetModelInfoById(modeid);
				if (beanNative != null) {
					beanNative.setCloudMd5(beanCloud.getCloudMd5());
					beanNative.setCloudTime(StrTime);
					// CheckSync runs on the local copy after the cloud md5 and time are copied in;
					// FILE_LOCAL_NEWER selects an upload, and any other flag downloads the cloud
					// copy.
					if (beanNative.CheckSync()) {
						numlocal++;
						if (beanNative.getFlag() == BeanModel.FILE_LOCAL_NEWER) {
							doUpldLabel(beanNative);
						} else {
							doDnldLabel(beanCloud);
							// Keeps the earliest time among failed downloads.
							if (!mDnldOk && tLio < nFailLio) nFailLio = tLio;
						}
					}
				} else {
					// 待下载；
					doDnldLabel(beanCloud);
					if (!mDnldOk && tLio < nFailLio) nFailLio = tLio;
					numlocal++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error, saving the mark reached so far. Records already handled
		// are not requested again.
		// A failed download holds the mark just before that record, so it is listed again.
		if (nFailLio < nLastLio) nLastLio = nFailLio - 1;
		// Example: records at 1000 and 1005, with 1005 failing to download: nLastLio reaches 1006,
		// is pulled back to 1004, and that becomes the new Tlast.
		Tlast = IMJString.timestamp2timestr(String.valueOf(nLastLio));
		Log.v("本次同步数=" + numlocal + ",最后时间=" + Tlast);
		commit_last();
	}

	/**
	 * Writes the label into the user's label folder as the model id plus ".xlsd", records it in
	 * the database and broadcasts the change. Every early return (folder not created, bad name,
	 * malformed URL, failed transfer) leaves mDnldOk false.
	 */
	private void doDnldLabel(BeanModel beanLable) {
		Log.v("云端更新:" + beanLable.modelid + "-->执行下载");
		mDnldOk = false;
		String modelid = beanLable.modelid;
		String uid = AppIMJEditor.getInst().getUid();                       //当前用户
		String Encryptuserid = AppIMJEditor.getInst().getEncryptUserId();   //加密后的用户ID

		String labelPath = IMJConfig.getLabelPath(uid);
		File filepath = new File(labelPath);
		if (!filepath.exists()) {
			if (!filepath.mkdirs()) {
				Log.v("无法创建目录" + labelPath);
				return;
			}
		}
		// 下载文件
		String urlWithArg = IMJConfig.urlfiledown + "?userId=" + Encryptuserid + "&fileId=" + modelid;
		String fileName = modelid + ".xlsd";
		// A model id containing a path separator fails this check, so the file cannot land outside
		// labelPath.
		if (!new File(fileName).getName().equals(fileName)) {
			Log.v("无效的文件名:" + fileName);
			return;
		}
		Log.v("开始下载:" + fileName);
		// labelPath is joined without a separator, so it is expected to end with one.
		String filePath = labelPath + fileName;
		File dstfile = new File(filePath);
		try {
			URL url = new URL(urlWithArg);
			if (IMJHttpSyncFileUpDnld.SyncDnldFile(url, dstfile)) {
				Log.v("下载成功!" + filePath);
				mDnldOk = true;
				IMJModelLabelDBSqlite.DBSaveModelFileInfo(uid, filePath, 5);
				//通知标签已变更
				IMJEditorPrintHelper.sendBroadcastChangeLabels(modelid);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous upload of the local file and returns at once; the sync flag is only
	 * changed later, in the callback. A missing local file is logged and skipped.
	 */
	private void doUpldLabel(BeanModel beanModel) {
		Log.v("本地更新：" + beanModel.modelid + "-->需要上传");
		String m_Encryptuserid = AppIMJEditor.getInst().getEncryptUserId();//当前用户,加密后的userid
		// 准备数据
		String fileName = beanModel.localPath;
		String modelid = beanModel.modelid;
		String labelName = beanModel.labelName;

		File file = new File(fileName);
		if (!file.exists()) {
			Log.v("待上传的文件：" + fileName + "(" + labelName + ")不存在");
			return;
		}
		String fileKey = null;
		try {
			// The key joins the encrypted user id, the model id and the URL-encoded label name
			// with '|'; if encoding fails, it stays null.
			fileKey = m_Encryptuserid + "|" + modelid + "|" + URLEncoder.encode(labelName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		IMJHttpArgs params = new IMJHttpArgs();
		params.put("modelid", modelid);
		params.put("labelname", labelName);
		params.put("userid", m_Encryptuserid);//此处传出的是加密后的用户id
		params.put("spotid", Ctm.getIccid());
		// 调用上传
		AsyncHttpUtil.requestByPostFile(AppIMJEditor.getInst(), IMJConfig.urlfileup, file, fileKey, params, new AsyncHttpCallback() {
			@Override
			public void onResponse(final String respond) {
				String sStatus = null;
				try {
					JSONObject json;
					json = new JSONObject(respond);
					sStatus = json.getString("status");
				} catch (JSONException e) {
					// A response that is not JSON is handled as status "-3".
					sStatus = "-3";
					Log.v("上传应答：" + respond);
					Log.v("申请：" + fileName);
					Log.v("错误：" + e.getMessage());
				}

				// "-2" (already in the cloud) and any unlisted status (success) both set flag 9
				// for the model; the listed failures leave its flag unchanged.
				switch (sStatus) {
					// 以下为失败的情况
					case "-1":
					case "-4":
					case "-5":
					case "-6":
						Log.v("上传文件：" + fileName + "--> 失败" + sStatus + "," + respond);
						break;
					case "-2": // 文件已存在
						Log.v("云端已有" + fileName);
						IMJModelLabelDBSqlite.DBSetModelInfoSyncFlag(modelid, 9);
						break;
					case "-3": // 登录用户有问题
						Log.v("用户非法：" + m_Encryptuserid + "-->" + fileName + "--> 失败" + sStatus + "," + respond);
						break;
					default: // 其他为成功
						Log.v("上传成功" + fileName);
						IMJModelLabelDBSqlite.DBSetModelInfoSyncFlag(modelid, 9);
						break;
				}
			}

		});
	}
}
