/*
 * Test screen that launches a print activity, either inside this app or in an external package
 * named by pkg and cls. onCreate inflates the layout, wires the three buttons and fills a spinner
 * from the keys of Plugin_Hunan_MainActivity.hcMaps. Picking a spinner entry copies its name into
 * modelename. One button sends the raw XML from dataxmlEdit. The other two build a ResData plus a
 * ResAttr list from the comma lists that hcMaps and heMaps hold for that type, then start either
 * Plugin_Hunan_MainActivity or the external component with the same Bundle.
 */
package com.selrabex.imjmisc.plugin_hunan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrabex.imjmisc.plugin_hunan.model.ResAttr;
import com.selrabex.imjmisc.plugin_hunan.model.ResData;
import com.selrabex.imjmisc.plugin_hunan.model.ResRelationData;
import com.selrabex.imjyinid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Plugin_Hunan_StartActivity extends Activity implements View.OnClickListener{

    private Button btnTest;
    private Button btnTestLocal;
    private Button btnTestRemote;
    private EditText modelename;
    private EditText dataxmlEdit;
    /**
     * Package and class of the external activity that doTestXML and the remote path of doTestLocal
     * target; cls also appears in the failure toasts.
     */
    String pkg = "com.inspur.codeprint";
    String cls = "com.inspur.codeprint.MainActivity";

    private Spinner spinner;
    ArrayAdapter arr_adapter;

    /**
     * Sorted copy of the hcMaps keys that backs the spinner adapter.
     */
    private ArrayList<String> dtype_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunanplugin_test);
        initView();

        // Default type key, replaced whenever the spinner reports a selection.
        modelename.setText("CUSTOMEQUIP");
        String dataxml = "<Data><Print><PrintType>尾纤</PrintType><code1>2007040401911993077955</code1><Text>益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03-桃江县杉树仑F0001</Text><Text>FR:益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03-1-1</Text><Text>TO:益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03一级分光-POS003-1:8-上行-001</Text></Print><Print><PrintType>尾纤</PrintType><Code>2007040401911993077955</Code><Text>益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03-桃江县杉树仑F0001</Text><Text>FR:益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03一级分光-POS003-1:8-上行-001</Text><Text>TO:益阳桃江县石牛江镇杉树仑村民房左侧3栋144/GJ03-1-1</Text></Print></Data>";
        dataxmlEdit.setText(dataxml);
        // This replaces the text set just above, so the field starts with this one-Print document
        // that carries an XML declaration.
        dataxml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<Data><Print><PrintType>设备3</PrintType><Text>娄底HG-D3900015PT-RRU01</Text><Code>200820300411739251968</Code></Print></Data>";
        dataxmlEdit.setText(dataxml);
    }

    /**
     * Must run after setContentView, because each findViewById looks up views in the inflated
     * layout.
     */
    public void initView() {
        btnTest = (Button) findViewById(R.id.btnTest);
        btnTestLocal = (Button) findViewById(R.id.btnTest1);
        btnTestRemote = (Button) findViewById(R.id.btnTest2);
        btnTest.setOnClickListener(this);
        btnTestLocal.setOnClickListener(this);
        btnTestRemote.setOnClickListener(this);

        modelename = (EditText) findViewById(R.id.modelename);
        dataxmlEdit = (EditText) findViewById(R.id.dataxml);

        spinner = (Spinner) findViewById(R.id.spinner);

        // Copying keySet into a list and sorting it gives an alphabetical order; if hcMaps is
        // empty when this runs, the spinner has no items and modelename keeps its default.
        dtype_list = new ArrayList<String>();
        for(String dtypename : Plugin_Hunan_MainActivity.hcMaps.keySet()){
            dtype_list.add(dtypename);
        }
        Collections.sort(dtype_list);


        arr_adapter= new ArrayAdapter(this, android.R.layout.simple_spinner_item, dtype_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The chosen key goes into modelename, which doTestLocal reads and upper-cases to
                // use as the lookup key.
                String name = parent.getItemAtPosition(position).toString();
                modelename.setText(name);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    @Override
    public void onClick(View view) {
        // Guards the getId call below; an unknown id falls through to default and does nothing.
        if(view == null) return;
        switch(view.getId()){
            case R.id.btnTest:
                doTestXML();
                break;
            case R.id.btnTest1:
                doTestLocal(true);
                break;
            case R.id.btnTest2:
                doTestRemote();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the editor text unchanged under "dataxml", with debug set to true, to the external
     * component; any exception, including a missing target, ends in the same not-found toast.
     */
    private void doTestXML() {
        try {
            String dataxml = dataxmlEdit.getText().toString();

            ComponentName componetName = new ComponentName(pkg, cls);
            Bundle bundle = new Bundle();
            bundle.putString("dataxml", dataxml);
            bundle.putBoolean("debug", true);

            Intent intent = new Intent();
            intent.putExtras(bundle);

            intent.setComponent(componetName);
            startActivity(intent);

        } catch (Exception ex) {
            Toast.makeText(this, "未检出到" + cls + "包应用", Toast.LENGTH_LONG).show();
        }
    }

    private void doTestRemote(){
        doTestLocal(false);
    }

    /**
     * Builds a test ResData with fixed fields and the resource class taken from modelename, plus
     * one ResAttr per hcMaps entry; bLocal chooses the in-app activity or the external component.
     */
    private void doTestLocal(boolean bLocal){
        try {
            String dtype = this.modelename.getText().toString().toUpperCase();
            ResData resData = new ResData();
            resData.setName("CSSGSN31BZX-1");
            resData.setCityName("长沙");
            resData.setCity_id("2000");
            resData.setResclassenname(dtype);
            resData.setInt_id("413942730");
            resData.setDimcode("23451234567890");

            List<ResAttr> attributeList = new ArrayList<>();
            List<ResRelationData> relationList = new ArrayList<>();


            // A type missing from either map yields null here, so split throws a
            // NullPointerException that the catch shows as a toast.
            String he = Plugin_Hunan_MainActivity.heMaps.get(dtype);
            String hc = Plugin_Hunan_MainActivity.hcMaps.get(dtype);
            String[] array_he = he.split(",");
            String[] array_hc = hc.split(",");

            // Names are paired by index, so heMaps must hold at least as many entries as hcMaps
            // for the type, or an ArrayIndexOutOfBoundsException is thrown. Example: hc "A,B" with
            // he "x,qrcode" gives A/x with the value "A--1" and B/qrcode with the fixed value
            // "123456789011".
            for(int i=0; i<array_hc.length; i++){
                ResAttr ra = new ResAttr();
                ra.setAttributeCnName(array_hc[i]);
                ra.setAttributeEnName(array_he[i]);
                if(array_he[i].equals("qrcode")) {
                    ra.setAttributeTransValue("123456789011");
                }else {
                    ra.setAttributeTransValue(array_hc[i] + "--" + (i + 1));
                }
                attributeList.add(ra);
            }

            // relationList is sent empty; both lists are cast because putSerializable takes a
            // Serializable and their declared type is List.
            Bundle bundle = new Bundle();
            bundle.putBoolean("debug", true);
            bundle.putSerializable("model", resData);
            bundle.putSerializable("attributeList", (Serializable)attributeList);
            bundle.putSerializable("relationList", (Serializable)relationList);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            if(bLocal) {
                intent.setClass(Plugin_Hunan_StartActivity.this, Plugin_Hunan_MainActivity.class);
                startActivity(intent);
            }else {
                intent.setComponent(new ComponentName(pkg, cls));
                startActivity(intent);
                // Shown only when startActivity returns without throwing.
                Toast.makeText(this, "远程调用了" + cls + "包应用", Toast.LENGTH_LONG).show();
            }

        }catch(Exception e){
            // A missing target gets the not-found message; other failures, such as a map miss
            // above, show the exception text instead.
            if(e instanceof ActivityNotFoundException) {
                Toast.makeText(this, "未检出到" + cls + "包应用", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
