/*
 * Shows the details of one label template. The name and size come from Intent extras, the preview
 * comes from the matching .xlsd file in the user's label folder, and a list of conditions comes
 * from /pkgmodel/detail. onCreate also reads the template's ModelId from that local file into
 * lbid. Both the edit button and onResume build file paths from lbid. The network callback fills
 * projectMouldList, the same list instance the adapter was given, and then signals the Handler to
 * refresh the label name and the list.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_pkgproject.adapter.ProjectTemplateAdapter;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgModelInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tv_show_labelname;
    public TextView tv_show_template_size;
    public TextView tv_show_template_labelname;
    public ImageView iv_show_template;
    public ListView lv_show_template_details;
    public ImageView iv_project_template_details_finish;
    public Button btn_edit_mould;

    public BaseAdapter adapter;
    /**
     * One map per condition, with the keys modelId, key1, value1, key2 and value2; the
     * ProjectTemplateAdapter renders this same list.
     */
    public List<Map<String,String>> projectMouldList;

    public  String userid;
    /**
     * ModelId read from the local template file in onCreate; it names the file the editor opens
     * and the preview that onResume prefers.
     */
    public String lbid;
    public String labelname;
    /**
     * Raw "img" value from the reply; it is only compared with "0" to decide whether details
     * exist.
     */
    public String imag;

    public ImageView iv_show_no_template_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pkgentity_model_detail_activity);

        tv_show_labelname = (TextView)findViewById(R.id.tv_show_labelname);
        tv_show_template_size = (TextView)findViewById(R.id.tv_show_template_size);
        tv_show_template_labelname= (TextView)findViewById(R.id.tv_show_template_labelname);
        iv_show_template = (ImageView)findViewById(R.id.iv_show_template);
        lv_show_template_details = (ListView)findViewById(R.id.lv_show_template_details);
        iv_project_template_details_finish = (ImageView)findViewById(R.id.iv_project_template_details_finish);
        iv_project_template_details_finish.setOnClickListener(this);
        btn_edit_mould = (Button)findViewById(R.id.btn_edit_mould);
        btn_edit_mould.setOnClickListener(this);

        iv_show_no_template_details = (ImageView)findViewById(R.id.iv_show_no_template_details);
        projectMouldList= new ArrayList<>();

        userid= AppIMJEditor.getInst().getEncryptUserId();

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // The request runs asynchronously, and its callback fills projectMouldList in place, so
        // the adapter created below sees the rows once it is notified.
        getUserProjectTemplateDetails(userid,id);

        adapter = new ProjectTemplateAdapter(projectMouldList, getApplication());

        lv_show_template_details.setAdapter(adapter);

        tv_show_template_size.setText(intent.getStringExtra("size"));  //模板尺寸
        tv_show_template_labelname.setText(intent.getStringExtra("name"));    //模板名称
        // Each template file sits at this folder plus its name plus ".xlsd"; for example, the name
        // A resolves to workpath + "A.xlsd".
        String workpath= IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid());

        //获取该模板的b
        Bitmap bitmapnew = LabelXml.loadPngFromPath(workpath+intent.getStringExtra("name").toString()+".xlsd");
        iv_show_template.setImageBitmap(bitmapnew);

        // Reads the same file as the preview to take its ModelId, which later paths are built
        // from.
        LabelModel obj = LabelXml.loadLabelFromFile(workpath + tv_show_template_labelname.getText().toString() + ".xlsd");
        lbid = obj.ModelId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_edit_mould:{

                //编辑模板
                Intent intent = new Intent();
                intent.putExtra("from", "TemplateDetailsActivity");
                intent.putExtra("action", "edit");

                intent.putExtra("lid", lbid);
                intent.putExtra("lname",tv_show_template_labelname.getText().toString()+".xlsd");

                // The editor gets a path named after lbid rather than the display name, and
                // onResume looks for that file first.
                intent.putExtra("xpath", IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid())+lbid+".xlsd");

                intent.setClass(IMJPkgModelInfoActivity.this,  LabelEditActivity.class);
                startActivity(intent);
            }break;
            case R.id.iv_project_template_details_finish:{
                finish();
            }break;

        }

    }

    @Override
    protected void onResume() {
        // Runs again after returning from the editor. It shows the preview from the lbid-named
        // file if that exists, and otherwise falls back to the file named after the template.
        String workpath= IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid());
        if(fileIsExists(workpath+lbid+".xlsd")){
            Bitmap bitmapnew = LabelXml.loadPngFromPath(workpath+lbid+".xlsd");
            iv_show_template.setImageBitmap(bitmapnew);
        }else{
            //获取该模板的b
            Bitmap bitmapnew = LabelXml.loadPngFromPath(workpath+tv_show_template_labelname.getText().toString()+".xlsd");
            iv_show_template.setImageBitmap(bitmapnew);
        }
        super.onResume();
    }

    /**
     * Returns false when the file is missing or when the check throws, and true otherwise.
     */
    public static boolean fileIsExists(String strFile){
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    //查看列表项模板
    public void getUserProjectTemplateDetails(String userId,String modelId) {

        final String url = IMJConfig.HttpServer + "/pkgmodel/detail";

        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", userId);
        args.put("modelid", modelId);
        args.put("itemid","");
        AsyncHttpUtil.requestByPost(IMJPkgModelInfoActivity.this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {
                try {
                    // Clearing first means a repeated load replaces the rows instead of appending
                    // to them.
                    projectMouldList.clear();//清除该集合数据
                    imag = json.getStr("img");
                    labelname = json.getStr("labelName");
                    String conditions = json.getStr("conditions");

                    if(!imag.equals("0")&&!labelname.equals("0")&&!conditions.equals("0")){

                        Handler mHandler=new Handler(getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_show_no_template_details.setVisibility(View.GONE);
                            }
                        });
                        JSONArray array = new JSONArray(conditions);
                        for (int i=0;i<array.length();i++){
                            Map<String,String> map = new HashMap<>();
                            // Each condition must have all five fields; a missing one throws
                            // JSONException and stops parsing, leaving any rows already added.
                            JSONObject condition = array.getJSONObject(i);
                            String modelIdValue = condition.getString("modelId");
                            String key1 = condition.getString("key1");
                            String value1 = condition.getString("value1");
                            String key2 = condition.getString("key2");
                            String value2 = condition.getString("value2");
                            map.put("modelId", modelIdValue);
                            map.put("key1", key1);
                            map.put("value1", value1);
                            map.put("key2", key2);
                            map.put("value2", value2);

                            projectMouldList.add(map);
                        }
                        handler.sendEmptyMessage(0);
                    }else{

                        Handler mHandler=new Handler(getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_show_no_template_details.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Even after a parse error the Handler is signalled, so rows parsed before the
                    // failure are still shown.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Bound to the main looper because it is created during construction. It reacts only to what
     * == 0, showing the fetched label name and refreshing the conditions list.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (m.what == 0){
                tv_show_labelname.setText(labelname);
                adapter.notifyDataSetChanged();
            }
        }
    };


}
