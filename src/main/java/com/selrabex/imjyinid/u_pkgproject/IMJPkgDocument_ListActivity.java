/*
 * Shows the documents of one project version in a list that can be pulled to refresh. The user,
 * project and version ids come from the starting intent. getPkgDocumentByPidVersion posts them to
 * the server's /pkgdoc/list endpoint and parses the JSON reply into rows. The rows are then
 * swapped into m_listDocument on the main thread, and message 0 tells the adapter to redraw.
 * Reloads are triggered by onResume, onListNeedChanged, a swipe, or the settings menu item. The
 * add button opens the upload screen for a new document.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.listutil.WaveSwipeRefreshLayout;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgEntityDocItemAdapter;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgDocument_ListActivity extends IMJTitleActivity implements View.OnClickListener, PkgAdapterCallback, WaveSwipeRefreshLayout.OnRefreshListener {

    public ListView lv_show_project_file;
    public ImageView iv_add_new_prooject_file;
    public ImageView iv_show_no_projectfilelist;
    public IMJPkgEntityDocItemAdapter adapterDoc;
    public WaveSwipeRefreshLayout swipeRefreshLayout;

    public List<Map<String,String>> m_listDocument;//项目文档列表
    /**
     * Read once from the intent in onCreate and sent unchanged with every reload request.
     */
    String m_pkgid;
    String m_userid;
    String m_versionid;

    /**
     * Created on the main thread, so both the posted list swap and message 0 run there, in the
     * order they were queued.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                adapterDoc.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("项目文档列表");
        Intent intent = getIntent();
        m_userid = intent.getStringExtra("userid");
        m_pkgid= intent.getStringExtra("projectId");
        m_versionid=intent.getStringExtra("version");

        iv_add_new_prooject_file = (ImageView) findViewById(R.id.iv_add_new_prooject_file);
        iv_add_new_prooject_file.setOnClickListener(this);

        iv_show_no_projectfilelist = (ImageView) findViewById(R.id.iv_show_no_projectfilelist);
        lv_show_project_file=(ListView)super.findViewById(R.id.lv_show_project_file);

        swipeRefreshLayout = (WaveSwipeRefreshLayout) findViewById(R.id.main_swipe);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setWaveColor(Color.argb(100, 255, 0, 0));//设置波浪背景色

        m_listDocument =new ArrayList<Map<String, String>>();
        // This request starts before the adapter exists, but message 0 can only be handled after
        // onCreate returns, so adapterDoc is set by then.
        getPkgDocumentByPidVersion(m_userid,m_pkgid,m_versionid);
        adapterDoc=new IMJPkgEntityDocItemAdapter(m_listDocument,this,this);
        lv_show_project_file.setAdapter(adapterDoc);

        lv_show_project_file.setOnItemClickListener((parent, view, position, id) -> {
            swipeRefreshLayout.setWaveColor(new Random().nextInt(16777215) + 2131099736);

        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_file;
    }


    /**
     * onResume also runs after onCreate, so the first display sends two list requests.
     */
    @Override
    protected void onResume() {
        // 刷新显示.
        getPkgDocumentByPidVersion(m_userid,m_pkgid,m_versionid);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_add_new_prooject_file) {
            // Passes type "doc" and the same user, project and version ids, so the upload screen
            // targets this list.
            Intent intent = new Intent(IMJPkgDocument_ListActivity.this, IMJPkgFile_AddActivity.class);
            intent.putExtra("type", "doc");
            //跳转的时候带上包名
            intent.putExtra("userid", m_userid);
            intent.putExtra("projectid", m_pkgid);
            intent.putExtra("version", m_versionid);
            startActivity(intent);
        }
    }


    /**
     * 该方法要做三件事,1 查到项目文档的数据，2 把数据放到项目文档列表中，3 通知adapter刷新ui！！
     * userid 用户Id
     * pid 项目Id
     */
    public void getPkgDocumentByPidVersion(final String userid, String pid, String version) {
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("userId", userid);
        params.put("pid", pid);
        params.put("version", version);

        // The callback may run off the main thread, so every view change and list change in it is
        // posted to a main-thread handler.
        AsyncHttpUtil.requestByPost(IMJPkgDocument_ListActivity.this, IMJConfig.HttpServer + "/pkgdoc/list", params,new AsyncHttpCallback() {
            public void onResponse(String response) {
                try {
                    // Rows are collected here and swapped in on the main thread. Any status other
                    // than "1" leaves the list empty. A JSONException keeps the shown rows.
                    final List<Map<String, String>> _list = new ArrayList<Map<String, String>>();
                    JSONObject _jobj = new JSONObject(response);
                    String status=_jobj.getString("status");
                    // "content" is read before the status is checked, so a reply without that key
                    // throws even when status is "0", and then the empty-list image is not shown.
                    String content=_jobj.getString("content");
                    if(status.equals("0")){
                        new Handler(getMainLooper()).post(() -> {
                            iv_show_no_projectfilelist.setVisibility(View.VISIBLE);
                        });
                    }else if(status.equals("1")){
                        new Handler(getMainLooper()).post(() -> {
                            iv_show_no_projectfilelist.setVisibility(View.GONE);
                        });
                        JSONArray jArray = new JSONArray(content);

                        // For example, the element {"id":"7","name":"spec","upTime":"t"} becomes
                        // the row userid=caller's id, id=7, addTime=t, name=spec.
                        for (int index = 0; index < jArray.length(); ++index) {
                            Map<String, String> data = new HashMap<>();

                            JSONObject obj = jArray.getJSONObject(index);
                            String _id = obj.getString("id");
                            String _name = obj.getString("name");
                            String _upTime = obj.getString("upTime");
                            // Each row stores the requesting user id, so the adapter has it
                            // without reaching back into the activity.
                            data.put("userid", userid);
                            data.put("id", _id);
                            data.put("addTime", _upTime);
                            data.put("name", _name);
                            _list.add(data);
                        }
                    }
                    // The list is cleared and refilled rather than reassigned, keeping the
                    // instance passed to the adapter constructor.
                    handler.post(() -> {
                        m_listDocument.clear();
                        m_listDocument.addAll(_list);
                    });
                    // Sent after the post above on the same handler, so the adapter is notified
                    // only once the new rows are in place.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onListNeedChanged() {
        getPkgDocumentByPidVersion(m_userid,m_pkgid,m_versionid);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        //发送请求
        new Handler().postDelayed(() -> {
            getPkgDocumentByPidVersion(m_userid,m_pkgid,m_versionid);
            swipeRefreshLayout.setRefreshing(false);//收起刷新
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The menu path does not come from a swipe gesture, so the spinner is turned on by
            // hand before the delayed reload.
            swipeRefreshLayout.setRefreshing(true);
            refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
