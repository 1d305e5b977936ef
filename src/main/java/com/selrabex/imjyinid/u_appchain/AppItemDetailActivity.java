/*
 * Shows one application item on two pages that share one container: curPage 0 is the preview
 * fragment and 1 is the settings fragment. initFragment reads the current item and picks the
 * starting page. Every later switch goes through redrawStatus, whether it comes from the buttons,
 * goSetting/goView, the handler or an EventBus event. redrawStatus creates the needed fragment on
 * first use, hides the other one and enables only the button for the hidden page. EventBus
 * registration is tied to onResume and onPause.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppItemDetailActivity extends AppBaseActivity {
    /**
     * Read in initFragment from BeanAppItem.getCurrentProjectItem(); redrawStatus dereferences it
     * for the title, so it must be set before any redraw.
     */
    private BeanAppItem mItem;
    private FragmentManager FM =getSupportFragmentManager();
    private AppItemDetailFragmentSetting fragSetting;
    private AppItemDetailFragmentBrowser fragPreview;

    private Button btn_setting;
    private Button btn_preview;
    /**
     * 0 selects the preview fragment and 1 the settings fragment; redrawStatus handles no other
     * value.
     */
    private int curPage = 0;
    /**
     * Set by the first initFragment call, so later calls (handler message 1) redraw with
     * bCompleteFresh true.
     */
    private boolean bInited = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleAndBackHome("应用项目详情",true);

        btn_setting =(Button)findViewById(R.id.btn_setting);
        btn_preview =(Button)findViewById(R.id.btn_preview);
        IMJView.setOnclicker(this,R.id.btn_setting,onClicker);
        IMJView.setOnclicker(this,R.id.btn_preview,onClicker);

        initFragment();
    }

    @Override
    protected void onStop() {
        Clog.v("!!! OnStop");
        super.onStop();
    }

    private void initFragment()
    {
        mItem = BeanAppItem.getCurrentProjectItem();

        // A new item opens on the settings page, an existing one on the preview
        if(mItem.isNew)
        {
            this.curPage=1;
        }
        else
        {
            this.curPage = 0;
        }
        // A rerun passes true, so if page 0 is chosen the existing preview reloads the item
        // through redrawItemView.
        if(!bInited) {
            bInited =true;
            redrawStatus(false);
        }
        else
            redrawStatus(true);
    }

    View.OnClickListener onClicker= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if(vid ==R.id.btn_preview)
            {
                // A click on the page already shown is ignored, so no fragment transaction is
                // made.
                if(curPage ==0) return;
                curPage = 0;
                // Going to the preview passes true so its view is redrawn from the current item;
                // going to settings does not.
                redrawStatus(true);
            }
            else if(vid ==R.id.btn_setting)
            {
                if(curPage==1) return;
                {
                    curPage = 1;
                    redrawStatus(false);
                }
            }
        }
    };

    /**
     * bCompleteFresh only matters on page 0, where the preview calls redrawItemView after it is
     * shown.
     */
    private void redrawStatus(boolean bCompleteFresh ) {
        setTitle("标签:"+mItem.name);
        if (btn_setting!=null)  btn_setting.setEnabled(curPage==0);
        if (btn_preview!=null) btn_preview.setEnabled(curPage==1);

        final Bundle bundle = new Bundle();
        // Tag lookups recover fragments the FragmentManager already holds, for example after
        // recreation, so they are not added twice.
        if (fragPreview == null) fragPreview = (AppItemDetailFragmentBrowser) FM.findFragmentByTag("fragPreview");
        if (fragSetting == null) fragSetting = (AppItemDetailFragmentSetting) FM.findFragmentByTag("fragSetting");

        switch (curPage) {
            case 0: {
                if (null == fragPreview) {
                    fragPreview = new AppItemDetailFragmentBrowser();

                    fragPreview.setArguments(bundle);

                    // The add is committed in its own transaction before the hide/show one; both
                    // commits are asynchronous and run in the order queued.
                    FM.beginTransaction().add(R.id.projectitem_detail_container, fragPreview, "fragPreview").commit();
                }

                // Example: opening an existing item first creates and adds the preview, then shows
                // it, with nothing to hide because the settings fragment is still null.
                FragmentTransaction ft = FM.beginTransaction();

                if (fragSetting!=null) {
                    ft.hide(fragSetting);
                }

                ft.show(fragPreview).commit();
                if (btn_setting!=null) btn_setting.setEnabled(true);
                if (btn_preview!=null) btn_preview.setEnabled(false);

                if(bCompleteFresh)
                {
                    fragPreview.redrawItemView();
                }

            }
            break;
            case 1: {
                if (null == fragSetting) {
                    fragSetting = new AppItemDetailFragmentSetting();

                    fragSetting.setArguments(bundle);

                    FM.beginTransaction().add(R.id.projectitem_detail_container, fragSetting, "fragSetting").commit();
                }

                FragmentTransaction ft = FM.beginTransaction();

                if (fragPreview!=null) {
                    ft.hide(fragPreview);
                }

                ft.show(fragSetting).commit();
                if (btn_setting!=null) btn_setting.setEnabled(false);
                if (btn_preview!=null) btn_preview.setEnabled(true);
            }
            break;
        }
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 carries an app id string in obj and returns to the preview, without a full
            // refresh, only when that id equals AppChainGlobal.g_appitemid; message 1 reruns
            // initFragment, rereading the current item and its starting page.
            switch (msg.what) {
                case 0:// the current item was updated: back to the preview page
                {
                    String appid = (String) msg.obj;
                    if (AppChainGlobal.g_appitemid.equals(appid)) {
                        curPage = 0;
                        redrawStatus(false);
                    }
                }
                break;
                case 1: {
                    initFragment();
                }
             break;
            }
        }
    };

    @Override
    protected int getLayoutId()
    {
       return R.layout.activity_projectitem_detail;
    }

    /**
     * Public counterpart of the settings button, with the same early return.
     */
    public void goSetting() {
        if(curPage==1) return;
        {
            curPage = 1;
            redrawStatus(false);
        }
    }
    /**
     * Public counterpart of the preview button, including the full refresh.
     */
    public void goView() {
        {
            if(curPage ==0) return;
            curPage = 0;
            redrawStatus(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        Clog.v("ITEMSELECTED"+item.toString());
        switch(id)
        {
            case android.R.id.home:
            {
                // Up always returns to AppItemAlistActivity.
                navigateUpTo(new Intent(this, AppItemAlistActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is undone in onPause, so each register is paired with one unregister;
        // EventBus throws if a subscriber is registered twice.
        this.redrawStatus(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEventItemChange(EventChangeItem event) {
        if (event != null) {
            this.redrawStatus(false);
            setSubTitle();
        }
    }
}
