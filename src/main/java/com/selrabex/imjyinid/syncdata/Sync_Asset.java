/*
 * Checks the server for changed asset categories and reacts to each newer one. SyncPrepare runs
 * haseNewAsset, which checks storage permission and then has chkAssetAll post the user and device
 * ids. The response lists category names with update times, and each name is sent to its check
 * method. Each check compares the server time with a time kept in IMJIni. When the server's is
 * newer, it broadcasts an asset intent, clears cached data or resets stored values, mostly storing
 * the new time.
 */
package com.selrabex.imjyinid.syncdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJAsyncHttpClient;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步"云端有新资源通知"
 */
class Sync_Asset extends Sync_BASE {


    /**
     * Named "assetcheck" with no table; the upload and download overrides below are empty, so this
     * task works through SyncPrepare.
     */
    public Sync_Asset(AppIMJEditor appIMJEditor) {
        super(appIMJEditor);
        msyncname = "assetcheck";
        mtblname = "";
        msynctype = SYNACTTYPE.SYNCOTHER;
    }



    @Override
    public void SyncPrepare(){
        Log.v("####-PREPARE_"+msyncname+"_"+m_app.isLogin());


        haseNewAsset(IMJApplication.getCurrentActivity(),true);
        // The request is asynchronous, so the check time is recorded before the response arrives,
        // even if the request later fails.
        setlastChecktime();
    }



    public void haseNewAsset(final Activity ctx, final boolean bSilent) {
        IMJPermissionStorage.check(ctx,new IMJPermissionStorageCallBack(){
            @Override
            public void hasPermission(boolean ishas) {
                chkAssetAll(ctx,bSilent);
            }
        });
    }



