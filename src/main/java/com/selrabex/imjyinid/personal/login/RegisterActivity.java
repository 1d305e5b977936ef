/*
 * Runs the sign-up screen. It collects account fields, gender and blood type from spinners, and an
 * address and birthday from pickers. It then posts them to the server's /register endpoint. The
 * address and birthday pickers share three list fields, and parseData refills them from an assets
 * JSON file just before either picker opens. Choosing a birthday also shows a star sign from
 * getAstro. Pressing register runs a chain of steps: a non-empty check, a mobile-number check, a
 * confirmation dialog, and a request on a new thread. The reply's userid decides the toast and
 * whether the screen closes.
 */
package com.selrabex.imjyinid.personal.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.IMJAssets;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanProvince;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.setting.CustomDialog;
import com.selrabex.imjyinid.setting.TextChangedListener;
import com.selrabex.imjyinid.widget.datepicker.CustomDatePicker;
import com.selrabex.imjyinid.widget.datepicker.DateFormatUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{

    public Spinner spinner_editlabbel_gender;
    public Spinner spinner_editlabbel_blootype;
    public List<String> genderlist;
    public List<String> blootypelist;
    public ArrayAdapter<String> genderAdapter;
    public ArrayAdapter<String> blootypeAdapter;

    public TextView tv_selection_of_address;
    public TextView tv_selection_of_birthday;
    public TextView tv_show_ofmonth_day;
    /**
     * Set only by the spinner listeners: gender is "1" or "0", blood type is the chosen label, and
     * either is "" for the placeholder. Each stays null until its spinner first reports a
     * selection, and register sends whatever value it holds at that moment.
     */
    public String uSex,uBlooType;
    /**
     * Holds the hyphen-split pieces of the last chosen birthday. Index 1 is the month and index 2
     * is the day.
     */
    public String[] temp = null;

    public EditText    et_register_uName;
    public EditText    et_register_uPswd;
    public EditText    et_register_uLogin;
    public EditText    et_register_uPhone;
    public EditText    et_register_email;

    /**
     * The reply is compared against "0" (failure) and "-1" (already registered); any other value
     * means success.
     */
    public String userid;//注册后服务器返回的结果
    private CustomDatePicker mDatePicker;
    public Button btn_register;
    public ImageView iv_register_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The lists must exist before initSpinner appends to them. Calling initSpinner a second
        // time would append its entries again.
        genderlist   = new ArrayList<>();
        blootypelist = new ArrayList<>();


        btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        iv_register_finish = findViewById(R.id.iv_register_finish);
        iv_register_finish.setOnClickListener(this);
        et_register_uName   = findViewById(R.id.et_register_uName);
        et_register_uPswd   = findViewById(R.id.et_register_uPswd);
        et_register_email   = findViewById(R.id.et_register_email);
        TextChangedListener.StringWatcher(et_register_uPswd);
        et_register_uLogin  = findViewById(R.id.et_register_uLogin);
        TextChangedListener.StringWatcher(et_register_uLogin);
        et_register_uPhone  = findViewById(R.id.et_register_uPhone);
        tv_selection_of_address = findViewById(R.id.tv_selection_of_address);
        tv_selection_of_address.setOnClickListener(this);
        tv_show_ofmonth_day     = findViewById(R.id.tv_show_ofmonth_day);
        tv_selection_of_birthday= findViewById(R.id.tv_selection_of_birthday);
        tv_selection_of_birthday.setOnClickListener(this);
        spinner_editlabbel_gender   = findViewById(R.id.spinner_editlabbel_gender);
        spinner_editlabbel_blootype = findViewById(R.id.spinner_editlabbel_blootype);

        // Both calls use views found above, so they must run after every findViewById.
        initSpinner();
        initDatePicker();
    }

    /**
     * 下选框
     */
    public void initSpinner(){

        // Position 0 is a placeholder in both lists; the listeners turn it into an empty string.
        genderlist.add("请选择");
        genderlist.add("男");
        genderlist.add("女");

        blootypelist.add("请选择");
        blootypelist.add("A");
        blootypelist.add("B");
        blootypelist.add("O");
        blootypelist.add("AB");

        // The adapters wrap the same list objects, so changing a list changes what the spinner
        // shows.
        genderAdapter   = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,genderlist);
        blootypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,blootypelist);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        blootypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner_editlabbel_gender.setAdapter(genderAdapter);
        spinner_editlabbel_blootype.setAdapter(blootypeAdapter);

        spinner_editlabbel_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Matches on the label text, not the position, so changing a label here needs the
                // same change in initSpinner.
                if (adapterView.getItemAtPosition(i).toString().equals("男")){
                    uSex  = "1";
                }  else if (adapterView.getItemAtPosition(i).toString().equals("女")){
                    uSex = "0";
                } else if (adapterView.getItemAtPosition(i).toString().equals("请选择")){
                    uSex ="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_editlabbel_blootype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any entry other than the placeholder is sent as its own label, for example "AB".
                if (adapterView.getItemAtPosition(i).toString().equals("请选择")){
                    uBlooType = "";
                } else{
                    uBlooType = adapterView.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 页面点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The address and birthday cases both reload the shared option lists before showing, so
        // each picker gets data from its own JSON file.
        switch (view.getId()){

            case R.id.tv_selection_of_address:
                parseData("province.json");
                showPickerView();
                break;
            case R.id.tv_selection_of_birthday:
                parseData("showtime.json");
                showTimeView();
                break;
            case R.id.iv_register_finish:
                finish();
                break;
            case R.id.btn_register://注册按钮
                provingRegisterThing();
                break;
        }
    }


    //========================选择出生日期===========================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDatePicker is always created in onCreate, so it is not null here.
        mDatePicker.onDestroy();
    }

    private void initDatePicker() {
        // The selectable range runs from 1975-01-01 up to the moment the picker is built.
        long beginTimestamp = DateFormatUtils.str2Long("1975-01-01", false);
        long endTimestamp = System.currentTimeMillis();
        // Until a date is chosen, the field shows only a grey hint. Its text is therefore empty,
        // which is what would be sent.
        tv_selection_of_birthday.setTextColor(getColor(R.color.Grays));
        tv_selection_of_birthday.setHint("请选择出生日期");
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {

                tv_selection_of_birthday.setText(DateFormatUtils.long2Str(timestamp, false));//选好日期后显示文字
                tv_selection_of_birthday.setTextColor(ContextCompat.getColor(RegisterActivity.this,R.color.colorBlack));

                // Relies on the text being year, month and day joined by hyphens. For example,
                // "1990-07-15" gives month 7 and day 15, and getAstro then shows the matching
                // sign.
                temp = DateFormatUtils.long2Str(timestamp, false).split("-");

                int mouth = Integer.parseInt(temp[1]);
                int day   = Integer.parseInt(temp[2]);

                getAstro(mouth,day);
            }
        }, beginTimestamp, endTimestamp);
        // The picker is set to dates only, with no time, no looping and no animation.
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }
    //========================完善注册功能===========================================
    public void provingRegisterThing(){

        // Phone and password must be non-empty. Login and name are trimmed first, so a password
        // made only of spaces passes while a blank name fails. Email, birthday, address and the
        // spinners are optional here.
        if (!et_register_uPhone.getText().toString().equals("") &&
                et_register_uLogin.getText().toString().trim().length() > 0 &&
                !et_register_uPswd.getText().toString().equals("") &&
                et_register_uName.getText().toString().trim().length() > 0){
            isNumberPhone();
        } else {
            IMJToast.show("请完善注册信息");
        }
    }

    /**
     * 判断是不是手机号码
     */
    public void isNumberPhone() {
        // The values are read once, before the dialog opens. Edits made while the dialog is up are
        // not sent, apart from the spinner fields that register reads later.
        final String uLogin   = et_register_uLogin.getText().toString();
        final String uName    = et_register_uName.getText().toString();
        final String uPswd    = et_register_uPswd.getText().toString();
        final String uPhone   = et_register_uPhone.getText().toString();
        final String uEmail   = et_register_email.getText().toString();
        // Birthday, address and star sign are read from the displayed text, so whatever label is
        // showing is what gets sent; a hint is not text and goes out empty.
        final String uBirthdat= tv_selection_of_birthday.getText().toString();
        final String uAddress = tv_selection_of_address.getText().toString();
        final String uConstellation = tv_show_ofmonth_day.getText().toString();

        // A phone made only of whitespace is rejected before the mobile-number format check runs.
        if (uPhone.trim().isEmpty()){
            IMJToast.show("请输入正确的手机号码");
            return;
        }
        if (IMJString.isMobileNumber(uPhone)){

            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.Textt);
            builder.setTitle(getString(R.string.t_userpropotype));

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed at once, without waiting for the request. Pressing
                    // register again can open another dialog and send a second request.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            register(uLogin,uPswd,uName,uPhone,uEmail,uBirthdat,uAddress,uConstellation);
                        }
                    }).start();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        }else {
            IMJToast.show("请输入正确的手机号码");
        }
    }


    /**
     * 请求接口注册
     */
    private void register(
            String uLogin,
            String uPswd,
            String uName,
            String uPhone,
            String uEmail,
            String uBirthdat,
            String uAddress,
            String uConstellation

    ){
        // The keys are the server's field names. For example, the email field goes out as "email"
        // and the star sign as "constellatory".
        IMJHttpArgs mArguments = new IMJHttpArgs();
        mArguments.put("uLogin",uLogin           );
        mArguments.put("uPswd" ,uPswd            );
        mArguments.put("uName" ,uName            );
        mArguments.put("uPhone",uPhone           );
        mArguments.put("email" ,uEmail           );
        mArguments.put("constellatory",uConstellation   );
        mArguments.put("gender",uSex);
        mArguments.put("birthday",uBirthdat);
        mArguments.put("address",uAddress);
        mArguments.put("bloodType",uBlooType);

        // The outcome is reported only through onResponse.
        AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/register", mArguments, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    JSONObject jsonObject = new JSONObject(respond);
                     // A missing "userid" key throws JSONException, which lands in the same
                     // failure toast as unparsable text.
                     userid = jsonObject.getString("userid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    IMJToast.show("注册失败");
                    return;
                }
                // The server signals a generic failure with "0" and a duplicate account, phone or
                // email with "-1". Any other id counts as success and closes the screen.
                if (userid.equals("0")){
                    IMJToast.show("注册失败");
                } else if (userid.equals("-1")){
                    IMJToast.show("账号或手机号或邮箱已注册");
                } else {
                    IMJToast.show("注册成功");
                    finish();
                }
            }
        });
    }

    //==================================================================
    private List<BeanProvince> options1Items = new ArrayList<>();//省级列表
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();//市级列表
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();//县级列表


    /**
     * 解析数据
     */
    private void parseData(String pathName) {//解析数据
        // All three lists are rebuilt together, so index i in each one refers to the same
        // first-level entry. This is what the pickers index by.
        options2Items.clear();
        options3Items.clear();
        String JsonData = IMJAssets.loadString(this,pathName);//获取assets目录下的json文件数据

        Gson gson = new Gson();
        Type type = new TypeToken<List<BeanProvince>>() {
        }.getType();
        // Gson maps the file onto BeanProvince objects. The birthday file is read into the same
        // three-level shape: entry name, then child names, then grandchild strings.
        List<BeanProvince> provinceBeanList = gson.fromJson(JsonData, type);

        /**
         * 添加省份数据
         */
        options1Items = provinceBeanList;

        // For each first-level entry, this collects its child names and, for each child, its list
        // of third-level strings.
        for (int i = 0; i < provinceBeanList.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < provinceBeanList.get(i).city.size(); c++) {//遍历该省份的所有城市
                String CityName = provinceBeanList.get(i).city.get(c).name;
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止三个选项长度不匹配
                if (provinceBeanList.get(i).city.get(c).area == null || provinceBeanList.get(i).city.get(c).area.size()==0) {
                    City_AreaList.add("");
                }else {
                    City_AreaList.addAll(provinceBeanList.get(i).city.get(c).area);
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * 城市选择器
     */
    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).name
                        + options2Items.get(options1).get(option2)
                        + options3Items.get(options1).get(option2).get(options3);
                // The text is the three names run together with no separator.
                tv_selection_of_address.setText(tx);//选好后显示文字
                tv_selection_of_address.setTextColor(RegisterActivity.this.getColor(R.color.colorBlack));//选好后文字颜色变色
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .build();
        // The picker reads the lists as they are at this call. They were just filled by parseData
        // in onClick.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void showTimeView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {//显示日期选择框
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).name
                        +"-"+ options2Items.get(options1).get(option2)
                        +"-"+ options3Items.get(options1).get(option2).get(options3);
                // Here the three levels are joined with "-". The second and third parts are then
                // parsed as month and day, so the birthday file's values at those levels must be
                // numbers.
                tv_selection_of_birthday.setText(tx);//选好日期后显示文字
                //===========星座的处理========================
                temp = tx.split("-");

                int mouth = Integer.parseInt(temp[1]);
                int day   = Integer.parseInt(temp[2]);

                getAstro(mouth,day);
                // The colour is set after getAstro, so a non-numeric month or day would throw
                // before the text turns black.
                tv_selection_of_birthday.setTextColor(RegisterActivity.this.getColor(R.color.colorBlack));//选好后文字颜色变色

            }
        })

                .setTitleText("生日选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    //=======================================================
    private String getAstro(int mouth, int day) {
        // There are 13 entries so that both ends of the year map to Capricorn. Index 0 covers
        // early January and index 12 covers late December.
        String[] astroArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // arr[m-1] is the first day in month m that belongs to the later of that month's two
        // signs.
        int[] arr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};// 两个星座分割日
        // Index m names the sign that starts within month m. For example, March 15 is before
        // arr[2]=21, so the index drops to 2, giving Pisces.
        int index = mouth;
        // 所查询日期在分割日之前，索引-1，否则不变
        if (day < arr[mouth - 1]) {
            // January 10 drops to index 0, and December 25 stays at 12. Both give Capricorn.
            index = index - 1;
        }

        // The result is also written into the star sign label, which is where isNumberPhone reads
        // it. The returned value goes unused by the callers.
        tv_show_ofmonth_day.setText(astroArr[index]);
        tv_show_ofmonth_day.setTextColor(getColor(R.color.colorBlack));
        // 返回索引指向的星座string
        return astroArr[index];
    }
}
