/*
 * Before anything is shown, the chain from BeanAppChain.getCurrentGroup is made current in
 * BeanAppInfoTable, whose ITEMS list backs both the adapter and the count in the header. Tapping a
 * row stores it in m_project. The go button or a long press hands the template to
 * BeanAppTemplate.setCurrent and then opens its details. Toolbar buttons reload, add a placeholder
 * or clear the table. Each EventChangeAppchain received while resumed rebuilds the adapter and
 * refreshes the header count and title.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventChangeAppchain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppChain;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfoTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppTemplate;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the app templates of the current app chain. Selecting an item
 * opens {@link AppInfoDetailActivity}, or shows the details side by side
 * when the layout has a detail container (two-pane mode).
 */
public class AppInfoAlistActivity extends AppBaseActivity implements View.OnClickListener{

    /**
     * Set only when the layout has project_detail_container.
     */
    private boolean mTwoPane;
    RecyclerView recyclerView;

    /**
     * Chain whose templates are listed. It is read once in onCreate and must be non-null there,
     * since its fields are used straight away.
     */
    BeanAppChain m_appchain;
    private TextView tv_appchainName;

    /**
     * Template last tapped; null until a row is tapped, so btngo does nothing before that.
     */
    BeanAppTemplate m_project;

    AppTemplateViewAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apptemplate_alist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_appchain = BeanAppChain.getCurrentGroup();
        // setCurrent runs before ITEMS is read below, so the count and the adapter refer to this
        // chain's templates. For example, with three templates in a chain named Demo the header
        // reads Demo(3).
        BeanAppInfoTable.setCurrent(m_appchain.appchainid);

        setTitleAndBackHome("链:" + m_appchain.name);
        String stemp = m_appchain.name + "(" + BeanAppInfoTable.ITEMS.size() + ")";
        tv_appchainName = (TextView) findViewById(R.id.tv_groupname);
        tv_appchainName.setText(stemp);

        if (findViewById(R.id.project_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }

        // Looked up before setupRecyclerView, which needs it to attach the adapter.
        recyclerView = (RecyclerView) findViewById(R.id.app_list);

        setupRecyclerView(recyclerView);

        IMJView.setOnclicker(this, R.id.iv_newer, this);
        IMJView.setOnclicker(this, R.id.iv_refresh, this);
        IMJView.setOnclicker(this, R.id.iv_delete, this);
        IMJView.setOnclicker(this, R.id.btngo, this);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // The adapter wraps BeanAppInfoTable.ITEMS itself, not a copy.
        this.adapter = new AppTemplateViewAdapter(this, BeanAppInfoTable.ITEMS, mTwoPane);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_refresh:
                BeanAppInfoTable.reload();
                break;
            case R.id.iv_newer:
                // Placeholder template with the fixed appid 999999 and isNew set. It is stored in
                // ITEM_MAP under that id, so a second new one takes the same key, and it is opened
                // right away.
                BeanAppTemplate bean_app = new BeanAppTemplate();
                bean_app.appchainid = m_appchain.appchainid;
                bean_app.appid = "999999";
                bean_app.appname="未命名的";
                bean_app.isNew = true;
                BeanAppInfoTable.ITEM_MAP.put(bean_app.appid, bean_app);
                showOrEdirProject(bean_app);
                break;

            case R.id.iv_delete:
                // Templates are cleared only when the prompt returns true.
                if (DialogPrompt.YesNo("清除所有应用吗?")) {
                    BeanAppInfoTable.clearPersons();
                }
                break;
            case R.id.btngo:
                showOrEdirProject(m_project);
                break;

        }
    }

    /**
     * Null input is ignored. In both modes the template is passed via BeanAppTemplate.setCurrent
     * rather than through the empty arguments Bundle or the intent. Single-pane mode also finishes
     * this activity after starting AppInfoDetailActivity.
     */
    private void showOrEdirProject(BeanAppTemplate item){
        if(item==null){
            return;
        }

        if (mTwoPane) {
            Bundle arguments = new Bundle();
            BeanAppTemplate.setCurrent(item.appid);
            AppInfoDetailFragment fragment = new AppInfoDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.project_detail_container, fragment)
                    .commit();
        } else {

            Intent intent = new Intent(this, AppInfoDetailActivity.class);
            BeanAppTemplate.setCurrent(item.appid);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events arrive only while the screen is resumed
        // and the subscriber is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEventAppChange(EventChangeAppchain event) {
        if (null == event) {
            return;
        }
        Clog.v("List ###Change App");
        // A fresh adapter drops the highlight back to -1, though m_project still points at the
        // last tapped template; the header count is recomputed from ITEMS.
        adapter = new AppTemplateViewAdapter(this, BeanAppInfoTable.ITEMS, mTwoPane);
        recyclerView.setAdapter(adapter);
        String stemp =  m_appchain.name + "("+BeanAppInfoTable.ITEMS.size()+")";
        tv_appchainName.setText(stemp);
        setTitle("链:" + m_appchain.name);

    }



    /**
     * Uses the same single-selection scheme as the chain list: selectedPosition -1 means nothing
     * is highlighted, and mParentActivity is where the tapped template's id and name are written.
     */
    public class AppTemplateViewAdapter
            extends RecyclerView.Adapter<AppTemplateViewAdapter.ViewHolder> {

        private int selectedPosition = -1;
        private final AppInfoAlistActivity mParentActivity;
        private final List<BeanAppTemplate> mValues;
        private final boolean mTwoPane;

        AppTemplateViewAdapter(AppInfoAlistActivity parent,
                                      List<BeanAppTemplate> items,
                                      boolean twoPane) {
            mValues = items;
            mParentActivity = parent;
            mTwoPane = twoPane;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appchain_item_apptemplate, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            BeanAppTemplate item = mValues.get(position);
            holder.mIdView.setText(item.appid);
            holder.mContentView.setText(item.appname);

            holder.itemView.setTag(item);
            // Redraws the previous and the new row so only one stays red, using position as it was
            // at bind time, then records the template in m_project.
            holder.itemView.setOnClickListener(view -> {
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                m_project = item;
                IMJView.setText(mParentActivity, R.id.tv_id, item.appid);
                IMJView.setText(mParentActivity, R.id.tv_name, item.appname);

            });

            holder.itemView.setOnLongClickListener(mOnLongClickListener);

            // Set on every bind so recycled rows drop a stale red background.
            if (selectedPosition == position) {
                holder.ll_item.setBackgroundColor(Color.RED);
            } else {
                holder.ll_item.setBackgroundColor(Color.TRANSPARENT);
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
                ll_item = (LinearLayout)view.findViewById(R.id.ll_item);

            }
        }

        /**
         * Finds the template through the view tag set in onBindViewHolder; returning true consumes
         * the long press so no click follows.
         */
        private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BeanAppTemplate item = (BeanAppTemplate) v.getTag();
                showOrEdirProject(item);
                return true;
            }
        };
    }


}
