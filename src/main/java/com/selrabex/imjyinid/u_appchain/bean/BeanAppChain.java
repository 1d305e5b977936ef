/*
 * Represents one chain record that maps both to JSON (SerializedName) and to the local table
 * tblprojectgroup (DBFieldAnnotation), and keeps it in step with the server. saveToCloud sends the
 * fields; on an accepted reply it adopts the server id for a new record, registers it in
 * BeanAppChainTable, reloads that table and posts a group-change event. loadFromCloud fetches
 * details and merges them in through assign. setCurrent and getCurrentGroup manage the selected
 * chain id kept in AppChainGlobal, seeding it once from the ini.
 */
package com.selrabex.imjyinid.u_appchain.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.DBFieldAnnotation;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanBase;
import com.selrabex.imjyinid.event.EventChangeGroup;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//cs数据库格式，记录应用链数据
public class BeanAppChain extends BeanBase {
    public static  final String TBLNAME          = "tblprojectgroup";//数据库中表名
    @SerializedName("userid")
    @DBFieldAnnotation(name = "userid")
    public String userid;
    @SerializedName("id")
    @DBFieldAnnotation(name = "groupid")        //应用链ID
    public String appchainid;
    @SerializedName("name")
    @DBFieldAnnotation(name = "groupname")         //应用链名称
    public String name;
    @SerializedName("description")
    @DBFieldAnnotation(name = "groupdesp")   //应用链描述
    public String appchaindesp;
    @SerializedName("resources")
    @DBFieldAnnotation(name = "groupnum",type = "Integer")         //应用数量
    public int    appnum;
    @SerializedName("others")
    @DBFieldAnnotation(name = "misc")         //保留项
    public String misc;
    @SerializedName("img")
    @DBFieldAnnotation(name = "icon")        //应用链图标
    public String icon;
    /**
     * Has no annotations, so Gson fills it only when the JSON carries a "type" key;
     * BeanAppChainTable.loadFromJson sorts records into lists by it, and loadFromLocal sets it to
     * 1.
     */
    public Integer type;

    /**
     * getCurrentGroup returns an instance built this way when no chain is selected.
     */
    public BeanAppChain(){
        tblName=TBLNAME;
        appchainid ="999999";
        name = "未命名应用链";
    }
    /**
     * Used by getCurrentGroup for an id missing from the table map; the marker name stays until
     * loadFromCloud fills in the real fields.
     */
    public BeanAppChain(String grpid){
        tblName=TBLNAME;
        appchainid = grpid;
        name = "未入库";
    }
    public BeanAppChain(String id, String cont, String desp, int num) {
        tblName=TBLNAME;
        appchainid =  id;
        name = cont;
        appchaindesp = desp;
        appnum = num;
    }

    /**
     * Copies the content fields and timestamps but not appchainid, userid or type, so the object
     * keeps its identity while its content is replaced, and marks it loaded.
     */
    private void assign(BeanAppChain bb){
        this.name=bb.name;
        this.appchaindesp =bb.appchaindesp;
        this.appnum =bb.appnum;
        this.misc=bb.misc;
        this.icon=bb.icon;
        this.createTime=bb.createTime;
        this.updateTime=bb.updateTime;
        this.isLoaded=true;
    }

