/*
 * Shows the signed-in user's profile and lets the user change the avatar, edit name, email and
 * phone, refresh from the server, sign in daily, list their groups and members, and join a group.
 * The screen works on a cloned copy of the app-wide user info. Each action sends an asynchronous
 * HTTP POST. Its callback writes fields or lists, then posts a message to m_selfHandler on the
 * main looper, and the handler repaints the views. Successful edits are copied back into the
 * shared user info and persisted, and an EventReloadHomeActivity is posted on EventBus.
 */
package com.selrabex.imjyinid.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;
import com.selrabex.imjyinid.event.EventReloadHomeActivity;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonArray;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJNetUtil;
import com.selrabex.imjyinid.personal.bean.BeanUserGroup;
import com.selrabex.imjyinid.personal.bean.UserAdapter;
import com.selrabex.imjyinid.personal.login.UnRegisterActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the click listener so that onClick can dispatch the refresh, remove, save and sign-in
 * buttons wired in initView.
 */
public class UserInfoEditActivity extends IMJTitleActivity implements View.OnClickListener {

    /**
     * Message codes handled by m_selfHandler; the handler also accepts the bare codes 98 and 99,
     * which carry an object payload.
     */
    final int MSG_SHOW_USERINFO = 1;
    final int MSG_SHOW_GROUPLIST = 2;
    final int MSG_SHOW_USERLIST = 3;

    final int MSG_SHOW_SIGNINFO = 91;

    /**
     * Working copy cloned from the app-wide user info; it stays null if no user was loaded, and
     * then showUserInfo draws nothing.
     */
    TUserInfo m_userInfo;

    ImageView iv_img;
    TextView tv_uid;
    IMJEditTextView tv_uname;
    TextView tv_score;
    IMJEditTextView tv_email;
    TextView tv_phone;
    IMJComboBox kmc_group;
    ListView lv_members;
    ImageView iv_addgroup;
    UserAdapter adapterUser;
    ActivityResultLauncher<Intent> launcherSelectImage;
    /**
     * Backs the group combo box by index, so a combo position is also a listGroup index.
     */
    List<BeanUserGroup> listGroup = new ArrayList<>();
    /**
     * The same list object is handed to every UserAdapter; it is cleared and refilled in place on
     * each member load.
     */
    List<TUserInfo> listUser = new ArrayList<>();

    private Button btn_signin, btn_remove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        this.setTitleAndBackHome(getString(R.string.userInfo));

        // Cloning keeps on-screen edits away from the shared object until a request succeeds and
        // the fields are copied back.
        TUserInfo userInfo = AppIMJEditor.getInst().getUserInfo();
        if (userInfo != null)
            m_userInfo = userInfo.clone();
        // Both calls read m_userInfo and only start asynchronous requests, so they must run after
        // the clone; their results arrive later through the handler.
        chkSignInfo();
        loadAndSetGroupInfo();

