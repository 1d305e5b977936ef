/*
 * Lists print-history records from the local SQLite database, newest first by default, in a swipe
 * list. On each resume, getLastHisPage clears the shared record list, refills it from a query row
 * by row, and notifies the adapter. Tapping a row opens IMJEditorPrintReviewActivity with that
 * record's printid. Each row gets a swipe menu with a single red delete item.
 */
package com.selrabex.imjyinid.personal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.ListView_HisRecord_Adapter;
import com.selrabex.imjyinid.bean.BeanPrintRecord;
import com.selrabex.imjyinid.ui.IMJEditorPrintReviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  打印历史列表
 *
 */
public class IMJPersonPrintHisActivity extends AppCompatActivity {
    final static String TAG ="PRINTHIST";
    private SwipeMenuListView swmlv_myHis;
    private SwipeMenuCreator swm_creator;
    /**
     * Database handle from IMJSQLite; getLastHisPage does nothing while it is null.
     */
    private SQLiteDatabase    mdb;
    private Handler m_handler;
    private ListView_HisRecord_Adapter adapterLocalFile;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<BeanPrintRecord> lstRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_km_person_print_his);

        mdb =IMJSQLite.getMDB();

        lstRecords =new ArrayList<>();

        adapterLocalFile = new ListView_HisRecord_Adapter(this,lstRecords,m_handler);

        swmlv_myHis = (SwipeMenuListView) findViewById(R.id.lv_myfiles_swipe);
        if (swmlv_myHis != null) {
            swmlv_myHis.setAdapter(adapterLocalFile);
            // Must run before setMenuCreator, because it is what assigns swm_creator.
            creatSwipeMenu();
            swmlv_myHis.setMenuCreator(swm_creator);
            onSwipeMenuClicker(swmlv_myHis);
        }
        swmlv_myHis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clog.v("OnPPClick="+view.toString());
                //打开打印记录阅览
                Intent intent = new Intent();
                intent.putExtra("from","GridViewLocalAdapter");
                // position indexes lstRecords directly, the list the adapter displays.
                intent.putExtra("printid",lstRecords.get(position).printid);
                intent.setClass(IMJPersonPrintHisActivity.this, IMJEditorPrintReviewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume shows records added while another screen was in front.
        getLastHisPage();
    }

    //读取打印历史
    private void getLastHisPage(){
        if (mdb ==null)return ;
        lstRecords.clear();
        IMJIni ini =IMJIni.getInstance();
        // A query stored under the PRINTHIST key replaces the whole default, including its
        // printtime ordering.
        String sql =ini.getString("PRINTHIST",BeanPrintRecord.sql+" order by printtime desc");
        Cursor c =mdb.rawQuery(sql,null);
        // Each row becomes one BeanPrintRecord; an empty result leaves the list empty and the view
        // blank.
        while (c.moveToNext()){
            BeanPrintRecord pr =new BeanPrintRecord();
            pr.setData(c);
            lstRecords.add(pr);
        }
        c.close();
        adapterLocalFile.notifyDataSetChanged();
    }
    // 滑动操作
    private void creatSwipeMenu() {
        swm_creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                Context ctx = getApplicationContext();
                SwipeMenuItem deleteItem = new SwipeMenuItem(ctx);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(UnitConvert.dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }
    private void onSwipeMenuClicker(SwipeMenuListView swml) {
        swml.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final BeanPrintRecord pr =lstRecords.get(position);
                return false;
            }
        });
    }
}
