/*
 * Edits one packaging model and keeps the screen in step with the server. onCreate reads the
 * package, entity and model ids from the Intent. If no model id is given, it makes a UUID and
 * posts /pkgmodel/new. loadModelInfo fills m_bean from /pkgmodel/detail, and the Handler copies
 * m_bean into the name field, path label, preview image, printer-type combo and item list. The
 * buttons save the name, add or pick templates through launcherForChangeModel (which reloads on
 * RESULT_OK), or download the model file and open it in LabelEditActivity. An EventModelEdited
 * event then uploads that same local file to /pkgmodel/up.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventModelEdited;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgEntityModelItemAdapter;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgFile;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModel;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModelItem;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打包，编辑Model
 */
public class IMJPkgModelEdit_Activity extends IMJTitleActivity
        implements View.OnClickListener, PkgAdapterCallback {
    /**
     * Id of the model being edited, taken from the Intent or generated in onCreate; every request
     * on this screen sends it.
     */
    public String m_modelid;
    ImageView iv_show_template;
    /**
     * Placeholder image that the Handler shows only when the loaded model has no items.
     */
    public ImageView iv_norelyon;

    public String m_pkgid;
    public String m_entityid;

    private ListView lv_itemlist;
    /**
     * Backing list of the item adapter; the Handler refills it from m_bean.list after each load.
     */
    private List<BeanPkgModelItem> m_itemlist;
    private IMJPkgEntityModelItemAdapter m_adapterItem;

    /**
     * Filled in place by the /pkgmodel/detail callback; its list is also what the combo positions
     * and btn_remove index into.
     */
    BeanPkgModel  m_bean;
    IMJComboBox kmc_type;
    /**
     * Printer type of each item, kept in the same order as m_bean.list, so an index into this list
     * also addresses the matching item there.
     */
    List<String> m_names;
    EditText et_name;
    TextView tv_path;
    public String m_userid;
    public String m_encuserid;
    /**
     * Shared by btn_add and btn_select; an OK result from either child screen reloads the model
     * from the server.
     */
    ActivityResultLauncher<Intent> launcherForChangeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("对接模板信息");

        Intent intent = getIntent();

        m_encuserid=AppIMJEditor.getInst().getEncryptUserId();
        m_userid=AppIMJEditor.getInst().getUid();

        m_pkgid = intent.getStringExtra("pkgid");
        m_entityid=intent.getStringExtra("entityid");
        m_modelid=intent.getStringExtra("modelid");
        // A missing or empty id means a new model: the id is made here on the client, and the
        // server is told about it before any detail is loaded.
        if(IMJString.isEmpty(m_modelid)){
            m_modelid=IMJString.genUUID();
            doCreateNewModel(this,m_entityid,m_modelid);
        }
        m_bean = new BeanPkgModel();

        m_names=new ArrayList<>();

        initView();

        // Registration happens in onCreate because the ActivityResult API needs launchers
        // registered before the activity is started.
        launcherForChangeModel =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if(result.getResultCode() == Activity.RESULT_OK){
                                loadModelInfo(this);
                            }
                        }
                );

        loadModelInfo(this);
        // The editor tells this screen through EventModelEdited that the model was saved.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from delivering EventModelEdited to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pkgentity_model_edit_activity;
    }

    private void initView() {
        kmc_type = (IMJComboBox) findViewById(R.id.kmc_type);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_path = (TextView) findViewById(R.id.tv_path);
        iv_show_template = (ImageView) findViewById(R.id.iv_show_template);
        iv_norelyon=(ImageView)findViewById(R.id.iv_norelyon);
        lv_itemlist = (ListView) findViewById(R.id.lv_relyonlist);
        // The picked position indexes m_bean.list directly, which works because m_names was built
        // from that list in the same order.
        kmc_type.setListViewOnClickListener(pos->{
            tv_path.setText(m_bean.list.get(pos).path) ;
        });
        IMJView.setOnclicker(this, R.id.iv_finish,this);
        IMJView.setOnclicker(this, R.id.btn_save, this);
        IMJView.setOnclicker(this, R.id.btn_add, this);
        IMJView.setOnclicker(this, R.id.btn_remove, this);
        IMJView.setOnclicker(this, R.id.btn_select, this);
        IMJView.setOnclicker(this, R.id.btn_edit,this);
        m_names = new ArrayList<>();

        kmc_type.setData(m_names);
        m_itemlist = new ArrayList<>();
        // Passing this as PkgAdapterCallback lets the adapter ask for a reload through
        // onListNeedChanged.
        m_adapterItem = new IMJPkgEntityModelItemAdapter(m_itemlist, this, null);
        lv_itemlist.setAdapter(m_adapterItem);
    }

    /**
     页面加载完成*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IMJView.setText(IMJPkgModelEdit_Activity.this,R.id.et_name, m_bean.name);
            // Long paths are cut down by IMJString.getShortStr with a limit of 30 so the label
            // stays readable; the full path is still shown when an item is picked in the combo.
            tv_path.setText(IMJString.getShortStr(m_bean.path,30));
            iv_show_template.setImageBitmap(m_bean.img);
            m_names.clear();
            for(BeanPkgModelItem item: m_bean.list){
                m_names.add(item.printerType);
            }
            kmc_type.setData(m_names);
            m_itemlist.clear();
            m_itemlist.addAll(m_bean.list);
            // With no items the placeholder is shown and the existing adapter is just refreshed;
            // otherwise a new adapter is built over the refilled list and attached.
            if(m_itemlist.size()==0){
                iv_norelyon.setVisibility(View.VISIBLE);
                m_adapterItem.notifyDataSetChanged();
            }else{
                iv_norelyon.setVisibility(View.GONE);
                m_adapterItem = new IMJPkgEntityModelItemAdapter(m_itemlist, IMJPkgModelEdit_Activity.this, null);
                lv_itemlist.setAdapter(m_adapterItem);
                m_adapterItem.notifyDataSetChanged();
            }

        }
    };
    /********************************************************
     加载变更信息
     @param context
 *******************************************************/
    private void loadModelInfo(Activity context){
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        args.put("modelid",m_modelid);
        AsyncHttpUtil.requestByPost(context, IMJConfig.HttpServer + "/pkgmodel/detail",
                args, new AsyncHttpCallbackJsonObject() {
                    @Override
                    public void onJsonResponse(Cjson json) {
                        Cjson jsonData= json.getJson("data");
                        m_bean.pkgid=m_pkgid;
                        m_bean.modelid=jsonData.getStr("modelid");
                        m_bean.name=jsonData.getStr("modelname");
                        m_bean.path=jsonData.getStr("path");//模板路径
                        m_bean.img=IMJBitmap.base64ToBitmap(jsonData.getStr("img"));
                        m_bean.size=jsonData.getStr("modelsize");
                        m_bean.seq=jsonData.getStr("seq");
                        m_bean.printtimes=jsonData.getInt("printTimes");
                        JSONArray array = jsonData.getArray("items");
                        // Clearing first means a reload replaces the items instead of appending
                        // duplicates.
                        m_bean.list.clear();
                        // A reply without an "items" array leaves the list empty, so the Handler
                        // shows the placeholder.
                        if(array!=null)
                            for(int i=0;i<array.length();i++){
                                // A malformed entry is skipped by itself; the entries before and
                                // after it are still added.
                                try {
                                    Cjson jsonItem = new Cjson(array.getJSONObject(i));
                                    BeanPkgModelItem item=new BeanPkgModelItem();
                                    item.pkgid=m_pkgid;
                                    item.modelid=jsonItem.getStr("modelid");
                                    item.itemid=jsonItem.getStr("itemid");
                                    item.labelid=jsonItem.getStr("labelid");
                                    item.printerType=jsonItem.getStr("printertype");
                                    item.path=jsonItem.getStr("path");
                                    item.labelimage = IMJBitmap.base64ToBitmap(jsonItem.getStr("labelimage"));
                                    m_bean.list.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        // The message code is not checked by the Handler; any message triggers the
                        // redraw.
                        handler.sendEmptyMessage(99);

                    }
                });
    }
    /**
     * Registers the locally generated model id with the server under the given package and entity;
     * the reply is only logged.
     */
    private void doCreateNewModel(Activity context,String entityid,String modelid) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        args.put("pkgid",m_pkgid);
        args.put("entityid",entityid);
        args.put("modelid",modelid);
        AsyncHttpUtil.requestByPost(context, IMJConfig.HttpServer + "/pkgmodel/new",
                args, new AsyncHttpCallbackJsonObject() {
                    @Override
                    public void onJsonResponse(Cjson json) {
                        Clog.v("对接模板创建成功");
                    }
                });
    }
    /**
     * Sends only the edited name, with print times fixed at "1". An empty name shows a toast and
     * sends no request.
     */
    private void doSaveModelInfo() {
        String modelname=et_name.getText().toString();
        if(IMJString.isEmpty(modelname)){
            IMJToast.show("请填写保存模板信息");
            return;
        }

        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_encuserid);
        args.put("modelId",m_modelid);
        args.put("modelName",modelname);
        args.put("printtimes", String.valueOf(1));
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgmodel/save",
                args, new AsyncHttpCallbackJsonObject() {
                    @Override
                    public void onJsonResponse(Cjson json) {
                        Clog.v("对接模板修改成功");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:{
                finish();
            }break;
            case R.id.btn_save:{
                //保存修改信息
                doSaveModelInfo();
            }break;
            case R.id.btn_add:{
                Intent intent=new Intent(this,  IMJPkgModelRelyonActivity.class);
                intent.putExtra("type","new");
                intent.putExtra("pkgid",m_pkgid);
                intent.putExtra("modelid",m_modelid);
                launcherForChangeModel.launch(intent);
            }break;
            // Removes the entry whose printer type matches the combo text, from both m_names and
            // m_bean.list at the same index. If the text is not found, indexOf gives -1 and
            // nothing changes. If two items share a printer type, only the first one goes. No
            // request is sent here.
            case R.id.btn_remove:{
                String cmc = kmc_type.getText();
                int idx = m_names.indexOf(cmc);
                if( idx >= 0) {
                    m_names.remove(idx);
                    m_bean.list.remove(idx);
                }
            }break;

            case R.id.btn_select:{
                //选择模板
                Intent intent=new Intent(this, IMJPkgFile_AddActivity.class);
                intent.putExtra("type","model");
                intent.putExtra("pkgid",m_pkgid);
                intent.putExtra("entityid",m_entityid);
                intent.putExtra("modelid",m_modelid);
                // An empty item id marks the choice as applying to the model itself rather than to
                // one of its items.
                intent.putExtra("itemid","");
                intent.putExtra("userid",m_encuserid);
                launcherForChangeModel.launch(intent);
            }break;
            case R.id.btn_edit:{
                //直接编辑并上传......
                chkDnldAndEditModel(m_modelid);
            }break;
        }

    }
    /*******************************************************
     检查是否已下载，没有下载，否则编辑
     ********************************************************/
    String localTempFile;
    /**
     * If a local copy already exists, the editor opens at once. Otherwise the file is fetched from
     * /pkgmodel/down, with userId and modelid as query parameters, into the temp folder as modid +
     * ".xlsd". The outcome is handled on the main looper so the toast, the field update and the
     * activity start all run on the UI thread.
     */
    private void chkDnldAndEditModel(String modid){
        if(!IMJString.isEmpty(localTempFile)) {
            editTheDnldedModel();
            return;
        }

        String postUrl=IMJConfig.HttpServer + "/pkgmodel/down?userId="
                +m_encuserid+"&modelid="+modid;

        AsyncDnldUtil.get().downloadFile(postUrl, IMJConfig.getTempPath(), modid + ".xlsd",
                new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        Handler mHandler=new Handler(getMainLooper());
                        mHandler.post(()->{
                            IMJToast.show("下载完成！！");
                            localTempFile = file.getAbsolutePath();
                            editTheDnldedModel();
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Handler mHandler=new Handler(getMainLooper());
                        mHandler.post(()->{
                            // Resetting the path makes the next tap on btn_edit try the download
                            // again.
                            localTempFile = null;
                            IMJToast.show("下载失败 请稍后重试!!!");
                        });
                    }

                });
    }

    @Override
    public void onListNeedChanged() {
        loadModelInfo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            loadModelInfo(this);
        }
    }

    /**
     * Opens the label editor on the local copy with from=pkgmngs and action=edit; it must only be
     * called once localTempFile has been set.
     */
    private void editTheDnldedModel(){

        //进入编辑界面
        Intent intent = new Intent();
        intent.setClass(this,  LabelEditActivity.class);
        intent.putExtra("from", "pkgmng");
        intent.putExtra("action", "edit");
        intent.putExtra("xpath", localTempFile);
        startActivity(intent);
    }

    @Subscribe
    public void OnReceiveEvent(EventModelEdited msg){
        BeanPkgFile file = new BeanPkgFile();
        file.pkgid=m_pkgid;
        file.modelid=m_modelid;
        file.itemid="";
        file.fileName=localTempFile;
        file.filePath=localTempFile;
        file.userid=m_userid;
        postUpldModelLabelFile(file);
    }

    public void postUpldModelLabelFile(final BeanPkgFile bean) {
        HashMap<String/*文件::名称*/, String> param = new HashMap<>();
        // Pipe-joined upload descriptor; for example, file name a.xlsd, package p, model m, empty
        // item id and user u give "a.xlsd|p|m||u".
        String fileparam=bean.fileName+"|"+bean.pkgid+"|"+bean.modelid+"|"+bean.itemid+"|"+bean.userid;
        Clog.v("up:" + fileparam);
        OkHttpUtil.postFiles(IMJConfig.HttpServer + "/pkgmodel/up",
                new File(bean.filePath), fileparam, param, new  Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("上传失败：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String ret = response.body().string();
                        try {
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("code");
                            // Success is judged by the "code" field matching
                            // AsyncHttpUtil.OK_CODE; any other code shows the server's "msg" text.
                            if (!AsyncHttpUtil.OK_CODE.equals(code)) {
                                IMJToast.show(json.optString("msg"));
                            } else {
                                IMJToast.show("添加成功");
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed, and no toast is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
