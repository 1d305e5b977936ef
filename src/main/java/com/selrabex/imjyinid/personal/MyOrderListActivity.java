/*
 * Shows the signed-in user's orders in a list that can be filtered by one of five tabs. Each tab
 * sets a state code, reloads the orders and highlights itself in orange. Loading runs on a
 * background thread that posts the user id and state to the server and parses the returned JSON
 * array into row maps. It then hands the rows to the main thread, which replaces the adapter's
 * list only if the same filter is still selected, and then redraws the list. The State field and
 * the dataList shared with the adapter are changed only on the main thread.
 */
package com.selrabex.imjyinid.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.MallListAdapter;
import com.selrabex.imjyinid.net.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends AppCompatActivity implements View.OnClickListener{
    public ListView lv_show_orderlist;
    public ImageView iv_order_list_finish;

    /**
     * The backing list given to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    public List<Map<String, Object>> dataList;
    public BaseAdapter adapter;
    public String userid;
    public TextView tv_show_all_order,tv_show_pending_payment,tv_show_completed,tv_show_to_be_received,tv_show_tobe_shipped;
    /**
     * The currently selected filter, sent to the server as the state parameter. It starts empty,
     * which is also what the all-orders tab sets, so the first load and that tab request the same
     * thing.
     */
    public String State="";
    public String getOrderListUrl = IMJConfig.HttpServer+"/getAllOrders";

    /**
     * Created with no looper argument while the activity is constructed, so it runs on the main
     * thread; message 0 means the backing list has just been replaced and the list view must
     * redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        // The user id is read once here and reused for every reload from the tabs.
        userid = AppIMJEditor.getInst().getEncryptUserId();
        iv_order_list_finish = (ImageView) findViewById(R.id.iv_order_list_finish);
        iv_order_list_finish.setOnClickListener(this);
        initOrder();
    }

    /**
     * The list and adapter must exist before the first fetch, because a response writes into
     * dataList and notifies adapter.
     */
    public void initOrder(){
        dataList = new ArrayList<>();
        lv_show_orderlist = (ListView) findViewById(R.id.lv_show_orderlist);
        adapter = new MallListAdapter(dataList,this);
        lv_show_orderlist.setAdapter(adapter);

        tv_show_all_order = (TextView)findViewById(R.id.tv_show_all_order);
        tv_show_all_order.setOnClickListener(this);
        // The all-orders tab is highlighted from the start because the first fetch below uses the
        // initial empty State.
        tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
        tv_show_pending_payment = (TextView)findViewById(R.id.tv_show_pending_payment);
        tv_show_pending_payment.setOnClickListener(this);
        tv_show_tobe_shipped = (TextView)findViewById(R.id.tv_show_tobe_shipped);
        tv_show_tobe_shipped.setOnClickListener(this);
        tv_show_to_be_received = (TextView)findViewById(R.id.tv_show_to_be_received);
        tv_show_to_be_received.setOnClickListener(this);
        tv_show_completed = (TextView)findViewById(R.id.tv_show_completed);
        tv_show_completed.setOnClickListener(this);
        // The first load, with no tab clicked yet.
        getOrderList(userid,State);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_order_list_finish:
                // The back button leaves through the main screen, passing 4, instead of only
                // finishing this activity.
                AppIMJEditor.gotoMain(this, 4);
                break;
            case R.id.tv_show_all_order:
                State="";
                getOrderList(userid,State);
                tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                tv_show_pending_payment.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_tobe_shipped.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_to_be_received.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_completed.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                break;
            case R.id.tv_show_pending_payment:
                State="-1";
                getOrderList(userid,State);
                tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_pending_payment.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                tv_show_tobe_shipped.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_to_be_received.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_completed.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                break;
            case R.id.tv_show_tobe_shipped:
                State="0";
                getOrderList(userid,State);
                tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_pending_payment.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_tobe_shipped.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                tv_show_to_be_received.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_completed.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                break;
            case R.id.tv_show_to_be_received:
                State="1";
                getOrderList(userid,State);
                tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_pending_payment.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_tobe_shipped.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_to_be_received.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                tv_show_completed.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                break;
            case R.id.tv_show_completed:
                State="2";
                getOrderList(userid,State);
                tv_show_all_order.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_pending_payment.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_tobe_shipped.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_to_be_received.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                tv_show_completed.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                break;
        }
    }

    /**
     * Returns at once; the request and JSON parsing happen off the main thread, and the list
     * changes later, if at all, through the handler.
     */
    public void getOrderList(final String userId,final String state){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // state is captured per call, so each in-flight request remembers which filter it
                // was made for.
                Map<String, String> param = new HashMap<>();
                param.put("userId", userId);
                param.put("state",state);
                OkHttpUtil.post(getOrderListUrl, param, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read as a single string, which must be a JSON array of order
                        // objects for the parse below to succeed.
                        final String resStr = response.body().string();
                        try {
                            // The orders are parsed aside and handed to the list on the UI
                            // thread, which lays the list out; a missing or malformed field sends
                            // nothing and the list keeps the previous result.
                            List<Map<String, Object>> orders = new ArrayList<>();
                            JSONArray orderArray = new JSONArray(resStr);
                            for (int i=0;i<orderArray.length();i++){
                                Map<String, Object> order = new HashMap<>();
                                JSONObject orderObj = orderArray.getJSONObject(i);
                                String orderId = orderObj.getString("orderId");
                                String orderState = orderObj.getString("state");
                                String number = orderObj.getString("number");
                                String money = orderObj.getString("money");
                                String createTime = orderObj.getString("createTime");
                                String productName = orderObj.getString("productName");
                                // Read as a number rather than a string and stored as a long under
                                // milliSecond, unlike the other fields.
                                long milliSecond = orderObj.getLong("milliSecond");
                                String img = orderObj.getString("img");
                                order.put("orderId",orderId);
                                // The base64 image is decoded into a bitmap here on the network
                                // thread, so rows hold a ready image instead of the encoded text.
                                order.put("img", IMJBitmap.base64ToBitmap(img));
                                order.put("state",orderState);
                                // The product name is stored under the key name, not productName.
                                order.put("name",productName);
                                order.put("number",number);
                                order.put("money",money);
                                order.put("createTime",createTime);
                                order.put("milliSecond",milliSecond);
                                orders.add(order);
                            }
                            // refresh the list on the UI thread
                            handler.post(() -> {
                                // Drops a stale answer: tapping the pending tab (state -1) and
                                // then the completed tab (state 2) starts two requests; if the -1
                                // response arrives last, -1 no longer equals State, so the list
                                // keeps the state 2 orders.
                                if (!state.equals(State)) return;
                                // Clearing and refilling happen together on the main thread, so
                                // the adapter never sees a half-filled list during a redraw.
                                dataList.clear();
                                dataList.addAll(orders);
                                // Sent after the list is replaced, so notifyDataSetChanged in the
                                // handler runs against the new rows.
                                handler.sendEmptyMessage(0);
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
