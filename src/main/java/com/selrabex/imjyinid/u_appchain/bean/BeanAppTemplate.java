/*
 * Describes one app chain project and syncs it with the server. Gson maps id, name and description
 * from the JSON reply, and the other fields are set locally. Save, load and delete send
 * asynchronous GET requests whose callbacks update this object, register new projects in
 * BeanAppInfoTable and post EventChangeAppchain; the Sync variants do the same on the calling
 * thread. The current project id lives in AppChainGlobal.g_appid, which setCurrent seeds once from
 * the stored PROJECTID setting. getCurrentProject resolves that id to a cached instance and, while
 * the instance is not loaded, fetches its detail and reloads the item table.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanBase;
import com.selrabex.imjyinid.event.EventChangeAppchain;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.net.IMJHttpSyncUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeanAppTemplate extends BeanBase {
    public static final String TBLNAME = "tblproject";
    @SerializedName("id")
    public String appid;
    public String appchainid;

    @SerializedName("name")
    public String appname;

    @SerializedName("description")
    public String appdesp;

    public String others;
    public String resources;
    public int itemnum;


    /**
     * Placeholder with the fixed id 999999 and name 未定义; getCurrentProject returns one when there
     * is no current project id.
     */
    public BeanAppTemplate() {
        appid = "999999";
        appname = "未定义";
    }

    /**
     * Only the id is set, and isLoaded false makes getCurrentProject fetch the rest from the
     * server.
     */
    public BeanAppTemplate(String g_appid) {
        appid = g_appid;
        isLoaded = false;

    }


    public BeanAppTemplate(String id, String content, String details, int num) {
        appid = id;
        appname = content;
        appdesp = details;
        itemnum = num;
        // Both timestamps start with the same value.
        createTime = updateTime = IMJString.getLongTime();
    }

    @Override
    public String toString() {
        return appname;
    }


    /**
     * Copies name, description, times, resources and others from a parsed reply, but keeps appid,
     * appchainid and itemnum. Setting isLoaded stops getCurrentProject from refetching.
     */
    private void assign(BeanAppTemplate bb) {
        this.appname = bb.appname;
        this.appdesp = bb.appdesp;
        this.updateTime = bb.updateTime;
        this.createTime = bb.createTime;
        this.resources=bb.resources;
        this.others=bb.others;
        isLoaded = true;
    }

    public void saveToCloud() {

        String url= IMJConfig.HttpServer+"/appchain/app/save";

        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("chainID", appchainid);
        params.put("projectId", appid);
        params.put("name", appname);
        params.put("description", appdesp);
        // The server always receives resources 1 and an empty others, whatever the resources and
        // others fields hold.
        params.put("resources", "1");
        params.put("others", "");
        params.put("isNew", String.valueOf(isNew));



        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {

            @Override
            public void onSuccess(String respondstr) {
                if (!chkResponse(respondstr))return;

                Cjson cjson=new Cjson(respondstr);
                // A first save adopts the server's projectId and times and registers the project;
                // a later save only refreshes updtime.
                if (isNew) {
                    isNew = false;
                    appid = cjson.getStr("projectId");
                    createTime = cjson.getStr("createtime");
                    updateTime = cjson.getStr("updtime");
                    BeanAppInfoTable.addItem(BeanAppTemplate.this);
                }else {
                    updateTime = cjson.getStr("updtime");
                }

                    // Clearing isLoaded makes the next getCurrentProject call fetch the detail
                    // again and reload the item table.
                    isLoaded=false;
                EventBus.getDefault().post(new EventChangeAppchain().changeApp());
            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                Clog.v("FAIL:" + failcode);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }


    public void loadFromCloud() {

        String url= IMJConfig.HttpServer+"/appchain/app/detail";

        Map<String, Object> params = new HashMap<>();
        params.put("type", "person");
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("id", appid);
        Clog.v("REQUEST=load "+appid);

        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {

            @Override
            public void onSuccess(String respondstr) {
                Clog.v("LOAD:" + respondstr);
                BeanAppTemplate bb = new Gson().fromJson(respondstr,
                        new TypeToken<BeanAppTemplate>() {
                        }.getType());
                // Gson returns null for an empty body. Nothing changes then, no event is posted,
                // and isLoaded keeps its value.
                if (bb != null) {
                    Clog.v("SUCCESS:" + appid);
                    assign(bb);

                    Clog.v("SEND EVENT EventChangeApp " );
                    EventBus.getDefault().post(new EventChangeAppchain().changeApp());

                }


            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                Clog.v("FAIL:" + failcode);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }

    public void removeFromCloud() {

        String url= IMJConfig.normalUrl("https://api.example/prod-api/appchain/app/delete");

        Map<String, Object> params = new HashMap<>();
        params.put("type", "person");
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("projectId", appid);

        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {

            @Override
            public void onSuccess(String respondstr) {

                // On an accepted reply, only BeanAppInfoTable.refreshListView is called.
                if (chkResponse(respondstr)) {
                    BeanAppInfoTable.refreshListView();
                }
            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                Clog.v("FAIL:" + failcode);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }

    /**
     * Same delete as removeFromCloud, but it waits for the reply on the calling thread through
     * IMJHttpSyncUtil.
     */
    public void removeFromCloudSync(Context context) {
        String url=  IMJConfig.normalUrl("https://api.example/prod-api/appchain/app/delete");

        IMJHttpArgs params = new IMJHttpArgs();
        params.put("type", "person");
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("projectId", appid);

        String respondstr = new IMJHttpSyncUtil().doRequest(context, url, params);
        if (chkResponse(respondstr)) {
            BeanAppInfoTable.refreshListView();
        }

    }




    // 同步请求
    public void saveToCloudSync(Context context) {

        // Blocking counterpart of saveToCloud with the same parameters; unlike saveToCloud, it
        // does not clear isLoaded.
        String url= IMJConfig.HttpServer+"/appchain/app/save";

        IMJHttpArgs params = new IMJHttpArgs();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("chainID", appchainid);
        params.put("projectId", appid);
        params.put("name", appname);
        params.put("description", appdesp);
        params.put("resources", "1");
        params.put("others", "");
        params.put("isNew", String.valueOf(isNew));


        IMJHttpSyncUtil util=new IMJHttpSyncUtil();
        String respondstr = util.doRequest(context,url, params);

        if (chkResponse(respondstr)) {
            // The list refresh runs before the id and times are updated from the reply.
            BeanAppInfoTable.refreshListView();

            if (chkResponse(respondstr)) {

                Cjson cjson = new Cjson(respondstr);
                if (isNew) {
                    isNew = false;
                    appid = cjson.getStr("projectId");
                    createTime = cjson.getStr("createtime");
                    updateTime = cjson.getStr("updtime");
                    BeanAppInfoTable.addItem(BeanAppTemplate.this);
                }else {
                    updateTime = cjson.getStr("updtime");
                }
                EventBus.getDefault().post(new EventChangeAppchain().changeApp());
            }



        }




    }

    /**
     * Set by the first setCurrent call, so the stored PROJECTID is read only once while the class
     * stays loaded.
     */
    private static boolean behascurrentapp=false;

   public static void setCurrent(String appid) {
       // With PROJECTID stored as 12, a first setCurrent("") leaves g_appid at 12, while a first
       // setCurrent("34") ends with 34. Later empty calls keep whatever id is current.
       if (!behascurrentapp){
           behascurrentapp=true;
           AppChainGlobal.g_appid=IMJIni.getInstance().getString("PROJECTID","");
       }

       if (!IMJString.isEmpty(appid))
            AppChainGlobal.g_appid = appid;
    }

    // 没有当前APPID时返回新的对象; 未装入时从云端装入
   static public BeanAppTemplate getCurrentProject() {
       if (IMJString.isEmpty(AppChainGlobal.g_appid)) {

            return new BeanAppTemplate();
        }
        BeanAppTemplate app=BeanAppInfoTable.ITEM_MAP.get(AppChainGlobal.g_appid);
        // A missing id gets a placeholder cached only in BeanAppInfoTable.ITEM_MAP, so repeated
        // calls reuse it.
        if (app==null){
            app=new BeanAppTemplate(AppChainGlobal.g_appid);
            BeanAppInfoTable.ITEM_MAP.put(AppChainGlobal.g_appid, app);
        }

        // isLoaded stays false until the detail reply arrives. Each call in that window sends
        // another detail request and clears and reloads BeanAppItemTable again.
        if (app.isLoaded==false){
            app.loadFromCloud();
            BeanAppItemTable.reload();

        }
        return app;
    }



}
