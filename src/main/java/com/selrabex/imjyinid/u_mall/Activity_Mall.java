/*
 * Shows a grid of products loaded from the server, with a search box and a spinning loading
 * overlay. onCreate binds the views, starts the spinner, sends the product-list request and
 * attaches an adapter over the shared dataList. The response callback refills dataList from the
 * "data" array, sends message 0 so the handler tells the adapter to redraw, and hides the overlay
 * with a post to the main looper. The spinner starts a new turn each time one ends, until
 * onDestroy sets destroyed and cancels it.
 */
package com.selrabex.imjyinid.u_mall;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.MallGridViewAdapter;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Mall extends IMJTitleActivity implements View.OnClickListener, View.OnTouchListener {

    public TextView tv_search;
    public GridView gridView;
    public BaseAdapter adapter;
    public ImageView iv_loading;
    public EditText et_mall_look_up;
    public LinearLayout ll_show_loading;
    /**
     * Each row is a map with keys "id", "img" (a Bitmap), "price", "name" and "size"; the adapter
     * is given this same list, so new rows only appear after notifyDataSetChanged.
     */
    public List<Map<String,Object>> dataList;
    public String userUrl = IMJConfig.HttpServer + "/product/list";
    public String result;
    private ObjectAnimator loadingAnimator;
    /**
     * Read by the spinner's end listener so that no new turn is scheduled once the activity is
     * gone.
     */
    private boolean destroyed;
    /**
     * Built while the activity is constructed, so handleMessage runs on that thread's looper; only
     * what == 0 triggers a refresh and other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                //刷新适配器
                adapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        et_mall_look_up = (EditText) findViewById(R.id.et_mall_look_up);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        ll_show_loading = (LinearLayout) findViewById(R.id.ll_show_loading);
        gridView = (GridView) findViewById(R.id.gv_show_mall);

        setAnimator();

        // The list must exist before initDataTest, because the response callback clears and fills
        // it.
        dataList = new ArrayList<Map<String,Object>>();
        initDataTest();

        // The adapter is set after the request is sent, but the refresh message is handled on the
        // main looper only after onCreate returns, so adapter is assigned by then.
        adapter = new MallGridViewAdapter(dataList,this);
        gridView.setAdapter(adapter);
        this.setTitleAndBackHome("e商城", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                // Blank or whitespace-only input only shows a toast; otherwise the untrimmed text
                // is sent under "sarchefor" with type "2".
                if (et_mall_look_up.getText().toString().trim().length() > 0){
                    Intent search_intent = new Intent(Activity_Mall.this, SearchForActivity.class);
                    search_intent.putExtra("sarchefor",et_mall_look_up.getText().toString());
                    search_intent.putExtra("type","2");
                    startActivity(search_intent);
                }else{
                    IMJToast.show("请输入搜索内容！！！",Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event delivered to this listener.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before cancel because cancelling an ObjectAnimator also calls
        // onAnimationEnd, which would otherwise start a new turn.
        destroyed = true;
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        super.onDestroy();
    }

    public void viewGone(){
        // Posting to the main looper keeps the visibility change on the UI thread, whichever
        // thread calls this.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ll_show_loading.setVisibility(View.GONE);
            }
        });
    }

    public void initDataTest(){
        ll_show_loading.setVisibility(View.VISIBLE);
        IMJHttpArgs param= new IMJHttpArgs();
        param.put("userId","1111aaa");
        AsyncHttpUtil.requestByPost(Activity_Mall.this, userUrl, param, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson jsonodject) {
                // Clearing first makes each response replace the rows instead of appending to
                // them.
                dataList.clear();
                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonodject.getArray("data");
                    // getString throws JSONException when a field is missing; the loop then stops,
                    // rows already added stay, and the catch still refreshes the grid and hides
                    // the overlay.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String price = jsonObject.getString("price");
                        String productName = jsonObject.getString("productName");
                        String productId = jsonObject.getString("productId");
                        String productSize = jsonObject.getString("productSize");
                        String imgSmall = jsonObject.getString("imgSmall");
                        map.put("id", productId);
                        map.put("img", IMJBitmap.base64ToBitmap(imgSmall));
                        map.put("price", price);
                        map.put("name", productName);
                        map.put("size",productSize);
                        dataList.add(map);
                    }
                    handler.sendEmptyMessage(0);
                    viewGone();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                    viewGone();
                }

            }
    });
    }

    /**
     * 设置电商城加载动画
     */
    private void setAnimator() {
        // One turn is 0 to 360 degrees over 2000 ms with a linear rate; the end listener chains
        // the next turn, and loadingAnimator always holds the newest one for onDestroy.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_loading,"rotation",0f,360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each end builds and starts a new animator, so the icon keeps turning until the
                // activity is destroyed, even after the overlay is hidden.
                if (!destroyed) {
                    setAnimator();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(2000);
        loadingAnimator = animator;
        animator.start();
    }
}
