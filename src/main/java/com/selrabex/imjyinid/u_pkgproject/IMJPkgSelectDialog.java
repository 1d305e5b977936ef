/*
 * Lets the user pick a user group, lists that group's package projects from the server, and marks
 * one project as current so its built package can be queried and downloaded. Network callbacks
 * fill listPkg or listGroup and then send an MSG_ code to m_selfHandler, which switches views,
 * refreshes the adapter or re-reads the saved current package. The current package is kept in
 * IMJIni under SAVED_CURPKGINFO as "pid,name,version,time"; submenu_setCurrentPkgAndDnld writes it
 * and MSG_REFRESHPKG reads it back. Opening the dialog loads the groups first, and the package
 * list is requested only once a group is set, through refreshPkgList's one-second delay.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonArray;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJNetUtil;
import com.selrabex.imjyinid.personal.bean.BeanUserGroup;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgAdapter;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgSelectDialog  extends Dialog implements View.OnClickListener,IMJPkgAdapterCallback{

    private Context m_context;
    private ListView lv_pkg;
    private ImageView iv_noproject,iv_busing;
    private LinearLayout ll_busing;
    private String status,m_usergroup,m_userencid,m_curpkgid;
    private IMJComboBox kcusergroup;
    private TextView tv_curpkgname,tv_updtime,tv_version;
    private IMJPkgAdapter adapterPkg;
    private List<BeanPkgProject> listPkg;
    private List<BeanUserGroup> listGroup=new ArrayList<>();
    private static final int MSG_REFRESHLIST=111,MSG_NOPACKAGE=112,MSG_RESHOW_GROUPLIST=113,MSG_REFRESHPKG=114;
    /**
     * Created along with the dialog object, so its messages and posted runnables run on that
     * thread's looper; the network callbacks change listPkg only inside runnables posted here.
     */
    private Handler m_selfHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESHLIST:

                    // An empty list hides the ListView and shows the no-project image instead of
                    // an empty list.
                    if(listPkg.size()>0) {
                        iv_noproject.setVisibility(View.GONE);
                        lv_pkg.setVisibility(View.VISIBLE);
                        adapterPkg.notifyDataSetChanged();
                    }else {
                        iv_noproject.setVisibility(View.VISIBLE);
                        lv_pkg.setVisibility(View.GONE);
                    }
                    break;
                case MSG_NOPACKAGE:
                    iv_noproject.setVisibility(View.VISIBLE);
                    lv_pkg.setVisibility(View.GONE);
                    break;
                case MSG_RESHOW_GROUPLIST:
                    List<String> listGroupName=new ArrayList<>();
                    for (int i=0;i<listGroup.size();i++){
                        String gname= listGroup.get(i).gname;
                        listGroupName.add(gname);
                    }
                    // The default entry makes this non-empty once loadAndSetGroupInfo has run: the
                    // combo box is refilled, the first entry selected and a package refresh
                    // scheduled, and the busy overlay is hidden in every case.
                    if(listGroupName.size()>0){
                        kcusergroup.setData(listGroupName);
                        kcusergroup.setSelected(0);
                        refreshPkgList();
                    }
                    ll_busing.setVisibility(View.GONE);
                    break;
                case MSG_REFRESHPKG:
                    String pkginfo= IMJIni.getInstance().getString("SAVED_CURPKGINFO");
                    if(null!=pkginfo){
                        // Limit -1 keeps trailing empty fields, so a saved string with an empty
                        // version or time still yields four or more parts and the index arithmetic
                        // below lines up.
                        String[] info=pkginfo.split(",",-1);
                        if(info.length>=4) {
                            m_curpkgid=info[0];
                            // The name is everything between the first comma and the last two
                            // fields, so a name containing commas survives: for "p1,My,Pkg,2,t"
                            // the start is 2+1=3 and the end is 13-1-1-2=9, giving "My,Pkg".
                            tv_curpkgname.setText(pkginfo.substring(info[0].length()+1, pkginfo.length()-info[info.length-2].length()-info[info.length-1].length()-2));
                            tv_version.setText(info[info.length-2]);
                            tv_updtime.setText(info[info.length-1]);
                        }
                    }

                    break;
            }
        }
    };

    public IMJPkgSelectDialog(Context context) {
        super(context, R.style.RoundCornerDialog);
        m_context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imj_pkg_selectdlg);
        m_userencid= AppIMJEditor.getInst().getEncryptUserId();
        initView();
    }

    public void initView(){
        tv_curpkgname=findViewById(R.id.tv_curpkgname);
        tv_updtime=findViewById(R.id.tv_updtime);
        tv_version=findViewById(R.id.tv_version);
        IMJView.setOnclicker(this,R.id.iv_go,this);

        kcusergroup=findViewById(R.id.kcusergroup);
        // Choosing a group from the drop-down reloads projects for the group text then shown,
        // after the one-second delay.
        kcusergroup.setListViewOnClickListener(v -> {
            refreshPkgList();
        });

        IMJView.setOnclicker(this,R.id.iv_go,this);
        iv_noproject=findViewById(R.id.iv_noproject);
        lv_pkg=findViewById(R.id.lv_project);
        ll_busing=findViewById(R.id.ll_busing);
        iv_busing=findViewById(R.id.iv_busing);
        listPkg=new ArrayList<>();
        adapterPkg=new IMJPkgAdapter(listPkg,m_context,this);
        lv_pkg.setAdapter(adapterPkg);
        lv_pkg.setOnItemClickListener((parent, view, position, id) -> {
        });
        // Groups are loaded before the saved current package is shown; the package list itself is
        // requested from the group-loading path, not here.
        loadAndSetGroupInfo();
        m_selfHandler.sendEmptyMessage(MSG_REFRESHPKG);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
    }

    /* 根据群组获取项目 */
    public void getPackageListByUserGroup(String userid, String usergroup){
        IMJHttpArgs params =new IMJHttpArgs();
        params.put("userId",userid);
        params.put("userGroup",usergroup);

        AsyncHttpUtil.requestByPost(m_context, IMJConfig.HttpServer+"/pkgproject/list", params, new AsyncHttpCallbackJsonArray() {
            @Override
            public void onJSONArrResponse(JSONArray jsonArray) {
                try {
                    // Built in a separate list and swapped into listPkg only on the handler's
                    // thread, so the adapter never sees a half-filled list. A missing key throws
                    // JSONException, which drops the whole response and leaves the old list on
                    // screen.
                    List<BeanPkgProject> newList=new ArrayList<>();

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject itemObj=jsonArray.getJSONObject(i);
                        BeanPkgProject beanPkgProject=new BeanPkgProject();
                        beanPkgProject.projectid=itemObj.getString("id");
                        beanPkgProject.mark=itemObj.getString("mark");
                        beanPkgProject.name=itemObj.getString("name");
                        beanPkgProject.printers=itemObj.getString("printers");
                        beanPkgProject.addTime=itemObj.getString("addTime");
                        beanPkgProject.version=itemObj.getString("version");
                        // The response rows carry no user id, so each bean gets the one the
                        // request was made with.
                        beanPkgProject.userid=userid;
                        newList.add(beanPkgProject);
                    }

                    m_selfHandler.post(() -> {
                        listPkg.clear();
                        listPkg.addAll(newList);
                        adapterPkg.notifyDataSetChanged();
                        m_selfHandler.sendEmptyMessage(MSG_REFRESHLIST);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
                super.onFailure(respond, rcode);
                // A failed request empties the list, which MSG_REFRESHLIST turns into the
                // no-project image.
                m_selfHandler.post(() -> {
                    listPkg.clear();
                    adapterPkg.notifyDataSetChanged();
                    m_selfHandler.sendEmptyMessage(MSG_REFRESHLIST);
                });
            }
        });
    }

    public void mt_starDoing() {
        // Posting to the main looper lets these be called from any thread to show or hide the busy
        // overlay.
        new Handler(Looper.getMainLooper()).post(() -> ll_busing.setVisibility(View.VISIBLE));
    }

    public void mt_stopDoing() {
        new Handler(Looper.getMainLooper()).post(() -> ll_busing.setVisibility(View.GONE));
    }

    /** 启动项目打包 */
    public void  submenu_startBuildPkgInstance(String pid,String version)
    {
        IMJHttpArgs params=new IMJHttpArgs();
        params.put("pid",pid);
        params.put("version",version);
        params.put("userId",m_userencid);
        AsyncHttpUtil.requestByPost(m_context, "http://api.example/prod-api/version/pack", params, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    JSONObject pkgstate=new JSONObject(respond);
                    String state=pkgstate.getString("status");
                    // Only status "1", "2" and "0" produce a toast; any other value is ignored
                    // without a message, and a reply that is not JSON only prints a stack trace.
                    if (state.equals("1"))
                        IMJToast.show("标记成功 正在打包 请稍后。。。");
                    else if (state.equals("2"))
                        IMJToast.show("正在生成对接包！！！");
                    else if (state.equals("0"))
                        IMJToast.show("标记失败 请重试！！！");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 获取此项目最新包并下载 */
    public void submenu_setCurrentPkgAndDnld(String pid,String pkgname,String version,String uptime) {
        // 查询状态，如果成功下载，否则提示打包状况
        IMJHttpArgs params = new IMJHttpArgs();
        String userencId = AppIMJEditor.getInst().getEncryptUserId();
        params.put("userId", userencId);
        params.put("pid",pid);
        params.put("version",version);

        // Saved and shown before the server is asked, so the header names this package as current
        // whatever the query returns.
        String pkg=pid+","+pkgname+","+version+","+uptime;
        IMJIni.getInstance().setStr("SAVED_CURPKGINFO",pkg).commit();
        m_selfHandler.sendEmptyMessage(MSG_REFRESHPKG);

        AsyncHttpUtil.requestByPost(m_context, "http://api.example/prod-api/version/QueryPack", params, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    JSONObject pkginfo=new JSONObject(respond);
                    String status=pkginfo.getString("status");
                    if (status.equals("0"))
                        IMJToast.show("暂无对接包生成！！！");
                    else if (status.equals("1")) {
                        IMJToast.show("正在下载对接包， 请稍后！！！");
                        // Only status "1" starts a download. The URL repeats pid, version and the
                        // encrypted user id as query parameters, and the file is saved under a
                        // fixed name in the user's data path.
                        downPack("http://api.example/prod-api/version/downPackZip?pid="+pid+"&version="+version+"&userId="+userencId,"TestPack.zip");
                    }
                    else if (status.equals("2")) {
                        // Status "2" reports a queue position, estimated at three minutes per
                        // place: index 4 shows an estimate of 12 minutes.
                        int index=pkginfo.getInt("index");
                        IMJToast.show("处于打包队列第"+index+"个,预计"+index*3+"分钟后开始打包！！");
                    }
                    else if (status.equals("3")) {
                        // For status "3" the same index field is read as seconds already spent
                        // packing.
                        int index=pkginfo.getInt("index");
                        IMJToast.show("正在打包 已耗时"+index+"秒！！");
                    }
                    else if(status.equals("-4"))
                        IMJToast.show("打包异常 请检查模板文档！！！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void downPack(String downurl,String fineanme){
        new Thread(){
            @Override
            public void run() {

                String saveFileName = fineanme;
                // Each callback posts its toast to the main looper because Toast needs a looper
                // thread and the callbacks may arrive on a background one; progress updates are
                // ignored.
                AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), saveFileName, new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(m_context, "下载完成!!!", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        //下载失败
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(m_context, "下载失败 请稍后重试!!!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        }.start();

    }

    @Override
    public void showDlgMenu(String projectid,String projectname,String mark, String printers, String versionNum, String updtime) {
        // Adapter callback for a tapped project: mark and printers go unused, and the other values
        // make the project current and query its package.
        submenu_setCurrentPkgAndDnld(projectid,projectname,versionNum,updtime);
    }

    private void refreshPkgList(){
        // The group text is read when the delayed task runs, one second later, not when the
        // refresh is requested; calls made in quick succession each send their own request.
        new Handler().postDelayed(() -> {
            m_usergroup=kcusergroup.getText();
            getPackageListByUserGroup(m_userencid,m_usergroup);
        },1000);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item forces a reload of the current group's projects.
            refreshPkgList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadAndSetGroupInfo(){//列表第一项默认为"全局"
        // The list is rebuilt from scratch with the default "全局" entry first, and server groups
        // are appended after it.
        listGroup.clear();
        BeanUserGroup beanUserGroupDef=new BeanUserGroup();
        beanUserGroupDef.gid="全局";
        beanUserGroupDef.gname="全局";
        listGroup.add(beanUserGroupDef);

        kcusergroup.setSelected(0);
        m_usergroup="全局";

        // Without a network the method stops here: neither groups nor packages are requested and
        // MSG_RESHOW_GROUPLIST is not sent.
        if(!IMJNetUtil.isNetConnected(m_context)) return;

        // A user who is not logged in gets no group request; packages are fetched for whatever the
        // combo box currently shows.
        if(!AppIMJEditor.getInst().isLogin()){
            refreshPkgList();
            return;
        }
        IMJHttpArgs args=new IMJHttpArgs();
        args.put("userId", m_userencid);
        AsyncHttpUtil.requestByPost(m_context, "http://api.example/prod-api/user/grouplistbyuser", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson cjson) {
                JSONArray arrayItems=cjson.getArray("data");
                if(null!=arrayItems){
                    for (int i=0;i<arrayItems.length();i++){
                        // An entry that fails to parse is skipped, and the remaining entries are
                        // still added.
                        try {
                            JSONObject jsonObject=arrayItems.getJSONObject(i);

                            Cjson itemCjson=new Cjson(jsonObject);
                            BeanUserGroup beanUserGroup=new BeanUserGroup();
                            beanUserGroup.gid=itemCjson.getStr("groupid");
                            beanUserGroup.gname=itemCjson.getStr("groupname");
                            beanUserGroup.gowner=itemCjson.getStr("groupowner");
                            beanUserGroup.status=itemCjson.getInt("status");
                            listGroup.add(beanUserGroup);//在前面已添加一项为 "全局" 的默认项
                        } catch (JSONException e) {  }
                    }
                }
                // Sent even when "data" is missing, so the combo box is still filled with the
                // default entry and the busy overlay is hidden.
                m_selfHandler.sendEmptyMessage(MSG_RESHOW_GROUPLIST);
            }
        });

    }
}
