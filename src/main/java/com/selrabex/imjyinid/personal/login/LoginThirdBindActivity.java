/*
 * Screen that links a third-party sign-in to a phone number. It takes the third-party account data
 * from a sticky EventBus event, lets the user pick a country code and request an SMS code, then
 * submits phone and code to the login endpoint. onCreate wires the views and registers with
 * EventBus, which delivers the sticky event to onEventBindingThird; that fills type, account,
 * token, name and img for binding to send. The country code arrives as the "number" intent extra
 * when OtherCountriesPhoneActivity restarts this screen. A successful reply stores the user in
 * IMJIni and the app's TUserInfo, then opens IMJPersonalActivity.
 */
package com.selrabex.imjyinid.personal.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;
import com.selrabex.imjyinid.event.EventBindingThird;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/*
  此界面就是登陆后的去绑定账号
 */
public class LoginThirdBindActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are static, so every instance of this screen shares them, and each reply
     * handled in binding's callback overwrites them.
     */
    private static String code, message, data, UID;
    private static String EncryptUID;


    private EditText et_phone, et_verify_code;
    private TimingButton btn_getverifycode;
    /**
     * Country code with its leading plus, e.g. "+86"; substring(1) drops the plus before the code
     * is sent.
     */
    private String showNumber;

    /**
     * These third-party login values stay null until the sticky event is delivered to
     * onEventBindingThird.
     */
    public String type, account, token, name, img;
    /**
     * Kept so the same event can be posted again when the user leaves to pick a country code.
     */
    private EventBindingThird bindingEvent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_loginthirdbind);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setOnClickListener(this);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_verify_code.setOnClickListener(this);
        btn_getverifycode = (TimingButton) findViewById(R.id.btn_getverifycode);
        btn_getverifycode.setOnClickListener(this);

        IMJView.setOnclicker(this, R.id.btn_binding, this);
        TextView tv_phone_countrycode = (TextView) findViewById(R.id.tv_phone_countrycode);
        tv_phone_countrycode.setOnClickListener(this);
        TextView tv_second_to_verification = (TextView) findViewById(R.id.tv_verification_finish);
        tv_second_to_verification.setOnClickListener(this);

        // The extra is set only when this screen is reopened from the country picker; a first
        // launch without it defaults to +86.
        showNumber = getIntent().getStringExtra("number");
        if (showNumber == null) {
            showNumber = "+86";
        }
        tv_phone_countrycode.setText(showNumber);
        // Registered once the views are there: the sign-in data waits as a sticky event.
        EventBus.getDefault().register(this);
    }

    /**
     * If an event is already posted as sticky, it is delivered during register in onCreate; later
     * posts arrive while this instance stays registered.
     */
    @Subscribe(sticky = true)
    public void onEventBindingThird(EventBindingThird event) {
        // The event is removed so that a later instance of this screen gets the login data only
        // when it is reposted on purpose.
        EventBus.getDefault().removeStickyEvent(event);
        bindingEvent = event;
        //传来的第三方登陆信息

        account = event.getAccount();
        token = event.getToken();
        name = event.getName();
        img = event.getImg();

        type = event.getType();
        // Maps the incoming type to the value the login endpoint gets: "11" becomes "21", and any
        // other value, null included, becomes "22".
        type = "11".equals(type) ? "21" : "22";
        Clog.v("绑定用的信息：" + type + "," + account);
        // The code-field filter is added when the event arrives, not in onCreate.
        initVerification();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_getverifycode:
                isNumberPhone();
                break;
            case R.id.btn_binding:

                // The phone is trimmed before the empty check but the code is not, so a code made
                // only of spaces passes on to binding.
                if (et_phone.getText().toString().trim().isEmpty() ||
                        et_verify_code.getText().toString().isEmpty()) {
                    IMJToast.show("请输入手机号或验证码");
                } else {
                    binding();
                }
                break;

            case R.id.tv_verification_finish:
                finish();
                break;
            case R.id.tv_phone_countrycode:
                Intent intent = new Intent(LoginThirdBindActivity.this, OtherCountriesPhoneActivity.class);
                intent.putExtra("TYPE", "Two");
                // The picker opens a new instance of this screen carrying the chosen code, so this
                // instance finishes rather than staying underneath. The login data is posted again
                // as a sticky event for that new instance.
                if (bindingEvent != null) {
                    // Unregister first: otherwise postSticky would also reach this instance's
                    // subscriber, which would remove the sticky event before the new instance can
                    // register and read it.
                    EventBus.getDefault().unregister(this);
                    EventBus.getDefault().postSticky(bindingEvent);
                }
                this.startActivity(intent);
                this.finish();
                break;

            default:
                break;

        }
    }

    //-----------------------------------------------------------------------

    public void isNumberPhone() {
        final String phoneNumber = et_phone.getText().toString();
        if (phoneNumber.trim().isEmpty()) {
            IMJToast.show("请输入正确的手机号码");
            return;
        }
        // More than 11 characters is rejected for any country; for codes other than +86 this
        // length check is the only one.
        if (phoneNumber.length() > 11) {
            IMJToast.show("请输入正确的手机号码");
        } else {
            // For +86 the number must also pass IMJString.isMobileNumber.
            if (showNumber.equals("+86")) {
                if (IMJString.isMobileNumber(phoneNumber)) {
                    // The countdown and the success toast come before the request is sent, so they
                    // appear whatever the server answers; the server's own msg is shown when its
                    // reply arrives.
                    btn_getverifycode.start();
                    IMJToast.show("验证码发送成功");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, "+852" and "91234567" give "852|91234567".
                            okhttpGetinCode(showNumber.substring(1) + "|" + phoneNumber);
                        }
                    }).start();
                } else {
                    IMJToast.show("请输入正确的手机号码");
                }
            } else {
                btn_getverifycode.start();
                IMJToast.show("验证码发送成功");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        okhttpGetinCode(showNumber.substring(1) + "|" + phoneNumber);
                    }
                }).start();
            }
        }
    }

    //验证码输入方框的初始化
    public void initVerification() {
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //检测文字是否为中文，去掉中文
            @Override
            public void afterTextChanged(Editable s) {
                // Characters in the Unicode CJK Unified Ideographs block, U+4E00 to U+9FFF, are
                // deleted from the field in place.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }



    private void okhttpGetinCode(String phone) {
        OkHttpClient client = new OkHttpClient();
        // Uri.encode escapes the "|" separator and any other reserved characters in the query
        // value before IMJConfig.normalUrl receives the full URL.
        String url = IMJConfig.normalUrl("https://api.example/prod-api/user/sms?phone=" + Uri.encode(phone));
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Clog.v("get失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only once.
                String responseB = response.body().string();
                Clog.v("login response B" + responseB);
                try {

                    JSONObject object = new JSONObject(responseB);
                    // Only msg is used; a reply that is not JSON, or that lacks msg, ends in the
                    // JSONException branch and shows nothing.
                    String reason = object.getString("msg");
                    IMJToast.show(reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //----------------------------------------------------------------------
    //绑定的过程 也是登陆
    private void binding() {
        // Posts the third-party data together with the phone as "countrycode|number", the typed
        // code, the device value from Ctm.getIccid and the app version name.
        IMJHttpArgs arg = new IMJHttpArgs();
        final String phoneNumber = et_phone.getText().toString();
        String countrycode = showNumber.substring(1);
        String verifyCode = et_verify_code.getText().toString();
        arg.put("type", type);
        arg.put("account", account);
        arg.put("token", token);
        arg.put("u_phone", countrycode + "|" + phoneNumber);
        arg.put("u_code", verifyCode);
        arg.put("signinDev", Ctm.getIccid());
        arg.put("version", Ctm.getSystemVersionName(this));
        Clog.v("绑定：！！！！ = " + type + "," + account + "," + phoneNumber);

        AsyncHttpUtil.requestByPost(LoginThirdBindActivity.this, IMJConfig.normalUrl("https://api.example/prod-api/user/login"), arg, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                try {
                    Cjson json = new Cjson(respond);
                    code = json.getStr("code");
                    message = json.getStr("msg");

                    // Only code "10000" counts as success; data is itself a JSON string holding
                    // uid, userId and compid.
                    if (code.equals("10000")) {
                        data = json.getStr("data");
                        Cjson jsonData = new Cjson(data);
                        UID = jsonData.getStr("uid");
                        EncryptUID = jsonData.getStr("userId");
                        IMJIni ini = IMJIni.getInstance();
                        ini.setStr("userid", EncryptUID);
                        ini.setStr("uid", UID);
                        ini.setStr("number", phoneNumber);
                        ini.setStr("img", img);
                        ini.setStr("name", name);
                        ini.setInt("islogin", 1);
                        // This single commit saves all the values above together; islogin 1 marks
                        // the stored user as signed in.
                        ini.commit();
                        Clog.v("保存绑定" + EncryptUID + "," + phoneNumber);
                        TUserInfo userInfo = ((AppIMJEditor) getApplication()).getUserInfo();
                        // TUserInfo.findSlot picks the slot from the plain uid before the other
                        // fields are filled and saved through AppIMJEditor.
                        userInfo.slotId = TUserInfo.findSlot(UID);
                        userInfo.used = true;
                        userInfo.setEncryptUid(EncryptUID);
                        userInfo.setCompid(jsonData.getStr("compid"));
                        userInfo.setUid(UID);
                        userInfo.setPhotoUrl(img);
                        userInfo.setUName(name);
                        AppIMJEditor.getInst().saveCurrentUserInfo();
                        Intent intent = new Intent(LoginThirdBindActivity.this, IMJPersonalActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an IMJPersonalActivity already in the
                        // task and removes the screens above it; finish ends this screen even when
                        // no such instance exists.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        IMJIni ini = IMJIni.getInstance();
                        // For any other code the stored userid is cleared before the server's
                        // message is shown.
                        ini.setStr("userid", "").commit();
                        IMJToast.show(message);
                        Clog.v("删除原有的绑定");
                    }
                } catch (
                        Exception e) {
                    // An exception in either branch is only printed, and the screen stays as it
                    // is.
                    e.printStackTrace();
                }
            }
        });
    }

}
