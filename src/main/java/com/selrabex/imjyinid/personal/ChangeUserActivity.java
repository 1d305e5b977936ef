/*
 * Lets the user switch among the saved user slots, add one by logging in, or log out the current
 * one. onCreate sets the title, binds the views and calls loadUserList. That method shows the
 * current user's name, fills the adapter from TUserInfo.loadSlotList and flags the entry whose uid
 * matches the app's current uid. Picking a slot commits its id under CURRUSERSLOT, has the
 * application reload the current user, posts EventReloadHomeActivity and closes the screen.
 * Logging out does the same with the first remaining slot, if there is one.
 */
package com.selrabex.imjyinid.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionShare;
import com.selrabex.imjlib.imjpermission.IMJPermissionShareCallBack;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;
import com.selrabex.imjyinid.event.EventReloadHomeActivity;
import com.selrabex.imjyinid.imjwidget.IMJImageButton;
import com.selrabex.imjyinid.personal.bean.UserAdapter;
import com.selrabex.imjyinid.personal.login.LoginRegisterActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeUserActivity extends IMJTitleActivity implements  View.OnClickListener {
    TextView tv_current;
    IMJImageButton imgLeave;
    IMJImageButton imgAdd;
    ListView listUser;

    /**
     * Backing list of the adapter; it is created once in onCreate, then cleared and refilled in
     * place by each loadUserList call.
     */
    List<TUserInfo> m_listUser;
    UserAdapter adapterUser;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.switchuser,false);

        m_listUser = new ArrayList<>();
        initView();
        loadUserList();
    }
    /**
     * Needs initView to have run first, since it writes to tv_current and listUser.
     */
    private void loadUserList() {
        String curid = ((AppIMJEditor)getApplication()).getUid();

        String userName = ((AppIMJEditor)getApplication()).getUserInfo().getUName();
        tv_current.setText(userName);

        m_listUser.clear();

        List<TUserInfo> aa = TUserInfo.loadSlotList();
        m_listUser.addAll(aa);

        // Flags the slot whose uid equals the current uid so the adapter can mark it; curid must
        // be non-null because equals is called on it.
        for(int i=0;i<m_listUser.size();i++){
            if(curid.equals(m_listUser.get(i).getUid())){
                m_listUser.get(i).bcurrent = true;
            }
        }

        adapterUser = new UserAdapter(m_listUser,this);
        listUser.setAdapter(adapterUser);
        // Tapping a row makes that slot current: its slot id is committed under CURRUSERSLOT, then
        // the application reloads the current user and the home screen is told to reload.
        listUser.setOnItemClickListener((parent, view, position, id) -> {
            String cslotid = m_listUser.get(position).slotId;
            IMJIni.getInstance().setStr("CURRUSERSLOT", cslotid).commit();
            AppIMJEditor.getInst().loadCurrentUserInfo();

            EventBus.getDefault().post(new EventReloadHomeActivity());
            finish();
        });
    }



    private void initView() {
        {
            tv_current = findViewById(R.id.tv_current);
            imgLeave = findViewById(R.id.imgLeave);
            imgAdd = findViewById(R.id.imgAdd);
            listUser = findViewById(R.id.listUser);

            IMJView.setOnclicker(this, R.id.imgLeave, this);
            IMJView.setOnclicker(this, R.id.imgAdd, this);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdd:
                doLogin();
                break;
            case R.id.imgLeave:
                doLogout();
                break;
        }
    }

    /**
     * Both permission outcomes lead to the same place: the login screen opens and this one
     * finishes; only the denied branch also logs.
     */
    private void doLogin() {
        IMJPermissionShare.check(this, new IMJPermissionShareCallBack() {
            @Override
            public void hasPermission(boolean initPermission) {
                Intent it =new Intent(ChangeUserActivity.this,LoginRegisterActivity.class);
                startActivity(it);
                finish();
            }

            @Override
            public void noPermission() {
                Clog.v("!!!无登录权限");
                Intent it =new Intent(ChangeUserActivity.this,LoginRegisterActivity.class);
                startActivity(it);
                finish();
            }
        });
    }

    private void doLogout() {
        TUserInfo curusr = ((AppIMJEditor)getApplication()).getUserInfo();
        boolean ret = DialogPrompt.YesNo(
                getString(R.string.tipUnLogin));
        // Declining the prompt leaves the user and the list unchanged.
        if(!ret){
            return;
        }
        curusr.logout();
        // The list is reloaded after logout so that its first entry, if any, becomes the new
        // current slot; with no slots left, CURRUSERSLOT is not rewritten.
        loadUserList();

        if(m_listUser.size() != 0) {
            String cslotid = m_listUser.get(0).slotId;
            IMJIni.getInstance().setStr("CURRUSERSLOT", cslotid).commit();
            AppIMJEditor.getInst().loadCurrentUserInfo();
        }
        EventBus.getDefault().post(new EventReloadHomeActivity());
        finish();
    }

}
