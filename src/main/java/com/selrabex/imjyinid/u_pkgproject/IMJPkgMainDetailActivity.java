/*
 * Shows one package project and lets the user edit, delete or build it locally. On each resume it
 * fetches the project's printers and mark, then its entity list; both replies reach the views
 * through the handler. Building is a chain of posts: the generation info is written as the package
 * description, the label type JSON follows, then each template the server lists is downloaded as
 * an XML file. Two counters decide when to announce that the build is complete. Refresh, entity
 * creation and the document list all reuse the id, version and user id read from the launching
 * intent.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.listutil.WaveSwipeRefreshLayout;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgEntityAdapter;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgEntity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgMainDetailActivity extends IMJTitleActivity implements View.OnClickListener,
        WaveSwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the launching intent, defaulting to true when the extra is absent, and sent
     * unchanged as the isNew flag on every save.
     */
    private boolean isNew;
    public ImageView iv_new_entity;
    public ImageView iv_enter_doc;
    public ListView lv_entities;
    public List<BeanPkgEntity> m_listEntity;
    public IMJPkgEntityAdapter adapter;
    public WaveSwipeRefreshLayout swipeRefreshLayout;
    public ImageView iv_no_entities;
    /**
     * Set once in onCreate from the intent extras pkgId, pkgName and pkgVersion; these values
     * identify the project in every request.
     */
    public String m_pkgId;
    public String m_pkgName;
    public String m_version;
    public String status;
    public String m_userid;
    private IMJEditTextView ed_pkgmark;
    private String m_usergroups;
    /**
     * Filled from getPkgInfo's reply and copied into the mark field when message 1 is handled.
     */
    private String m_mark;
    /**
     * Starts at the intent's version parsed to an int and is sent as versionNum on save, while
     * every request still sends the m_version string.
     */
    IMJQuantityView ed_pkgversion;

    public IMJEditTextView ed_pkgname;
    private IMJEditTextView ed_printers;
    public Button btnsave, btndelete, btnbuild;
    /**
     * Filled from getPkgInfo's reply and copied into the printer field when message 1 is handled.
     */
    private String m_printers;
    /**
     * Holds the template count from the latest model list; m_hasdnld counts successful downloads.
     * Completion is announced when the second reaches the first, so a single failed download keeps
     * the prompt from appearing.
     */
    private int m_needdnld;
    private int m_hasdnld;

    @Override
    protected int getLayoutId() {
        return R.layout.pkgmain_detail_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("对接项目");
        // Sent as userId in every request this screen makes and passed to both child screens.
        m_userid = AppIMJEditor.getInst().getEncryptUserId();

        Intent intent = getIntent();
        isNew = intent.getBooleanExtra("isNew", true);
        m_pkgId = intent.getStringExtra("pkgId");
        m_pkgName = intent.getStringExtra("pkgName");
        m_version = intent.getStringExtra("pkgVersion");

        ed_pkgname = findViewById(R.id.ed_pkgname);
        ed_printers = findViewById(R.id.ed_pkgprinters);

        ed_pkgmark = findViewById(R.id.ed_pkgmark);


        ed_pkgversion = findViewById(R.id.ed_pkgversion);

        ed_pkgname.setText(m_pkgName);

        ed_pkgversion.setQuantity(IMJString.parseStringToInt(m_version));
        btnsave = findViewById(R.id.btnsave);
        btnsave.setOnClickListener(this);

        btndelete = findViewById(R.id.btndelete);
        btndelete.setOnClickListener(this);

        btnbuild = findViewById(R.id.btnbuild);
        btnbuild.setOnClickListener(this);
        iv_new_entity = findViewById(R.id.iv_new_entity);
        iv_new_entity.setOnClickListener(this);
        iv_enter_doc = findViewById(R.id.iv_enter_doc);
        iv_enter_doc.setOnClickListener(this);
        iv_no_entities = findViewById(R.id.iv_show_no_projectlabel);
        lv_entities = findViewById(R.id.lv_show_project_label);
        swipeRefreshLayout = findViewById(R.id.main_swipe);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setWaveColor(Color.argb(100, 255, 0, 0));
        // Tapping a row only sets the wave colour to a random value; it opens nothing.
        lv_entities.setOnItemClickListener((parent, view, position, id) -> swipeRefreshLayout.setWaveColor(new Random().nextInt(16777215) + 2131099736));
        // The adapter holds this same list object, so message 0 updates the rows by changing the
        // list in place rather than replacing the reference.
        m_listEntity = new ArrayList<>();
        adapter = new IMJPkgEntityAdapter(m_listEntity, getApplication());
        lv_entities.setAdapter(adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so entities added in the child screens show up once
        // they close. The entity list itself is requested from getPkgInfo's reply.
        getPkgInfo(m_userid, m_pkgId, m_version);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Waits 3000 ms, then requests the entity list and hides the refresh indicator at once,
        // without waiting for the reply.
        new Handler().postDelayed(() -> {
            getEntityList(m_userid, m_pkgId, m_version);
            swipeRefreshLayout.setRefreshing(false);
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_settings) {
            // Shows the indicator first, because refresh only ever turns it off.
            swipeRefreshLayout.setRefreshing(true);
            refresh();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnbuild:
                buildPkgProject();
                break;
            case R.id.btndelete:
                deletePkgProject();
                break;
            case R.id.btnsave:
                // A name made only of spaces counts as empty, but the untrimmed text is what gets
                // saved. Usergroups is always sent as an empty string from here.
                if (ed_pkgname.getText().toString().trim().length() > 0) {
                    saveEditProject(m_pkgId, ed_pkgname.getText().toString(), ed_printers.getText().toString(), "", ed_pkgmark.getText().toString(), (int) ed_pkgversion.getQuantity());
                } else {
                    Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_new_entity:
                // Both child screens get the same three extras, under the keys userid, projectId
                // and version.
                Intent newLabel = new Intent(this, IMJPkgEntity_NewActivity.class);
                newLabel.putExtra("userid", m_userid);
                newLabel.putExtra("projectId", m_pkgId);
                newLabel.putExtra("version", m_version);
                startActivity(newLabel);
                break;
            case R.id.iv_enter_doc:
                Intent doclist = new Intent(this, IMJPkgDocument_ListActivity.class);
                doclist.putExtra("userid", m_userid);
                doclist.putExtra("projectId", m_pkgId);
                doclist.putExtra("version", m_version);
                startActivity(doclist);
                break;

        }
    }

    private void deletePkgProject() {
        // YesNo is used as a blocking answer; any answer other than yes returns without sending
        // anything.
        if (!DialogPrompt.YesNo("要删除本对接包项目\n确定吗？")) return;
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pid", m_pkgId);
        args.put("version", m_version);
        args.put("userId", m_userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgproject/delete", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {
                // The screen closes whenever a JSON reply is delivered; the reply's content is not
                // checked here.
                finish();
            }
        });

    }

    /**
     * 构造包文件
     */
    private void buildPkgProject() {
        // Each build step starts the next from inside its own callback, so the order is
        // getGenInfo, gettypejson, getmodellist, then the downloads. An exception at any step ends
        // the chain with no message.
        if (!DialogPrompt.YesNo("要在本地生成对接包\n确定吗？")) return;

        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pid", m_pkgId);
        args.put("version", m_version);
        args.put("userId", m_userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkg/getGenInfo", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {
                try {
                    String data = json.getStr("data");
                    String pkgPath = IMJConfig.getPkgPath();
                    String fn_json = pkgPath + "/pkgdescription.json";
                    IMJFile.loadFileasString(fn_json);
                    // The package directory is cleared, then pkgdescription.json is written with
                    // the server's "data" string before the build continues.
                    IMJFile.deleteDir(pkgPath);
                    IMJFile.writeTxtToFile(data, pkgPath, "pkgdescription.json");
                    doBuildPkgProject();


                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Writes imjlabeltype.json and the template XMLs into the package directory, which
     * buildPkgProject has cleared.
     */
    private void doBuildPkgProject() {
        // Read before the request so the callback writes into the same directory that
        // buildPkgProject has just refilled.
        String pkgPath = IMJConfig.getPkgPath();


        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pkgid", m_pkgId);
        args.put("version", m_version);
        args.put("userId", m_userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkg/gettypejson", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {

                try {

                    String data = json.getStr("data");
                    IMJFile.writeTxtToFile(data, pkgPath, "imjlabeltype.json");
                    // Starts only after imjlabeltype.json has been written, so the type file is in
                    // place before any template download begins.
                    dnldAllXmls();


                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 获取包涵盖的模板文件信息
     */
    private void dnldAllXmls() {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pid", m_pkgId);
        args.put("version", m_version);
        args.put("userId", m_userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkg/getmodellist", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {

                try {
                    JSONArray array = json.getArray("data");

                    // The counters are reset before any download starts. For three ids, need is 3
                    // and each success raises has by one until it reaches 3 and triggers the
                    // prompt. An empty list starts nothing and shows no prompt.
                    m_needdnld = array.length();
                    m_hasdnld = 0;
                    for (int i = 0; i < array.length(); i++) {
                        String modelId = array.getString(i);
                        dnldOneXml(modelId);
                    }


                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 下载模板文件
     */
    private void dnldOneXml(String modelid) {
        String pkgPath = IMJConfig.getPkgPath();
        // The model id goes into the query string as it is and also names the saved file; id m1,
        // for example, is stored as m1.xml in the package directory.
        String url = IMJConfig.HttpServer + "/pkg/dnld?modelid=" + modelid;
        AsyncDnldUtil.get().downloadFile(url, pkgPath, modelid + ".xml", new AsyncDnldUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                // Only the logging is posted to the main looper; the counter and the completion
                // prompt below run on whatever thread calls the listener.
                new Handler(getMainLooper()).post(() -> {
                    Clog.v("下载成功!" + file.getAbsolutePath() + "-->" + file.length());
                    // A zero-length file is logged, yet it still counts as a success for the
                    // counter below.
                    if (file.length() == 0) Clog.v("文件为空");

                });
                m_hasdnld++;
                if (m_hasdnld >= m_needdnld) {
                    DialogPrompt.Prompt("已完成对接包构造！");


                }


            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                //下载异常进行相关提示操作
                Clog.v("下载失败：" + e.getMessage());

                // The toast is posted to the main looper; a failure never raises m_hasdnld.
                new Handler(getMainLooper()).post(() -> IMJToast.show("下载失败 请稍后重试!!!"));

            }
        });
    }

    /**
     * Takes the ids as arguments, but the follow-up list request uses the fields m_userid, m_pkgId
     * and m_version instead.
     */
    public void getPkgInfo(final String userid, final String pkgid, final String version) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pkgId", pkgid);
        args.put("version", version);
        args.put("userId", userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgproject/get", args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {
                try {
                    Cjson dataJson = json.getJson("data");
                    m_printers = dataJson.getStr("printers");
                    m_usergroups = dataJson.getStr("usergroups");
                    m_mark = dataJson.getStr("mark");

                    // Message 1 copies printers and mark into their edit fields; the name and
                    // version fields keep the values from the intent.
                    handler.sendEmptyMessage(1);
                    getEntityList(m_userid, m_pkgId, m_version);


                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Parses the raw reply itself. Each entry needs entityid, platform, entityname, updTime and
     * createTime as strings and status and flag as ints. userId and pkgid are taken from the
     * arguments, not from the reply.
     */
    public void getEntityList(final String userid, final String pkgid, final String version) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pkgId", pkgid);
        args.put("version", version);
        args.put("userId", userid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgentity/list", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    JSONObject jsonObject = new JSONObject(respond);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The list is built here and replaces the shown one only in message 0, on the
                    // UI thread. A missing field in any entry skips message 0, so the shown list
                    // stays as it was.
                    List<BeanPkgEntity> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject project = jsonArray.getJSONObject(i);
                        BeanPkgEntity beanLabelProject = new BeanPkgEntity();
                        beanLabelProject.userId = userid;
                        beanLabelProject.pkgid = pkgid;
                        beanLabelProject.entityId = project.getString("entityid");
                        beanLabelProject.platform = project.getString("platform");
                        beanLabelProject.entityName = project.getString("entityname");
                        beanLabelProject.updTime = project.getString("updTime");
                        beanLabelProject.status = project.getInt("status");
                        beanLabelProject.flag = project.getInt("flag");
                        beanLabelProject.createTime = project.getString("createTime");
                        list.add(beanLabelProject);
                    }
                    handler.obtainMessage(0, list).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Only the reply's code is compared with AsyncHttpUtil.OK_CODE; any other code shows the
     * failure toast. A reply that lacks a code field only prints the stack trace.
     */
    public void saveEditProject(final String id, final String name, final String printers, final String usergroups, final String mark, final int versionNum) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userid);
        args.put("isNew", isNew);
        args.put("versionNum", versionNum);
        args.put("id", id);
        args.put("projectName", name);

        args.put("printers", printers);
        args.put("usergroups", usergroups);
        args.put("mark", mark);
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgproject/save", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    JSONObject jsonObject = new JSONObject(respond);
                    String code = jsonObject.getString("code");
                    if (AsyncHttpUtil.OK_CODE.equals(code)) {
                        IMJToast.show("保存成功！！");

                    } else {
                        IMJToast.show("保存失败 请重试！！");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs its
     * messages on the main thread. The network callbacks send messages here so that the views are
     * only touched from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    m_listEntity.clear();
                    // msg.obj is the list built in getEntityList; the unchecked cast relies on
                    // that method being the only sender of message 0.
                    m_listEntity.addAll((List<BeanPkgEntity>) msg.obj);
                    // The adapter is notified only when rows are shown; an empty result hides the
                    // list view and shows the empty image instead.
                    if (m_listEntity.size() == 0) {
                        iv_no_entities.setVisibility(View.VISIBLE);
                        lv_entities.setVisibility(View.GONE);
                    } else {
                        lv_entities.setVisibility(View.VISIBLE);
                        iv_no_entities.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    ed_printers.setText(m_printers);
                    ed_pkgmark.setText(m_mark);
                    break;
            }
        }
    };
}
