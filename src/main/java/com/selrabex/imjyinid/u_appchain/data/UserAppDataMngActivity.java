/*
 * Screen for browsing and editing one user's database for one app. The database path comes from
 * the current user id and the "appid" intent extra, and its folder is created before the helper
 * opens the file. Tables are listed on start. Tapping one loads its fields and records, and
 * long-pressing one opens the file import dialog for it. Buttons add a fixed table or a fixed
 * column, and three arrow icons collapse or expand the table, field and record sections. The
 * helper is opened in onCreate and closed in onDestroy.
 */
package com.selrabex.imjyinid.u_appchain.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.hzc.widget.picker.file.FilePicker;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.Cdatabase;
import com.selrabex.imjlib.imjdb.CdbField;
import com.selrabex.imjlib.imjdb.IMJUserAppChainDB;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAppDataMngActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_tables;
    LinearLayout ll_fields;
    LinearLayout ll_records;
    ListView lv_tables;
    ListView lv_fields;
    ListView lv_records;
    TableListAdapter adapterTable;
    FieldListAdapter adapterField;
    RecordListAdapter adapterRecord;
    ImageView img_opentables;
    ImageView img_openrecords;
    ImageView img_openfields;
    String sqlNewTable = "create table app_001 ( id integer primary key auto increment,)";
    String m_userid;
    String m_appid;
    /**
     * Package-visible because DialogImportFileToDB reads it as the database to import into.
     */
    String m_appdbname;
    /**
     * Set only by loadFields; until a table has been tapped it is null and adding a field does
     * nothing.
     */
    String m_curtbl;
    /**
     * Each map holds a single "name" key, which is read back by the click listeners by position.
     */
    List<Map<String,String>> listTable = new ArrayList<Map<String,String>>();
    List<CdbField> listField = new ArrayList<CdbField>();
    List<String []> listRecord = new ArrayList<String []>();
    Cdatabase m_db;
    IMJUserAppChainDB m_dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_mng);
        Intent intent=getIntent();
        m_userid= AppIMJEditor.getInst().getUid();
        // Null when the launching intent has no "appid" extra.
        m_appid=intent.getStringExtra("appid");

        m_appdbname= IMJConfig.getAppChainDBPath(m_userid, m_appid);
        // The parent directory must exist before the helper can create the database file.
        IMJFile.createDir(IMJFile.getFilePath(m_appdbname));

        m_dbhelper=new IMJUserAppChainDB(this,m_appdbname);
        // Cdatabase wraps the writable database for all queries; m_dbhelper is kept only so
        // onDestroy can close it.
        m_db=new Cdatabase(m_dbhelper.getWritableDatabase(),m_appdbname,this);
        initview();
        // initview must run first, because loadTables uses lv_tables.
        loadTables();
    }

    private void initview(){
        IMJView.setOnclicker(this,R.id.goback,this);
        lv_tables = (ListView) findViewById(R.id.lv_tables);
        lv_fields = (ListView) findViewById(R.id.lv_fields);
        lv_records = (ListView) findViewById(R.id.lv_records);
        ll_tables=(LinearLayout)findViewById(R.id.ll_tables);
        ll_fields=(LinearLayout)findViewById(R.id.ll_fields);
        ll_records=(LinearLayout)findViewById(R.id.ll_records);
        IMJView.setOnclicker(this,R.id.tv_tablenum,this);
        IMJView.setOnclicker(this,R.id.tv_tablename,this);
        IMJView.setOnclicker(this,R.id.img_addtable,this);
        img_opentables=(ImageView)IMJView.setOnclicker(this,R.id.img_opentables,this);

        IMJView.setOnclicker(this,R.id.tv_fieldnum,this);
        IMJView.setOnclicker(this,R.id.tv_fieldname,this);
        IMJView.setOnclicker(this,R.id.img_addfield,this);
        img_openfields=(ImageView)IMJView.setOnclicker(this,R.id.img_openfields,this);

        IMJView.setOnclicker(this,R.id.tv_recordnum,this);
        IMJView.setOnclicker(this,R.id.tv_recordid,this);
        img_openrecords=(ImageView)IMJView.setOnclicker(this,R.id.img_openrecords,this);

    }
    private void loadTables() {
        // reloading must not append the existing tables a second time
        listTable.clear();
        List<String> tbls = m_db.getTables();
        for (String tbl : tbls) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", tbl);
            listTable.add(map);
        }
        // A fresh adapter is built on every load, and the listeners are re-set each time.
        adapterTable=new TableListAdapter(listTable,this);
        lv_tables.setAdapter(adapterTable);
        adapterTable.notifyDataSetChanged();

        // Returning true consumes the long press, so the item click listener does not also load
        // the table's fields.
        lv_tables.setOnItemLongClickListener((parent,view,pos,id)->{
            String tbl = listTable.get(pos).get("name");
            final DialogImportFileToDB dlgImport = new
                    DialogImportFileToDB(UserAppDataMngActivity.this,tbl);
            dlgImport.show();


            return true;
        });
        // A plain tap shows that table's columns and rows below.
        lv_tables.setOnItemClickListener((parent,view,pos,id)->{
            String tbl = listTable.get(pos).get("name");
            loadFields(tbl);
        });


    }

    private void loadFields(String tblname){
        m_curtbl=tblname;
        // Both lists are replaced by new objects rather than refilled, so no clear is needed here.
        listField = m_db.getFields(tblname);
        adapterField= new FieldListAdapter(listField,this);
        lv_fields.setAdapter(adapterField);
        adapterField.notifyDataSetChanged();

        // Records are reloaded together with the fields so both sections always show the same
        // table.
        listRecord = m_db.getTableData(tblname,0,100,false);
        adapterRecord= new RecordListAdapter(listRecord,this);
        lv_records.setAdapter(adapterRecord);
        adapterRecord.notifyDataSetChanged();


    }

    /** the import dialog picks its file with the file picker, which answers here */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the import dialog's pick listener receive the chosen file.
        FilePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The helper is closed before the activity is torn down, releasing the database opened in
        // onCreate.
        m_dbhelper.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.img_addfield:
                if(IMJString.isEmpty(m_curtbl)==false) {
                    // Adds a varchar column named ff; since the name is fixed, SQLite rejects a
                    // second tap on the same table because the column already exists.
                    m_db.executeStatement("alter table " + m_curtbl + " add ff varchar(255)");
                    loadFields(m_curtbl);
                }
                break;
            case R.id.img_addtable:
                // The table name is fixed, so once app_001 exists SQLite rejects the statement;
                // loadTables then relists whatever tables exist.
                m_db.executeStatement("create table app_001 (id integer)");
                loadTables();
                break;
            case R.id.img_openfields:

                // Each arrow toggles its section between VISIBLE and GONE; the icon points down
                // while hidden and up while shown.
                if (ll_fields.getVisibility()==View.VISIBLE){
                    ll_fields.setVisibility(View.GONE);
                    img_openfields.setImageResource(R.drawable.ic_push_down);
                }else {
                    ll_fields.setVisibility(View.VISIBLE);
                    img_openfields.setImageResource(R.drawable.ic_push_up);
                }
                break;
            case R.id.img_openrecords:
                if(ll_records.getVisibility()==View.VISIBLE){
                    ll_records.setVisibility(View.GONE);
                    img_openrecords.setImageResource(R.drawable.ic_push_down);

                }else {
                    ll_records.setVisibility(View.VISIBLE);
                    img_openrecords.setImageResource(R.drawable.ic_push_up);
                }
                break;
            case R.id.img_opentables:

                if (ll_tables.getVisibility()==View.VISIBLE){
                    ll_tables.setVisibility(View.GONE);
                    img_opentables.setImageResource(R.drawable.ic_push_down);

                }else {
                    ll_tables.setVisibility(View.VISIBLE);
                    img_opentables.setImageResource(R.drawable.ic_push_up);
                }



                break;



        }

    }
}
