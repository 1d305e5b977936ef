/*
 * Shows a cloud label template's details and its instance list, and launches editing or purchase
 * screens from them. onCreate builds the views, then starts two asynchronous POSTs: one fills
 * curModel and the info fields, and the other fills listInstanceLabels. Both callbacks only gather
 * data and post a message to handler. On the UI thread, the handler either notifies the adapter or
 * calls refreshInfo, which fills the text views, maps the paper type to a number and loads the
 * images with Glide. The description and instance panels share the screen, and each toggle method
 * shows one and hides the other.
 */
package com.selrabex.imjyinid.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.u_mall.PurchasePaperOrEquipmenActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJCloudModelDetailsShowActivity extends IMJTitleActivity implements View.OnClickListener
{
	public String category, quantity, material, papertype, code, id;
	/**
	 * ipapertype codes: 0 for the series paper string, 1 for black_label, and 2 for gap_label or
	 * anything else. density, speed and quality are passed unchanged to the editor.
	 */
	public int ipapertype = 2, density = 5, speed = 3, quality = 1;
	public String tag_id;

	private static final int MSG_INSTANCE_REFRESH = 0x401;
	private static final int MSG_INFO_REFRESH = 0x402;

	private LinearLayout ll_instance;
	private ListView_InstanceFile_Adapter adapterInstance;
	private List<BeanModel> listInstanceLabels;

	private ScrollView ll_description;

	private BeanModel curModel;
	private TextView tv_label_size, tv_label_name, tv_tail_posdirection;
	private TextView tv_show_printers;
	private ImageView iv_label_image;
	private Bitmap bmpPreview, bmpBkg;

	/**
	 * Network callbacks post here so that view updates run on the thread that created the handler,
	 * the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_INSTANCE_REFRESH:
					adapterInstance.notifyDataSetChanged();
					break;
				case MSG_INFO_REFRESH:
					// Any exception thrown while filling the views is swallowed, which can leave
					// the screen partly filled.
					try { refreshInfo(); }
					catch (Exception e) {}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String title = getString(R.string.label_info);
		setTitleAndBackHome(title);
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_modeldetail_show;
	}

	public void initView()
	{
		ll_description = findViewById(R.id.ll_description);

		tv_tail_posdirection = findViewById(R.id.tv_show_tailDirection);
		IMJView.setOnclicker(this, R.id.btn_buying_pape, this);
		IMJView.setOnclicker(this, R.id.btn_buying_printers, this);
		IMJView.setOnclicker(this, R.id.ll_compatible, this);

		iv_label_image = findViewById(R.id.iv_label_image);
		tv_label_size = findViewById(R.id.tv_show_tag_details_size);
		tv_label_name = findViewById(R.id.tv_show_tag_details_name);

		ll_instance =  findViewById(R.id.ll_instance);
		ListView lvLabels = findViewById(R.id.lv_instance);
		listInstanceLabels = new ArrayList<>();
		adapterInstance = new ListView_InstanceFile_Adapter(listInstanceLabels, this, handler);
		lvLabels.setAdapter(adapterInstance);

		IMJView.setOnclicker(this, R.id.btn_newedit, this);
		IMJView.setOnclicker(this, R.id.btn_instance, this);
		IMJView.setOnclicker(this, R.id.btn_info, this);
		tv_show_printers = findViewById(R.id.tv_show_printers);
	}

	public void initData()
	{
		String UserID = AppIMJEditor.getInst().getEncryptUserId();

		curModel = new BeanModel();
		// The template id and zone come from the launching Intent's "id" and "zone" extras.
		curModel.setmodelId(getIntent().getStringExtra("id"));
		curModel.setZone(getIntent().getStringExtra("zone"));
		getModelInfo(curModel.getZone(), curModel.getModelId(), UserID);

	 	// The two requests run concurrently, and their callbacks may arrive in either order.
	 	loadInstanceList(UserID, curModel.getModelId());
		showDescription();
	}

	public void getModelInfo(String zone, String modelid, String userid)
	{
		IMJHttpArgs param = new IMJHttpArgs();
		param.put("userId", userid);
		param.put("zone", zone);
		param.put("templetId", modelid);

		// Every response field is copied into curModel or an activity field before the refresh
		// message is sent.
		AsyncHttpUtil.requestByPost(this, IMJConfig.HttpServer + "/model/infoOnApp2", param, new AsyncHttpCallback()
		{
			@Override
			public void onResponse (final String responseBody)
			{

				Cjson data = new Cjson(responseBody);

				String templetName = data.getStr("templetName");//模板名
				String templetSize = data.getStr("templetSize");//模板大小
				String templetPreviewImg = data.getStr("templetPreviewImg");//模板预览图
				String templetUrl = data.getStr("url");
				String previewurl= data.getStr("previewurl");
				String printers = data.getStr("printers");
				String tailDirection = data.getStr("tailDirection");
				category = data.getStr("category");
				quantity = data.getStr("quantity");
				material = data.getStr("material");
				String paperdirection = data.getStr("paperDirection");
				curModel.setLabelName(templetName);
				curModel.setLabelsize(templetSize);
				curModel.setLabelimgUrl(templetPreviewImg);
				curModel.setLabelUrl(templetUrl);
				curModel.setLabelpreview(previewurl);
				curModel.setPrinters(printers);
				curModel.setTailDirection(tailDirection);
				curModel.setPaperdirection(paperdirection);
				papertype = data.getStr("papertype");

				// Server paper-type names are turned into localized strings here, and refreshInfo
				// later maps them to ipapertype. For example, the continuous-paper name becomes
				// R.string.series and then ipapertype 0 through the default branch. Any other
				// value becomes black_label.
				if (papertype.equals("间隙纸"))
				{
					papertype = getString(R.string.gap_label);
				}
				else if (papertype.equals("连续纸"))
				{
					papertype = getString(R.string.series);
				}
				else //黑标纸
				{

					papertype = getString(R.string.black_label);
				}

				curModel.setDescription(data.getStr("description"));

				code = data.getStr("code");
				id = data.getStr("id");
				handler.sendEmptyMessage(MSG_INFO_REFRESH);
			}
		});
	}

	private void loadInstanceList(String userid, String modelId)
	{
		// Cleared before the request so that the list holds only this response's rows.
		listInstanceLabels.clear();
		IMJHttpArgs param = new IMJHttpArgs();
		param.put("userId", userid);
		param.put("parent", modelId);
		AsyncHttpUtil.requestByPost(this, "https://labels.example/prod-api/templete/listinstance", param, new AsyncHttpCallback()
		{
			@Override
			public void onResponse(final String responseBody)
			{
				try
				{
					Cjson data = new Cjson(responseBody);
					String status = data.getStr("status");
					String content = data.getStr("content");
					// Any status other than "1" leaves the list empty but still refreshes the
					// adapter.
					if (status.equals("1"))
					{
						JSONArray jsonArray = new JSONArray(content);
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BeanModel item;
							// Entries with previewImg are built field by field, and the preview
							// URL also serves as the file path. Other entries go to BeanModel's
							// JSON constructor.
							if (jsonObject.has("previewImg")) //云端的
							{
								item = new BeanModel();
								item.setLabelimgUrl(jsonObject.getString("previewImg"));
								item.setFilePath(item.getLabelimgUrl());
								item.setmodelId(jsonObject.getString("id"));
								item.setLabelName(jsonObject.getString("name"));
								item.setLabelsize(jsonObject.getString("size"));
								item.setDescription(jsonObject.getString("description"));
							}
							else
							{
								item = new BeanModel(jsonObject);
							}
							listInstanceLabels.add(item);
						}
					}
					Clog.v("实例数：= " + listInstanceLabels.size());
					// The adapter already holds listInstanceLabels, so it only needs notifying
					// once the list is filled.
					handler.sendEmptyMessage(MSG_INSTANCE_REFRESH);
				}
				catch (JSONException e)
				{
					// A parse failure partway through the array keeps the items added so far and
					// still refreshes the list.
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_INSTANCE_REFRESH);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_newedit:
				// bmpBkg stays null until the label-image load in refreshInfo completes.
				IMJEditNewLabel.doEditNew(this, curModel, bmpBkg, ipapertype, density, speed, quality);
				break;
			case R.id.btn_info:
				showDescription();
				break;
			case R.id.btn_instance:
				showInstance();
				break;
			case R.id.btn_buying_pape:
				Intent intent1 = new Intent(this, PurchasePaperOrEquipmenActivity.class);
				intent1.putExtra("ids", "1");
				intent1.putExtra("content", tag_id);
				startActivity(intent1);
				break;
			case R.id.btn_buying_printers:
				Intent intent2 = new Intent(this, PurchasePaperOrEquipmenActivity.class);
				intent2.putExtra("ids", "2");
				// Passes whatever the printers view shows, which refreshInfo sets from the info
				// response.
				intent2.putExtra("content", tv_show_printers.getText().toString());
				startActivity(intent2);
				break;
		}
	}

	private void showDescription()
	{
		ll_instance.setVisibility(View.GONE);
		ll_description.setVisibility(View.VISIBLE);
	}

	private void showInstance()
	{
		ll_instance.setVisibility(View.VISIBLE);
		ll_description.setVisibility(View.GONE);
	}

	private void refreshInfo()
	{
		// An empty papertype falls back to the gap-paper name and code 2.
		if (IMJString.isEmpty(papertype))
		{
			papertype = "间隙纸";
			ipapertype = 2;
		}
		else
		{
			// Raw server names are matched first. The default branch compares against the
			// localized names that getModelInfo stores; for example,
			// getString(R.string.black_label) gives 1.
			switch (papertype)
			{
				case "间隙纸":
					ipapertype = 2;
					break;
				case "连续纸":
					ipapertype = 0;
					break;
				case "黑标纸":
					ipapertype = 1;
					break;
				default:
					if (papertype.equals(getString(R.string.series))) ipapertype = 0;
					else if (papertype.equals(getString(R.string.black_label))) ipapertype = 1;
					else ipapertype = 2;
			}
		}
		// A label URL ending in .xlsd is only logged; nothing else is done differently for it.
		if (curModel.getLabelUrl().endsWith(".xlsd"))
		{
			Clog.v("xlsd文件");
		}
		String labelSize = curModel.getLabelsize();
		tv_label_name.setText(curModel.getLabelName());
		tv_label_size.setText(labelSize);
		tv_tail_posdirection.setText(curModel.getTailDirection());
		tv_show_printers.setText(curModel.getPrinters());

		IMJView.setText(this, R.id.tv_direction, curModel.getPaperDirection());
		IMJView.setText(this, R.id.tv_paper_type, papertype);
		IMJView.setText(this, R.id.tv_category, category);
		IMJView.setText(this, R.id.tv_quantity, quantity);
		IMJView.setText(this, R.id.tv_material, material);
		IMJView.setText(this, R.id.tv_description, curModel.getDescription());
		IMJView.setText(this, R.id.tv_ean13, code);

		String imgUrl = curModel.getLabelimgUrl();
		try
		{
			// Both loads target the same ImageView; once the preview is shown, the label image does not replace it.
			// Only this load sets bmpBkg, which the new-edit button passes on.
			Glide.with(this).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					if (bmpPreview == null) iv_label_image.setImageBitmap(resource);
					bmpBkg = resource;
				}
			});
		}
		catch (Exception e) { }

		// Fall back to the label image when no preview is given
		String imgPre = curModel.getLabelpreview();
		if (IMJString.isNullOrEmpty(imgPre))
		{
			imgPre = curModel.getLabelimgUrl();
		}
		try
		{
			// When imgPre fell back to the label image, the same URL is loaded twice.
			Glide.with(this).asBitmap().load(imgPre).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					iv_label_image.setImageBitmap(resource);
					// Setting bmpPreview stops a later label-image result from overwriting the
					// preview. If the label image arrives first, this preview replaces it.
					bmpPreview = resource;
				}
			});
		}catch (Exception e) { }
	}

 }
