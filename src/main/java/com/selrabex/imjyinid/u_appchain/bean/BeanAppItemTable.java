/*
 * Keeps the app chain items of the current project in memory: a list holds display order and a map
 * from item id allows lookup, and the two must be changed together. reload clears both, starts an
 * asynchronous list request and scans the project's local folder; loadFromJson parses the list
 * reply and appends it. A sequence counter lets only the reply of the latest list request be
 * applied, so a reply that arrives after a newer reload began is dropped. Changes are announced by
 * posting EventChangeItem over EventBus.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeanAppItemTable {
    public static final List<BeanAppItem> ITEMS = new ArrayList<BeanAppItem>();


    /**
     * Items by ID.
     */
    public static final Map<String, BeanAppItem> ITEM_MAP = new HashMap<String, BeanAppItem>();

    /**
     * Each loadFromCloud raises this, and a reply is applied only if the value captured with its
     * request still equals it. For example, two reloads give seq 1 then 2; a reply for 1 arriving
     * after that is ignored.
     */
    private static volatile int cloudRequestSeq = 0;

    /**
     * Shared handler that loadFromCloud forwards to; failures and progress are only logged.
     */
    static IMJHttpAsyncUtil.RequestListener mylistenerLoad = new IMJHttpAsyncUtil.RequestListener() {
        @Override
        public void onSuccess(String respondstr) {
            loadFromJson(respondstr);
        }

        @Override
        public void onFailed(int failcode, String errmsg) {
            Clog.v("网络失败=" + failcode);
        }

        @Override
        public void onProgress(long current, long total) {
            Clog.v("网络访问中=" + current + "/" + total);
        }
    };

    public static void clear() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    public static void  reload()    {

        // Clears first so the cloud and local items appended next do not mix with the previous
        // project's entries.
        clear();
        createTestItem(AppChainGlobal.g_appid);
        loadFromCloud();
        LoadFromLocal();
    }



    /**
     * There is no duplicate check: adding an id twice puts two entries in ITEMS while ITEM_MAP
     * keeps the last one.
     */
    public static void addItem(BeanAppItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.itemid, item);
    }


    public static void delItem(String itemid) {
         // Unknown ids are ignored.
         BeanAppItem item =ITEM_MAP.get(itemid);
         if (item!=null)delItem(item);
    }

    public static void delItem(BeanAppItem item) {
        ITEM_MAP.remove(item.itemid);
        List<BeanAppItem> items=BeanAppItemTable.ITEMS;
        // indexOf finds the entry through equals; if the entry is absent, ITEMS stays as is after
        // the map removal.
        int i= items.indexOf(item);
        if(i>=0)items.remove(i);
        BeanAppItemTable.refreshListView();

    }
    public static void delItem(int pos) {
        // Out-of-range positions are ignored. Otherwise the map entry is found through the id of
        // the list entry at pos.
        if (pos<0||pos>=ITEMS.size())return;

        List<BeanAppItem> items=BeanAppItemTable.ITEMS;
        String itemid=items.get(pos).itemid;
        ITEM_MAP.remove(itemid);

        items.remove(pos);
        BeanAppItemTable.refreshListView();

    }



    /**
     * Never returns null. An unknown id yields a new item marked isNew and named 未定义的 plus the id,
     * and that item is not put into the table; a later saveToCloud registers it once the server
     * replies.
     */
    public static BeanAppItem getItem(String itemid){
        BeanAppItem item=ITEM_MAP.get(itemid);
        if (item==null){
            item=new BeanAppItem();
            item.isNew=true;
            item.itemid=itemid;
            item.name="未定义的"+itemid;
        }

        return item;
    }

    private static String getHome() {
        // Builds home/project<encrypted user id>/<app id>. With home /h, user id u1 and app id 7,
        // the result is /h/projectu1/7.
        String instdirname= IMJConfig.getHomePath()+"/project"+ AppIMJEditor.getInst().getEncryptUserId();
        String dirname=instdirname+"/"+ AppChainGlobal.g_appid;
        return dirname;
    }

    private static void LoadFromLocal() {
        String dirname = getHome();
        File mdir = new File(dirname);
        File[] testDirs = mdir.listFiles();

        // listFiles returns null when the folder is missing, and then nothing is added.
        if (testDirs != null && testDirs.length > 0) {
            for (File file : testDirs) {
                String oneItemFile = file.getAbsolutePath();
                String filename= IMJFile.getFileName(String.valueOf(file));
                if (filename!=null&&filename.endsWith(".xml")) {
                    BeanAppItem item = new BeanAppItem();
                    item.loadFromFile(oneItemFile);
                    // Only files that produce a non-empty itemid are added.
                    if (!IMJString.isEmpty(item.itemid)) {
                        ITEMS.add(item);
                        ITEM_MAP.put(item.itemid, item);
                    }

                }
            }
        }
    }

    private static void loadFromCloud() {

        String url = IMJConfig.HttpServer + "/appchain/item/list";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("id", AppChainGlobal.g_appid);
        final int seq = ++cloudRequestSeq;
        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                // Only success is filtered by sequence; failures and progress of stale requests
                // are still logged.
                if (seq == cloudRequestSeq) mylistenerLoad.onSuccess(respondstr);
            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                mylistenerLoad.onFailed(failcode, errmsg);
            }

            @Override
            public void onProgress(long current, long total) {
                mylistenerLoad.onProgress(current, total);
            }
        });
    }

    private static void loadFromJson(String respondstr) {
        Clog.v("装入工程的所有资源列表:" + respondstr);

        try {
            List<BeanAppItem> list = new Gson()
                    .fromJson(respondstr, new TypeToken<ArrayList<BeanAppItem>>() {
                    }.getType());
            if (list != null) {
                // Items are appended, not merged. An id that was also loaded from a local file
                // appears twice in ITEMS, and the map keeps the entry put last.
                ITEMS.addAll(list);
                for (BeanAppItem bb : list) {
                    ITEM_MAP.put(bb.itemid, bb);
                }

            }
        } catch (Exception e) {
        }

        // Parse errors are swallowed above, so this refresh is posted in every case and views
        // redraw with whatever the lists hold.
        refreshCompleteListView();

    }


    public static void refreshCompleteListView() {
        EventBus.getDefault().post(new EventChangeItem().changeList());
    }

    public static void refreshListView() {

    }

    public static void   setCurrentItem(String itemid){
        AppChainGlobal.g_appitemid=itemid;
    }





    private static void createTestItem(String projectid) {
    }







}
