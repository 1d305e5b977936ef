/*
 * Runs the login screen: sign-in by SMS code, by account and password, or through a third-party
 * platform via the UMShareAPI SDK. Each path posts to the same login endpoint with a different
 * "type" value: "1" for password, "2" for SMS, or "11"/"12"/"13" for a third-party platform. A
 * successful response (code "10000") goes through SaveUserInfoAndGoSuccess into the shared user
 * record, then goSuccess opens the personal center. Getting an SMS code has two steps: a valid
 * phone number reveals a picture-code panel, and the SMS request is sent only after the typed
 * picture code matches the one CodeUtils last generated. A third-party account with no bound phone
 * is handed to LoginThirdBindActivity through a sticky EventBus event.
 */
package com.selrabex.imjyinid.personal.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;
import com.selrabex.imjyinid.event.EventBindingThird;
import com.selrabex.imjyinid.event.EventReloadHomeActivity;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;
import com.selrabex.imjyinid.setting.LanguageUtils;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.selrabex.imjyinid.ui.IMJBaseMainActivity;
import com.selrabex.imjyinid.ui.IMJBrowserActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册界面
 */
public class LoginRegisterActivity extends IMJBaseMainActivity implements View.OnClickListener {
    static final String Tag = "LOGIN";
    private ImageView btn_loginbypswd;
    private EditText et_username, et_pswd, et_pswdcheck, et_phone, et_verify_code;
    private TimingButton btn_getsmscode;
    private CheckBox chk_agree_license;
    LinearLayout ll_bitmapcheck, ll_bypswd, ll_bysms, ll_verifycode;
    /**
     * Static fields, so all instances share them. The password and SMS response handlers overwrite
     * code, message and data on each reply, and SaveUserInfoAndGoSuccess later toasts whatever is
     * in message at that time.
     */
    private static String code, message, data,UID,EncryptUID;
    TextView tv_title;
    private ImageView iv_pswdcheck;
    /**
     * Dialing prefix with its leading "+", e.g. "+86". Request code strips the first character, so
     * the server receives "86|<number>".
     */
    private String m_countryNumber;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Closes the activity right away when the package name contains "suda". The view is still
        // created and returned afterwards.
        if(getPackageName().contains("suda")){
            this.finish();
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_loginegister);
        chk_agree_license = (CheckBox) findViewById(R.id.chk_agree_license);
        // The ll_choice row is shown only when LanguageUtils reports a Chinese locale; otherwise
        // it is removed from layout.
        findViewById(R.id.ll_choice).setVisibility(LanguageUtils.isChinese(this)? View.VISIBLE:View.GONE);
        ll_bypswd = findViewById(R.id.ll_bypswd);
        et_username = findViewById(R.id.et_username);
        et_pswd = findViewById(R.id.et_pswd);
        et_pswdcheck = findViewById(R.id.et_pswdcheck);
        iv_pswdcheck = (ImageView) IMJView.setOnclicker(this, R.id.iv_pswdcheck, this);
        btn_loginbypswd = (ImageView) IMJView.setOnclicker(this, R.id.btn_loginbypswd, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_bysms = findViewById(R.id.ll_bysms);
        et_phone = (EditText) findViewById(R.id.et_login_phone);
        ll_verifycode = (LinearLayout) findViewById(R.id.ll_verifycode);
        et_verify_code = (EditText) IMJView.setOnclicker(this, R.id.et_verify_code, this);
        et_verify_code.setCursorVisible(true);
        ll_bitmapcheck = (LinearLayout) findViewById(R.id.ll_bitmapcheck);
        // Starting state: the SMS panel with its code field is showing, the picture-code panel is
        // hidden, and the password panel is hidden further down. iv_change switches between the
        // two login panels.
        ll_verifycode.setVisibility(View.VISIBLE);
        ll_bitmapcheck.setVisibility(View.INVISIBLE);
        btn_getsmscode = (TimingButton) IMJView.setOnclicker(this, R.id.btn_getsmscode, this);
        TextView tv_show_other_countries = (TextView) IMJView.setOnclicker(this, R.id.tv_show_other_countries, this);
        IMJView.setOnclicker(this, R.id.btn_loginbysms, this);
        IMJView.setOnclicker(this, R.id.iv_smscheck, this);
        IMJView.setOnclicker(this, R.id.iv_pswdcheck, this);
        IMJView.setOnclicker(this, R.id.iv_login_qq, this);
        IMJView.setOnclicker(this, R.id.iv_login_weixin, this);
        IMJView.setOnclicker(this, R.id.iv_login_weibo, this);
        IMJView.setOnclicker(this, R.id.iv_change, this);
        IMJView.setOnclicker(this, R.id.iv_finish, this);
        IMJView.setOnclicker(this, R.id.tv_show_agreement, this);
        IMJView.setOnclicker(this, R.id.tv_show_policy, this);
        // The country code comes only from the launching intent. With no "number" extra it falls
        // back to "+86", which is also the only prefix that gets full mobile-number validation.
        m_countryNumber=getIntent().getStringExtra("number");
        if (m_countryNumber == null)
            m_countryNumber="+86";
        tv_show_other_countries.setText(m_countryNumber);
        // Restores the license checkbox from the stored "USERAGREELOGIN" flag, so a user who
        // agreed once is not asked again.
        chk_agree_license.setChecked(IMJIni.getInstance().getBool("USERAGREELOGIN", false));
        ll_bypswd.setVisibility(View.GONE);
        initVerification();
    }


