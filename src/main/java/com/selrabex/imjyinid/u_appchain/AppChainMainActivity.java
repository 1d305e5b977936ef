/*
 * Shows the app-chain screen: a grid with one built-in app entry, three tabs (private, shared,
 * common) and a list of chains. A tab click stores its index in the static currentPage, recolors
 * the tabs and passes the index to BeanAppChainTable.setPage. The chain list itself is rebuilt
 * only when an EventChangeGroup arrives, and the activity receives these only between onResume and
 * onPause. Tapping a row records it in m_curgroup. The go button or a long press opens that chain
 * through showOrEditItem, either as a fragment in the detail container or as a new
 * AppChainInfoActivity that replaces this one.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventChangeGroup;
import com.selrabex.imjyinid.u_appchain.adapter.MyAppAdapter;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChainTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppChainMainActivity extends AppBaseActivity {

    /**
     * Runs on the main thread so goDefault can start an activity; it is handed to MyAppAdapter in
     * initMyApp. Only what 99 is acted on, and its obj must be non-null because toString is called
     * on it; other message codes are ignored.
     */
    Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 99) {
                Clog.v("进入应用：" + msg.obj.toString());
                goDefault();
            }
        }
    };


    /**
     * True only when the layout contains projectgroup_detail_container; it decides whether
     * showOrEditItem uses a fragment or starts a new activity.
     */
    private boolean mTwoPane;
    RecyclerView recyclerView;

    AppChainRecyclerViewAdapter adapter;

    private LinearLayout ll_personal;
    /**
     * Chain last tapped in the list; stays null until a row is clicked, so the go button does
     * nothing before that.
     */
    private BeanAppChain m_curgroup;

    /**
     * Tab index: 0 private, 1 shared, 2 common. Being static, it outlives this activity instance,
     * so a reopened screen in the same process starts on the last tab chosen.
     */
    private static int currentPage = 0;
    private TextView tv_private;
    private TextView tv_share;
    private TextView tv_common;

    private GridView gv_myapp;
    MyAppAdapter adapterApp;
    List<BeanAppInfo> myappList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appchain_alist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleAndBackHome("应用链", true);
        if (findViewById(R.id.projectgroup_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.

            mTwoPane = true;
        }

        // initMyApp needs gv_myapp assigned first, since it sets the grid's adapter.
        gv_myapp = findViewById(R.id.gv_myapp);
        initMyApp();

        ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
        tv_private = (TextView) findViewById(R.id.tv_private);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_common = (TextView) findViewById(R.id.tv_common);

        tv_private.setOnClickListener(onClicker);
        tv_share.setOnClickListener(onClicker);
        tv_common.setOnClickListener(onClicker);

        IMJView.setOnclicker(this, R.id.tv_cleargroup, onClicker);
        IMJView.setOnclicker(this, R.id.tv_removegroup, onClicker);
        IMJView.setOnclicker(this, R.id.tv_newgroup, onClicker);
        IMJView.setOnclicker(this, R.id.btngo, onClicker);
        IMJView.setOnclicker(this, R.id.iv_refresh, onClicker);

        // Only the view is looked up here; its adapter is set later in onEventGroupListChange.
        recyclerView = (RecyclerView) findViewById(R.id.project_list);


    }

    /**
     * Fills the grid with a single built-in entry whose uuid is All; the grid gets no other
     * entries in this class.
     */
    private void initMyApp() {
        myappList = new ArrayList<>();
        BeanAppInfo beanAppInfo = new BeanAppInfo();
        beanAppInfo.uuid = "All";
        beanAppInfo.appicon = IMJBitmap.loadBmpFromResource(R.drawable.bluetooth);
        beanAppInfo.appname = "内置应用";
        beanAppInfo.appdesp = "物品登记与查询";
        myappList.add(beanAppInfo);
        adapterApp = new MyAppAdapter(myappList, this, m_handler);
        gv_myapp.setAdapter(adapterApp);

        adapterApp.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced, so the same
        // subscriber is never registered twice; reshowPageView then reapplies the tab stored in
        // currentPage.
        EventBus.getDefault().register(this);
        reshowPageView();

    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Forwards the tab index to BeanAppChainTable.setPage; the list adapter is built separately in
     * onEventGroupListChange.
     */
    private void setupRecyclerView(RecyclerView recyclerView, int view) {
        BeanAppChainTable.setPage(view);
    }

    /**
     * Null input, such as pressing go before any row was tapped, is ignored. In two-pane mode the
     * chain id travels as the PROJECTGROUPID argument of a new AppChainInfoFragment. Otherwise it
     * goes both in the intent extra and in AppChainGlobal.g_appchainid, which tv_removegroup later
     * reads, and this activity finishes after the start.
     */
    private void showOrEditItem(BeanAppChain item){
        if(null==item){
            return;
        }
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("PROJECTGROUPID", item.appchainid);
            AppChainInfoFragment fragment = new AppChainInfoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.projectgroup_detail_container, fragment)
                    .commit();
        } else {

            Intent intent = new Intent(this, AppChainInfoActivity.class);
            intent.putExtra("PROJECTGROUPID", item.appchainid);
            AppChainGlobal.g_appchainid = item.appchainid;

            startActivity(intent);
            finish();

        }
    }

    /**
     * Reached from m_handler; replaces this screen with AppPldMainActivity.
     */
    private void goDefault(){
        startActivity(new Intent(this, AppPldMainActivity.class));
        finish();
    }
    /**
     * One listener serves every clickable view on this screen: tab clicks change currentPage and
     * redraw, and the other buttons act on BeanAppChainTable.
     */
    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_private:
                    currentPage = 0;
                    reshowPageView();
                    break;
                case R.id.tv_share:
                    currentPage = 1;
                    reshowPageView();
                    break;
                case R.id.tv_common:
                    currentPage = 2;
                    reshowPageView();
                    break;
                case R.id.iv_refresh:
                    BeanAppChainTable.reload();
                    break;
                case R.id.btngo:
                    showOrEditItem(m_curgroup);
                    break;

                case R.id.tv_cleargroup:
                    // The table is cleared only when the prompt returns true.
                    if (DialogPrompt.YesNo("要删除私有链下的所有应用链吗？")) {
                        BeanAppChainTable.clearPersons();
                    }
                    break;
                case R.id.tv_removegroup:
                    // The chain removed is the one in AppChainGlobal.g_appchainid, which in this
                    // class is set only by opening a chain in single-pane mode.
                    if (DialogPrompt.YesNo("要删除应用链"+ AppChainGlobal.g_appchainid+"吗?")) {
                        BeanAppChainTable.removePerson(AppChainGlobal.g_appchainid);
                    }
                    break;
                case R.id.tv_newgroup:
                    // Builds a placeholder chain with the fixed id 999999 and isNew set. It is put
                    // into ITEM_MAP under that id, so a second new chain uses the same key as the
                    // first, and it is opened right away.
                    BeanAppChain chain = new BeanAppChain();
                    chain.uuid = IMJString.genUUID();
                    chain.appchainid = "999999";
                    chain.name = "未命名链";
                    chain.isNew = true;
                    BeanAppChainTable.getProjectGroupInfo("999999");
                    BeanAppChainTable.ITEM_MAP.put(chain.appchainid, chain);
                    showOrEditItem(chain);
                    break;
            }
        }
    };

    /**
     * Highlights the selected tab with colorAccent and resets the other two to colorBody;
     * ll_personal is shown only for tab 0. For any index outside 0 to 2 the colors stay as they
     * were, but setPage still receives the index.
     */
    private void reshowPageView() {
        switch (currentPage) {
            case 0:
                tv_private.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                tv_share.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                tv_common.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                ll_personal.setVisibility(View.VISIBLE);
                break;

            case 1:
                tv_private.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                tv_share.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                tv_common.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                ll_personal.setVisibility(View.GONE);
                break;

            case 2:
                tv_private.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                tv_share.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBody));
                tv_common.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                ll_personal.setVisibility(View.GONE);
                break;
        }
        setupRecyclerView(recyclerView, currentPage);
    }

    @Subscribe
    public void onEventGroupListChange(EventChangeGroup event){
        // A new adapter is made from BeanAppChainTable.currGroupList on each event. The
        // highlighted row therefore resets to none, while m_curgroup keeps the chain last tapped.
        if(null==event){
            return;
        }
        this.adapter = new AppChainRecyclerViewAdapter(this, BeanAppChainTable.currGroupList, mTwoPane);
        recyclerView.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Renders chains from the list it is given, which it holds by reference, and tracks one
     * highlighted row in selectedPosition, where -1 means none.
     */
    public class AppChainRecyclerViewAdapter extends RecyclerView.Adapter<AppChainRecyclerViewAdapter.ViewHolder> {

        public final List<BeanAppChain> listAppChain;
        private int selectedPosition = -1;

        AppChainRecyclerViewAdapter(AppChainMainActivity parent, List<BeanAppChain> items, boolean twoPane) {
            listAppChain = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appchain_item_appchain, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            BeanAppChain beanAppChain = listAppChain.get(position);
            // The tag lets the shared long-click listener find the bound chain without a position
            // lookup.
            holder.itemView.setTag(beanAppChain);

            holder.mIdView.setText(beanAppChain.appchainid);
            holder.mNameView.setText(beanAppChain.name);
            // Chains with an empty icon string show the no_banner drawable; otherwise Glide loads
            // the icon and caches the final decoded image on disk.
            if(IMJString.isEmpty(beanAppChain.icon)){
                holder.mIconView.setImageResource(R.drawable.no_banner);
            } else {

                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(holder.mIconView.getContext()).load(beanAppChain.icon).apply(options).into(holder.mIconView);

            }

            // Every bind sets the background, since a recycled row would otherwise keep the red of
            // an earlier selection.
            if(selectedPosition==position) {
                holder.ll_item.setBackgroundColor(Color.RED);
            } else {
                holder.ll_item.setBackgroundColor(Color.TRANSPARENT);
            }

            // Both the old and the new positions are redrawn so only one row is red; position is
            // the value captured at bind time. The tapped chain becomes m_curgroup, and its id and
            // name are copied to the activity's tv_id and tv_name.
            holder.itemView.setOnClickListener(view -> {
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

                m_curgroup = beanAppChain;
                IMJView.setText(AppChainMainActivity.this, R.id.tv_id, beanAppChain.appchainid);
                IMJView.setText(AppChainMainActivity.this, R.id.tv_name, beanAppChain.name);

            });

            holder.itemView.setOnLongClickListener(mOnLongClickListener);

        }

        @Override
        public int getItemCount() {
            return listAppChain.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView mIconView;
            final TextView mIdView;
            final TextView mNameView;
            final LinearLayout ll_item;

            ViewHolder(View view) {
                super(view);
                mIconView = (ImageView) view.findViewById(R.id.groupicon);
                mIdView = (TextView) view.findViewById(R.id.groupid);
                mNameView = (TextView) view.findViewById(R.id.groupname);
                ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            }
        }
        /**
         * Shared by all rows: it reads the chain from the view tag and opens it, returning true so
         * the press is consumed and no click follows.
         */
        private final View.OnLongClickListener mOnLongClickListener = view -> {
            BeanAppChain item = (BeanAppChain) view.getTag();
            showOrEditItem(item);
            return true;
        };
    }
}
