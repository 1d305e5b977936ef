/*
 * Lets the user browse icons through three levels: a horizontal strip of top categories, a left
 * list of subcategories and a right list of icons. Each level is filled by a POST request whose
 * callback parses the JSON reply into one of the shared lists topList, leftList or iconList, then
 * hands view updates to the main looper. Loading chains itself: top categories lead to a
 * subcategory request for the selected top item, and subcategories lead to an icon request for
 * their first entry. A tap on the top strip or the left list restarts the chain from that level.
 */
package com.selrabex.imjyinid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.IconSelectAdapter;
import com.selrabex.imjyinid.adapter.IconTopAdapter;
import com.selrabex.imjyinid.adapter.LogoLeftAdapter;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconSelectActivity extends IMJTitleActivity implements View.OnClickListener {
    private ListView leftListView;
    private List<Map<String, String>> leftList;
    private LogoLeftAdapter leftAdapter;
    /**
     * Holds the left-list entry tapped last; each tap replaces it with that row's map.
     */
    private HashMap<String,String> hashMap=new HashMap<String,String>();
    /**
     * Id of the first subcategory in the latest getSonCategory reply, which setLeftTree loads
     * icons for; it is reset to empty before each parse.
     */
    private  String curCategoryId;

    private List<Map<String, Object>> iconList;
    private IconSelectAdapter rightAdapter;
    private ListView rightListView;

    /**
     * Codes sent to handler by the network callbacks; MSG_NO_LOGOS and MSG_CHANGE_LOGOS lead to
     * the same refresh.
     */
    static final int MSG_LEVEL_FIRST = 101;
    static final int MSG_NO_LOGOS = 102;
    static final int MSG_CHANGE_LOGOS = 103;

    private HorizontalListView topListView;
    private List<Map<String, String>> topList;
    private IconTopAdapter topAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.selectIcon));
        initView();
    }

    public void initView() {
        findViewById(R.id.goback).setOnClickListener(this);

        leftListView = findViewById(R.id.lv_title_show);
        leftList = new ArrayList<>();

        rightListView = findViewById(R.id.lv_content_show);
        iconList = new ArrayList<>();
        rightAdapter = new IconSelectAdapter(iconList, this);
        rightListView.setAdapter(rightAdapter);

        topListView = findViewById(R.id.hlv);
        topList=new ArrayList<>();
        getTopLevelType();//获取第一级分类
        // The adapter wraps the same topList that processTop refills in place, so
        // notifyDataSetChanged shows new entries without replacing the adapter.
        topAdapter = new IconTopAdapter(topList,this);
        topListView.setAdapter(topAdapter);

        topAdapter.notifyDataSetChanged();
        // A tap on a top category reloads its subcategories and stores the position in
        // IconTopAdapter's static current item, which MSG_LEVEL_FIRST reads after any later reload
        // of the top list.
        topListView.setOnItemClickListener((parent, view, position, id) -> {
            Map<?, ?> map= (Map<?, ?>) topAdapter.getItem(position);
            getSonCategory((String) map.get("id"));
            IconTopAdapter.setCurrentItem(position);
            topAdapter.notifyDataSetChanged();
        });
    }

    public void getTopLevelType(){
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("zone", IMJConfig.zone);
        AsyncHttpUtil.requestByPost(this, "http://api.example/prod-api/icon/getCategoryTreeTop", params, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String strResp) {
                Cjson json = new Cjson(strResp);
                // The reply is accepted only when code is "10000" or "OK"; any other code is
                // logged and leaves topList unchanged.
                if(!"10000".equals(json.getStr("code")) & !"OK".equals(json.getStr("code"))) {
                    Clog.v("ERROR=" + json.getStr("msg"));
                    return;
                }
                // The data field is taken as a string and parsed again as a JSONArray in
                // processTop.
                String topstr=json.getStr("data");
                processTop(topstr);
            }
        });
    }

    /**
     * Rebuilds topList as maps with name and id; if an element lacks either key, the JSONException
     * leaves the entries parsed so far in topList and MSG_LEVEL_FIRST is not sent.
     */
    private void processTop(String topstr) {
        try {
            JSONArray jarray = new JSONArray(topstr);
            topList.clear();
            for(int i=0; i<jarray.length(); i++){
                JSONObject juser = jarray.getJSONObject(i);
                Map<String,String> jsonObject=new HashMap<String,String>();
                jsonObject.put("name", juser.getString("name"));
                jsonObject.put("id",juser.getString("id"));
                topList.add(jsonObject);
            }
            handler.sendEmptyMessage(MSG_LEVEL_FIRST);
        } catch (JSONException e) {
        }
    }

    /**
     * Runs on the main looper, so the adapter refreshes and the follow-up requests started here
     * begin on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LEVEL_FIRST:
                    {
                        topAdapter.notifyDataSetChanged();
                        int selectIndex=IconTopAdapter.getCurrentItem();
                        // The stored index can exceed the new list, e.g. index 3 with only 2 top
                        // categories, and then no subcategory request is made.
                        if(selectIndex<topList.size()) {
                            Map<String,String> item=topList.get(selectIndex);
                            String category=item.get("id");
                            getSonCategory(category);
                        }
                        break;
                    }

                // iconList was already cleared in loadIconList, so this refresh shows an empty
                // icon list.
                case MSG_NO_LOGOS:
                    rightAdapter.notifyDataSetChanged();
                    break;
                case MSG_CHANGE_LOGOS:
                    rightAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Replaces leftList with id/text maps for the children of parentId and records the first child
     * id; an empty data array leaves both leftList and curCategoryId empty.
     */
    private void getSonCategory(String parentId) {
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("category", parentId);
        AsyncHttpUtil.requestByPost(this, "http://api.example/prod-api/icon/getSonCategory", params, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String strResp) {
                try {
                    Cjson jsondata = new Cjson(strResp);
                    if(!"10000".equals(jsondata.getStr("code")) & !"OK".equals(jsondata.getStr("code"))) {
                        Clog.v("ERROR=" + jsondata.getStr("msg"));
                        return;
                    }
                    JSONArray jsonArray = jsondata.getArray("data");
                    leftList.clear();
                    curCategoryId="";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String categoryId = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        Map<String,String> map=new HashMap<>();
                        map.put("id",categoryId);
                        map.put("text",name);
                        leftList.add(map);
                        if(i==0){
                            curCategoryId=categoryId;
                        }
                    }
                    // setLeftTree sets adapters and listeners on views, so it is posted to the
                    // main looper instead of running inside the callback.
                    Handler mHandler = new Handler(getMainLooper());
                    mHandler.post(() -> setLeftTree());
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if(buttonId == R.id.goback) {
            finish();
        }
    }

    /**
     * Builds a new LogoLeftAdapter on each call, marks row 0 as selected to match curCategoryId,
     * which was taken from element 0, and loads that category's icons.
     */
    private void setLeftTree() {
        if(leftList!=null) {
            leftAdapter = new LogoLeftAdapter(leftList, this);
            leftListView.setAdapter(leftAdapter);
            leftAdapter.changeSelected(0);
            loadIconList(curCategoryId);
            leftListView.setOnItemClickListener((parent, view, position, id) -> {
                leftAdapter.changeSelected(position);
                leftAdapter.notifyDataSetChanged();
                // The cast holds because getSonCategory builds every leftList entry as a HashMap.
                hashMap=(HashMap<String, String>)leftList.get(position);
                String id1=hashMap.get("id");
                loadIconList(id1);
            });
        }
    }

    /**
     * Requests page 1 of icons in a category and fills iconList with id, name, mark, preview and
     * url for each icon.
     */
    public void loadIconList(String category){
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("category", category);
        params.put("page", "1");
        AsyncHttpUtil.requestByPost(this, "http://api.example/prod-api/icon/listIcon", params, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String strResp) {
                try {
                    // Clearing first means both error returns below leave the right list empty
                    // after MSG_NO_LOGOS.
                    iconList.clear();
                    Cjson jsondata = new Cjson(strResp);
                    if(!"10000".equals(jsondata.getStr("code")) & !"OK".equals(jsondata.getStr("code"))) {
                        handler.sendEmptyMessage(MSG_NO_LOGOS);
                        return;
                    }
                    JSONArray jsonArray = jsondata.getArray("data");
                    // When getArray returns null, the list stays empty and MSG_NO_LOGOS refreshes
                    // the view.
                    if(jsonArray==null) {
                        handler.sendEmptyMessage(MSG_NO_LOGOS);
                        return;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Each icon must carry all five string keys; a missing one throws, leaving
                        // the icons parsed so far in iconList with no refresh message.
                        JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                        map.put("id",jsonObject.getString("id"));
                        map.put("name", jsonObject.getString("name"));
                        map.put("mark",jsonObject.getString("mark"));
                        map.put("preview", jsonObject.getString("preview"));
                        map.put("url", jsonObject.getString("url"));
                        iconList.add(map);
                    }
                    handler.sendEmptyMessage(MSG_CHANGE_LOGOS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_icon_select;
    }

}