        // AndroidX requires result launchers to be registered before the activity starts; the
        // avatar click in initView uses this field only when it fires later.
        launcherSelectImage = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelled picks and results without an intent are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null)
                            return;
                        Uri selectedImage = data.getData();
                        doLogoImage(selectedImage);
                    }
                });
        // Shows the cached values at once; server data repaints the views later.
        showUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_edit;
    }

    private void initView() {
        // setOnclicker returns the view, which is kept so showSignInfo can toggle whether sign-in
        // is enabled.
        btn_signin = (Button) IMJView.setOnclicker(this, R.id.btn_signin, this);
        btn_remove = (Button) IMJView.setOnclicker(this, R.id.btn_remove, this);
        IMJView.setOnclicker(this, R.id.btn_refresh, this);

        /**用户组信息*/
        kmc_group = findViewById(R.id.kmc_group);
        iv_addgroup = findViewById(R.id.iv_addgroup);
        lv_members = findViewById(R.id.lv_members);
        // The adapter starts bound to the still-empty member list.
        adapterUser = new UserAdapter(listUser, this);
        lv_members.setAdapter(adapterUser);
        iv_addgroup.setOnClickListener(view -> {
            new DialogSelOrNewGroup(this, m_selfHandler).show();
        });
        // pos matches listGroup because showGroupList passes names in the same order.
        kmc_group.setListViewOnClickListener(pos -> {
            loadUsersByGroup(listGroup.get(pos).gid);
        });

        //个人信息
        iv_img = findViewById(R.id.iv_img);
        iv_img.setOnClickListener(view -> {
            // The image picker is launched from the permission callback, not directly from the
            // click.
            IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
                @Override
                public void hasPermission(boolean isAllGranted) {
                    Intent picIntent = new Intent(Intent.ACTION_PICK);
                    picIntent.setType("image/*");
                    picIntent.putExtra("return-data", true);
                    launcherSelectImage.launch(picIntent);
                }
            });
        });
        tv_uid = findViewById(R.id.tv_uid);
        tv_uname = findViewById(R.id.tv_uname);
        tv_email = findViewById(R.id.tv_email);
        tv_phone = findViewById(R.id.tv_phone);
        tv_score = findViewById(R.id.tv_score);

        IMJView.setOnclicker(this, R.id.btn_save, this);
    }

    //显示用户信息
    private void showUserInfo() {
        if (m_userInfo==null)
            return;
        String str = m_userInfo.getPhotoUrl();
        // Three photo sources: an empty value uses the bundled drawable, an http value goes
        // through Glide, and anything else is read as a local file path.
        if (IMJString.isEmpty(str)) {
            iv_img.setImageResource(R.drawable.man);
        } else if (str.startsWith("http")) {
            // Disk and memory caches are off, so each repaint fetches the image again instead of
            // showing a cached copy, which matters right after an upload.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            Glide.with(this).load(str).apply(options).into(iv_img);
        } else {
            Bitmap bmp = IMJBitmap.loadBmpFromFile(str);
            iv_img.setImageBitmap(bmp);
        }
        tv_uid.setText(m_userInfo.getUid());
        tv_uname.setText(m_userInfo.getUName());
        tv_email.setText(m_userInfo.getEmail());
        tv_phone.setText(m_userInfo.getPhone());
        tv_score.setText(String.valueOf(m_userInfo.getScore()));
    }

    /**
     * 编辑头像
     *
     * @param selectedImage
     */
    void doLogoImage(Uri selectedImage) {
        // The picked image is clipped and saved to a temp PNG, then uploaded as a file together
        // with the encrypted user id.
        Bitmap bmp = IMJBitmap.loadBmpwithUri(this, selectedImage);
        bmp = IMJBitmap.toClip(bmp, 210, 280, 256);
        String imgPath = IMJConfig.genTempFile(".png");
        IMJBitmap.saveBitmap(bmp, imgPath);
        File file = new File(imgPath);
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        AsyncHttpUtil.requestByPostFile(this, IMJConfig.normalUrl("http://api.example/prod-api/user/upImg"), file, imgPath, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Clog.v("resp=" + respond);
                Cjson jsonData = new Cjson(respond);
                String msg = jsonData.getStr("msg");
                String capCode = jsonData.getStr("code");
                // Only the code "10000" counts as success; then "data" holds the new photo URL,
                // which is written to the local copy and the shared info and persisted. Any other
                // code shows the server's msg.
                if ("10000".equals(capCode)) {
                    String d = jsonData.getStr("data");
                    m_userInfo.setPhotoUrl(d);
                    AppIMJEditor.getInst().getUserInfo().setPhotoUrl(m_userInfo.getPhotoUrl());
                    AppIMJEditor.getInst().saveCurrentUserInfo();
                    // Views are repainted through the main-looper handler, not from inside the
                    // callback.
                    m_selfHandler.sendEmptyMessage(MSG_SHOW_USERINFO);
                    EventBus.getDefault().post(new EventReloadHomeActivity());
                } else {
                    IMJToast.show(msg);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so all view updates triggered by network callbacks run on the UI
     * thread.
     */
    private Handler m_selfHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_GROUPLIST:
                    showGroupList();
                    break;
                case MSG_SHOW_USERLIST:
                    // A new adapter is built over the refilled list instead of notifying the old
                    // one.
                    adapterUser = new UserAdapter(listUser, UserInfoEditActivity.this);
                    lv_members.setAdapter(adapterUser);
                    break;
                case MSG_SHOW_USERINFO:
                    showUserInfo();
                    break;
                case MSG_SHOW_SIGNINFO:
                    showSignInfo();
                    break;
                case 98:
                    // The payload text is shown in a toast.
                    IMJToast.show("新建群！"+msg.obj.toString());
                    break;
                case 99:
                    // A null payload is ignored; otherwise its text is passed on as the group id
                    // to join.
                    if (msg.obj!=null)
                        doAddUserToGroup(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_refresh:
                doRefreshUserInfo();
                break;
            case R.id.btn_remove:
                unregisterUserInfo();
                break;
            case R.id.btn_save:
                doSaveUserInfo();
                break;
            case R.id.btn_signin:
                doSignIn();
                break;
        }
    }

    /**
     * 签到
     */
    private void doSignIn() {
        // Sends a fixed score of 5 with the location. The response's "data" is parsed as the new
        // total, so "25" becomes 25 on both the shared and local info. The last sign-on is then
        // set to today's date.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",m_userInfo.getEncryptUid());
        args.put("loc", Clocation.getxyz());
        args.put("score",5);
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/signin"), args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson jdata = Cjson.chkNetRespond(respond);
                // Stops when chkNetRespond yields null, leaving score and sign-on unchanged.
                if (jdata==null)
                    return;
                String msg = jdata.getStr("msg");
                IMJToast.show(msg);
                respond = jdata.getStr("data");
                int score = IMJString.parseStringToInt(respond);
                AppIMJEditor.getInst().getUserInfo().setScore(score);
                m_userInfo.setScore(score);
                m_userInfo.setLastSignOn(IMJString.getDate());
                m_userInfo.updateScore();
                String dtStr = IMJString.getDate();
                // Today's date is also stored under USER_LAST_SIGNON in the ini store.
                IMJIni.getInstance().setStr("USER_LAST_SIGNON",dtStr).commit();
                // Re-queries the sign info, so showSignInfo runs again with lastSignOn set to
                // today and disables the button.
                chkSignInfo();
            }
        });
    }

    /**
     * 保存用户信息
     */
    private void doSaveUserInfo() {
        // The three edited fields go into the local copy before the request, so they stay there
        // even if the save fails; the shared info changes only in the callback.
        m_userInfo.setUName(tv_uname.getText().toString());
        m_userInfo.setEmail(tv_email.getText().toString());
        m_userInfo.setPhone(tv_phone.getText().toString());
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userInfo.getEncryptUid());
        args.put("uname", m_userInfo.getUName());
        args.put("email", m_userInfo.getEmail());
        args.put("phone", m_userInfo.getPhone());
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/save"), args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson jobj) {
                IMJToast.show(jobj.getStr("msg"));
                // After a JSON response, the three fields are copied into the shared info and
                // persisted, then the screen and home activity are refreshed.
                TUserInfo userInfo = AppIMJEditor.getInst().getUserInfo();
                userInfo.setUName(m_userInfo.getUName());
                userInfo.setEmail(m_userInfo.getEmail());
                userInfo.setPhone(m_userInfo.getPhone());
                AppIMJEditor.getInst().saveCurrentUserInfo();
                IMJToast.show(jobj.getStr("msg"));
                m_selfHandler.sendEmptyMessage(MSG_SHOW_USERINFO);
                EventBus.getDefault().post(new EventReloadHomeActivity());
            }
        });
    }

    /**
     * 更新用户信息
     */
    private void doRefreshUserInfo() {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",m_userInfo.getEncryptUid());
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/get"), args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson jobj) {
                IMJToast.show(jobj.getStr("msg"));
                // The "data" field is itself parsed again as a JSON object.
                String str_data = jobj.getStr("data");
                Cjson jdata = new Cjson(str_data);
                String userid = jdata.getStr("uid");
                userid = jdata.getStr("userId");
                // Server values overwrite the shared info and are persisted first; the local copy
                // is then re-cloned from it, discarding any unsaved edits on screen.
                TUserInfo userInfo = AppIMJEditor.getInst().getUserInfo();
                userInfo.setAccount(jdata.getStr("account"));
                userInfo.setUName(jdata.getStr("name"));
                userInfo.setPhotoUrl(jdata.getStr("photo"));
                userInfo.setEmail(jdata.getStr("email"));
                userInfo.setPhone(jdata.getStr("phone"));
                userInfo.setScore(jdata.getInt("score"));
                AppIMJEditor.getInst().saveCurrentUserInfo();
                m_userInfo = userInfo.clone();
                m_selfHandler.sendEmptyMessage(MSG_SHOW_USERINFO);
                EventBus.getDefault().post(new EventReloadHomeActivity());
            }
        });
    }

    private void loadAndSetGroupInfo() {
        // Skipped silently when offline, leaving the current group list as it is.
        if (!IMJNetUtil.isNetConnected(this)) {
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",m_userInfo.getEncryptUid());
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/grouplistbyuser"), args, new AsyncHttpCallbackJsonArray() {
            @Override
            public void onJSONArrResponse(JSONArray jarray) {
                if (jarray == null)
                    return;
                // Cleared before refilling, so reloads such as the one after joining a group do
                // not duplicate entries.
                listGroup.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    try {
                        Cjson jo = new Cjson(jarray.getJSONObject(i));
                        BeanUserGroup bg = new BeanUserGroup();
                        bg.gid=jo.getStr("groupid");
                        bg.gname = jo.getStr("groupname");
                        bg.gowner = jo.getStr("groupowner");
                        bg.status = jo.getInt("status");
                        listGroup.add(bg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                m_selfHandler.sendEmptyMessage(MSG_SHOW_GROUPLIST);
            }
        });
    }

    //群组下的人员
    private void loadUsersByGroup(String gid) {
        // Members come from the response's "data" array; each entry maps userid to uid, name to
        // account, and userimg to the photo URL.
        if (!IMJNetUtil.isNetConnected(this)) {
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",m_userInfo.getEncryptUid());
        args.put("gid",gid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/userlistbygid"), args,
                new AsyncHttpCallback() {
                    @Override
                    public void onResponse(String respond) {
                        Cjson jarr = Cjson.chkNetRespond(respond);
                        if (jarr==null)
                            return;
                        JSONArray array = jarr.getArray("data");
                        if (array==null)
                            return;
                        // Cleared only after a valid array arrives, so a failed request keeps the
                        // previous members.
                        listUser.clear();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                Cjson jo = new Cjson(array.getJSONObject(i));
                                TUserInfo bg = new TUserInfo();
                                bg.setUid(jo.getStr("userid"));
                                bg.setAccount(jo.getStr("name"));
                                bg.setPhotoUrl(jo.getStr("userimg"));
                                listUser.add(bg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        m_selfHandler.sendEmptyMessage(MSG_SHOW_USERLIST);
                    }
                });
    }

    /**
     * Sign-in stats written by the chkSignInfo callback and read by showSignInfo.
     */
    String signTime;
    String signTotalDay;
    String signDays;
    int signGold;
    boolean m_signable;

    /**
     * 检查签到信息
     */
    private void chkSignInfo() {
        // Reset first, so the button stays disabled when offline or when the request fails.
        m_signable=false;
        if (!IMJNetUtil.isNetConnected(this)) {
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userInfo.getEncryptUid());
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/getsigninfo"), args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson jdata = Cjson.chkNetRespond(respond);
                if (jdata==null)
                    return;
                signTime = jdata.getStr("signtime");
                signTotalDay = jdata.getStr("totalday");
                signDays = jdata.getStr("numday");
                signGold = jdata.getInt("totalscore");
                // The sign-in info arrived, so signing in is possible unless it was done today.
                m_signable=true;
                m_selfHandler.sendEmptyMessage(MSG_SHOW_SIGNINFO);
            }

            // Failures are ignored: no toast, and m_signable stays false.
            @Override
            public void onFailure(String errMsg, AsyncHttpUtil.HttpResult rc) {
            }
        });
    }

    //显示组名
    private void showGroupList() {
        // Names are added in listGroup order so that combo positions line up with listGroup.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < listGroup.size(); i++) {
            list.add(listGroup.get(i).gname);
        }
        kmc_group.setData(list);
        // Selects the first group after each reload.
        kmc_group.setSelected(0);
    }

    //加入组
    private void doAddUserToGroup(String grpid) {
        // The toast is shown before the connectivity check, so it appears even when offline.
        IMJToast.show("加入群！"+grpid);
        if (!IMJNetUtil.isNetConnected(this)) {
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userInfo.getEncryptUid());
        args.put("groupid",grpid);
        AsyncHttpUtil.requestByPost(this, IMJConfig.normalUrl("http://api.example/prod-api/user/addgroup"), args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson jo = Cjson.chkNetRespond(respond);
                if (jo==null)
                    return;
                // After a successful join, the group list is reloaded to include the new group.
                loadAndSetGroupInfo();
            }
        });
    }

    /**
     * 显示签到信息
     */
    private void showSignInfo() {
        IMJView.setText(this, R.id.sign_time, signTime);
        // Each format string takes the server's day count as its single argument.
        IMJView.setText(this, R.id.sign_days, String.format(getString(R.string.ContinuousDays), signDays));
        IMJView.setText(this, R.id.sign_total, String.format(getString(R.string.TotalSign), signTotalDay));
        IMJView.setText(this, R.id.tv_score, String.valueOf(signGold));
        String lastSignTime = m_userInfo.getLastSignOn();
        String dtStr = IMJString.getDate();
        // Enabled only when sign info arrived and today's date string sorts after the last
        // sign-on; if both strings are equal, compareTo returns 0 and the button is disabled.
        btn_signin.setEnabled(m_signable && dtStr.compareTo(lastSignTime)>0);
    }

    private void unregisterUserInfo() {
        // Opens UnRegisterActivity without waiting for a result.
        Intent intent = new Intent();
        intent.setClass(this, UnRegisterActivity.class);
        startActivity(intent);
    }
}
