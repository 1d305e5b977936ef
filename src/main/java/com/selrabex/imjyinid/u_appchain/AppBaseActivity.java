/*
 * Base activity for the app-chain screens, plus static helpers that move between them. On creation
 * each screen loads the shared AppChainGlobal settings once, applies any group, project or item ID
 * passed in the intent, then shows a subtitle taken from AppChainGlobal. The screens form a fixed
 * ladder (group list, group detail, project list, project detail, item list, item detail) plus a
 * separate default screen. upProjectActivity climbs one rung, backProjectActivity records the rung
 * the user left, and DispatchAppChainActivity reopens that rung when entry comes from outside the
 * chain.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppTemplate;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItemTable;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

/**
 * Every app-chain screen extends this class, which lets the static helpers below tell an in-chain
 * caller from an outside one with instanceof.
 */
public abstract class AppBaseActivity extends IMJTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取配置项
        if(!AppChainGlobal.inited){AppChainGlobal.loadIni();}
        // The three extras are checked separately, so a caller may pass any subset; an absent one
        // leaves that current selection as it was.
        Intent intent=getIntent();
        if(intent.hasExtra("PROJECTGROUPID")){//如果传来了组
            BeanAppChain.setCurrent(getIntent().getStringExtra("PROJECTGROUPID"));
        }
        if (intent.hasExtra("PROJECTID")) {//如果传来了项目
            BeanAppTemplate.setCurrent(getIntent().getStringExtra("PROJECTID"));
        }
        if (intent.hasExtra("PROJECTITEMID")) {//如果传来了产物
            BeanAppItemTable.setCurrentItem(getIntent().getStringExtra("PROJECTITEMID"));
        }

        // Runs after the passed IDs are applied, so the subtitle is read only once the selection
        // has been updated.
        setSubTitle();
    }
    
    //分发函数:应用链内部向上返回,外部来源按保存的级别跳转
    public static void DispatchAppChainActivity(Activity cur)
    {
        // A chain screen only steps one level up; nothing is saved on this path.
        if(cur instanceof AppBaseActivity)
        {
            Clog.v("转应用链上级-->"+AppChainGlobal.curActivityStatus());
            upProjectActivity(cur);//正常向上返回
        }else{//此处为外部来源
            // An outside caller can arrive before any chain screen has been created, so the
            // settings may need loading here too.
            if(!AppChainGlobal.inited){AppChainGlobal.loadIni();}
            Clog.v("外部转应用链->"+AppChainGlobal.curActivityStatus());

            Intent intent = new Intent();
            // Maps the saved level name to its screen. For example, a user who last left from a
            // project detail screen saved "PROJECT" and comes back to AppInfoDetailActivity. Any
            // name not listed goes to the group list.
            switch (AppChainGlobal.g_activityname){
                case "GROUP":
                    intent.setClass(cur, AppChainInfoActivity.class);
                    break;
                case "PROJECTLIST":
                    intent.setClass(cur, AppInfoAlistActivity.class);
                    break;
                case "PROJECT":
                    intent.setClass(cur, AppInfoDetailActivity.class);
                    break;
                case "ITEMLIST":
                    intent.setClass(cur, AppItemAlistActivity.class);
                    break;
                case "ITEM":
                    intent.setClass(cur, AppItemDetailActivity.class);
                    break;
                case "DEFAULT":
                    intent.setClass(cur, AppPldMainActivity.class);
                    break;
                case "GROUPIST":
                default:
                    intent.setClass(cur, AppChainMainActivity.class);
                    break;
            }
            cur.startActivity(intent);
            // MainActivity stays on the back stack, so leaving the chain returns to it; any other
            // outside caller is closed.
            if(!(cur instanceof MainActivity)){cur.finish();}
        }
    }
    /**
     * Only records the level, and only for chain screens; it starts no navigation itself.
     */
    public static void backProjectActivity(Activity cur)//后退时记录当前级别
    {
        if(cur instanceof AppBaseActivity) {
            saveCurActivityInfo(cur);//记录用户视域状态
        }
    }
    private static void saveCurActivityInfo(Activity cur)
    {
        // Each chain screen maps to the level name that DispatchAppChainActivity's switch reads
        // back.
        if (cur instanceof AppChainMainActivity) {
            AppChainGlobal.g_activityname = "GROUPLIST";
        }else if (cur instanceof AppChainInfoActivity) {
            AppChainGlobal.g_activityname = "GROUP";
        } else if (cur instanceof AppInfoAlistActivity) {
            AppChainGlobal.g_activityname = "PROJECTLIST";
        } else if (cur instanceof AppInfoDetailActivity) {
            AppChainGlobal.g_activityname = "PROJECT";
        } else if (cur instanceof AppItemAlistActivity) {
            AppChainGlobal.g_activityname = "ITEMLIST";
        } else if (cur instanceof AppItemDetailActivity) {
            AppChainGlobal.g_activityname = "ITEM";
        }else if(cur instanceof AppPldMainActivity){
            AppChainGlobal.g_activityname = "DEFAULT";
        }else{
            // Other activities return before saveStatus, so the stored level is not overwritten.
            return;
        }
        // Persists the level so a later outside entry can reopen it.
        AppChainGlobal.saveStatus();
    }
    //上级返回方法:产物详情-->产物列表-->项目详情-->项目列表-->链详情-->链列表
    public static void upProjectActivity(Activity cur)
    {
        Intent intent = new Intent();
        // Each branch picks the next screen up. The default screen goes straight to the group
        // list.
        if(cur instanceof AppPldMainActivity){
            intent.setClass(cur, AppChainMainActivity.class);
        }else if(cur instanceof AppItemDetailActivity){
            intent.setClass(cur, AppItemAlistActivity.class);
        }else if(cur instanceof AppItemAlistActivity){
            intent.setClass(cur, AppInfoDetailActivity.class);
        }else if(cur instanceof AppInfoDetailActivity){
            intent.setClass(cur, AppInfoAlistActivity.class);
        }else if(cur instanceof AppInfoAlistActivity){
            intent.setClass(cur, AppChainInfoActivity.class);
        }else if(cur instanceof AppChainInfoActivity){
            intent.setClass(cur, AppChainMainActivity.class);
        }else if(cur instanceof AppChainMainActivity){
            // The top screen returns early, so it is neither replaced nor finished.
            return;//最上级什么都不做
        }
        cur.startActivity(intent);
        // Finishing after the start keeps the back stack from growing as the user climbs.
        cur.finish();
        Clog.v("UP-->"+AppChainGlobal.curActivityStatus());
    }

    protected void setSubTitle() {//按当前设置subtitle
        IMJView.setText(this, R.id.subtitle, AppChainGlobal.curItemWholeID());
    }


}
