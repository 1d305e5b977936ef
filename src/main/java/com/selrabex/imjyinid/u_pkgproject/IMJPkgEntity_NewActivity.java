/*
 * Collects an entity name, an entity type and one or more key=value conditions, then posts them to
 * the server's /pkgentity/save endpoint. onCreate wires the views and fills three spinners whose
 * listeners keep strKey1, strKey2 and selectedEntityType current. Each press of the
 * save-conditions button adds a row map to listCondition, which the adapter shows, and appends the
 * matching text to allMessage. The condition keys come from the spinners, or from free-text fields
 * after the edit button toggles isEdit. Saving the entity needs a name and at least one row and
 * sends allMessage as the conditions string; a JSON response shows a toast and closes the screen.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_pkgproject.adapter.ProjectTemplateAdapter;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建实体界面
 */

public class IMJPkgEntity_NewActivity extends IMJTitleActivity implements View.OnClickListener {
	private EditText et_entity_name;
	private EditText et_conditions_one;
	private EditText et_conditions_two;
	private ArrayAdapter<String> arr_adapter;
	private Spinner spinner_entity_type;
	public Button btn_save_conditions;
	public Button btn_edit_conditions;
	public String status;
	/**
	 * Selects where condition keys come from: false (the initial value) reads them from the two
	 * spinners, true from et_conditions_one and et_conditions_two. Only the edit-conditions button
	 * flips it, and it swaps which inputs are visible at the same time.
	 */
	public boolean isEdit;
	public EditText et_condition_value_one;
	public Spinner spinner_type_one;
	public EditText et_condition_value_two;
	public Spinner spinner_type_two;
	public ListView lv_conditions;
	/**
	 * Rows shown in lv_conditions; each map holds key1, value1, key2 and value2, with key2 and
	 * value2 set to empty strings for a condition that has only one pair.
	 */
	public List<Map<String, String>> listCondition;
	public ProjectTemplateAdapter adapter;
	/**
	 * Condition text sent on save, one segment per row: "key1=value1@key2=value2||", or
	 * "key1=value1@||" when the second pair is absent. Example: CodeType=A with Sno=7, then Type=B
	 * alone, gives "CodeType=A@Sno=7||Type=B@||".
	 */
	public StringBuffer allMessage = new StringBuffer();
	public String pid;
	public String versionid;
	public String userid;
	/**
	 * Working strings for the current row; two keeps its previous text when a row has no second
	 * pair, but it is only appended when that row has one.
	 */
	public String one;
	public String two;
	public int iseditnumber;
	/**
	 * Set by the spinner listeners whenever a selection is made; strKey2 is "" while the blank
	 * first entry of the second spinner is chosen.
	 */
	public String strKey1;
	public String strKey2;
	public String selectedEntityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleAndBackHome("新建实体");
		userid = AppIMJEditor.getInst().getEncryptUserId();
		Intent in = getIntent();
		// 上一个界面获取的项目id和版本
		pid = in.getStringExtra("projectId");
		versionid = in.getStringExtra("version");
		// 新建实体页面

		et_entity_name = (EditText) findViewById(R.id.et_entity_name);
		spinner_entity_type = (Spinner) findViewById(R.id.spinner_entity_type);
		// 编辑实体条件
		et_condition_value_one = (EditText) findViewById(R.id.et_condition_value_one);
		et_condition_value_two = (EditText) findViewById(R.id.et_condition_value_two);
		spinner_type_one = (Spinner) findViewById(R.id.spinner_type_one);
		spinner_type_two = (Spinner) findViewById(R.id.spinner_type_two);
		lv_conditions = (ListView) findViewById(R.id.lv_show_label_conditions);
		et_conditions_one = (EditText) findViewById(R.id.et_edit_label_conditions_one);
		et_conditions_two = (EditText) findViewById(R.id.et_edit_label_conditions_two);
		// 保存按钮
		btn_save_conditions = (Button) IMJView.setOnclicker(this, R.id.btn_save_conditions, this);
		// 编辑按钮
		btn_edit_conditions = (Button) IMJView.setOnclicker(this, R.id.btn_edit_conditions, this);
		// 保存实体
		IMJView.setOnclicker(this, R.id.btn_saveentity, this);
		// listview
		listCondition = new ArrayList<Map<String, String>>();
		// The adapter is built on the same listCondition instance, so rows added later appear once
		// notifyDataSetChanged is called.
		adapter = new ProjectTemplateAdapter(listCondition, getApplication());
		// 设置listview数据
		lv_conditions.setAdapter(adapter);
		// 初始化Spinner类型数据
		spinnerGetTermOne();
		spinnerGetTermTwo();
		spinnerGetTermThree();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pkgentity_new_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 保存实体
		case R.id.btn_saveentity:
			String entityname = et_entity_name.getText().toString().trim();
			if (entityname.length() <= 0) {
				IMJToast.show("请输入实体名称");
				return;
			}
			if (listCondition.size() < 1) {
				IMJToast.show("实体条件至少有一个");
				return;
			}

