/*
 * Edits one existing package version: the package id and the current version name and description
 * arrive as Intent extras and fill two fields, and the save and delete buttons post them to the
 * server's version endpoints. Each request starts from a new thread through OkHttpUtil. Its
 * callback parses the JSON reply into the shared status field and returns to the main thread to
 * toast the outcome. A status of "1" counts as success and closes the screen; anything else shows
 * a failure toast and leaves the screen open.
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

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//编辑版本类，版本基本信息的显示，编辑，保存，删除
public class IMJPkgVersionEditActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText et_edit_projectversion_mark;
    public EditText et_edit_projectversion_name;

    public ImageView iv_edit_projectversion_finish;
    public Button btn_delete_edit_projectversion;
    public Button btn_save_edit_projectversion;

    /**
     * Values as received from the Intent; version_name is never overwritten by edits.
     */
    public String  edit_version_pid,version_name,version_mark;
    public String status;
    public String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imjpkg_edit_version);

        Intent intent = getIntent();
        edit_version_pid = intent.getStringExtra("edit_version_pid");//从哪个点击的button传过来的包id的信息，为哪个包，进行版本的编辑
        version_name = intent.getStringExtra("version_name");//将当前的版本名传过来
        version_mark = intent.getStringExtra("version_mark");//将当前的版本描述传来

        // Encrypted user id from AppIMJEditor, sent as userId with both the save and the delete
        // request.
        userid = AppIMJEditor.getInst().getEncryptUserId();

        //版本名称
        et_edit_projectversion_name = findViewById(R.id.et_edit_projectversion_name);
        et_edit_projectversion_name.setText(version_name);
        //版本描述
        et_edit_projectversion_mark = findViewById(R.id.et_edit_projectversion_mark);
        et_edit_projectversion_mark.setText(version_mark);

        //保存
        btn_save_edit_projectversion = findViewById(R.id.btn_save_edit_projectversion);
        btn_save_edit_projectversion.setOnClickListener(this);
        //删除
        btn_delete_edit_projectversion = findViewById(R.id.btn_delete_edit_projectversion);
        btn_delete_edit_projectversion.setOnClickListener(this);
        //退出
        iv_edit_projectversion_finish = findViewById(R.id.iv_edit_projectversion_finish);
        iv_edit_projectversion_finish.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_edit_projectversion_finish) {
            finish();
        } else if (id == R.id.btn_save_edit_projectversion) {//对编辑过的版本名称、描述进行保存（覆盖原来的版本名和描述）
            // Only an exactly empty name is rejected; the text is not trimmed, so a name of spaces
            // passes and is sent as typed.
            if (et_edit_projectversion_name.getText().toString().equals("")) {
                IMJToast.show("请输入版本号");
            } else {
                saveEditProjectVersion(edit_version_pid,
                        et_edit_projectversion_name.getText().toString(),
                        et_edit_projectversion_mark.getText().toString(),
                        userid);
            }
        } else if (id == R.id.btn_delete_edit_projectversion) {//直接删除
            // Delete sends the version_name passed in, not the name in the field, so an edited
            // name still deletes the version this screen was opened for.
            deleteEditProjectVersion(edit_version_pid, version_name,userid);
        }
    }

    /**
     * Posts pid, version, mark and userId to /version/save with isNew=false; the save in
     * IMJPkgVersionNewActivity posts the same keys to the same URL with isNew=true.
     */
    public void saveEditProjectVersion(final String pid, final String version, final String mark, final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("isNew","false");
                params.put("pid",pid);
                params.put("version", version);
                params.put("mark", mark);
                params.put("userId", userid);

                String url = IMJConfig.HttpServer + "/version/save";
                OkHttpUtil.post(url, params, new Callback() {
                    //进行失败、成功的回调
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged, so the user sees no toast and the
                        // screen stays open.
                        Log.e("login error", "onFailure: ", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read as one string before parsing; a body of
                        // {"status":"1"} takes the success branch below.
                        String respData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(respData);
                            // status is a field shared by the save and delete callbacks; if the
                            // reply is not JSON or lacks the key, the exception is only printed
                            // and status keeps the value an earlier reply set, null on the first
                            // request, which takes the failure branch.
                            status = jsonObject.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("1".equals(status)) {
                            // OkHttp callbacks run on a thread without a Looper, and Toast needs
                            // one on the calling thread, so the toast is shown on the main thread.
                            runOnUiThread(() -> {
                                Toast.makeText(IMJPkgVersionEditActivity.this, "保存成功！！", Toast.LENGTH_SHORT).show();
                                // Closing happens only on success, so after a failed save the
                                // user's edits stay in the fields.
                                finish();
                            });
                        } else {
                            runOnUiThread(() -> Toast.makeText(IMJPkgVersionEditActivity.this, "保存失败 请重试！！", Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts pid, the version name the screen was opened with and userId to /version/delete; unlike
     * save there is no field check, so one tap sends the request at once.
     */
    public void deleteEditProjectVersion(final String pid, final String version, final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("pid",pid);
                params.put("version", version);
                params.put("userId", userid);
                String url = IMJConfig.HttpServer + "/version/delete";
                OkHttpUtil.post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("login error", "onFailure: ", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String respData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(respData);
                            // Writes the same status field as the save callback, so a reply that
                            // fails to parse is judged by whatever the last successful parse
                            // stored.
                            status = jsonObject.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("1".equals(status)) {
                            // The toast is shown on the main thread because Toast needs a Looper,
                            // which this callback thread lacks.
                            runOnUiThread(() -> {
                                Toast.makeText(IMJPkgVersionEditActivity.this, getString(R.string.deleteSuccess), Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        } else {
                            // The delete messages come from string resources, while the save
                            // messages are literal strings.
                            runOnUiThread(() -> Toast.makeText(IMJPkgVersionEditActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }
        }).start();
    }
}
