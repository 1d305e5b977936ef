/*
 * Keeps the app list of the selected chain as BeanAppTemplate records in ITEMS and in ITEM_MAP
 * keyed by appid. setCurrent and reload empty both collections and request the list for
 * AppChainGlobal.g_appchainid. The shared listener parses the reply as a JSON array, replaces
 * ITEMS, stamps each record with the chain id and posts an app-change event. A failed request is
 * only logged and leaves both collections empty.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.event.EventChangeAppchain;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeanAppInfoTable {

    public static final List<BeanAppTemplate> ITEMS = new ArrayList<BeanAppTemplate>();
    public static final Map<String, BeanAppTemplate> ITEM_MAP = new HashMap<String, BeanAppTemplate>();
    public static int currPage = 0;
    public static boolean bInited=false;
    public static void addItem(BeanAppTemplate item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.appid, item);
    }

    private static BeanAppTemplate createAppTemplate(int position) {
        return new BeanAppTemplate(String.valueOf(position), "项目 " + position, makeDetails(position),2);
    }

    private static void loadFromCloud() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        // The chain id is read when the request is sent; loadFromJson reads it again when the
        // reply arrives, so a selection changed in between stamps the records with the newer id.
        map.put("id", AppChainGlobal.g_appchainid);
        IMJHttpAsyncUtil httpAsyncUtil = new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncRequest(IMJConfig.normalUrl("http://appserver.example/prod-api/appchain/app/list"), "GET", map, mylistener);
    }

    /**
     * Parses the whole reply, with no response-code check as the chain list has. A parse error is
     * logged and the event is still posted, so views redraw with whatever ITEMS holds. ITEM_MAP is
     * only added to here, never cleared.
     */
    private static void loadFromJson(String jsonstr) {
        Clog.v("装载应用列表:="+jsonstr);
        try {
            List<BeanAppTemplate> paramList = new Gson().fromJson(jsonstr, new TypeToken<ArrayList<BeanAppTemplate>>(){}.getType());
            if (paramList != null) {
                ITEMS.clear();
                ITEMS.addAll(paramList);
                for (BeanAppTemplate bb : paramList) {
                    ITEM_MAP.put(bb.appid, bb);
                    bb.appchainid= AppChainGlobal.g_appchainid;
                }
            }
        }catch (Exception e){
            Clog.v(e.getMessage());
        }
        refreshListView();
    }

    /**
     * There is no in-flight guard, so two quick reloads send two requests, and whichever reply
     * arrives last sets ITEMS.
     */
    private static IMJHttpAsyncUtil.RequestListener mylistener = new IMJHttpAsyncUtil.RequestListener() {
        @Override
        public void onSuccess(String respondstr) {
            loadFromJson(respondstr);
        }
        @Override
        public void onFailed(int failcode, String message) {
            Clog.v("网络失败=" + failcode);
        }
        @Override
        public void onProgress(long bytesRead, long contentLength) {
            Clog.v("网络访问中=" + bytesRead+"/" + contentLength);
        }
    };

    public static void refreshListView() {
        Clog.v("SEND EVENT EventChangeApp ");
        EventBus.getDefault().post(new EventChangeAppchain().changeApp());
    }

    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("项目: ").append(position).append("的详细情况");
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * The chain id must be updated first so that loadFromCloud sends the new id.
     */
    public static void setCurrent(String grpid){
        BeanAppChain.setCurrent(grpid);
        clearSet();
        loadFromCloud();
    }

    public static void reload(){
        clearSet();
        loadFromCloud();
    }

    private static void clearSet() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    /**
     * Never returns null: an unknown id gives a placeholder with no appid, and it is not added to
     * the map.
     */
    public static BeanAppTemplate getAppTemplateInfo(String id){
        BeanAppTemplate bean=ITEM_MAP.get(id);
        if(bean==null){
            bean=new BeanAppTemplate();
            bean.appname="未定义";
        }
        return bean;
    }

    /**
     * Removes the record locally before the server request, and nothing is restored if that
     * request fails.
     */
    public static void delItem(BeanAppTemplate mItem) {
        ITEM_MAP.remove(mItem.appid);
        ITEMS.remove(mItem);
        mItem.removeFromCloud();
    }

    /**
     * Deletes the local app rows, then clears the collections and fetches them again. If the
     * database is unavailable, nothing runs, not even the event. If the delete throws, the
     * collections stay as they were, no fetch starts, and the event is still posted.
     */
    public static void clearPersons() {
        SQLiteDatabase db = IMJSQLite.getMDB();
        if (db == null) return;
        try {
            db.execSQL("delete from " + BeanAppInfo.TBLNAME);
            ITEMS.clear();
            ITEM_MAP.clear();
            loadFromCloud();
        } catch (SQLiteException e) {
            Clog.v("列标签："+e.getMessage());
        }
        refreshListView();
    }
}
