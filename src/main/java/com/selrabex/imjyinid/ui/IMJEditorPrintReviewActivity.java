/*
 * Shows the details of one past print job, looked up by the "printid" extra: the saved label
 * image, time, position, user, device, serial and label spec, plus a list of key and value rows
 * taken from the record's JSON content. The edit button reopens the linked label in
 * LabelEditActivity when it still exists in the database, and back or goback only closes the
 * screen.
 */
package com.selrabex.imjyinid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanPrintRecord;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.imjwidget.IMJSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJEditorPrintReviewActivity extends IMJTitleActivity implements View.OnClickListener {

    String        printid;
    String        comeFromString;
    /**
     * Null when no record matches printid; onCreate then fills nothing, and the edit button shows
     * a toast.
     */
    BeanPrintRecord beanPrint;

    private ImageView labelImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("打印回顾");
        IMJView.setOnclicker(this, R.id.goback, this);
        IMJView.setOnclicker(this, R.id.ll_Edit, this);

        Intent intentChoice = getIntent();
        Bundle bundle       = intentChoice.getExtras();
        comeFromString = intentChoice.getStringExtra("from");

        printid = intentChoice.getStringExtra("printid");
        beanPrint = IMJModelLabelDBSqlite.DBGetPrintInfo(printid);

        if (beanPrint != null) {
            Bitmap bmp = beanPrint.getimg();
            labelImageView = (ImageView) findViewById(R.id.printviewlabelimage);
            showBitmap(labelImageView, bmp);

            // printtime is stored as the text of a long; a non-numeric value throws
            // NumberFormatException here.
            IMJView.ViewSetText(this, R.id.tv_time, IMJString.getNormalTime(Long.parseLong(beanPrint.printtime)));
            IMJView.ViewSetText(this, R.id.tv_position, beanPrint.printpos);
            IMJView.ViewSetText(this, R.id.tv_user, beanPrint.userid);
            IMJView.ViewSetText(this, R.id.tv_dev, beanPrint.devname);
            IMJView.ViewSetText(this, R.id.tv_serial, beanPrint.serialid);

            IMJView.ViewSetText(this, R.id.labelName, beanPrint.labelspec);

            //设置内容
            JSONObject jssrc = null;
            ListView listView = (ListView) findViewById(R.id.content);
            List<Map<String, Object>> uilist = new ArrayList<>();
            // Each top-level JSON field becomes one row with two entries, "key" and "val",
            // matching the adapter's from-keys. If parsing fails partway, rows already built are
            // kept and the rest are dropped; content that cannot be parsed at all gives an empty
            // list.
            try {
                jssrc = new JSONObject(beanPrint.content);
                Iterator<String> keys = jssrc.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jssrc.getString(key);

                    Map<String, Object> mapvset= new HashMap<>();
                    mapvset.put("key", key);
                    mapvset.put("val", value);
                    uilist.add(mapvset);
                }
            } catch (JSONException e) {
            }

            // Binds each row's "key" to tv_key and its "val" to tv_val in item_keyvalue.
            IMJSimpleAdapter simpleAdapter = new IMJSimpleAdapter(this, uilist, R.layout.item_keyvalue,
                    new String[]{"key", "val"}, new int[]{R.id.tv_key, R.id.tv_val});
            listView.setAdapter(simpleAdapter);
        }
    }

    private void showBitmap(ImageView ivImage, Bitmap bitmap) {
        ivImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.goback) {
            goback();
            finish();
        }
        else if(vid == R.id.ll_Edit) {
            // The label is loaded only to confirm that it still exists; the editor receives just
            // its model id as "lid", with action "edit".
            LabelModel labelModel = beanPrint == null ? null : IMJModelLabelDBExt.loadLabelFromDB(beanPrint.modelid, null, false);
            if (labelModel == null) {
                IMJToast.show("不能编辑。无关联标签，可能未保存或已删除");
                return;
            }

            Intent intentEdit = new Intent();
            intentEdit.putExtra("action", "edit");
            intentEdit.putExtra("lid", beanPrint.modelid);
            intentEdit.setClass(this, LabelEditActivity.class);
            startActivity(intentEdit);
            // The review screen closes once the editor has been started.
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goback and consumed by returning true, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void goback() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imj_editor_activity_printreview;
    }

}
