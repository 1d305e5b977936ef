/*
 * Edits a single printer dependency item of a package model. The launching intent supplies the
 * package id and either a parcelled item or a model id. When no item is passed, a new one is built
 * with a fresh UUID and printer type "C600", so the screen has ids to show and to forward. Picking
 * a path is handed to IMJPkgFile_AddActivity. loadLocalModelList reads model rows from the local
 * SQLite ModelInfo table into m_modellist as package file beans, then either signals m_handler or
 * shows the empty-state view.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgFile;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModelItem;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class IMJPkgModelRelyonActivity extends IMJTitleActivity implements View.OnClickListener {
    TextView tv_labelid;
    String m_entityid,m_userid,m_uid,m_pkgid;
    ImageView iv_nocontent;
    BeanPkgModelItem m_item;
    List<BeanPkgFile> m_modellist=new ArrayList<>();
    IMJComboBox kc_printertype;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_pkg_model_item;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("打印机依赖项编辑");
        IMJView.setOnclicker(this,R.id.iv_addpath,this);
        kc_printertype=findViewById(R.id.kc_printertype);
        tv_labelid=findViewById(R.id.tv_labelid);

        Intent intent=this.getIntent();
        m_pkgid=intent.getStringExtra("pkgid");
        m_item=intent.getParcelableExtra("model");
        if(null==m_item) {
            m_item = new BeanPkgModelItem();
            m_item.modelid=intent.getStringExtra("modelid");
            m_item.itemid=IMJString.genUUID();
            m_item.printerType="C600";
        }

        IMJView.setText(this,R.id.tv_modelid,m_item.modelid);
        IMJView.setText(this,R.id.tv_itemid,m_item.itemid);
        IMJView.setText(this,R.id.kc_printertype,m_item.printerType);
        IMJView.setText(this,R.id.tv_labelid,m_item.labelid);
        IMJView.setText(this,R.id.tv_labelpath,m_item.path);
    }
    private Handler m_handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.iv_addpath){
            // Passes this item's own ids with type "item" so the add screen can attach a path to
            // this exact item; for a new item, itemid is the UUID generated in onCreate.
            Intent intent=new Intent(this, IMJPkgFile_AddActivity.class);
            intent.putExtra("type","item");
            intent.putExtra("pkgid",m_pkgid);
            intent.putExtra("modelid",m_item.modelid);
            intent.putExtra("itemid",m_item.itemid);
            startActivity(intent);
        }
    }
    public void loadLocalModelList(){
        m_modellist.clear();
        String querySQL="";
        String[] queryArgs=null;
        // Rows marked 'common' are always included; the user's own rows are added only when m_uid
        // is non-empty, and its value is passed as a bound argument rather than spliced into the
        // SQL.
        if(!IMJString.isEmpty(m_uid)) {
            querySQL="select modelId,labelname,localPath from ModelInfo where userid='common' or userid=?";
            queryArgs=new String[]{m_uid};
        }
        else
            querySQL="select modelId,labelname,localPath from ModelInfo where userid='common'";
        // Appended after either branch so both queries return rows in ascending _id order.
        querySQL+= " order by _id";

        Cursor cursor= IMJSQLite.getMDB().rawQuery(querySQL,queryArgs);
        while (cursor.moveToNext()){
            BeanPkgFile pkgFile=new BeanPkgFile();
            String labelname=cursor.getString(1);
            String path=cursor.getString(2);

            pkgFile.pkgfileType=2;
            pkgFile.entityid=m_entityid;
            pkgFile.pkgid=m_pkgid;
            pkgFile.userid=m_userid;
            pkgFile.fileName= IMJFile.getFileName(path);
            // The shown name comes from the label column, not the path: a label "Box" is shown as
            // "Box.xlsd", while fileName is taken from the stored path by IMJFile.getFileName.
            pkgFile.showFileName=labelname+".xlsd";
            pkgFile.filePath=path;

            m_modellist.add(pkgFile);
        }
        cursor.close();
        // Message 0 is sent only when at least one row was read; an empty result shows the
        // no-content image and a toast instead.
        if(m_modellist.size()!=0){
            m_handler.sendEmptyMessage(0);
        }else{
            iv_nocontent.setVisibility(View.VISIBLE);
            Toast.makeText(this,"本地暂无文件",Toast.LENGTH_SHORT).show();
        }
    }
}