    private void saveCheckAgreeLicense() {
        // Persists the checkbox state under the same key that onCreate reads.
        IMJIni.getInstance().setBool("USERAGREELOGIN", chk_agree_license.isChecked());
    }

    /**
     * 第三方登录
     * @param share_media
     * @param type
     */
    private void authorization(SHARE_MEDIA share_media, final String type) {
        // Asks the SDK for the user's profile on the given platform. The listener callbacks report
        // the outcome, and only onComplete continues the login. The type string ("11", "12" or
        // "13" from onClick) is carried into the server request.
        UMShareAPI.get(this).getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Clog.V(LoginRegisterActivity.Tag, "onStart " + share_media.toString() + "授权开始...");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // The dialog text is "授权失败", plus "-" and the throwable's message when one is
                // given.
                String eMsg = "授权失败";
                if (throwable != null) {
                    eMsg += ("-" + throwable.getMessage());
                }
                Clog.V(LoginRegisterActivity.Tag, eMsg);
                DialogPrompt.Prompt(eMsg);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Clog.V(LoginRegisterActivity.Tag, "onCancel 授权取消");
                new Thread(() -> IMJToast.show("授权取消")).start();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Clog.V(LoginRegisterActivity.Tag, "onComplete 授权完成");
                // Copies the SDK's result keys into an EventBindingThird. openid becomes the
                // account and access_token becomes the token. A key missing from the map leaves
                // that field null.
                String openid = map.get("openid");
                String t = map.get("access_token");
                String name = map.get("name");
                String img = map.get("iconurl");
                String uid = map.get("uid");
                String unionid = map.get("unionid");
                String refresh_token = map.get("refresh_token");
                String expires_in = map.get("expires_in");
                String gender = map.get("gender");
                Clog.V(LoginRegisterActivity.Tag, "授权：OPENID=" + openid + ",uid=" + uid
                        + ",NAME=" + name + ",IMG=" + img);
                EventBindingThird data = new EventBindingThird();
                data.setType(type);
                data.setAccount(openid);
                data.setToken(t);
                data.setName(name);
                data.setImg(img);
                data.setUid(uid);
                data.setUnionid(unionid);
                data.setRefresh_token(refresh_token);
                data.setExpires_in(expires_in);
                data.setGender(gender);
                // The device id from Ctm.getIccid() is sent as signinDev, the same way as in the
                // password and SMS logins.
                checkThirdBound(data, Ctm.getIccid());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Clog.V(Tag, "onActivityResult");
        // Passes the result on so the share SDK can finish its authorization flow and call the
        // UMAuthListener set up in authorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getsmscode:
                // Every action that contacts the server first goes through checkAgreeLicense. If
                // it returns false, the click does nothing.
                if (checkAgreeLicense())
                    showGetVerifyCode();
                break;
            case R.id.btn_loginbypswd:
                //密码验证登录
                if (checkAgreeLicense()) {
                    // Only checks that username, password and picture code are non-empty; the
                    // username is trimmed first. The request itself is built in loginWithPswd.
                    if (!et_username.getText().toString().trim().isEmpty() && !et_pswd.getText().toString().isEmpty()&&!et_pswdcheck.getText().toString().isEmpty()) {
                        loginWithPswd();
                    }
                    else {
                        IMJToast.show("请输入账号密码与验证码");
                    }
                }
                break;
            case R.id.btn_loginbysms:
                //短信验证登录
                if (checkAgreeLicense()) {
                    if (!et_phone.getText().toString().trim().isEmpty()&&!et_verify_code.getText().toString().isEmpty())
                        loginWithPhoneSMS();
                    else
                        IMJToast.show("请输入手机号和验证码");
                }
                break;
            case R.id.iv_change:
                // Toggles between the two login panels. Switching to the password panel draws a
                // fresh picture code into iv_pswdcheck so its field has a code to match.
                if (ll_bypswd.getVisibility() == View.VISIBLE) {
                    ll_bysms.setVisibility(View.VISIBLE);
                    ll_bypswd.setVisibility(View.GONE);
                    tv_title.setText(R.string.SMSLogin);
                }
                else {
                    ll_bypswd.setVisibility(View.VISIBLE);
                    ll_bysms.setVisibility(View.GONE);
                    tv_title.setText(R.string.ZMLogin);
                    genVerifyCode(1);
                }
                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_login_qq:
                //qq登录
                if (checkAgreeLicense())
                    authorization(SHARE_MEDIA.QQ, "11");
                break;
            case R.id.iv_login_weixin:
                //微信登录
                if (checkAgreeLicense())
                    authorization(SHARE_MEDIA.WEIXIN, "12");
                break;
            case R.id.iv_login_weibo:
                //微博登录
                if (checkAgreeLicense())
                    authorization(SHARE_MEDIA.SINA, "13");
                break;
            case R.id.iv_smscheck:
                // Tapping either picture-code image redraws it: 0 selects the SMS picture code and
                // 1 selects the password picture code.
                genVerifyCode(0);
                break;
            case R.id.iv_pswdcheck:
                genVerifyCode(1);
                break;
            case R.id.tv_show_agreement:
                Intent intent2 = new Intent(this, IMJBrowserActivity.class);
                intent2.putExtra("url", IMJConfig.normalUrl("http://app.example/prod-api/html/YinIDPrivacyPolicy.html"));
                intent2.putExtra("title", "隐私协议");
                startActivity(intent2);
                break;
            case R.id.tv_show_policy:
                Intent intent3 = new Intent(this, IMJBrowserActivity.class);
                intent3.putExtra("url", IMJConfig.normalUrl("http://app.example/prod-api/html/YinIDPrivacyPolicy.html"));
                intent3.putExtra("title", getString(R.string.t_userpropotype));
                startActivity(intent3);
                break;
            case R.id.tv_show_other_countries:
                // Opens the country list with TYPE "One" and finishes this screen. onCreate reads
                // the country code only from a launching intent's "number" extra.
                Intent intent=new Intent(this, OtherCountriesPhoneActivity.class);
                intent.putExtra("TYPE","One");
                startActivity(intent);
                finish();
                break;
        }
    }

    private boolean checkAgreeLicense() {
        // Returns true right away when the box is already ticked. Otherwise a yes/no prompt asks
        // the user. A yes ticks the box, saves it, and lets the action go ahead.
        if (chk_agree_license.isChecked())
            return true;
        if (DialogPrompt.YesNo(getString(R.string.loginTip))) {
            chk_agree_license.setChecked(true);
            saveCheckAgreeLicense();
            return true;
        }
        return false;
    }

    /**
     * 点击获取验证码
     */
    public void showGetVerifyCode() {
        String phone = et_phone.getText().toString().trim();
        // Rejects an empty number or one longer than 11 characters. For "+86" it also requires
        // IMJString.isMobileNumber. Other prefixes get only the length check.
        if (phone.isEmpty()||phone.length()>11) {
            IMJToast.show("请输入正确的手机号码");
            return;
        }
        if(m_countryNumber.equals("+86")&&!IMJString.isMobileNumber(phone)){
            IMJToast.show("请输入正确的手机号码");
            return;
        }
        // Swaps the SMS-code row for the picture-code panel. Its cancel and submit buttons are
        // wired to onBitmapCheckClick here, not in onCreate, and a new picture code is drawn for
        // it.
        ll_verifycode.setVisibility(View.INVISIBLE);
        ll_bitmapcheck.setVisibility(View.VISIBLE);
        IMJView.setOnclicker(this, R.id.btn_cancel, onBitmapCheckClick);
        IMJView.setOnclicker(this, R.id.btn_submit, onBitmapCheckClick);
        genVerifyCode(0);
    }

    /**
     * t == 0 targets the SMS picture views (iv_smscheck/et_smscheck). Any other value targets the
     * password ones. CodeUtils is a singleton, so each call replaces the code that
     * onBitmapCheckClick later reads with getCode.
     */
    private void genVerifyCode(int t) {
        CodeUtils codeUtils = CodeUtils.getInstance();
        Bitmap bitmap = codeUtils.createBitmap();
        ImageView iv_smscheck = findViewById(t == 0 ? R.id.iv_smscheck : R.id.iv_pswdcheck);
        iv_smscheck.setImageBitmap(bitmap);
        EditText smscheck = findViewById(t == 0 ? R.id.et_smscheck : R.id.et_pswdcheck);
        // Moves focus to the matching input so the user can type the code at once.
        if (smscheck != null)
            smscheck.requestFocus();
    }

    private void startRequestSmsCode(String vcode) {
        Clog.v("开始获取验证码");
        String phone = et_phone.getText().toString();

        // Starts the TimingButton countdown as soon as the request is sent, not when the reply
        // arrives.
        btn_getsmscode.start();

        // Example: prefix "+86" and input "13800000000" give "86|13800000000". The URL-encoded
        // form goes in the query string, and the picture code goes in the POST body as "vcode".
        String phone_=m_countryNumber.substring(1);
        phone=phone_+"|"+phone;
        IMJHttpArgs mArgs = new IMJHttpArgs();
        mArgs.put("vcode", vcode);
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("https://app.example/prod-api/user/sms?phone=" + Uri.encode(phone)), mArgs, new AsyncHttpCallback() {
            @Override
            public void onResponse(String body) {
                Clog.v(body);
                JSONObject jsonObject;
                try {
                    // Toasts the server's "msg" for success and failure alike. A body that is not
                    // valid JSON, or has no "msg", only prints a stack trace.
                    jsonObject = new JSONObject(body);
                    String msg = jsonObject.getString("msg");
                    IMJToast.show(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        IMJToast.show("短信验证码请求");
    }

    /**
     * 验证码输入时过滤中文字符
     */
    public void initVerification() {
        //add listener
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes each character in 0x4e00–0x9fff, the CJK Unified Ideographs block. For
                // example, typing "1中2" leaves "12". Changing the Editable here calls the watcher
                // again with the shortened text.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char input = s.charAt(i);
                        /**
                         * limit chinese
                         */
                        if (input >= 0x4e00 && input <= 0x9fff) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 手机短信登录
     */
    private void loginWithPhoneSMS() {
        IMJHttpArgs mHttpArgs = new IMJHttpArgs();
        // Builds the same "digits|number" phone form as startRequestSmsCode. Login must use the
        // phone string the SMS code was sent to.
        String phone_=m_countryNumber.substring(1);

        String phone = et_phone.getText().toString();
        phone=phone_+"|"+phone;

        String verifyCode = et_verify_code.getText().toString();
        String nowDevice = Ctm.getIccid();
        mHttpArgs.put("type", "2");
        mHttpArgs.put("u_phone", phone);
        mHttpArgs.put("u_code", verifyCode);
        mHttpArgs.put("signinDev", nowDevice);
        mHttpArgs.put("version", Ctm.getSystemVersionName(this));
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("https://app.example/prod-api/user/login"), mHttpArgs, new AsyncHttpCallback() {
            @Override
            public void onResponse(String body) {
                Cjson cJson = new Cjson(body);
                code = cJson.getStr("code");
                message = cJson.getStr("msg");
                // "10000" is the only code this class treats as success. Any other code shows the
                // server's msg and leaves the user on this screen.
                if ("10000".equals(code)) {
                    data = cJson.getStr("data");
                    SaveUserInfoAndGoSuccess(data, "", "");
                }
                else {
                    IMJToast.show(message);
                }
            }
        });
    }

    /**
     * 请求密码登录
     */
    private void loginWithPswd() {
        IMJHttpArgs mHttpArgs = new IMJHttpArgs();
        String pswd = et_pswd.getText().toString();
        String account = et_username.getText().toString();
        // Password login sends type "1" with the raw account and password. The picture code typed
        // into et_pswdcheck is not part of the request.
        String nowDevice = Ctm.getIccid();
        mHttpArgs.put("type", "1");
        mHttpArgs.put("account", account);
        mHttpArgs.put("pswd", pswd);
        mHttpArgs.put("signinDev", nowDevice);
        mHttpArgs.put("version", Ctm.getSystemVersionName(this));
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("https://app.example/prod-api/user/login"), mHttpArgs, new AsyncHttpCallback() {
            @Override
            public void onResponse(String body) {
                Cjson cJson = new Cjson(body);
                code = cJson.getStr("code");
                message = cJson.getStr("msg");
                if ("10000".equals(code)) {
                    data = cJson.getStr("data");
                    SaveUserInfoAndGoSuccess(data, "", "");
                }
                else {
                    IMJToast.show(message);
                }
            }
        });
    }

    /**
     * Fills the shared TUserInfo from the login "data" JSON and saves it. The slot comes from
     * TUserInfo.findSlot(UID), and the login type is always set to "2". The display name falls
     * back in order: server "name", then thirdName, then the typed phone masked by hideMobileNum.
     * The photo uses the server "photo" when present, else thirdPhoto. Callers for password or SMS
     * login pass "" for both.
     */
    private void SaveUserInfoAndGoSuccess(String data, String thirdName, String thirdPhoto) {
        TUserInfo mTUserInfo = AppIMJEditor.getInst().getUserInfo();
        Cjson jsonObject = new Cjson(data);
        UID = jsonObject.getStr("uid");
        EncryptUID= jsonObject.getStr("userId");
        String token = jsonObject.getStr("token");
        mTUserInfo.slotId = TUserInfo.findSlot(UID);
        mTUserInfo.used = true;
        mTUserInfo.setLoginType("2");
        mTUserInfo.setUid(UID);
        mTUserInfo.setEncryptUid(EncryptUID);
        mTUserInfo.setCompid(jsonObject.getStr("compid"));
        mTUserInfo.setToken(token);
        mTUserInfo.setAccount(jsonObject.getStr("account"));
        String getName = jsonObject.getStr("name");
        if (!IMJString.isEmpty(getName))
            thirdName = getName;
        else if (IMJString.isEmpty(thirdName))
            thirdName = IMJString.hideMobileNum(et_phone.getText().toString());
        mTUserInfo.setUName(thirdName);
        getName = jsonObject.getStr("photo");
        mTUserInfo.setPhotoUrl(IMJString.isEmpty(getName) ? thirdPhoto : getName);
        mTUserInfo.setEmail(jsonObject.getStr("email"));
        mTUserInfo.setPhone(jsonObject.getStr("phone"));
        mTUserInfo.setScore(jsonObject.getInt("score"));
        // Saving must come before goSuccess, which starts data sync and opens the personal center.
        AppIMJEditor.getInst().saveCurrentUserInfo();
        IMJToast.show(message);
        goSuccess();
    }

    /**
     * 检查是否已经绑定
     *
     * @param ebind
     */
    public void checkThirdBound(final EventBindingThird ebind, final String signinDev) {
        // The third-party check reuses the login endpoint with the platform type, openid as
        // account, and the access token. A successful reply says whether a phone is already bound.
        IMJHttpArgs mHttpArgs = new IMJHttpArgs();
        mHttpArgs.put("type", ebind.getType());
        mHttpArgs.put("account", ebind.getAccount());
        mHttpArgs.put("token", ebind.getToken());
        mHttpArgs.put("signinDev", signinDev);
        mHttpArgs.put("version", Ctm.getSystemVersionName(this));
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("https://app.example/prod-api/user/login"), mHttpArgs, new AsyncHttpCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    Cjson cJson = new Cjson(body);
                    String code = cJson.getStr("code");
                    String message = cJson.getStr("msg");
                    if (code.equals("10000")) {
                        String data = cJson.getStr("data");
                        Cjson cJsonData = new Cjson(data);
                        // Boolean.parseBoolean returns true only for "true" in any case. A missing
                        // or other value counts as not bound and goes to the binding screen.
                        boolean isBound = Boolean.parseBoolean(cJsonData.getStr("phoneIsBinding"));
                        if (isBound) {
                            IMJToast.show(message);
                            SaveUserInfoAndGoSuccess(data, ebind.getName(), ebind.getImg());
                        }
                        else {
                            // Sticky post, so LoginThirdBindActivity can pick up the platform data
                            // even if it subscribes after this post. This activity stays open.
                            EventBus.getDefault().postSticky(ebind);
                            Clog.v("*****************转账号绑定界面");
                            Intent intent1 = new Intent(LoginRegisterActivity.this, LoginThirdBindActivity.class);
                            startActivity(intent1);
                        }
                    }
                    else {
                        IMJToast.show(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录成功后回到个人中心
     */
    private void goSuccess() {
        try {
            // Resumes the sync thread and resets and notifies the "标签" sync before leaving, so
            // data loads for the newly saved user.
            ThreadSyncData.Resume();
            ThreadSyncData.ResetSync("标签");
            ThreadSyncData.notifySync("标签");
            Intent intent = new Intent(LoginRegisterActivity.this, IMJPersonalActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an IMJPersonalActivity already in the back stack
            // and removes the screens above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LoginRegisterActivity.this.startActivity(intent);
            // Tells the home screen to reload for the new user, then closes this screen. Errors
            // are only logged, so a failure leaves the user here.
            EventBus.getDefault().post(new EventReloadHomeActivity());
            LoginRegisterActivity.this.finish();
        } catch (Exception e) {
            Clog.v("无法回个人中心：" + e.getMessage());
        }
    }

    /**
     * Handles the picture-code panel. Cancel brings the SMS-code row back. Submit compares the
     * trimmed input, ignoring case, with CodeUtils' current code. A match sends that code as
     * "vcode" with the SMS request and restores the row. A mismatch shows an error and draws a new
     * code, so each attempt needs the new picture.
     */
    View.OnClickListener onBitmapCheckClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    ll_verifycode.setVisibility(View.VISIBLE);
                    ll_bitmapcheck.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_submit:
                    EditText smscheck = findViewById(R.id.et_smscheck);
                    CodeUtils codeUtils = CodeUtils.getInstance();
                    String input_code =smscheck.getText().toString().trim();
                    // An empty input only shows the prompt; it does not redraw the code or contact
                    // the server.
                    if (IMJString.isEmpty(input_code)) IMJToast.show("请输入4位数字");
                    else {
                        String code = codeUtils.getCode();
                        if (code.equalsIgnoreCase(input_code)) {
                            startRequestSmsCode(code);
                            ll_verifycode.setVisibility(View.VISIBLE);
                            ll_bitmapcheck.setVisibility(View.INVISIBLE);
                        } else {
                            IMJToast.show("数字有误");
                            genVerifyCode(0);
                        }
                    }
                    break;
            }
        }
    };


}