			String entitytype;
			// The "手机" option maps to type "1"; every other choice maps to "0".
			if (selectedEntityType.equals("手机")) {
				entitytype = "1";
			} else {
				entitytype = "0";
			}
			// 保存新建实体
			saveNewEntity(pid, versionid, entityname, String.valueOf(allMessage), entitytype, userid, "");
			break;
		// 保存界面条件
		case R.id.btn_save_conditions:
			// 非手动输入时使用自动选择
			if (isEdit != true) {
				Map<String, String> map = new HashMap<String, String>();
				// In spinner mode only the first value is required, because the first key always
				// comes from the selected spinner item.
				if (et_condition_value_one.getText().toString().trim().length() <= 0) {
					Toast.makeText(this, "请完善条件", Toast.LENGTH_SHORT).show();
					return;
				}
				// A second pair is recorded only when the second spinner holds a non-blank key and
				// the second value is non-blank; otherwise key2 and value2 are stored as empty
				// strings.
				if(strKey2.trim().length()>0&&et_condition_value_two.getText().toString().trim().length()>0){
				one = strKey1 + "=" + et_condition_value_one.getText().toString();
				two = strKey2 + "=" + et_condition_value_two.getText().toString();
				map.put("key1", strKey1);
				map.put("value1", et_condition_value_one.getText().toString());
				map.put("key2", strKey2);
				map.put("value2", et_condition_value_two.getText().toString());
				}else {
				one = strKey1 + "=" + et_condition_value_one.getText().toString();
				map.put("key1", strKey1);
				map.put("value1", et_condition_value_one.getText().toString());
				map.put("key2", "");
				map.put("value2", "");
				}
				listCondition.add(map);
				// Repeats the test above, so the text appended to allMessage always matches the
				// map just added.
				if (strKey2.trim().length() > 0 && et_condition_value_two.getText().toString().trim().length() > 0) {
				allMessage.append(one+"@"+two+"||");
			}else {
				allMessage.append(one+"@"+"||");
			}
			}
				// 单独判断是否为手动输入,
				else if (isEdit == true) {
				Map<String, String> map = new HashMap<String, String>();
				// In manual mode both the first typed key and the first value must be non-blank
				// before any row is added.
				if (et_conditions_one.getText().toString().trim().length() <= 0||et_condition_value_one.getText().toString().trim().length() <= 0) {
					Toast.makeText(this, "请完善条件", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (et_conditions_two.getText().toString().trim().length() > 0&&et_condition_value_two.getText().toString().trim().length() > 0) {
						map.put("key1", et_conditions_one.getText().toString());
						map.put("value1", et_condition_value_one.getText().toString());
						map.put("key2", et_conditions_two.getText().toString());
						map.put("value2", et_condition_value_two.getText().toString());
						one = et_conditions_one.getText().toString() + "=" + et_condition_value_one.getText().toString();
						two = et_conditions_two.getText().toString() + "=" + et_condition_value_two.getText().toString();
					} else {
						map.put("key1", et_conditions_one.getText().toString());
						map.put("value1", et_condition_value_one.getText().toString());
						map.put("key2", "");
						map.put("value2", "");
						one = et_conditions_one.getText().toString() + "=" + et_condition_value_one.getText().toString();
					}

				}
				listCondition.add(map);
				// 判断输入的条件是否有两个
					if(et_conditions_two.getText().toString().trim().isEmpty()||et_condition_value_two.getText().toString().trim().isEmpty()){
                    allMessage.append(one+"@"+"||");
					}else{
                    allMessage.append(one+"@"+two+"||");
					}
			}
			adapter.notifyDataSetChanged();
			break;
		// 按钮变成自动判定或者手动输入条件
		case R.id.btn_edit_conditions:
			// Only the key inputs are swapped; the value fields stay visible in both modes.
			if (isEdit != true) {
				btn_edit_conditions.setText("自动选择条件");
				isEdit = true;
				et_conditions_one.setVisibility(View.VISIBLE);
				et_conditions_two.setVisibility(View.VISIBLE);
				spinner_type_one.setVisibility(View.GONE);
				spinner_type_two.setVisibility(View.GONE);

			} else {
				btn_edit_conditions.setText("手动输入条件");
				isEdit = false;
				spinner_type_one.setVisibility(View.VISIBLE);
				spinner_type_two.setVisibility(View.VISIBLE);
				et_conditions_one.setVisibility(View.GONE);
				et_conditions_two.setVisibility(View.GONE);

			}
			break;
		}
	}

	/**
	 * Posts the entity with editType "0". Only the JSON-response callback is overridden, and it
	 * finishes the activity, so the user returns to the previous screen after a reply.
	 */
	public void saveNewEntity(String pkgid, String version, String entityname, String conditions, String type,
			String userid, String groupid) {
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("editType", "0");
		args.put("pid", pkgid);
		args.put("version", version);
		args.put("entityname", entityname);
		args.put("conditions", conditions);
		args.put("type", type);
		args.put("userId", userid);
		args.put("usergroup", groupid);
		AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/pkgentity/save", args, new AsyncHttpCallbackJsonObject() {

			@Override
			public void onJsonResponse(Cjson json) {

				IMJToast.show("保存成功！！");
				IMJPkgEntity_NewActivity.this.finish();
			}
		});
	}

	/*
	 * 初始化spinner数据
	 */
	public void spinnerGetTermOne() {
		List<String> list = new ArrayList<String>();
		list.add("CodeType");
		list.add("PrintType");
		list.add("EntityType");
		list.add("Type");

		// arr_adapter is reassigned by each of the three setup methods; each spinner keeps the
		// adapter it was given.
		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type_one.setAdapter(arr_adapter);

		spinner_type_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				strKey1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void spinnerGetTermTwo() {
		List<String> list = new ArrayList<String>();
		// The empty first entry lets the user choose no second key, which makes strKey2 "" and
		// drops the second pair.
		list.add("");
		list.add("Sno");

		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type_two.setAdapter(arr_adapter);

		spinner_type_two.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				strKey2 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void spinnerGetTermThree() {
		List<String> list = new ArrayList<String>();
		list.add("手机");
		list.add("电脑");

		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_entity_type.setAdapter(arr_adapter);

		spinner_entity_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedEntityType = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