    /**
     * resources is always sent as 1 whatever appnum holds, and misc goes under the key "Others".
     * isNew comes from BeanBase; it is cleared after the first accepted save, so later calls
     * update the same record.
     */
    public void saveToCloud(){
        Map<String,Object> map=new HashMap<>();
        map.put("type","person");
        map.put("isNew", String.valueOf(isNew));
        map.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        map.put("chainId",this.appchainid);
        map.put("name",this.name);
        map.put("description",this.appchaindesp);
        map.put("resources",1);
        map.put("Others",this.misc);
        IMJHttpAsyncUtil httpAsyncUtil=new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncRequest(IMJConfig.normalUrl("http://appserver.example/prod-api/appchain/chain/save"), "GET", map, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                if(chkResponse(respondstr)) {
                    if(isNew){
                        isNew=false;
                        Cjson resultjson=new Cjson(respondstr);
                        // The reply to a new record carries the id the server assigned; it must
                        // replace the local id before addItem keys the record into ITEM_MAP.
                        appchainid =resultjson.getStr("id");
                        BeanAppChainTable.addItem(BeanAppChain.this);
                    }
                    // reload clears all three lists and fetches them again, so the object just
                    // added is replaced by fresh copies from the local table and the server.
                    BeanAppChainTable.reload();
                    EventBus.getDefault().post(new EventChangeGroup().changeGroup());
                }
            }

            @Override
            public void onFailed(int failcode, String message) {
                Clog.v("FAIL:"+failcode);
            }

            @Override
            public void onProgress(long bytesRead, long contentLength) {

            }
        });
    }

    /**
     * Sends this record's id and type and parses the reply as a single chain object. Only when
     * parsing gives an object is its content merged and the event posted. On failure isLoaded
     * stays false, so the next getCurrentGroup call asks again.
     */
    public void loadFromCloud(){
        String urlstr= IMJConfig.HttpServer+"/appchain/chain/detail";
        Map<String,Object> map=new HashMap<>();
        map.put("id",this.appchainid);
        map.put("type",this.type);

        map.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        IMJHttpAsyncUtil httpAsyncUtil=new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncRequest(urlstr, "GET", map, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                Clog.v("LOAD:"+respondstr);
                BeanAppChain bb=BeanAppChain.fromJson(respondstr);
                if(bb!=null){
                    assign(bb);
                    isLoaded=true;
                    EventBus.getDefault().post(new EventChangeGroup().changeGroup());
                }
            }

            @Override
            public void onFailed(int failcode, String message) {
                Clog.v("FAIL:"+failcode);
            }

            @Override
            public void onProgress(long bytesRead, long contentLength) {

            }
        });
    }
    /**
     * Only logs the outcome: callers take the record out of the local lists before calling, and
     * nothing local is restored if the request fails.
     */
    public void removeFromCloud(){
        Map<String,Object> map=new HashMap<>();
        map.put("type","person");
        map.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        map.put("chainId", appchainid);
        IMJHttpAsyncUtil httpAsyncUtil=new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncRequest(IMJConfig.normalUrl("http://appserver.example/prod-api/appchain/chain/delete"), "GET", map, new IMJHttpAsyncUtil.RequestListener() {

            @Override
            public void onSuccess(String respondstr) {
                if(chkResponse(respondstr)) {
                    Clog.v("DeleteSuccess");
                }
            }

            @Override
            public void onFailed(int failcode, String message) {
                Clog.v("FAIL:" + failcode);
            }

            @Override
            public void onProgress(long bytesRead, long contentLength) {

            }
        });
    }
    /**
     * Any Gson exception is swallowed and reported as null, so callers check for null instead of
     * catching.
     */
    public static BeanAppChain fromJson(String jsonstr){
        BeanAppChain bb;
        try {
            bb = new Gson().fromJson(jsonstr, new TypeToken<BeanAppChain>() {}.getType());
        }catch (Exception e){
            bb=null;
        }
        return bb;
    }

    /**
     * Makes only the first setCurrent call read PROJECTGROUPID from the ini; after that, a call
     * with an empty id keeps whatever id is current.
     */
    private static boolean behascurrentgroup=false;
    public static void setCurrent(String groupid){
        if(!behascurrentgroup){
            behascurrentgroup=true;
            AppChainGlobal.g_appchainid =IMJIni.getInstance().getString("PROJECTGROUPID","");
        }
        // An empty groupid leaves the id unchanged; e.g. a first call with "" just restores the
        // saved PROJECTGROUPID.
        if(!IMJString.isEmpty(groupid))
            AppChainGlobal.g_appchainid =groupid;
    }

    /**
     * With no id selected it returns a fresh default object. An id missing from ITEM_MAP gives a
     * new placeholder that is not added to the map. An unloaded record starts an async detail
     * fetch and an app-list reload and is returned at once with the fields it already has; the
     * filled data arrives later with EventChangeGroup.
     */
    public static BeanAppChain getCurrentGroup(){
        if(IMJString.isEmpty(AppChainGlobal.g_appchainid)) return new BeanAppChain();
        BeanAppChain bb=BeanAppChainTable.ITEM_MAP.get(AppChainGlobal.g_appchainid);
        if(bb==null) {
            bb=new BeanAppChain(AppChainGlobal.g_appchainid);
        }
        if(!bb.isLoaded){
            bb.loadFromCloud();
            BeanAppInfoTable.reload();
        }
        return bb;
    }
}
