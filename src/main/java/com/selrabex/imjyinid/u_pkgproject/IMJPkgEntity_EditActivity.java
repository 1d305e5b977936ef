/*
 * Edits one packaging entity on the server: its name and type, its key/value conditions, its
 * models, and a rendered label preview. onCreate reads the ids from the launching intent and wires
 * three panels, which changePage shows one at a time. It then starts the condition and model
 * loads. Each HTTP callback refills the shared list m_listCondition or listModel, or the preview
 * bitmap list, and posts a message to the main-looper handler, which refreshes the matching
 * adapter or composites the bitmaps into the image view. Saving or deleting a condition calls
 * onListNeedChanged, which reloads both lists, and m_current_condition_id ties the editor fields
 * to the row being saved or deleted.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.listutil.WaveSwipeRefreshLayout;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgEntityConditionItemAdapter;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgEntityModelAdapter;
import com.selrabex.imjyinid.u_pkgproject.adapter.PkgConditionAdapterCallback;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModel;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgEntity_EditActivity extends IMJTitleActivity implements View.OnClickListener, PkgAdapterCallback, PkgConditionAdapterCallback, WaveSwipeRefreshLayout.OnRefreshListener {
    /**
     * The ids, name and type are copied from the launching intent's extras in onCreate and are
     * sent with every request this screen makes.
     */
    public String m_entityId;
    public String m_entityName;
    public String m_entityType;
    public String m_pkgId;
    /**
     * The user id is taken from AppIMJEditor and sent as userId in every request.
     */
    public String m_userid;
    /**
     * Holds the status string from the last delete-entity response.
     */
    public String status;
    /**
     * Text of the currently selected spinner item, set in onItemSelected; doSaveEntity turns "手机"
     * into type "1" and any other text into "0".
     */
    public String editedEntityType;
    public IMJEditTextView et_key1, et_val1, et_key2, et_val2;
    public ListView lv_condition, lv_models;
    public Button btn_save_condition, btn_add_condition, btn_delete_condition;
    public LinearLayout ll_condition, ll_models;
    public TextView tv_addmodel;
    public IMJPkgEntityConditionItemAdapter adapterCondition;
    public IMJPkgEntityModelAdapter adapterModels;
    public ImageView iv_no_models;
    public WaveSwipeRefreshLayout main_swipe;
    /**
     * Rows loaded from the server carry the keys id, key1, value1, key2 and value2; a row made by
     * doAddConditions holds only id until the list is reloaded.
     */
    public List<Map<String, String>> m_listCondition;
    /**
     * Filled by loadEntityModels and shown through adapterModels; it is cleared and refilled in
     * place, never replaced.
     */
    public List<BeanPkgModel> listModel;
    /**
     * Id of the condition that the editor fields currently target, set by doAddConditions to a
     * fresh UUID or by onConditionToEdit to an existing row's id; save and delete both send it.
     */
    public String m_current_condition_id;

    private Spinner spinner_type;
    private IMJEditTextView et_entity_name;
    private ArrayAdapter<String> adapterType;
    public List<String> listEntityType;
    private ImageView iv_preview;
    private ScrollView ll_preview;
    /**
     * Index of the visible panel: 0 conditions, 1 models, 2 preview.
     */
    private int m_curPage;
    /**
     * Becomes true after the first preview response, so later switches to the preview panel reuse
     * the last image instead of requesting a new one.
     */
    private boolean bhasPreview;
    /**
     * Replaced by a new list on every preview response; the handler skips null entries when
     * compositing.
     */
    private List<Bitmap> m_listBmpPreview;

    /**
     * Message codes for the handler; code 0, which is not named, refreshes the condition list.
     */
    private static final int MSG_REFRESH_MODELS = 91;
    private static final int MSG_REFRESH_PREVIEW = 92;
    private static final int MSG_NO_PREVIEW = 93;
    ActivityResultLauncher<Intent> launcherForChangeModel;

    /**
     * Bound to the main looper, so adapter and view updates requested from the HTTP callbacks run
     * on the UI thread, whatever thread the callbacks run on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 0:
                    adapterCondition.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_MODELS:
                    adapterModels.notifyDataSetChanged();
                    // The empty-state image shows only when the model list is empty, and it is
                    // hidden again as soon as one model loads.
                    iv_no_models.setVisibility((listModel.size() == 0) ? View.VISIBLE : View.GONE);
                    break;
                case MSG_REFRESH_PREVIEW:
                    Bitmap result = null;
                    int width = 0;
                    int height = 0;

                    //get width height
                    for (int i = 0; i < m_listBmpPreview.size(); i++)
                    {
                        // First pass sizes the canvas: width is the widest bitmap and height is
                        // the sum of all heights. For example, bitmaps of 800x400 and 600x300 give
                        // an 800x700 canvas.
                        Bitmap bmp = m_listBmpPreview.get(i);
                        if (bmp != null)
                        {
                            if (bmp.getWidth() > width) width = bmp.getWidth();
                            height += bmp.getHeight();
                        }
                    }
                    // If every entry is null or zero-sized there is nothing to draw, and the view
                    // keeps whatever image it showed before.
                    if (width == 0 || height == 0) break;

                    //composite as one bitmap
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    // The light gray fill shows to the right of any bitmap narrower than the
                    // widest one.
                    canvas.drawColor(Color.LTGRAY);
                    int y = 0;
                    for (int i = 0; i < m_listBmpPreview.size(); i++)
                    {
                        Bitmap bmp = m_listBmpPreview.get(i);
                        if (bmp != null)
                        {
                            // Bitmaps are stacked top to bottom, left aligned, at a running y
                            // offset; in the 800x400 and 600x300 example the second one is drawn
                            // at y = 400.
                            canvas.drawBitmap(bmp, 0, y, null);
                            y += bmp.getHeight();
                        }
                    }

                    iv_preview.setImageBitmap(result);
                    break;
                case MSG_NO_PREVIEW:
                    iv_preview.setImageResource(R.drawable.no_template);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleAndBackHome("编辑实体");
        // The user id is read once here and reused for every load, save and delete.
        m_userid = AppIMJEditor.getInst().getEncryptUserId();

        Intent intent = getIntent();
        m_pkgId = intent.getStringExtra("pkgId");
        m_entityId = intent.getStringExtra("entityId");
        m_entityName = intent.getStringExtra("entityName");
        m_entityType = intent.getStringExtra("entityType");

        et_entity_name = findViewById(R.id.et_entity_name);
        spinner_type = findViewById(R.id.spinner_type);

        // These five top-level buttons and the condition buttons below all route to this
        // activity's onClick switch.
        IMJView.setOnclicker(this, R.id.btn_condition, this);
        IMJView.setOnclicker(this, R.id.btn_models, this);
        IMJView.setOnclicker(this, R.id.btn_preview, this);
        IMJView.setOnclicker(this, R.id.btn_save_entity, this);
        IMJView.setOnclicker(this, R.id.btn_delete_entity, this);

        //--------------------------------------------------------
        // edit conditions
        //--------------------------------------------------------
        ll_condition = findViewById(R.id.ll_condition);
        lv_condition = findViewById(R.id.lv_conditions);
        et_key1 = findViewById(R.id.et_edit_label_one);
        et_val1 = findViewById(R.id.et_projectlabel_one);
        et_key2 = findViewById(R.id.et_edit_label_two);
        et_val2 = findViewById(R.id.et_projectlabel_two);
        // The view returned by setOnclicker is cast to Button and kept as a field.
        btn_save_condition = (Button) IMJView.setOnclicker(this, R.id.btn_save_condition, this);
        btn_add_condition = (Button) IMJView.setOnclicker(this, R.id.btn_add_condition, this);
        btn_delete_condition = (Button) IMJView.setOnclicker(this, R.id.btn_delete_condition, this);

        //--------------------------------------------------------
        // edit model
        //--------------------------------------------------------
        ll_models = findViewById(R.id.ll_models);
        main_swipe = (WaveSwipeRefreshLayout) findViewById(R.id.main_swipe);
        main_swipe.setColorSchemeColors(Color.WHITE, Color.WHITE);
        // A pull gesture calls onRefresh, which reloads only the models.
        main_swipe.setOnRefreshListener(this);

        //Wave color
        main_swipe.setWaveColor(Color.argb(100, 0xFF, 0, 0));
        iv_no_models = findViewById(R.id.iv_nomodels);
        lv_models = findViewById(R.id.lv_models);
        // Tapping a model row only changes the swipe layout's wave color; it does not open the
        // model.
        lv_models.setOnItemClickListener((p, v, i, k) -> {
            //Random wave color
            main_swipe.setWaveColor(new Random().nextInt(0xFFFFFF) + 2131099736);
        });
        tv_addmodel = findViewById(R.id.tv_addmodel);
        // The add-model text routes to onClick, which starts the model editor for a new model.
        tv_addmodel.setOnClickListener(this);

        //--------------------------------------------------------
        // generate preview
        //--------------------------------------------------------
        ll_preview = findViewById(R.id.ll_preview);
        iv_preview = findViewById(R.id.iv_preview);

        //--------------------------------------------------------
        // conditions
        //--------------------------------------------------------
        m_listCondition = new ArrayList<Map<String, String>>();
        // The loaders clear and refill these same list objects rather than replacing them, and
        // then notify the adapter through the handler.
        adapterCondition = new IMJPkgEntityConditionItemAdapter(m_listCondition, this, this);
        lv_condition.setAdapter(adapterCondition);

        //--------------------------------------------------------
        // models
        //--------------------------------------------------------
        listModel = new ArrayList<BeanPkgModel>();
        adapterModels = new IMJPkgEntityModelAdapter(listModel, this, this);
        lv_models.setAdapter(adapterModels);


        //--------------------------------------------------------
        // other init
        //--------------------------------------------------------
        et_entity_name.setText(m_entityName);
        // The spinner has to be set up before the user can save, because doSaveEntity reads
        // editedEntityType, which the spinner's listener sets.
        initTypeSpinner();
        // The screen opens on the conditions panel.
        changePage(0);
        // registerForActivityResult has to run before the activity is started, which is why it is
        // registered here in onCreate. The model screen sets no result, so any return reloads both
        // lists.
        launcherForChangeModel = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            loadEntityConditions(m_userid, m_entityId);
            loadEntityModels(m_userid, m_entityId);
        });
        // The two loads run independently, and their responses can arrive in either order.
        loadEntityConditions(m_userid, m_entityId);
        loadEntityModels(m_userid, m_entityId);
    }

    /**
     * Exactly one of the three panels is visible after a known page index; any other value updates
     * m_curPage but leaves the visibility unchanged.
     */
    private void changePage(int page) {
        m_curPage = page;
        switch (page) {
            case 0:
                ll_condition.setVisibility(View.VISIBLE);
                ll_models.setVisibility(View.GONE);
                ll_preview.setVisibility(View.GONE);
                break;
            case 1:
                ll_condition.setVisibility(View.GONE);
                ll_models.setVisibility(View.VISIBLE);
                ll_preview.setVisibility(View.GONE);
                break;
            case 2:
                ll_condition.setVisibility(View.GONE);
                ll_models.setVisibility(View.GONE);
                ll_preview.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a two-entry type spinner. It selects index 1 only when m_entityType is "0", and
     * otherwise leaves the default index 0.
     */
    public void initTypeSpinner() {
        listEntityType = new ArrayList<>();
        listEntityType.add("手机");
        listEntityType.add("电脑");
        adapterType = new ArrayAdapter<String>(this, R.layout.spinner_white, listEntityType);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapterType);
        if ("0".equals(m_entityType)) spinner_type.setSelection(1);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast to TextView relies on the spinner_white row layout being a TextView;
                // the selected row is drawn white and right-aligned.
                editedEntityType = parent.getItemAtPosition(position).toString();
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setGravity(Gravity.RIGHT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // All button clicks are dispatched by view id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_add_condition:
                doAddConditions();
                break;
            case R.id.btn_condition:
                changePage(0);
                break;
            case R.id.btn_delete_condition:
                // Deletes the condition that was last added or chosen for editing, not necessarily
                // the row the list shows as selected.
                deleteCondition(m_current_condition_id, m_entityId, m_userid);
                break;
            case R.id.btn_delete_entity:
                deleteEntity(m_entityId, m_userid);
                break;
            case R.id.btn_models:
                changePage(1);
                break;
            case R.id.btn_preview:
                // Pressing preview while on the preview panel always regenerates it. From another
                // panel it switches to preview and generates only if no preview has been made yet.
                if (m_curPage == 2)
                {
                    //generate preview
                    doGenPreview();
                }
                else
                {
                    changePage(2);
                    if (bhasPreview == false)
                    {
                        //very first time we need generate preview
                        doGenPreview();
                    }
                }
                break;
            case R.id.btn_save_condition:
                doSaveConditions();
                break;
            case R.id.btn_save_entity:
                doSaveEntity();
                break;
            case R.id.tv_addmodel: {
                // An empty modelid opens the model editor for a new model. When it returns, the
                // launcher registered in onCreate reloads conditions and models.
                Intent theIntent = new Intent(this, IMJPkgModelEdit_Activity.class);
                theIntent.putExtra("userid", m_userid);
                theIntent.putExtra("pkgid", m_pkgId);
                theIntent.putExtra("entityid", m_entityId);
                theIntent.putExtra("modelid", "");
                launcherForChangeModel.launch(theIntent);
            }
            break;
        }
    }

    private void doGenPreview() {
        //---------------------------------------------------
        // send request
        //---------------------------------------------------
        IMJHttpArgs args = new IMJHttpArgs();
            args.put("userId", m_userid);
            args.put("pkgId", m_pkgId);
            args.put("entityId", m_entityId);
            args.put("xml", "");
            args.put("dpi", "300");
            args.put("rfid", "1");
            args.put("printertype", "c900");
            args.put("type", "general");
            if (m_listCondition.size() > 0)
            {
                Map<String, String> map = m_listCondition.get(0);
                String key1 = map.get("key1");
                String val1 = map.get("val1");
                String key2 = map.get("key2");
                String val2 = map.get("val2");
            }

        //---------------------------------------------------
        String url = IMJConfig.HttpServer + "/pkguse/buildlabel";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson js) {
                // The flag is set and the bitmap list is replaced before parsing, so the previous
                // preview's bitmaps are dropped even when the new response contains none.
                bhasPreview = true;
                m_listBmpPreview = new ArrayList<Bitmap>();

                IMJToast.show("生成标签成功");
                JSONArray jsonArray = js.getArray("data");
                boolean bHasBmp = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String type = obj.optString("type");
                        String content = obj.optString("content");
                        // Items of any other type are skipped; content of a bmp item is treated as
                        // base64 image data.
                        if ("bmp".equals(type)) {
                            Bitmap theBmp = IMJBitmap.base64ToBitmap(content);
                            bHasBmp = true;
                            m_listBmpPreview.add(theBmp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no bmp items the placeholder drawable is shown; otherwise the handler
                // composites the collected bitmaps.
                if (!bHasBmp)
                {
                    handler.sendEmptyMessage(MSG_NO_PREVIEW);
                }
                else {
                    handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
                }
            }
        });
    }

    /**
     * Appends a local row that holds only a fresh UUID, makes it the current condition, and clears
     * the four editor fields. The row reaches the server only when the user saves it with that id.
     */
    private void doAddConditions() {
        Map<String, String> map = new HashMap<>();
        map.put("id", m_current_condition_id = IMJString.genUUID());
        m_listCondition.add(map);
        adapterCondition.notifyDataSetChanged();
        et_key1.setText("");
        et_val1.setText("");
        et_key2.setText("");
        et_val2.setText("");
    }

    private void doSaveConditions() {
        // The first key and value are required; whitespace-only input counts as empty.
        if (et_key1.getText().toString().trim().length() <= 0 || et_val1.getText().toString().trim().length() <= 0) {
            IMJToast.show("请输入条件参数！！");
            return;
        }
        // The second pair must be filled in both fields or left empty in both. For example, key2
        // "color" with an empty val2 falls to the final toast. The untrimmed texts are what get
        // sent.
        if (et_val2.getText().toString().trim().length() > 0 && et_key2.getText().toString().trim().length() > 0) {
            saveCondition(m_current_condition_id, m_entityId, m_userid, et_key1.getText().toString()
                    , et_val1.getText().toString()
                    , et_key2.getText().toString()
                    , et_val2.getText().toString());
        } else if (et_val2.getText().toString().trim().length() == 0 && et_key2.getText().toString().trim().length() == 0) {
            // Both fields trim to empty here, but they must also be truly empty: key2 "  " with an
            // empty val2 passes the trimmed test, fails this one, and shows the toast.
            if (et_key2.getText().toString().equals("") && et_val2.getText().toString().equals("")) {
                saveCondition(m_current_condition_id, m_entityId, m_userid, et_key1.getText().toString()
                        , et_val1.getText().toString()
                        , et_key2.getText().toString()
                        , et_val2.getText().toString());
            } else {
                IMJToast.show("请输入参数！！");
            }

        } else {
            IMJToast.show("请输入参数！！");
        }


    }

    //--------------------------------------------------------
    // edit condition
    //--------------------------------------------------------
    public void saveCondition(final String id, final String entityId, final String userid, final String key1, final String val1, final String key2, final String val2) {
        // Posts editType "1" with the condition id to the shared save endpoint; doSaveEntity posts
        // editType "2" to the same URL for the entity's own fields.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", userid);
        args.put("entityId", entityId);
        args.put("editType", "1");
        args.put("id", id);
        args.put("key1", key1);
        args.put("value1", val1);
        args.put("key2", key2);
        args.put("value2", val2);

        String url = IMJConfig.HttpServer + "/pkgentity/save";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                // Any non-null result from chkNetRespond counts as success and reloads both lists;
                // null shows a retry message and leaves the lists as they are.
                Cjson json = Cjson.chkNetRespond(respond);
                if (json != null) {
                    IMJToast.show("保存成功！！");
                    onListNeedChanged();
                } else {
                    IMJToast.show("保存失败 请重试！！");
                }
            }
        });
    }

    /**
     * On a successful response it reloads both lists; m_current_condition_id still holds the
     * deleted id afterwards.
     */
    public void deleteCondition(final String id, final String entityId, final String uid) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("entityId", entityId);
        args.put("userId", uid);
        args.put("id", id);
        String url = IMJConfig.HttpServer + "/pkgentity/deleteCondition";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson js) {
                IMJToast.show(getString(R.string.deleteSuccess));
                onListNeedChanged();
            }
        });

    }

    /**
     * Fetches the entity's conditions and stores each row with keys id, key1, value1, key2 and
     * value2, the same keys onConditionToEdit reads back.
     */
    public void loadEntityConditions(final String uid, final String entityId) {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", uid);
        args.put("entityId", entityId);

        String url = IMJConfig.HttpServer + "/pkgentity/conditions";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson js) {
                try {
                    // The list is cleared before parsing. A missing field makes getString throw,
                    // which ends the loop with the rows added so far, and message 0 is still sent.
                    m_listCondition.clear();

                    JSONArray jsonArray = js.getArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A new map per row, so each list entry is independent of the others.
                        Map<String, String> scanMap = new HashMap<>();

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String key1 = obj.getString("key1");
                        String val1 = obj.getString("value1");
                        String key2 = obj.getString("key2");
                        String val2 = obj.getString("value2");
                        scanMap.put("id", id);
                        scanMap.put("key1", key1);
                        scanMap.put("value1", val1);
                        scanMap.put("key2", key2);
                        scanMap.put("value2", val2);
                        m_listCondition.add(scanMap);
                    }

                    // The adapter is refreshed through the handler rather than directly.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onConditionToEdit(Map<String, String> map) {
        if (map == null) return;
        et_key1.setText(map.get("key1"));
        et_val1.setText(map.get("value1"));
        et_key2.setText(map.get("key2"));
        et_val2.setText(map.get("value2"));
        m_current_condition_id = map.get("id");
        ll_condition.setVisibility(View.VISIBLE);
    }

    private void doSaveEntity() {
        String entityType;
        // The type code is chosen before the name is checked: "手机" becomes "1", and every other
        // selection becomes "0".
        if (editedEntityType.equals("手机")) {
            entityType = "1";
        } else {
            entityType = "0";
        }

        String editedEntityName = et_entity_name.getText().toString().trim();
        // The name is trimmed and must not be empty; the trimmed text is what gets sent.
        if (editedEntityName.length() <= 0) {
            Toast.makeText(this, "请完善信息！！", Toast.LENGTH_SHORT).show();
            return;
        }

        //--------------------------------------------------------
        IMJHttpArgs args = new IMJHttpArgs();
        // editType "2" tells the shared save endpoint that this request updates the entity's name
        // and type.
        args.put("editType", "2");
        args.put("userId", m_userid);
        args.put("entityId", m_entityId);
        args.put("entityname", editedEntityName);
        args.put("type", entityType);
        String url = IMJConfig.HttpServer + "/pkgentity/save";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson js) {
                // Success only shows a toast; neither list is reloaded, because the entity fields
                // are not part of them.
                IMJToast.show("实体保存成功！！");
            }
        });


    }

    public void deleteEntity(final String entityId, final String userId) {
        // The request is sent only after the user confirms in the yes/no prompt.
        if (!DialogPrompt.YesNo("确认删除该实体吗?")) return;

        //-----------------------------------------------
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", userId);
        args.put("entityId", entityId);
        String url = IMJConfig.HttpServer + "/pkgentity/delete";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                Cjson js = new Cjson(respond);
                // The response is parsed directly, and its status is kept in the status field.
                status = js.getStr("status");

                // Status "1" closes this screen with finish(); any other status keeps it open and
                // shows a failure toast.
                if (status.equals("1")) {
                    IMJToast.show(getString(R.string.deleteSuccess));
                    finish();
                } else {
                    IMJToast.show(getString(R.string.delete_fail));
                }

            }
        });
    }

    //----------------------------------------------------------------------------
    // models
    //----------------------------------------------------------------------------
    private void loadEntityModels(final String userId, final String entityId) {
        // Fetches the entity's models into BeanPkgModel beans, copying the user, package and
        // entity ids onto each bean along with its own fields.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", userId);
        args.put("entityId", entityId);
        String url = IMJConfig.HttpServer + "/pkgmodel/list";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson js) {
                try {
                    // The list is cleared before parsing. A JSON error stops the loop, and
                    // MSG_REFRESH_MODELS is still sent.
                    listModel.clear();

                    JSONArray jsonArray = js.getArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BeanPkgModel model = new BeanPkgModel();

                        // Each array element is wrapped in Cjson for typed reads, and printTimes
                        // is read as an int.
                        Cjson cjson = new Cjson(jsonArray.getJSONObject(i));
                        final String modeId = cjson.getStr("modelid");
                        final String modeName = cjson.getStr("modelname");
                        final String size = cjson.getStr("modelsize");
                        final String seq = cjson.getStr("seq");
                        final int printtimes = cjson.getInt("printTimes");

                        // Copying the context ids onto every bean means each row holds the ids
                        // together with its model data.
                        model.userid = userId;
                        model.pkgid = m_pkgId;
                        model.entityid = entityId;
                        model.modelid = modeId;
                        model.size = size;
                        model.name = modeName;
                        model.seq = seq;
                        model.printtimes = printtimes;
                        listModel.add(model);
                    }

                    handler.sendEmptyMessage(MSG_REFRESH_MODELS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_REFRESH_MODELS);
                }
            }
        });
    }


    @Override
    public void onListNeedChanged(){
        loadEntityModels(m_userid, m_entityId);
        loadEntityConditions(m_userid, m_entityId);
    }

    //----------------------------------------------------------------------------
    // wave swipe for refresh model
    //----------------------------------------------------------------------------
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the models, after a fixed delay.
        refresh();
    }

    private void refresh() {
        // new Handler() binds to the calling thread's looper, which here is the main thread. After
        // 3000 ms it starts the model reload and hides the spinner at once, without waiting for
        // the response.
        new Handler().postDelayed(() -> {
            loadEntityModels(m_userid, m_entityId);
            main_swipe.setRefreshing(false);
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings menu item shows the refresh spinner and takes the same delayed reload path
        // as a pull gesture.
        if (id == R.id.action_settings) {
            main_swipe.setRefreshing(true);
            refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds every view id this activity looks up.
        return R.layout.pkgentity_edit;
    }

}
