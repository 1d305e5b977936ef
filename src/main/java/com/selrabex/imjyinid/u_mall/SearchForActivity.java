/*
 * Runs a name search passed in through the intent and lists the hits. onCreate reads the search
 * text and type; type "2" queries products and type "1" queries templates, each request sent from
 * a background thread through OkHttpUtil. Each callback turns the returned JSON array into row
 * maps keyed mark, id, img, text and size, with mark "1" for templates and "2" for products, and
 * posts them as message 0. A status of "0" or a network failure posts message 1 instead. The back
 * button returns to the main screen with a code chosen by type.
 */
package com.selrabex.imjyinid.u_mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.GridViewAdapter;
import com.selrabex.imjyinid.net.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists search hits for either templates or products in one list. The adapter shares
 * dataListContext by reference, so callbacks hand their results to handler, which refills that
 * list and refreshes.
 */
public class SearchForActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView lv_searchfor_content_show;
    public List<Map<String, Object>> dataListContext;
    public ImageView iv_searchfor_finsh;
    public BaseAdapter adapter;
    public String userid;
    /**
     * Intent value "1" or "2"; it picks both the search that runs and the back-button target.
     */
    public String type;
    public ImageView iv_show_no_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for);

        lv_searchfor_content_show = (ListView) findViewById(R.id.lv_searchfor_content_show);

        iv_searchfor_finsh = (ImageView) findViewById(R.id.iv_searchfor_finsh);
        iv_searchfor_finsh.setOnClickListener(this);

        iv_show_no_file = (ImageView) findViewById(R.id.iv_show_no_file);


        Intent intent = getIntent();
        String sarchefor = intent.getStringExtra("sarchefor");
        type = intent.getStringExtra("type");

        // Sent only by the template search.
        userid = AppIMJEditor.getInst().getEncryptUserId();

        dataListContext = new ArrayList<Map<String, Object>>();
        // Any type other than "1" or "2" starts no request, so the list stays empty and the
        // empty-result image keeps its layout visibility.
        if (type.equals("2")){
            getLookupShopp(sarchefor);
        }else if(type.equals("1")){
            getLookUp(sarchefor,type,userid);
        }

        // The adapter is assigned after the request starts. handler runs on this same main thread
        // and cannot handle message 0 before onCreate returns, so adapter is set by the time it is
        // used.
        adapter = new GridViewAdapter(dataListContext, SearchForActivity.this);

        lv_searchfor_content_show.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_searchfor_finsh:
                // Type "2" returns with code 33, and every other type returns with 3.
                if (type.equals("2")){
                    AppIMJEditor.gotoMain(this, 33);
                }else {
                    AppIMJEditor.gotoMain(this, 3);
                }
                break;
        }
    }


    /**
     * 按名称搜索模板
     */
    public void getLookUp(String sarchefor ,String type,String userid) {
        // Only page "1" is requested, so later pages are never fetched.
        String url = IMJConfig.HttpServer + "/templete/searchOnApp";
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("name", sarchefor);
        map.put("userId", userid);
        map.put("page","1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtil.post(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();//返回的String类型的数据
                        String status=null;
                        String content=null;
                        try {
                            // Results are collected in a new list on the callback thread. If a
                            // JSONException hits partway through the loop, that list is dropped
                            // and no refresh message is sent.
                            final List<Map<String, Object>> items = new ArrayList<>();
                            JSONObject json = new JSONObject(body);
                            status = json.getString("status");
                            content = json.getString("content");
                            // A status other than "0" or "1" sends no message, so the list and the
                            // empty-result image stay as they were.
                            if (status.equals("0")){
                                //handler结构  等于0 则没有图片
                                handler.sendEmptyMessage(1);
                            }else if (status.equals("1")){
                                JSONArray array = new JSONArray(content);
                                //handler结构  等于1则有图片
                                for (int i = 0; i < array.length(); i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    JSONObject object = array.getJSONObject(i);
                                    String id = object.getString("id");
                                    String name = object.getString("name");
                                    String previewImg = object.getString("previewImg");
                                    map.put("mark","1"); //商品和模板都有 用于区分
                                    map.put("id",id);
                                    Bitmap bitmap = IMJBitmap.base64ToBitmap(previewImg);
                                    map.put("img", bitmap);
                                    map.put("text", name);
                                    // Every template row gets size "0".
                                    map.put("size", "0");
                                    items.add(map);
                                }
                                // The list travels in msg.obj, so dataListContext itself is
                                // changed only on the main thread.
                                handler.obtainMessage(0, items).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }

    public void getLookupShopp(String sarchefor) {
        String productName = sarchefor;
        // Only productName is sent, with no user id, type or page.
        String url = IMJConfig.HttpServer + "/product/list";
        Map<String, String> map = new HashMap<>();
        map.put("productName", productName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtil.post(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();//返回的String类型的数据
                        String status = null;
                        String content = null;
                        try {
                            final List<Map<String, Object>> items = new ArrayList<>();
                            JSONObject json = new JSONObject(body);
                            status = json.getString("status");
                            content = json.getString("content");
                            if (status.equals("0")){
                                //handler结构  等于0 则没有图片
                                handler.sendEmptyMessage(1);
                            }else if (status.equals("1")){
                                JSONArray array = new JSONArray(content);
                                //handler结构  等于1则有图片
                                for (int i = 0; i < array.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    JSONObject object = array.getJSONObject(i);
                                    String productId = object.getString("productId");
                                    String productName = object.getString("productName");
                                    String imgSmall = object.getString("imgSmall");
                                    // price is read and discarded, but a missing price key still
                                    // throws JSONException and drops the whole batch.
                                    object.getString("price");
                                    String productSize = object.getString("productSize");
                                    map.put("mark","2"); //商品和模板都有 用于区分
                                    map.put("id",productId);
                                    Bitmap bitmap = IMJBitmap.base64ToBitmap(imgSmall);
                                    map.put("img", bitmap);
                                    map.put("text", productName);
                                    // Unlike template rows, product rows take their size from
                                    // productSize.
                                    map.put("size", productSize);
                                    items.add(map);
                                }
                                handler.obtainMessage(0, items).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();
    }


    /**
     * Built on the main thread while the activity is constructed. Message 0 refills
     * dataListContext from the list it carries and refreshes, and message 1 reveals the
     * empty-result image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The two cases act independently: message 0 does not hide iv_show_no_file, and
                // message 1 leaves any rows already in the list.
                case 0:
                    dataListContext.clear();
                    // The unchecked cast relies on message 0 only ever carrying the
                    // List<Map<String, Object>> built in the callbacks.
                    dataListContext.addAll((List<Map<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    iv_show_no_file.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };
}
