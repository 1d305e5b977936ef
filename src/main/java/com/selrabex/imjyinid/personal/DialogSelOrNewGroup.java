/*
 * A dialog that lets the user pick one of their groups or create a new one, reporting the outcome
 * to a Handler supplied by the caller. onCreate binds the views, attaches an adapter over the
 * still-empty listGroup and starts loadGroupList. That method's network callback refills listGroup
 * and asks m_selfHandler to rebuild the adapter on the main looper. Tapping a row stores its group
 * id; Confirm dismisses and sends message 99 carrying that id. Creating a group posts the name to
 * the server and, on an accepted reply, dismisses and sends message 98 carrying the name.
 */
package com.selrabex.imjyinid.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.bean.BeanUserGroup;
import com.selrabex.imjyinid.personal.bean.UserGroupAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogSelOrNewGroup extends Dialog {
    Context         m_context;
    IMJEditTextView tv_newname;
    Button btn_new;
    Button btn_confirm;
    Button btn_cancel;
    ListView        lv_list;
    Handler         m_parentHandler;
    /**
     * Null until a row is tapped, so confirming without a selection sends a null id; later taps
     * overwrite it with the last tapped row.
     */
    String          curgroupid;
    /**
     * Shared by the adapter and the network callback; loadGroupList clears and refills this same
     * instance.
     */
    List<BeanUserGroup>     listGroup = new ArrayList<BeanUserGroup>();
    UserGroupAdapter        adapterGroup;

    public DialogSelOrNewGroup(Context context,Handler handler) {
        super(context, R.style.RoundCornerDialog);
        m_context = context;
        m_parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selornewgroup);

        btn_new             = (Button) findViewById(R.id.btn_new);
        btn_confirm         = (Button) findViewById(R.id.btn_confirm);
        btn_cancel          = (Button) findViewById(R.id.btn_cancel);
        tv_newname          = (IMJEditTextView) findViewById(R.id.tv_newname);
        lv_list             = (ListView) findViewById(R.id.lv_list);

        adapterGroup        = new UserGroupAdapter(listGroup,m_context);
        lv_list.setAdapter(adapterGroup);

        lv_list.setOnItemClickListener((parent, view, position, id) -> {
            curgroupid = listGroup.get(position).gid;
        });

        btn_new.setOnClickListener(onClick);
        btn_confirm.setOnClickListener(onClick);
        btn_cancel.setOnClickListener(onClick);

        setCancelable(true);
        // The back key can close the dialog, but a tap outside it cannot.
        setCanceledOnTouchOutside(false);
        loadGroupList();
    }

    View.OnClickListener onClick = (v)->{
        switch(v.getId()){
            case R.id.btn_new:
                doNewGroup();
                break;
            case R.id.btn_edit:
                doEditGroup();
                break;
            case R.id.btn_confirm:
                dismiss();
                Message m = new Message();
                m.what = 99;
                m.obj  = curgroupid;
                m_parentHandler.sendMessage(m);
                break;
            case R.id.btn_cancel:
                // Cancel only hides the dialog, so no message goes to the parent and the fields
                // keep their values.
                hide();
                break;
        }
    };

    private void doNewGroup() {
        final String gname = tv_newname.getText().toString();
        // A blank name sends nothing and leaves the dialog open.
        if(IMJString.isEmpty(gname)){
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",AppIMJEditor.getInst().getEncryptUserId());
        args.put("groupname",gname);
        AsyncHttpUtil.requestByPost(m_context, IMJConfig.normalUrl("http://api.example/prod-api/user/groupcreate"), args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson cret = Cjson.chkNetRespond(respond);
                // When chkNetRespond gives null the reply is not accepted: the dialog stays open
                // and the parent is not told.
                if(cret==null){
                    return;
                }
                dismiss();
                if (m_parentHandler != null) {
                    Message m = new Message();
                    m.what = 98;
                    m.obj = gname;
                    m_parentHandler.sendMessage(m);
                }
            }
        });
    }
    private void doEditGroup() {

    }


    private void loadGroupList() {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId",AppIMJEditor.getInst().getEncryptUserId());
        AsyncHttpUtil.requestByPost(m_context, IMJConfig.normalUrl("http://api.example/prod-api/user/grouplistexcludeuser"), args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson cret = Cjson.chkNetRespond(respond);
                if(cret == null) {
                    return;
                }
                JSONArray  jarr = cret.getArray("data");
                // A reply without a data array leaves the current list as it is.
                if(jarr == null){
                    return;
                }
                listGroup.clear();
                for (int ia = 0; ia < jarr.length(); ia++) {
                    // Each entry is parsed on its own, so one malformed entry is skipped and
                    // logged while the rest are still added.
                    try {
                        Cjson one = new Cjson(jarr.getJSONObject(ia));
                        BeanUserGroup itemgroup = new BeanUserGroup();
                        itemgroup.gid     = one.getStr("groupid");
                        itemgroup.gname   = one.getStr("groupname");
                        itemgroup.gowner  = one.getStr("groupowner");
                        itemgroup.status  = one.getInt("status");
                        listGroup.add(itemgroup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The view is refreshed through m_selfHandler, whose main looper makes the adapter
                // change run on the UI thread.
                m_selfHandler.sendEmptyMessage(0);
            }
        });
    }
    Handler m_selfHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                // A fresh adapter over the same list is set each time, rather than notifying the
                // old one.
                adapterGroup = new UserGroupAdapter(listGroup,m_context);
                lv_list.setAdapter(adapterGroup);
            }
        }
    };

}
