/*
 * Shows the PLD records of one book in a grid that can be sorted by uuid and filtered by typed
 * text. The book's uuid and name arrive as intent extras. loadFromDB fills m_dataList through
 * AppChainDBHelper, and dataListSort orders that list and binds a new PldRecordAdapter to the
 * grid. Tapping a record, choosing edit after a long press, or pressing the add button opens
 * AppPldRecordEditActivity, while choosing delete removes the row from both the database and the
 * list. While resumed, the activity listens on EventBus for EventChangePldRecord and reloads and
 * resorts the list when one arrives.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.u_appchain.adapter.MyGridView;
import com.selrabex.imjyinid.u_appchain.adapter.PldRecordAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;
import com.selrabex.imjyinid.u_appchain.data.AppChainDBHelper;
import com.selrabex.imjyinid.u_appchain.event.EventChangePldRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppPldRecordListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Book uuid from the "tblBook_uuid" extra, passed to AppChainDBHelper.queryPldRecord to pick
     * the records that are loaded.
     */
    public String m_bid; //所属对象
    public String m_bname;
    private MyGridView gv_list;//标签容器
    private List<BeanPldRecord> m_dataList;
    private PldRecordAdapter adapter;
    /**
     * Sort direction shared by the reorder button, the handler and the event callback, false at
     * start; see dataListSort for the uuid order each value gives.
     */
    private boolean m_orderDESC = false;
    private ImageView iv_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appchain_pldrecord_list);
        Window window = getWindow();
        // This flag must be set for setStatusBarColor on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.homePageBackground));

        Intent intent = getIntent();
        m_bid = intent.getStringExtra("tblBook_uuid");
        m_bname = intent.getStringExtra("tblBook_bname");

        IMJView.setOnclicker(this, R.id.goback, this);
        IMJView.setOnclicker(this, R.id.ll_add_question, this);
        iv_order = (ImageView) IMJView.setOnclicker(this, R.id.iv_list_reorder, this);
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(m_bname);

        gv_list = findViewById(R.id.gv_error_text_list);
        // The list must be loaded before dataListSort, which sorts it and creates the adapter that
        // the click listeners below read from.
        loadFromDB();

        dataListSort(m_orderDESC);

        gv_list.setOnItemClickListener((parent, view, position, id) -> {
            BeanPldRecord question = (BeanPldRecord) adapter.getItem(position);
            goEdit(question);
        });
        gv_list.setOnItemLongClickListener((parent, view, position, id) -> {
            // 长按则弹出选择删除或编辑菜单对话框
            AppPldBookAskDeleteOrEditDialog dialog = new AppPldBookAskDeleteOrEditDialog(this);
            dialog.setClickListener(buttonNo -> {
                BeanPldRecord question = (BeanPldRecord) adapter.getItem(position);
                // Button "1" deletes the record; any other button value is handled as edit.
                if (buttonNo.equals("1")) {
                    // 删除
                    AppChainDBHelper.deletePldRecord(question, this);
                    // Removes the entry at the grid position from the backing list and asks the
                    // handler to redraw, without reading the database again.
                    m_dataList.remove(position);
                    handler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    // 编辑
                    goEdit(question);
                }
                dialog.dismiss();
            }).show();
            // Returning true consumes the long press, so the plain item click does not fire as
            // well.
            return true;
        });

        IMJEditTextView ed_test = findViewById(R.id.ed_test);
        ed_test.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(View view, Object oldvalue, Object newvalue, boolean bHuman) {
                String value = (String) newvalue;
                // Each text change narrows the grid through the adapter's Filter, using the new
                // text.
                adapter.getFilter().filter(value);
            }

            @Override
            public void onLimitReached(View view) {
            }
        });
    }

    /**
     * Starts the editor; a null bean starts it with no "question" extra, and the add button passes
     * null.
     */
    private void goEdit(BeanPldRecord beanQ) {
        // 进入编辑
        Intent intent = new Intent(this, AppPldRecordEditActivity.class);
        if (beanQ != null)
            intent.putExtra("question", beanQ);
        startActivity(intent);
    }

    void loadFromDB() {
        // Starts from an empty list, and if the query returns a null cursor the list stays empty.
        m_dataList = new ArrayList<>();
        m_dataList.clear();

        Cursor cursor = AppChainDBHelper.queryPldRecord(m_bid);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            BeanPldRecord data = new BeanPldRecord();
            data.setData(cursor);
            m_dataList.add(data);
        }
        cursor.close();
    }

    private void dataListSort(boolean orderDESC) {
        // With orderDESC false the comparator compares right to left, so uuids run from largest to
        // smallest and entries with a null bean or uuid come first; with true, uuids run from
        // smallest to largest and nulls go last. Example: uuids "a", "c", null give null, "c", "a"
        // when false and "a", "c", null when true.
        Collections.sort(m_dataList, (left, right) -> {
            if (left == null || left.uuid == null) {
                if (right == null || right.uuid == null) {
                    return 0;
                }
                return orderDESC ? 1 : -1;
            }
            if (right == null || right.uuid == null) {
                return orderDESC ? -1 : 1;
            }
            if (orderDESC) {
                return left.uuid.compareTo(right.uuid);
            }
            return right.uuid.compareTo(left.uuid);
        });
        // Each sort builds a new adapter over m_dataList and attaches it to the grid.
        adapter = new PldRecordAdapter(m_dataList, this);
        gv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private static final int MSG_REFRESH = 1;
    private static final int MSG_RELOAD = 2;
    /**
     * Runs on the main looper so the adapter is touched on the UI thread; MSG_REFRESH only redraws
     * the current list, while MSG_RELOAD reads the database again and resorts.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_RELOAD:
                    loadFromDB();
                    dataListSort(m_orderDESC);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.ll_add_question:
                goEdit(null);
                break;
            case R.id.iv_list_reorder:
                // Flips the direction and swaps the icon, then resorts the list already in memory.
                if (!m_orderDESC) {
                    iv_order.setImageResource(R.drawable.inverted_order);
                    m_orderDESC = true;
                } else {
                    iv_order.setImageResource(R.drawable.positive_sequence);
                    m_orderDESC = false;
                }
                dataListSort(m_orderDESC);
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus is registered only while the activity is resumed; because the subscriber is
        // sticky, registering delivers the latest posted EventChangePldRecord again, so once one
        // has been posted the list reloads on every resume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(sticky = true)
    public void onEventPldRecordChange(EventChangePldRecord eventChangePldRecord) {
        // A null event is ignored; otherwise the records are read again and sorted in the current
        // direction.
        if (eventChangePldRecord != null) {
            loadFromDB();
            dataListSort(m_orderDESC);
        }
    }
}
