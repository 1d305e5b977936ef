/*
 * Keeps the in-memory catalog of chains in three lists (personal, shared, common), with
 * currGroupList pointing at the one for the current page and ITEM_MAP holding all of them by chain
 * id. reload clears the lists, fills PersonList from the local table, then starts one server
 * request whose listener sorts the returned records by type; each step posts a list-change event
 * so views redraw. bednlding stops overlapping requests, and bednlded lets setPage fetch only
 * until a first reply has come in. Deletions update the local collections first, then call each
 * record's removeFromCloud.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.event.EventChangeGroup;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeanAppChainTable {
    //应用链列表
    public static final List<BeanAppChain> PersonList = new ArrayList<>();
    public static final List<BeanAppChain> SharedList = new ArrayList<>();
    public static final List<BeanAppChain> CommonList = new ArrayList<>();
    /**
     * Points at one of the three lists rather than a copy, so changes made through currGroupList
     * change that list.
     */
    public static List<BeanAppChain> currGroupList = PersonList;
    /**
     * reload clears the lists but not this map, so entries for records the server no longer
     * returns stay here until overwritten or cleared.
     */
    public static final Map<String, BeanAppChain> ITEM_MAP = new HashMap<>();
    public static int currPage = 0;//当前应用链页
    /**
     * bednlding is true while a list request is in flight; bednlded becomes true at the first
     * onSuccess, whatever response code it carries.
     */
    private static boolean bednlding=false,bednlded=false;

    /**
     * A value other than 0, 1 or 2 changes currPage but keeps the previous list.
     */
    public static void setPage(int list_Type) {
        currPage = list_Type;
        switch (currPage) {
            case 0:
                currGroupList = PersonList;
                break;
            case 1:
                currGroupList = SharedList;
                break;
            case 2:
                currGroupList = CommonList;
                break;
        }
        refreshListView();
        if(!bednlded) reload();
    }

    /**
     * Files the record by the current page, not by its type: page 0 goes to PersonList, 1 to
     * SharedList, 2 to CommonList, and any other page only puts it in ITEM_MAP.
     */
    public static void addItem(BeanAppChain bb) {
        switch (currPage) {
            case 0:
                PersonList.add(bb);
                break;
            case 1:
                SharedList.add(bb);
                break;
            case 2:
                CommonList.add(bb);
                break;
        }
        ITEM_MAP.put(bb.appchainid, bb);
    }

    /**
     * Searches only PersonList, so a shared or common record leaves the map but stays in its list;
     * the server delete is requested either way.
     */
    public static void delItem(BeanAppChain bb) {
        if (bb == null) {
            return;
        }
        ITEM_MAP.remove(bb.appchainid);
        int index = PersonList.indexOf(bb);
        if (index >= 0) PersonList.remove(index);
        bb.removeFromCloud();
    }

    /**
     * Works only on the personal page; an index out of range does nothing.
     */
    public static void delItem(int index) {
        if (currPage != 0) return;
        if (index >= 0 && index < PersonList.size()) {
            BeanAppChain bb = PersonList.remove(index);
            ITEM_MAP.remove(bb.appchainid);
            bb.removeFromCloud();
        }
    }

    /**
     * Clears the lists before the local load, so views briefly show only local rows. If a server
     * request is already running, the second fetch is skipped and the pending reply adds its
     * records.
     */
    public static void reload() {
        PersonList.clear();
        SharedList.clear();
        CommonList.clear();
        loadFromLocal();
        loadFromCloud();
    }

    private static void loadFromCloud() {
        if(bednlding) return;
        bednlding=true;
        String urlstr = IMJConfig.HttpServer + "/appchain/chain/list";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        IMJHttpAsyncUtil httpAsyncUtil = new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncRequest(urlstr, "GET", map, mylistener);
    }

    private static BeanAppTemplate createBeanProject(int position) {
        return new BeanAppTemplate(String.valueOf(position), "项目 " + position, makeDetails(position), 2);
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
     * Type 1, 2 and 3 go to the personal, shared and common lists; any other type is only mapped.
     * The record matching the selected chain gets its own detail fetch, and one list-change event
     * is posted after the loop.
     */
    private static void loadFromJson(String jsonstr) {
        List<BeanAppChain> paramList;
        paramList = new Gson().fromJson(jsonstr, new TypeToken<ArrayList<BeanAppChain>>() {
        }.getType());
        if (paramList == null) return;
        for (BeanAppChain bb : paramList) {
            ITEM_MAP.put(bb.appchainid, bb);
            switch(bb.type){
                case 1:
                    PersonList.add(bb);
                    break;
                case 2:
                    SharedList.add(bb);
                    break;
                case 3:
                    CommonList.add(bb);
                    break;
            }
            if(bb.appchainid.equals(AppChainGlobal.g_appchainid)){
                bb.loadFromCloud();
            }
        }
        refreshListView();
    }

    /**
     * One listener serves every list request. Only a reply whose code is "10000" has its data
     * parsed; otherwise the server's msg is shown as a toast. Both outcomes reset bednlding so a
     * later reload can start a new request.
     */
    static IMJHttpAsyncUtil.RequestListener mylistener = new IMJHttpAsyncUtil.RequestListener() {
        @Override
        public void onSuccess(String respondstr) {
            Cjson resultjson=new Cjson(respondstr);
            String respcode=resultjson.getStr("code");
            if("10000".equals(respcode)){
                loadFromJson(resultjson.getStr("data"));
            }else{
                IMJToast.show(resultjson.getStr("msg"));
            }
            bednlding=false;
            bednlded=true;
        }
        @Override
        public void onFailed(int failcode, String message) {
            Clog.v("网络失败=" + failcode);
            bednlding=false;
        }
        @Override
        public void onProgress(long bytesRead, long contentLength) {
            Clog.v("网络访问中=" + bytesRead+"/" + contentLength);
        }
    };

    /**
     * Each row of the chain table becomes a personal record with type 1. If the database is
     * unavailable, both the load and the refresh event are skipped; a query error is logged and
     * the event is still posted.
     */
    private static void loadFromLocal() {
        SQLiteDatabase db = IMJSQLite.getMDB();
        if (db == null) return;
        String queryString = "select * from " + BeanAppChain.TBLNAME;
        try {
            Cursor mcursor = db.rawQuery(queryString, null);
            while (mcursor.moveToNext()) {
                BeanAppChain item = new BeanAppChain();
                item.setData(mcursor);
                item.type=1;
                PersonList.add(item);
                ITEM_MAP.put(item.appchainid, item);
            }
            mcursor.close();
        } catch (SQLiteException e) {
            Clog.v("列标签："+e.getMessage());
        }

        refreshListView();
    }

    public static void refreshListView() {
        EventBus.getDefault().post(new EventChangeGroup().changeList());
    }

    /**
     * Never returns null: an unknown id gives a new object with that id and a placeholder name,
     * and it is not added to the map.
     */
    public static BeanAppChain getProjectGroupInfo(String groupid) {
        BeanAppChain parent_bean = ITEM_MAP.get(groupid);
        if (parent_bean == null) {
            parent_bean = new BeanAppChain();
            parent_bean.appchainid = groupid;
            parent_bean.name = "未定义";
        }
        return parent_bean;
    }

    /**
     * Deletes every local row (SQLite errors are ignored), asks the server to delete each personal
     * record, then clears PersonList and the whole ITEM_MAP, shared and common entries included.
     * Nothing happens if the database is unavailable.
     */
    public static void clearPersons() {
        SQLiteDatabase db = IMJSQLite.getMDB();
        if (db == null) return;
        try {
            db.execSQL("delete from " + BeanAppChain.TBLNAME);
        } catch (SQLiteException e) {
        }
        for (BeanAppChain bb : PersonList) {
            bb.removeFromCloud();
        }
        PersonList.clear();
        ITEM_MAP.clear();
        refreshListView();
    }

    /**
     * An unknown id only posts the refresh event.
     */
    public static void removePerson(String pid) {
        BeanAppChain bb = ITEM_MAP.remove(pid);
        if (bb != null) {
            PersonList .remove(bb);
            bb.removeFromCloud();
        }
        refreshListView();
    }
}