    //---------
    private void chkAssetAll(final Context ctx, final boolean bSilent) {

        IMJHttpArgs args= new IMJHttpArgs();
        args.put("userid",m_app.getEncryptUserId());
        args.put("spotid",Ctm.getIccid());

        AsyncHttpUtil.requestByPost( ctx, IMJConfig.HttpServer + "/asset/checkall", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    Cjson cjson=new Cjson(responseStr);
                    JSONArray array=cjson.getArray("data");
                    // A missing or empty data array means nothing has changed.
                    if(array==null ||array.length()==0){
                        return;
                    }
                    for(int i=0;i<array.length();i++){
                        JSONObject o=array.getJSONObject(i);
                        String assetType=o.optString("assetName");
                        // optLong gives 0 when the time is missing; with no stored time, which
                        // defaults to 0, such an entry is skipped by the check's greater-or-equal
                        // test.
                        long lastUpdateTime=o.optLong("lastupdateTime");
                        // Names are matched exactly, so an unknown name matches no case and is
                        // ignored; the same strings go out as the broadcast's assetType extra.
                        switch (assetType){
                            case "字库":
                                checkFont(lastUpdateTime);
                                break;
                            case "模板":
                                checkModels(lastUpdateTime);
                                break;
                            case "文件":
                                checkFile(lastUpdateTime);
                                break;
                            case "消息":
                                checkMsg(lastUpdateTime);
                                break;
                            case "广告":
                                checkAds(lastUpdateTime);
                                break;
                            case "徽标":
                                checkLogos(lastUpdateTime);
                                break;
                            case "边框":
                                checkFrame(lastUpdateTime);
                                break;
                        }

                    }

                } catch (JSONException e) {
                    // A malformed entry stops the loop, while categories handled before it keep
                    // their effects.
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(String responseStr, AsyncHttpUtil.HttpResult errCode) {
                // Failure is only logged, and stored times stay unchanged, so the same updates are
                // found again on the next check.
                Clog.v("资源检查失败："+responseStr);
            }
        } );
    }


    @Override
    public void clear() {
        // Resets the banner, model and message times to 0 so those categories count as new on the
        // next check; the logo, file, font and frame times are kept.
        IMJIni.getInstance().setLong("banner_update", 0)
                .setLong("model_update", 0)
                .setLong("msg_update", 0)
                .commit();
        super.clear();
    }

    @Override
    public void UpldData() {

    }
    @Override
    public void DnldQuery() {

    }
    @Override
    public void DnldQuerySelf() {

    }


    private void checkAds(long lastUpdateTime){
        /*
            1、广告
        */
        long banner_update = IMJIni.getInstance().getLong("banner_update", 0);//本地数据中最后更新时间
        // Skips when the local time is at least the server's; a local 1000 and a server 1200 lead
        // to a download broadcast.
        if (banner_update >= lastUpdateTime) {
            return;
        }
        Clog.v("广告更新：" + banner_update + "<->" + lastUpdateTime+"-->要求下载广告");
        Intent i = new Intent("com.selrabex.imjyinid.asset");
        i.putExtra("assetType", "广告");
        // Sent through the activity held by the IMJEditorPrintHelper singleton; receivers for the
        // asset action read the assetType extra.
        IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(i);
    }
    private void checkModels(long lastUpdateTime) {
        /*
            2、模板
         */
        long model_update = IMJIni.getInstance().getLong("model_update", 0);//本地数据中最后更新时间
        if (model_update >= lastUpdateTime) {
            return;
        }
        Clog.v("云端模板已更新");
        Intent i = new Intent("com.selrabex.imjyinid.asset");
        i.putExtra("assetType", "模板");
        IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(i);
        // The new time is stored after the broadcast, and HTTP cache entries under "model" are
        // dropped so later template requests do not reuse old responses.
        IMJIni.getInstance().setLong("model_update", lastUpdateTime).commit();
        //清理一次缓存
        IMJAsyncHttpClient.clearHttpCache("model");
    }
    private void checkLogos(long lastUpdateTime) {
        /*
            3、徽标
         */
        long logos_update = IMJIni.getInstance().getLong("logo_update", 0);//本地数据中最后更新时间
        if (logos_update >= lastUpdateTime) {
            return;
        }
        Clog.v("徽标已更新");
        // No broadcast for logos: the stored logo strings are emptied and the new time is saved in
        // one commit.
        IMJIni.getInstance()
                .setStr("logo_top", "")
                .setStr("logo_tree", "")
                .setLong("logo_update", lastUpdateTime)
                .commit();
    }
    private void checkMsg(long lastUpdateTime) {
        /*
            4、消息
        */
        long msg_update = IMJIni.getInstance().getLong("msg_update", 0);
        if (msg_update >= lastUpdateTime) {
            return;
        }
        Clog.v("云端:消息已更新："+lastUpdateTime);
        // The time is committed before the deletes; cached messages are removed for the current
        // user's zone, when it has a uid, and for the shared 'common' zone.
        IMJIni.getInstance().setLong("msg_update",lastUpdateTime).commit();
        String zone=AppIMJEditor.getInst().getUid();
        SQLiteDatabase db=IMJSQLite.getMDB();
        //清除自定义空间消息数据
        if(!IMJString.isEmpty(zone)){
            db.execSQL("delete from tblcachemsg where zone=?", new Object[]{zone});
        }
        //清除共用消息数据
        db.execSQL("delete from tblcachemsg where zone='common'");
    }

    private void checkFile(long lastUpdateTime){
        /*
            5、文件
         */
        long file_update = IMJIni.getInstance().getLong("file_update", 0);
        if (file_update >= lastUpdateTime) {
            return;
        }
        Clog.v("云端:文件已更新");
        Intent i = new Intent("com.selrabex.imjyinid.asset");
        i.putExtra("assetType", "文件");
        IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(i);
        // Same pattern as templates: broadcast, then store the server time so later checks skip
        // until that time grows again.
        IMJIni.getInstance().setLong("file_update", lastUpdateTime).commit();
    }

    private void checkFont(long lastUpdateTime){
        /*
            6、字库
         */
        long font_update = IMJIni.getInstance().getLong("font_update", 0);
        if (font_update >= lastUpdateTime) {
            return;
        }

        Clog.v("字库已更新");
        Intent i = new Intent("com.selrabex.imjyinid.asset");
        i.putExtra("assetType", "字库");
        IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(i);
        IMJIni.getInstance().setLong("font_update", lastUpdateTime).commit();
    }
    private void checkFrame(long lastUpdateTime){
        /*
            7、边框资源
         */
        long frame_update = IMJIni.getInstance().getLong("frame_update", 0);
        if (frame_update >= lastUpdateTime) {
            return;
        }
        Clog.v("边框已更新");
        Intent i = new Intent("com.selrabex.imjyinid.asset");
        i.putExtra("assetType", "边框");
        IMJEditorPrintHelper.getInstance().theActivity.sendBroadcast(i);
        IMJIni.getInstance().setLong("frame_update", lastUpdateTime).commit();
    }
}
