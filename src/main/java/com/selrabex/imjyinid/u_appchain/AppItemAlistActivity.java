/*
 * Lists the items of the current app from the shared BeanAppItemTable.ITEMS in a RecyclerView and
 * opens them for editing. A tap selects a row, highlights it and shows its id and name in the
 * header, and the go button then opens that selected item. The detail view is a fragment when the
 * layout has a second pane, otherwise a separate activity. A long press opens the detail through a
 * global item id instead. The new button creates a placeholder item, and item-change events from
 * EventBus rebuild the list while the activity is resumed.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfoTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItemTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppTemplate;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppItemAlistActivity extends AppBaseActivity {
    RecyclerView recyclerView;
    /**
     * True only when the layout contains projectgroup_detail_container.
     */
    private boolean mTwoPane;
    ProjectItemRecyclerViewAdapter adapter;
    BeanAppTemplate mAppInfo;
    /**
     * Last tapped item; it stays null until the first tap, so the go button does nothing before
     * then.
     */
    BeanAppItem m_curItem;
    private ImageView iv_clear;
    private ImageView iv_newer;
    private View.OnClickListener onClicker=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngo:
                    showOrEditItem(m_curItem);
                    break;
                case R.id.iv_clear:
                    // Clears only after the user confirms.
                    if (DialogPrompt.YesNo("清除所有应用吗?")) {
                        BeanAppItem.clearPersons();
                    }
                    break;
                case R.id.iv_refresh:
                    BeanAppItemTable.reload();
                    break;
                case R.id.iv_newer:
                    // A new item gets the placeholder id "999999" and isNew, and is put into
                    // ITEM_MAP under that id before the editor opens.
                    BeanAppItem app=new BeanAppItem();
                    app.itemid="999999";
                    app.name="未命名的";
                    app.appid= mAppInfo.appid;
                    app.isNew=true;
                    BeanAppItemTable.ITEM_MAP.put(app.itemid, app);

                    showOrEditItem(app);
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId(){
        return R.layout.activity_projectitem_alist;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("应用项目",true);

        if (findViewById(R.id.projectgroup_detail_container) != null) {
            mTwoPane = true;
        }

        recyclerView =(RecyclerView) findViewById(R.id.project_list);
        setupRecyclerView(recyclerView);
        iv_clear=findViewById(R.id.iv_clear);
        iv_newer=findViewById(R.id.iv_newer);
        iv_clear.setOnClickListener(onClicker);
        iv_newer.setOnClickListener(onClicker);

        IMJView.setOnclicker(this,R.id.btngo,onClicker);
        IMJView.setOnclicker(this,R.id.iv_refresh,onClicker);

        // getCurrentProject is assumed non-null here. With no appid, it falls back to
        // AppChainGlobal.g_appid and loads from the cloud, and the title is left to
        // onEventItemChange.
        mAppInfo= BeanAppTemplate.getCurrentProject();
        if (mAppInfo.appid==null) {
            mAppInfo.appid = AppChainGlobal.g_appid;
            mAppInfo.loadFromCloud();
        }else{
            setTitle("应用"+mAppInfo.appname);
        }
    }
    private void setupRecyclerView(RecyclerView recyclerView) {
        // The adapter keeps a reference to the ITEMS list itself, not a copy.
        adapter=new ProjectItemRecyclerViewAdapter(this,BeanAppItemTable.ITEMS, mTwoPane);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Ignores null. In two-pane mode it replaces projectitem_detail_container with a fragment
     * given the item id; otherwise it starts AppItemDetailActivity with both the item id and the
     * app id as extras.
     */
    private void showOrEditItem(BeanAppItem tag)
    {
        if (tag==null) return;
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("PROJECTITEMID", tag.itemid);
            AppItemDetailFragmentSetting fragment = new AppItemDetailFragmentSetting();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.projectitem_detail_container, fragment)
                    .commit();
        } else {
            Context context = this;
            Intent intent = new Intent(context, AppItemDetailActivity.class);
            intent.putExtra("PROJECTITEMID", tag.itemid);
            intent.putExtra("PROJECTID", tag.appid);
            context.startActivity(intent);
        }
    }
    public class ProjectItemRecyclerViewAdapter
            extends RecyclerView.Adapter<ProjectItemRecyclerViewAdapter.ViewHolder> {

        private final AppItemAlistActivity mParentActivity;
        private final List<BeanAppItem> mValues;
        private final boolean mTwoPane;
        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1;
        /**
         * A long press passes the item only through AppChainGlobal.g_appitemid. The fragment
         * arguments are empty and the intent carries no extras. In two-pane mode it targets
         * projectgroup_detail_container.
         */
        private final View.OnLongClickListener mOnLongClickListener=new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {

                BeanAppItem item=(BeanAppItem)v.getTag();
                AppChainGlobal.g_appitemid=item.itemid;
                Clog.v("call:"+mAppInfo.appid+","+item.itemid);
                if (mTwoPane) {
                    Bundle arguments = new Bundle();
                    AppItemDetailFragmentSetting fragment = new AppItemDetailFragmentSetting();
                    fragment.setArguments(arguments);
                    mParentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.projectgroup_detail_container, fragment)
                            .commit();
                } else {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, AppItemDetailActivity.class);
                    context.startActivity(intent);
                }
                return true;
            }
        };

        ProjectItemRecyclerViewAdapter(AppItemAlistActivity parent,
                                       List<BeanAppItem> items,
                                       boolean twoPane) {
            mValues = items;
            mParentActivity = parent;
            mTwoPane = twoPane;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appchain_item_appentity, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final BeanAppItem item=mValues.get(position);
            holder.mIdView.setText(item.itemid);
            holder.mContentView.setText(item.name);

            holder.itemView.setTag(mValues.get(position));
            holder.itemView.setOnClickListener(v -> {
                // The old and new rows are both redrawn so only one shows red. The item then
                // becomes m_curItem and its id and name fill the header for the go button.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                m_curItem=item;
                IMJView.setText(AppItemAlistActivity.this,R.id.tv_id, item.itemid);
                IMJView.setText(AppItemAlistActivity.this,R.id.tv_name, item.name);
            });
            holder.itemView.setOnLongClickListener(mOnLongClickListener);
            // Both branches set the background because recycled holders keep their previous color.
            if(selectedPosition==position){
                holder.ll_item.setBackgroundColor(Color.RED);
            }else{
                holder.ll_item.setBackgroundColor(0);
            }
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mIdView;
            final TextView mContentView;
            final LinearLayout ll_item;

            ViewHolder(View view) {
                super(view);
                mIdView = (TextView) view.findViewById(R.id.id_text);
                mContentView = (TextView) view.findViewById(R.id.content);
                ll_item=(LinearLayout)view.findViewById(R.id.ll_item);
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();

        // Paired with unregister in onPause so the same subscriber is never registered twice.
        EventBus.getDefault().register(this);//订阅事件通知
    }
    @Override
    public void onPause(){
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEventItemChange(EventChangeItem event){
        if (event!=null){
            Clog.v("List ###Change App");
            // A fresh adapter is built instead of notifying the old one. This resets
            // selectedPosition to -1, so the red highlight goes, while m_curItem keeps the last
            // tapped item.
            adapter=new ProjectItemRecyclerViewAdapter(this, BeanAppItemTable.ITEMS, mTwoPane);
            recyclerView.setAdapter(adapter);
            String appname= mAppInfo.appname;
            int itemcount=BeanAppInfoTable.ITEMS.size();


            setTitle("应用:"+ mAppInfo.appname);
        }
    }
}
