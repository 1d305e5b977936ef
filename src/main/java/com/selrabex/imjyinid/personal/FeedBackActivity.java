/*
 * Collects a feedback text and a contact phone number or email, and submits them with the
 * encrypted user id. onClick checks both fields, stores them in feedthing and feedemail, then
 * starts a thread that calls upFeeedBack. That method posts the three values to the server's
 * /feedback path. The reply's status decides which toast appears, and only status "1" closes the
 * screen.
 */
package com.selrabex.imjyinid.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeedBackActivity extends IMJTitleActivity implements View.OnClickListener {
    public EditText et_get_feed,et_get_email;
    public String feedthing,feedemail;
    public String userid;
    public String status;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.t_feedback);
        IMJView.setOnclicker(this, R.id.ll_goback, this);
        IMJView.setOnclicker(this, R.id.btn_feedback, this);
        et_get_feed=findViewById(R.id.et_get_feed);
        et_get_email=findViewById(R.id.et_get_email);
        // The encrypted user id is read once at creation, so every submission from this screen
        // sends the same id.
        userid = AppIMJEditor.getInst().getEncryptUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                AppIMJEditor.gotoMain(this, 4);
                break;
            case R.id.btn_feedback:
                feedthing = et_get_feed.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces passes.
                if (feedthing.equals("")){
                    IMJToast.show("请填写反馈意见！");
                }
                else {
                    feedemail = et_get_email.getText().toString();
                    // The contact is accepted when it passes either the mobile-number check or the
                    // email check.
                    if (!IMJString.isMobileNumber(feedemail)&&!IMJString.isEmail(feedemail)){
                        IMJToast.show("请填写有效的电话号码或Email！");
                    }
                    else {
                        // The upload runs on a new thread, and the request carries userId, advice
                        // and the contact.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upFeeedBack();
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    /**
     * Runs off the UI thread and reads feedthing and feedemail as they were set by the click that
     * started it.
     */
    public void upFeeedBack() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", userid);
        map.put("advice", feedthing);
        map.put("contact", feedemail);
        OkHttpUtil.post(IMJConfig.HttpServer + "/feedback", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IMJToast.show("意见反馈提交失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read inside onResponse and parsed as JSON; status and msg come from
                // its top-level keys.
                String json = response.body().string();
                Cjson cjson = new Cjson(json);
                status = cjson.getStr("status");
                String msg = cjson.getStr("msg");
                // Status "1" shows success and finishes, "0" asks to retry later, "-2" asks for
                // valid input and "-1" shows the server's msg; any other status shows nothing.
                if (status.equals("1")){
                    runOnUiThread(() -> {
                        Toast.makeText(FeedBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }

                else if (status.equals("0")){

                    runOnUiThread(() -> Toast.makeText(FeedBackActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show());

                }

                else if (status.equals("-2")){
                    runOnUiThread(() -> Toast.makeText(FeedBackActivity.this, "请输入有效信息！！", Toast.LENGTH_SHORT).show());
                }

                else if (status.equals("-1")){
                    runOnUiThread(() -> Toast.makeText(FeedBackActivity.this,msg, Toast.LENGTH_SHORT).show());
                }

            }
        });

    }
}
