/*
 * Represents one item of an app chain project and keeps it in step with a remote service over
 * HTTP. Gson fills the annotated fields from the service's JSON. The local settings (file, print
 * position, model and label path, auto-add flag, database path and type) travel to and from the
 * server packed into the single others string, through compactOthers and exPlainOthers. Save, load
 * and delete send asynchronous requests whose callbacks update this object and the shared lists in
 * BeanAppItemTable, and post EventChangeItem over EventBus; saveToCloudSync does the save on the
 * calling thread. The current item id lives in AppChainGlobal.g_appitemid, and
 * getCurrentProjectItem resolves it, starting a load when needed.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanBase;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.net.IMJHttpSyncUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeanAppItem extends BeanBase implements Cloneable {
    @SerializedName("appid")
    public String appid;
    @SerializedName("id")
    public String itemid = "";
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String desp;
    @SerializedName("data")
    public String originData;
    @SerializedName("others")
    public String others;

    /**
     * saveToCloud puts no separate parameter for localfile, printpos, modelid, labelpath,
     * autoaddrecord, dbpath or dbtype, so these reach the server only inside the others string
     * built by compactOthers.
     */
    public String localfile;
    public int printpos;
    public String labelpath;//模版路径
    public String modelid;
    public int autoaddrecord;
    @SerializedName("dbpath")
    public String dbpath;
    @SerializedName("dbtype")
    public String dbtype;




    public BeanAppItem() {
    }

    public BeanAppItem(String id, String name, String desp) {
        this.itemid = id;
        this.name = name;
        this.desp = desp;
    }

    @Override
    public String toString() {
        return name + "(" + itemid + ")" + desp;
    }


    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Copies the server-side fields and the unpacked settings from bb, but not localfile.
     * loadItemFromCloud calls exPlainOthers right after this, so the values unpacked from others
     * replace the printpos, modelid, labelpath, autoaddrecord, dbpath and dbtype copied here.
     */
    public void assign(BeanAppItem bb) {
        this.appid = bb.appid;
        this.itemid = bb.itemid;
        this.name = bb.name;
        this.originData = bb.originData;
        this.dbtype = bb.dbtype;
        this.dbpath = bb.dbpath;

        this.printpos = bb.printpos;
        this.modelid = bb.modelid;
        this.labelpath = bb.labelpath;
        this.autoaddrecord = bb.autoaddrecord;
        this.others = bb.others;

        this.desp = bb.desp;
        this.createTime = bb.createTime;
    }

    /**
     * Compares the seven string fields through IMJString.equals and ignores the packed settings
     * and others. bb must not be null. Its parameter type differs from Object.equals, so it does
     * not override it, and collections such as ITEMS do not use it.
     */
    public boolean Equals(BeanAppItem bb) {
        if (!IMJString.equals(this.appid, bb.appid)) return false;
        if (!IMJString.equals(this.itemid, bb.itemid)) return false;
        if (!IMJString.equals(this.name, bb.name)) return false;
        if (!IMJString.equals(this.desp, bb.desp)) return false;
        if (!IMJString.equals(this.originData, bb.originData)) return false;
        if (!IMJString.equals(this.dbpath, bb.dbpath)) return false;
        if (!IMJString.equals(this.dbtype, bb.dbtype)) return false;
        return true;
    }


    public void saveToCloud() {
        String url = IMJConfig.normalUrl("https://api.example/prod-api/appchain/item/save");
        // Repacks the settings first so the others parameter matches the current field values.
        others = compactOthers();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("projectID", appid);
        params.put("id", itemid);
        params.put("name", name);
        params.put("description", desp);
        params.put("data", originData);
        params.put("others", others);

        params.put("resources", "1");
        params.put("isNew", String.valueOf(isNew));

        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                if (!chkResponse(respondstr)) return;
                // Only a first save takes the id assigned by the server. The item is then
                // registered in the table and isNew is cleared, so later saves send isNew=false.
                if (isNew) {

                    Cjson cjson = new Cjson(respondstr);
                    itemid = cjson.getStr("id");
                    isNew = false;

                    BeanAppItemTable.addItem(BeanAppItem.this);
                    EventBus.getDefault().post(new EventChangeItem().changeItem(itemid));

                }
                // Every accepted response, first save or not, posts a list refresh.
                BeanAppItemTable.refreshCompleteListView();
            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                Clog.v("FAIL:" + failcode + ":" + errmsg);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }

    /**
     * Packs the settings as localfile;printpos;modelid:labelpath;autoaddrecord;dbpath;dbtype; with
     * a colon between model id and label path. For example, a, 2, m, p, 0, d, t gives
     * "a;2;m:p;0;d;t;". A null String field is written as the text null by string concatenation
     * and is read back as that text.
     */
    public String compactOthers() {
        return localfile + ";" + printpos + ";" + modelid + ":" + labelpath + ";"
                + autoaddrecord + ";"
                + dbpath + ";" + dbtype + ";";
    }

    //字符串拆分(分步处理)
    public void exPlainOthers() {
        // An empty or missing others leaves every field as it is.
        if (IMJString.isEmpty(others)) return;

        // split keeps trailing empty parts. So "a;2;m:p;0;d;;" gives seven parts, and dbtype is
        // read as empty.
        String[] mys = others.split(";", -1);
        // With fewer than three parts, such as "a;2", nothing is read. The trailing separator
        // written by compactOthers normally yields seven parts.
        if (mys.length < 3) return;

        localfile = mys[0];
        printpos = IMJString.parseStringToInt(mys[1]);
        // An empty third part keeps the current modelid and labelpath. A third part of "m" with no
        // colon sets modelid to m and leaves labelpath unchanged.
        if (!IMJString.isEmpty((mys[2]))) {
            String[] subs = mys[2].split(":");
            modelid = subs[0];
            if (subs.length > 1)
                labelpath = subs[1];
        }
        if (mys.length > 3) {
            // Integer.parseInt throws NumberFormatException when this part is empty or not a
            // number, and dbpath and dbtype are then not read.
            autoaddrecord = Integer.parseInt(mys[3]);
        }

        // dbpath and dbtype need at least six parts; with five parts they keep their old values.
        if (mys.length > 5) {
            dbpath = mys[4];
            dbtype = mys[5];
        }
    }

    /**
     * isLoading stays true until a callback ends, so getCurrentProjectItem does not start a second
     * detail request for the same item meanwhile.
     */
    public void loadItemFromCloud() {
        isLoading = true;

        String url = IMJConfig.HttpServer + "/appchain/item/detail";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("id", itemid);

        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                Clog.v("LOAD:" + respondstr);
                BeanAppItem bb;
                try {
                    bb = new Gson().fromJson(respondstr,
                            new TypeToken<BeanAppItem>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    // On unparsable JSON, and on network failure below, only isLoading is cleared.
                    // isLoaded keeps its value, so the next getCurrentProjectItem call retries.
                    Clog.v("FAIL:" + itemid);
                    isLoading = false;
                    return;
                }

                if (bb != null) {
                    Clog.v("SUCCESS:" + itemid);
                    assign(bb);
                    // Must run after assign, because assign copied others and the settings are
                    // unpacked from it.
                    exPlainOthers();
                    isLoaded = true;
                    // A detail reply without appid falls back to the current project id.
                    if (IMJString.isEmpty(BeanAppItem.this.appid)) {
                        BeanAppItem.this.appid = AppChainGlobal.g_appid;
                    }

                    EventBus.getDefault().post(new EventChangeItem().changeItem(itemid));

                }

                // Also reached when Gson returns null, for example for an empty body; the item is
                // then marked loaded with its old fields and no event is posted.
                isLoading = false;
                isLoaded = true;
            }

            @Override
            public void onFailed(int failcode, String errmsg) {
                Clog.v("FAIL:" + failcode);
                isLoading = false;
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }


    /**
     * The local table entry is removed only after chkResponse accepts the reply, so a failed
     * delete keeps the item listed.
     */
    public void removeFromCloud() {
        String url = IMJConfig.normalUrl("https://api.example/prod-api/appchain/item/delete");
        Map<String, Object> params = new HashMap<>();
        params.put("type", "person");
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("Id", itemid);

        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        mUtil.asyncRequest(url, "GET", params, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {

                if (chkResponse(respondstr)) {
                    BeanAppItemTable.delItem(itemid);
                    BeanAppItemTable.refreshListView();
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

    public void loadFromFile(String filename) {
        if (new File(filename).exists() == false) return;


    }


    // 同步请求
    public void saveToCloudSync(Context context) {
        // It sends the same parameters as saveToCloud but waits for the reply on the calling
        // thread. Unlike the asynchronous save, it posts no EventChangeItem and no list refresh.
        others = compactOthers();

        String url = IMJConfig.normalUrl("https://api.example/prod-api/appchain/item/save");
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        params.put("projectID", appid);
        params.put("id", itemid);
        params.put("name", name);
        params.put("description", desp);
        params.put("data", originData);
        params.put("others", others);

        params.put("resources", "1");
        params.put("isNew", String.valueOf(isNew));


        IMJHttpAsyncUtil mUtil = new IMJHttpAsyncUtil();
        IMJHttpSyncUtil util = new IMJHttpSyncUtil();
        String respondstr = util.doRequest(context, url, params);
        if (chkResponse(respondstr)) {
            if (isNew) {

                Cjson cjson = new Cjson(respondstr);
                itemid = cjson.getStr("id");
                isNew = false;
                BeanAppItemTable.addItem(BeanAppItem.this);

            }
        }
    }


    /**
     * An empty id is ignored, leaving the previous current item.
     */
    public static void setCurrent(String appitemid) {
        if (!IMJString.isEmpty(appitemid))
            AppChainGlobal.g_appitemid = appitemid;

    }

    static public BeanAppItem getCurrentProjectItem() {
        // Without a current id, a fresh item is returned and stored nowhere.
        if (IMJString.isEmpty(AppChainGlobal.g_appitemid)) {

            return new BeanAppItem();
        }
        BeanAppItem app = BeanAppItemTable.ITEM_MAP.get(AppChainGlobal.g_appitemid);
        // An id not yet in the table gets a placeholder holding only that id. It is added to both
        // ITEMS and ITEM_MAP, so later calls return the same object.
        if (app == null) {
            app = new BeanAppItem();
            app.itemid = AppChainGlobal.g_appitemid;
            BeanAppItemTable.ITEMS.add(app);
            BeanAppItemTable.ITEM_MAP.put(AppChainGlobal.g_appitemid, app);

        }
        // The load is asynchronous, so the returned item may still be empty. Its fields are filled
        // when the reply arrives, and EventChangeItem announces this.
        if (!app.isLoaded && !app.isLoading) {
            app.loadItemFromCloud();

        }
        return app;
    }


    public static void clearPersons() {
    }


}
