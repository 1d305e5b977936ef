/*
 * Form for adding or editing a delivery address. getIntentString reads the "isNewAddress" extra:
 * "1" fills the fields from the extras and shows the delete button, while any other value starts
 * an empty form. The region label opens a three-level picker built from province.json. Save checks
 * the fields and the phone number, then posts to the add or edit endpoint; delete posts the stored
 * address id. Each request is started on a new thread, and only a reply with status "1" reopens
 * AddressManagementActivity and finishes this screen.
 */
package com.selrabex.imjyinid.u_mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.IMJAssets;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanProvince;
import com.selrabex.imjyinid.net.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: AddBNewAddressActivity
 * @功能描述:管理界面内的新增收货地址和修改收货地址
 */
public class AddBNewAddressActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tv_show_title;
    public EditText et_consignee_name;
    public EditText et_consignee_phone;
    public TextView tv_selection_of_provinces;
    public EditText et_detailed_address;
    public Switch switch_address_istrue;
    public ImageView iv_addnew_address_manage_finish;
    public Button btn_save_address;
    public Button btn_delete_address;

    /*查询对应省市区地址json数组*/
    private List<BeanProvince> options1Items = new ArrayList<BeanProvince>();
    /**
     * options2Items.get(i) holds the city names of province i and options3Items.get(i).get(c)
     * holds the areas of city c, so the picker's three indexes line up with options1Items.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

    /*参数*/
    public String save_name;//保存名字
    public String save_phone;//保存手机号码
    public String save_address;//保存所在地区
    public String save_detailed_address;//保存详细地址
    public String addressUrl = IMJConfig.HttpServer + "/addReceiver";
    public String userid;//用户ID
    /**
     * Sent to the server as the string "0" or "1" under "isDefault".
     */
    public int save_whether_default = 0;//是否为默认地址，默认0(不是),1(是).两个取值
    public String isNewAddress;//是否是新增收货地址，或者修改收货地址
    /**
     * Set from isNewAddress: "1" means edit and "0" means add; the save button branches on it.
     */
    public String isNewAdd;//判断修改地址或者新增地址

    //判断修改删除地址(主要是存储需要修改的地址id)
    public String delete_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bnew_address);

        tv_show_title = (TextView) findViewById(R.id.tv_show_title);//标题
        et_consignee_name = (EditText) findViewById(R.id.et_consignee_name);//收件人姓名
        et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);//收件人手机号码
        et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);//详细地址

        iv_addnew_address_manage_finish = (ImageView) findViewById(R.id.iv_addnew_address_manage_finish);//返回按钮
        iv_addnew_address_manage_finish.setOnClickListener(this);

        tv_selection_of_provinces = (TextView) findViewById(R.id.tv_selection_of_provinces);//所在地区按钮
        tv_selection_of_provinces.setOnClickListener(this);
        btn_save_address = (Button) findViewById(R.id.btn_save_address);//保存按钮
        btn_save_address.setOnClickListener(this);
        btn_delete_address = (Button) findViewById(R.id.btn_delete_address);//删除按钮
        btn_delete_address.setOnClickListener(this);

        //获取userId
        userid = AppIMJEditor.getInst().getEncryptUserId();

        switch_address_istrue = (Switch) findViewById(R.id.switch_address_istrue);
        // Keeps save_whether_default in step with the switch and toasts the new value. Because
        // getIntentString runs after this listener is set, checking the switch in edit mode also
        // sets the value to 1.
        switch_address_istrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    save_whether_default = 1;
                    Toast.makeText(AddBNewAddressActivity.this, String.valueOf(save_whether_default),Toast.LENGTH_SHORT).show();
                } else {
                    save_whether_default = 0;
                    Toast.makeText(AddBNewAddressActivity.this, String.valueOf(save_whether_default),Toast.LENGTH_SHORT).show();
                }
            }
        });

        //接受传递过来的新增/修改地址的状态值=====是否为新增地址
        getIntentString();
    }

    /**
     * 获取传递过来的值，判断他是否是修改还是新增
     */
    public void getIntentString() {
        Intent intent = getIntent();
        isNewAddress = intent.getStringExtra("isNewAddress");
        // The starting intent must carry "isNewAddress"; in edit mode it must also carry
        // "isDefault", since both are compared with equals.
        if (isNewAddress.equals("1")) {
            isNewAdd = "1";
            //修改收货地址
            tv_show_title.setText("修改收货地址");
            btn_delete_address.setVisibility(View.VISIBLE);
            et_consignee_name.setText(intent.getStringExtra("receiverName"));
            et_consignee_phone.setText(intent.getStringExtra("phone"));
            tv_selection_of_provinces.setText(intent.getStringExtra("address"));
            et_detailed_address.setText(intent.getStringExtra("addressExpand"));
            delete_id = intent.getStringExtra("id");//需要修改的地址的id
            // Only "1" checks the switch; setChecked(false) on a switch that is already off does
            // not call the listener, so the value stays 0.
            if (intent.getStringExtra("isDefault").equals("1")){
                switch_address_istrue.setChecked(true);
            }else{
                switch_address_istrue.setChecked(false);
            }
        } else {
            //新增收货地址
            isNewAdd = "0";
            btn_delete_address.setVisibility(View.GONE);
            tv_show_title.setText("新增收货地址");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selection_of_provinces:
                //所在地区
                parseData();
                showPickerView();
                break;
            case R.id.iv_addnew_address_manage_finish:
                // Back starts a fresh management screen and finishes this one instead of returning
                // to an earlier instance.
                Intent staddsep_intent = new Intent(this, AddressManagementActivity.class);
                startActivity(staddsep_intent);
                AddBNewAddressActivity.this.finish();
                break;
            case R.id.btn_save_address:
                // Both branches read the same four fields and run the same checks; they differ
                // only in the flag passed to isNumberPhone.
                if (isNewAdd.equals("1")) {
                    //修改
                    save_name = et_consignee_name.getText().toString();
                    save_phone = et_consignee_phone.getText().toString();
                    save_address = tv_selection_of_provinces.getText().toString();
                    save_detailed_address = et_detailed_address.getText().toString();
                    // Name and detailed address must be non-blank after trimming, while phone and
                    // region only need to be non-empty; the phone format is checked next.
                    if (save_name.trim().length() > 0 && !save_phone.equals("") && !save_address.equals("") && save_detailed_address.trim().length() > 0) {
                        isNumberPhone(save_phone,"1");
                    } else {
                        Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
                    }
                } else if (isNewAdd.equals("0")) {
                    //新增
                    save_name = et_consignee_name.getText().toString();
                    save_phone = et_consignee_phone.getText().toString();
                    save_address = tv_selection_of_provinces.getText().toString();
                    save_detailed_address = et_detailed_address.getText().toString();
                    if (save_name.trim().length() > 0 && !save_phone.equals("") && !save_address.equals("") && save_detailed_address.trim().length() > 0) {
                        isNumberPhone(save_phone,"0");
                    } else {
                        Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_delete_address:
                //点击删除提交到服务器端删除该地址
                deleteServerAddress(userid,delete_id);
                break;
        }
    }

    private void parseData() {//解析json逻辑代码******
        // The asset text is parsed by Gson as a JSON array of provinces, each with a name and a
        // city list whose entries have a name and an optional area list.
        String JsonData = IMJAssets.loadString(this, "province.json");//获取province.json里面的文字内容****
        Gson gson = new Gson();
        List<BeanProvince> jsonBean = gson.fromJson(JsonData, new TypeToken<List<BeanProvince>>() {
        }.getType());
        options1Items = jsonBean;
        //循环省市和区
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).city.size(); c++) {
                cityList.add(jsonBean.get(i).city.get(c).name);
                ArrayList<String> city_AreaList = new ArrayList<>();
                // A city with a null or empty area list gets a single "" entry, so the third
                // picker column always has something to select and the chosen label gains nothing
                // from it.
                if (jsonBean.get(i).city.get(c).area == null || jsonBean.get(i).city.get(c).area.size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).city.get(c).area);
                }
                province_AreaList.add(city_AreaList);
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }
    }

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The label is the province, city and area names joined with no separator; for
                // example "A", "B" and "" give "AB".
                String tx = options1Items.get(options1).name + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                tv_selection_of_provinces.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 判断是否为手机号码
     *
     * @param save_phone
     */
    public void isNumberPhone(String save_phone, String isadd) {
        // Only a valid number goes to the server: flag "0" adds a new address, and any other flag
        // edits the address stored in delete_id.
        if (IMJString.isMobileNumber(save_phone)) {
            if (isadd.equals("0")){
                addAddressServer(userid, save_name, save_phone, save_address, save_detailed_address, String.valueOf(save_whether_default));
            }else{
                editAddressServer(userid, delete_id, save_name, save_phone, save_address, save_detailed_address,String.valueOf(save_whether_default));
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交服务器端保存
     *
     * @param userid
     * @param name
     * @param phone
     * @param address
     * @param save_detailed_address
     * @param isdefault
     */
    public void addAddressServer(String userid, final String name, final String phone, final String address, final String save_detailed_address, final String isdefault) {
        // The request is started from a new thread; the success path goes back to the main thread
        // with runOnUiThread before it starts the next screen.
        final String userId = userid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //be Map《》set值
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                map.put("receiverName", name);
                map.put("phone", phone);
                map.put("address", address);
                map.put("addressExpand", save_detailed_address);
                map.put("isDefault", isdefault);
                String url = addressUrl;
                // On a network failure only a retry toast is shown and the form stays open with
                // its input.
                OkHttpUtil.post(url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("请稍后重试！！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //请求正常返回
                        //解析
                        String res = response.body().string();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            String status = jsonObject.getString("status");
                            // Only status "1" counts as success. Any other status shows a retry
                            // toast, and an unparsable body or a missing status only prints a
                            // stack trace with no message to the user.
                            if (status.equals("1")) {
                                //status = 1插入成功
                                runOnUiThread(() -> {
                                    IMJToast.show("保存成功！！");
                                    Intent staddsep_intent = new Intent(AddBNewAddressActivity.this, AddressManagementActivity.class);
                                    startActivity(staddsep_intent);
                                    AddBNewAddressActivity.this.finish();
                                });
                            } else {
                                IMJToast.show("请稍后重试！！");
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
     * Sends the same fields as addAddressServer plus receiverId, the id of the address being
     * changed, to the edit endpoint.
     */
    public void editAddressServer(String userid, final String receiverId, final String name, final String phone, final String address, final String save_detailed_address, final String isdefault) {
        final String userId = userid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //be Map《》set值
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                map.put("receiverId", receiverId);
                map.put("receiverName", name);
                map.put("phone", phone);
                map.put("address", address);
                map.put("addressExpand", save_detailed_address);
                map.put("isDefault", isdefault);
                String url = IMJConfig.HttpServer + "/editReceiver";
                OkHttpUtil.post(url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("请稍后重试！！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //请求正常返回
                        //解析
                        String res = response.body().string();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            // Same reply rule as adding: status "1" is success and anything else
                            // asks the user to retry.
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                //status = 1修改成功
                                runOnUiThread(() -> {
                                    IMJToast.show("修改成功！！");
                                    Intent staddsep_intent = new Intent(AddBNewAddressActivity.this, AddressManagementActivity.class);
                                    startActivity(staddsep_intent);
                                    AddBNewAddressActivity.this.finish();
                                });
                            } else {
                                IMJToast.show("请稍后重试！！");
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
     * 删除服务器端保存的收货地址
     *
     * @param userid
     * @param receiverId
     */
    public void deleteServerAddress(String userid, final String receiverId) {

        // receiverId comes from delete_id, which is set only in edit mode, the only mode in which
        // the delete button is visible.
        final String userids = userid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //be Map《》set值
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userids);
                map.put("receiverId", receiverId);
                // Only the user and the address id are sent; the server picks the address to
                // remove by receiverId.
                String url = IMJConfig.HttpServer + "/deleteReceiver";
                OkHttpUtil.post(url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMJToast.show("请稍后重试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //请求正常返回
                        //解析
                        String res = response.body().string();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                // The success path mirrors add and edit: toast, reopen the
                                // management screen and finish this one, on the main thread.
                                runOnUiThread(() -> {
                                    // The success text comes from a string resource, while the
                                    // other messages here are inline strings.
                                    IMJToast.show(getString(R.string.deleteSuccess));
                                    //返回地址管理界面
                                    Intent staddsep_intent = new Intent(AddBNewAddressActivity.this, AddressManagementActivity.class);
                                    startActivity(staddsep_intent);
                                    AddBNewAddressActivity.this.finish();
                                });
                            } else {
                                IMJToast.show("请稍后重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();
    }
}
