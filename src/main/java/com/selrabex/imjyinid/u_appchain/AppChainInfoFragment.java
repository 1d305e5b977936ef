/*
 * Shows and edits one app-chain group: its ID, name, description, misc text, app count, timestamps
 * and icon. onCreate fixes mGroup as the current group, switching to a passed ID first.
 * onCreateView binds the views and buttons, and refreshGroupInfo copies mGroup into them. Picking
 * an icon runs a storage-permission check, then the system image picker, then a file upload; a
 * successful upload stores the returned icon in mGroup and posts EventChangeGroup, which this
 * fragment handles while resumed by refreshing.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventChangeGroup;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChainTable;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppChainInfoFragment extends Fragment {

    /**
     * Taken once in onCreate and shared by every handler, so edits and an uploaded icon all land
     * in this same object.
     */
    private BeanAppChain mGroup;

    TextView ed_projectgroupid;
    EditText ed_projectgroupname;
    EditText ed_projectgroupdesp;
    EditText ed_misc;
    TextView tv_groupnum;
    TextView tv_createtime;
    TextView tv_updatetime;
    Button btn_cancel;
    Button btn_delete;
    Button btn_save;
    ImageView iv_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null ) {
            // Switching the current group here means getCurrentGroup below returns the group the
            // activity asked for.
            if (args.containsKey("PROJECTGROUPID")) {//输入是groupid,据此设定当前组
                BeanAppChain.setCurrent(args.getString("PROJECTGROUPID"));
            }
        }
        mGroup = BeanAppChain.getCurrentGroup();

        IMJTitleActivity activity = (IMJTitleActivity)this.getActivity();
        // A blank name is replaced in the group object itself. It is then shown in the name field
        // and saved unless the user changes it.
        if (IMJString.isEmpty(mGroup.name)){
            mGroup.name="未命名的";
        }
        // getActivity can be null while detached, so the title is set only when an activity
        // exists.
        if (activity != null) {
            activity.setTitle(mGroup.name);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.appchain_detail, container, false);
        ed_projectgroupid=(TextView)v.findViewById(R.id.ed_projectgroupid);
        ed_projectgroupname=(EditText)v.findViewById(R.id.ed_projectgroupname);
        ed_projectgroupdesp=(EditText)v.findViewById(R.id.ed_projectgroupdesp);
        ed_misc=(EditText)v.findViewById(R.id.ed_misc);
        tv_groupnum=(TextView)v.findViewById(R.id.tv_groupnum);
        tv_createtime=(TextView)v.findViewById(R.id.ed_createtime);
        tv_updatetime=(TextView)v.findViewById(R.id.ed_updatetime);
        iv_icon=v.findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(v1 -> {
            IMJPermissionStorage.check(getActivity(),new IMJPermissionStorageCallBack(){
                @Override
                public void hasPermission(boolean r) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.putExtra("return-data", true);
                    AppChainInfoFragment.this.startActivityForResult(intent, 102);
                }
            });
        });
        //保存和取消
        btn_cancel=(Button)v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(view -> {//后退刷新
            // Cancel copies nothing from the inputs; it just moves one level up, to the group
            // list.
            AppBaseActivity.upProjectActivity(getActivity());
        });
        btn_delete=(Button)v.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(view -> {//删除后后退
            // Deletes first, then leaves, so the detail screen never shows the removed group.
            BeanAppChainTable.delItem(mGroup);
            AppBaseActivity.upProjectActivity(getActivity());
        });
        btn_save=(Button)v.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(view -> {//已登录存云端,否则存本地
            // Only name and description are read back from the inputs before saving.
            mGroup.name=ed_projectgroupname.getText().toString();
            mGroup.appchaindesp=ed_projectgroupdesp.getText().toString();

            // Logged-in users save to the cloud, others to the local database. The cast expects
            // the application object to be an AppIMJEditor.
            if(((AppIMJEditor) IMJApplication.getApplication()).isLogin()) {
                mGroup.saveToCloud();
            }else{
                mGroup.savetoDB();
            }
        });
        refreshGroupInfo();
        return v;
    }
    private void refreshGroupInfo(){
        // Without a group, every view keeps its layout default.
        if (mGroup != null){
            ed_projectgroupid.setText(mGroup.appchainid);
            ed_projectgroupname.setText(mGroup.name);
            ed_projectgroupdesp.setText(mGroup.appchaindesp);
            ed_misc.setText(mGroup.misc);
            tv_createtime.setText(IMJString.getStrmTime(mGroup.createTime));
            tv_updatetime.setText(IMJString.getStrmTime(mGroup.updateTime));
            tv_groupnum.setText(String.valueOf(mGroup.appnum));
            ((AppBaseActivity)this.getActivity()).setTitle("链:"+mGroup.name);
            // An empty icon shows a placeholder. A value starting with "http" loads through Glide
            // with the disk and memory caches off, so a re-uploaded icon at the same URL is
            // fetched fresh. Any other value is read as a local file path.
            if (IMJString.isEmpty(mGroup.icon)){
                iv_icon.setImageResource(R.drawable.no_banner);
            } else if (mGroup.icon.startsWith("http")) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(AppChainInfoFragment.this).load(mGroup.icon).apply(options).into(iv_icon);
            }else {
                Bitmap bm = IMJBitmap.loadBmpFromFile(mGroup.icon);
                iv_icon.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits events to while the fragment
        // is resumed; events posted while paused are not received.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    @Subscribe
    public void onEventAppGroupChange(EventChangeGroup e) {
        if (e != null) {
            Clog.v("###Change Group");
            refreshGroupInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled; a cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {//封面上传
            doLogoImage(data.getData());
        }
    }
    /**
     * 上传选中的封面图片
     */
    void doLogoImage(Uri uri) {
        // Resolves the picked content URI to a file path so the file can be uploaded.
        String imagePath = IMJFile.getRealFilePath(getActivity(), uri);
        IMJHttpArgs args = new IMJHttpArgs( );
        File imgFile = new File(imagePath);
        // The upload carries the encrypted user ID and the group ID alongside the image file.
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        args.put("groupid", mGroup.appchainid);
        AsyncHttpUtil.requestByPostFile(getActivity(), IMJConfig.urlappchain_upimg, imgFile, imagePath, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String responseBody) {
                Clog.v("resp=" + responseBody);
                Cjson json = new Cjson(responseBody);
                String codemsg = json.getStr("msg");
                // A code of "10000" counts as success. The "data" field then becomes the new icon,
                // and the posted event makes refreshGroupInfo show it. Any other code shows the
                // server's message.
                if("10000".equals(json.getStr("code"))) {
                    mGroup.icon=json.getStr("data");
                    EventBus.getDefault().post(new EventChangeGroup().changeGroup());
                }else {//异常出错
                    IMJToast.show( codemsg );
                }
            }
        });

    }

}
