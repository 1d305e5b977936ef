/*
 * Creates a new version for a package: the package id arrives in the pid extra and is shown at the
 * top, and the save button posts the typed version name and description with isNew=true. The
 * request starts on a new thread through OkHttpUtil. Its callback parses the JSON reply; a status
 * of "1" shows a success toast and closes the screen, any other status a failure toast.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

//新增包的版本号，版本描述
public class IMJPkgVersionNewActivity extends IMJTitleActivity implements View.OnClickListener {


    public String status;
    public String userid,pid;
    //版本号，版本描述，保存按钮，返回按钮
    public EditText et_projectversion_name;
    public EditText et_projectversion_mark;
    public Button btn_save_projectversion;
    public ImageView iv_addnew_projectversion_finish;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_new_version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleAndBackHome("新增版本");

        Intent intent = getIntent();
        // Encrypted user id from AppIMJEditor, sent as userId with the save request.
        userid = AppIMJEditor.getInst().getEncryptUserId();
        //获取从上一个页面传过来的pid
        pid = intent.getStringExtra("pid");

        IMJView.setText(this, R.id.tv_projectid, pid);
        // The project name label is set empty; this screen receives only the id.
        IMJView.setText(this, R.id.tv_projectname, "");

        //版本设置
        et_projectversion_name = findViewById(R.id.et_projectversion_name);
        et_projectversion_mark = findViewById(R.id.et_projectversion_mark);
        btn_save_projectversion = findViewById(R.id.btn_save_projectversion);
        btn_save_projectversion.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_projectversion) {
            // The name is trimmed only for this check: "   " is rejected, while " v2 " passes and
            // is sent with its spaces, since the untrimmed text is what gets posted.
            if (et_projectversion_name.getText().toString().trim().length() <= 0) {
                Toast.makeText(this, "请输入版本号", Toast.LENGTH_SHORT).show();
            } else {
                saveNewProjectVersion(pid, et_projectversion_name.getText().toString(),
                        et_projectversion_mark.getText().toString(),
                        userid);
            }
        }
    }

    //当点击保存时，将新增的版本号，版本描述上传到服务器，判断是否成功
    public void saveNewProjectVersion(final String pid, final String version, final String mark, final String userid) {
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userid);
            params.put("pid", pid);
            params.put("version", version);
            params.put("mark", mark);
            // isNew=true is the only key that differs from the save in IMJPkgVersionEditActivity,
            // which posts to the same URL.
            params.put("isNew", "true");

            String url = IMJConfig.HttpServer + "/version/save";
            OkHttpUtil.post(url, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is only logged; no toast appears and the screen stays
                    // open, so save can be tapped again.
                    Log.e("login error", "onFailure: ", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String respData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(respData);
                        // If the reply is not JSON or has no status key, the exception is only
                        // printed and status keeps its earlier value, null on the first try, which
                        // leads to the failure toast.
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("1".equals(status)) {
                        // OkHttp callback threads have no Looper, and Toast needs one, so the toast
                        // is shown on the main thread.
                        runOnUiThread(() -> {
                            Toast.makeText(IMJPkgVersionNewActivity.this, "保存成功！！", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } else {
                        // The screen stays open on failure, so the typed name and description
                        // remain for a retry.
                        runOnUiThread(() -> Toast.makeText(IMJPkgVersionNewActivity.this, "保存失败 请重试！！", Toast.LENGTH_SHORT).show());
                    }

                }
            });
        }).start();
    }

}
