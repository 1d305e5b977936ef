/*
 * Loads the user's delivery addresses from the server into a ListView and keeps the first default
 * one in local preferences. onCreate builds the adapter over dataList and calls getAddressList
 * with the encrypted user id. The OkHttp callback parses the JSON array on a background thread,
 * saves the default address, and hands the parsed list to the main-thread handler. The handler
 * swaps the list into dataList and refreshes both the list and the empty-state text. Every
 * startActivity call from this screen also closes it.
 */
package com.selrabex.imjyinid.u_mall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.AddressListAdapter;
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

/**
 * 收货地址管理: the user's addresses from the server. A row's address goes to a new order
 * (ConfirmPurchaseActivity), its edit button and the add button to AddBNewAddressActivity, which
 * opens this list anew when it is done. The default address is kept in the preferences "adress",
 * where an order screen opened from a product finds it.
 */
public class AddressManagementActivity extends AppCompatActivity implements View.OnClickListener {
    public ListView lv_show_address;
    /**
     * The adapter holds this same list by reference, so it is only cleared and refilled, never
     * replaced, and only on the main thread.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public BaseAdapter adapter;
    public String userid;
    public String addressListUrl = IMJConfig.HttpServer + "/getAllReceivers";

    /**
     * Runs on the main thread; message 0 means dataList has just been refilled, so the adapter is
     * notified and the "no address" text is shown only when the list is empty.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
                findViewById(R.id.tv_show_no_address).setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        findViewById(R.id.iv_address_manage_finish).setOnClickListener(this);
        findViewById(R.id.btn_add_new_address).setOnClickListener(this);
        lv_show_address = findViewById(R.id.lv_show_address);
        adapter = new AddressListAdapter(dataList, this);
        lv_show_address.setAdapter(adapter);
        userid = AppIMJEditor.getInst().getEncryptUserId();
        getAddressList(userid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_address_manage_finish) {
            finish();
        } else if (id == R.id.btn_add_new_address) {
            Intent intent = new Intent(this, AddBNewAddressActivity.class);
            // Mode "0" tells the editor to create an address; because of the startActivity
            // override, this screen closes as the editor opens.
            intent.putExtra("isNewAddress", "0");//0：新增收货地址
            startActivity(intent);
        }
    }

    /**
     * The address editor and the order screen come back with a new list, so this one closes when
     * it opens either.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

    public void getAddressList(final String userId) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        // Both callbacks run on an OkHttp background thread, so anything that touches views or
        // dataList goes through handler.
        OkHttpUtil.post(addressListUrl, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(() -> Toast.makeText(AddressManagementActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole response body and can be called only once.
                String resStr = response.body().string();
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> pretermit = null;
                try {
                    JSONArray array = new JSONArray(resStr);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, Object> address = new HashMap<>();
                        for (String key : new String[]{"id", "receiverName", "phone", "address", "addressExpand", "isDefault"}) {
                            // optString gives "" for a missing key, so every map holds all six
                            // keys with non-null strings, which savePretermitAddress relies on
                            // when it calls toString.
                            address.put(key, obj.optString(key));
                        }
                        // Only the first row marked "1" becomes the default; for isDefault values
                        // "0", "1", "1" the second row is kept and the third is not.
                        if (pretermit == null && "1".equals(address.get("isDefault"))) {
                            pretermit = address;
                        }
                        list.add(address);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON array leaves dataList and the saved default
                    // untouched and shows no message.
                    return;
                }
                // Runs on the background thread, so the synchronous commit does not block the UI.
                savePretermitAddress(pretermit);
                // The list is swapped on the main thread first, and message 0 is queued behind it
                // to refresh the views.
                handler.post(() -> {
                    dataList.clear();
                    dataList.addAll(list);
                    handler.sendEmptyMessage(0);
                });
            }
        });
    }

    private void savePretermitAddress(Map<String, Object> address) {
        SharedPreferences.Editor edit = getSharedPreferences("adress", Context.MODE_PRIVATE).edit();
        // Clearing first means that when no address is marked default, the old default is removed
        // and the preferences end up empty.
        edit.clear();
        if (address != null) {
            for (String key : new String[]{"receiverName", "phone", "address", "addressExpand"}) {
                // Only these four fields are stored; id and isDefault are not kept.
                edit.putString(key, address.get(key).toString());
            }
        }
        edit.commit();
    }
}
