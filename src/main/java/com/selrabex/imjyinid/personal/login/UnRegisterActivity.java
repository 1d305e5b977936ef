/*
 * Runs account cancellation by phone number and SMS code. Tapping the get-code button checks the
 * phone number and swaps the SMS-code panel for an image-code panel. A correct image code starts
 * the button's countdown and posts an SMS request. The unregister button then posts the user id,
 * phone, SMS code and ICCID. On success it clears the stored user id, logs out, restarts data sync
 * and returns to the personal screen. The two panels share one area and are toggled between
 * VISIBLE and INVISIBLE, and m_countryNumber is read by every request.
 */
package com.selrabex.imjyinid.personal.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;

import org.json.JSONException;
import org.json.JSONObject;

public class UnRegisterActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText et_login_phone;
    private TimingButton btn_getsmscode;
    private EditText et_verify_code;
    /**
     * Dialing prefix with its leading plus sign; requests drop the plus with substring(1), so
     * "+86" is sent as "86".
     */
    private String m_countryNumber;
    /**
     * INVISIBLE rather than GONE is used when toggling these panels, so each panel keeps its space
     * and the layout does not shift.
     */
    LinearLayout ll_bitmapcheck;
    LinearLayout ll_verifycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_unregister);

        init();
    }

    public void init() {
        // setOnclicker returns the view it binds, which is why its result can be cast and kept.
        et_login_phone = (EditText) IMJView.setOnclicker(this, R.id.et_login_phone, this);
        ll_verifycode = (LinearLayout) findViewById(R.id.ll_verifycode);
        ll_bitmapcheck = (LinearLayout) findViewById(R.id.ll_bitmapcheck);
        ll_verifycode.setVisibility(View.VISIBLE );
        et_verify_code = (EditText) IMJView.setOnclicker(this, R.id.et_verify_code, this);
        et_verify_code.setCursorVisible(true);
        btn_getsmscode = (TimingButton) IMJView.setOnclicker(this, R.id.btn_getsmscode, this);
        IMJView.setOnclicker(this, R.id.btnunregister, this);
        TextView tvCountries = (TextView) IMJView.setOnclicker(this, R.id.tv_show_other_countries, this);
        // Falls back to "+86" when the intent carries no "number" extra, so m_countryNumber is
        // never null afterwards.
        m_countryNumber = getIntent().getStringExtra("number");
        if (m_countryNumber == null) {
            m_countryNumber = "+86";
        }
        tvCountries.setText(m_countryNumber);

        initVerification();

        // Fills in the phone field only when user info exists; otherwise the user types it.
        TUserInfo ui= AppIMJEditor.getInst().getUserInfo();
        if(ui!=null) {
            et_login_phone.setText(ui.getPhone());
        }
    }

    //实现OnClickListener接口重写的方法
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_getsmscode) {
            showGetVerifyCode();
        } else if (id == R.id.btnunregister) {
            // Only emptiness is checked here: the phone is trimmed, the code is not, and any
            // format check is left to the server.
            if (et_login_phone.getText().toString().trim().isEmpty() || et_verify_code.getText().toString().isEmpty()) {
                IMJToast.show("请输入手机号和验证码");
            } else {
                unregisterWithPhoneSMS();
            }
        } else if (id == R.id.tv_show_other_countries) {
            Intent toOtherCountries = new Intent(this, OtherCountriesPhoneActivity.class);
            toOtherCountries.putExtra("TYPE", "One");
            startActivity(toOtherCountries);
            // Closing this screen means it is not on the back stack behind the country picker.
            finish();
        }
    }

    public void showGetVerifyCode() {
        String phone = et_login_phone.getText().toString().trim();
        // Numbers longer than 11 characters are rejected for every country; only the "+86" prefix
        // also goes through isMobileNumber.
        if (phone.isEmpty() || phone.length() > 11) {
            IMJToast.show("请输入正确的手机号码");
            return;
        }
        if (m_countryNumber.equals("+86") && !IMJString.isMobileNumber(phone)) {
            IMJToast.show("请输入正确的手机号码");
        } else {
            // An image code must be solved before any SMS is requested. The panel's listeners are
            // rebound on each tap, and each rebind replaces the previous one.
            ll_verifycode.setVisibility(View.INVISIBLE);
            ll_bitmapcheck.setVisibility(View.VISIBLE);
            IMJView.setOnclicker(this, R.id.btn_cancel, this.onBitmapCheckClick);
            IMJView.setOnclicker(this, R.id.btn_submit, this.onBitmapCheckClick);
            genVerifyCode();
        }
    }

    /**
     * Handles the image-code panel. Cancel restores the SMS panel, and submit checks the typed
     * digits.
     */
    View.OnClickListener onBitmapCheckClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_cancel) {
                ll_verifycode.setVisibility(View.VISIBLE);
                ll_bitmapcheck.setVisibility(View.INVISIBLE);
            } else if (id == R.id.btn_submit) {
                EditText t = findViewById(R.id.et_smscheck);
                CodeUtils otp = CodeUtils.getInstance();
                String vcodecheck = t.getText().toString().trim();
                if (IMJString.isEmpty(vcodecheck)) {
                    IMJToast.show("请输入4位数字");
                    return;
                }
                // The CodeUtils singleton that drew the bitmap in genVerifyCode returns the same
                // code here. Matching ignores case, and the matched code is forwarded as "vcode".
                String vcode = otp.getCode();
                if (vcode.equalsIgnoreCase(vcodecheck)) {
                    startRequestSmsCode(vcode);
                    ll_verifycode.setVisibility(View.VISIBLE);
                    ll_bitmapcheck.setVisibility(View.INVISIBLE);
                } else {
                    IMJToast.show("数字有误");
                    // A wrong guess draws a fresh image, so every retry is against a new code.
                    genVerifyCode();
                }
            }
        }
    };

    /**
     * Replaces the shown image with a newly generated one and moves focus to its input field when
     * that field exists.
     */
    private void genVerifyCode() {
        // 生成图片验证码
        CodeUtils otp = CodeUtils.getInstance();
        Bitmap b = otp.createBitmap();
        ImageView img = findViewById(R.id.iv_smscheck);
        img.setImageBitmap(b);
        EditText t = findViewById(R.id.et_smscheck);
        if (t != null) {
            t.requestFocus();
        }

    }

    private void startRequestSmsCode(String vcode) {
        String phone = et_login_phone.getText().toString();
        // The countdown starts before the request is sent, whatever the server answers.
        btn_getsmscode.start();

        // For example, "+86" and "12345" give "86|12345", and Uri.encode turns the "|" into %7C in
        // the query string.
        String numberandphone = m_countryNumber.substring(1) + "|" + phone;
        IMJHttpArgs ia = new IMJHttpArgs();
        ia.put("vcode", vcode );
        String addr = IMJConfig.normalUrl("https://app.example/prod-api/user/sms?phone=" + Uri.encode(numberandphone));

        AsyncHttpUtil.requestByPost(this, addr, ia, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                Clog.v(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    String strMsg = jo.getString("msg");
                    IMJToast.show(strMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // This toast appears at once, before the server replies.
        IMJToast.show("短信验证码请求");
    }

    public void initVerification() {
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除输入的汉字
                if (s.length() > 0) {
                    // Editing the Editable inside afterTextChanged makes the watcher run again, so
                    // the shortened text is scanned once more.
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        // Removes characters in the CJK Unified Ideographs block, U+4E00 to
                        // U+9FFF.
                        if (c >= 0x4e00 && c <= 0x9fff) {
                            s.delete(i, i + 1);
                        }
                    }
                }

            }
        });

    }

    private void unregisterWithPhoneSMS() {
        IMJHttpArgs ia = new IMJHttpArgs();
        // Uses the same "prefix|phone" format as the SMS request, so the server sees the same
        // number pair.
        String ccode = m_countryNumber.substring(1);
        String ucode = et_login_phone.getText().toString();
        String code = et_verify_code.getText().toString();
        // The SIM's ICCID is sent as "signinDev".
        String iccid = Ctm.getIccid();

        ia.put("userid", AppIMJEditor.getInst().getEncryptUserId());
        ia.put("u_phone", ccode + "|" + ucode);
        ia.put("u_code", code);
        ia.put("signinDev",iccid);

        String addr = IMJConfig.normalUrl("https://app.example/prod-api/user/unregister");
        AsyncHttpUtil.requestByPost(this, addr, ia, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                Cjson jo = new Cjson(response);
                String strCode = jo.getStr("code");
                // "10000" marks success; any other code shows the server's "msg" to the user.
                if ("10000".equals(strCode)) {
                    Clog.v("注销成功");
                    // The stored user id is blanked before the in-memory user is logged out, so
                    // both records reflect the cancelled account.
                    IMJIni.getInstance().setStr("userid", "" ).commit();
                    AppIMJEditor.getInst().getUserInfo().logout();
                    goSuccess();
                } else {
                    String strMsg = jo.getStr("msg");
                    IMJToast.show("用户注销未成功：" + strMsg);
                }
            }
        });
    }
    private void goSuccess() {
        try {
            //重新联网下载，同步数据
            ThreadSyncData.ResetSync("标签");
            ThreadSyncData.Resume();
            Intent intent = new Intent(this, IMJPersonalActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing personal screen is reused and the
            // activities above it are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any failure is only logged, and this screen stays open.
            Clog.v("无法回个人中心：" + e.getMessage());
        }
    }

}
