/*
 * Shows the label's serials in a list and lets the user edit the step and position of the selected
 * one in place. loadSerialSet copies each node into listMaps for the rows and fills the detail
 * fields from the first node; a row tap moves mcurNd and refills them. Changes from the quantity
 * views go straight into the selected SerialNode and set updated. The back button reports updated
 * through OnDialogReturn and then dismisses.
 */
package com.selrabex.imjyinid.property;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJQuantityStrView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSerialModify extends Dialog {
	Activity context;
	private LabelModel m_label;
	List<SerialNode> listSerial;
	List<Map<String, Object>> listMaps = new ArrayList<>();
	ImageView serialImageView;
	SimpleAdapter adapterSerial;
	ListView lv_serial;
	Dialog dlg=null;
	private TextView tv_serialtype;
	private TextView tv_serialname;
	private TextView tv_serialformat;
	private IMJQuantityView qv_serialstep;
	public IMJQuantityStrView qv_serialpos;
	/**
	 * Once a user edit sets it, nothing in this class resets it.
	 */
	public boolean updated = false;
	private OnDialogReturn mDialogReturn;

	private int mcurIdx=-1;
	private SerialNode mcurNd;
	/**
	 * dialogReturn may be null, in which case the back button only dismisses.
	 */
	public DialogSerialModify(Activity context, LabelModel label, OnDialogReturn dialogReturn) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
		m_label = label;
		mDialogReturn=dialogReturn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_serial_modify);

		Window win = this.getWindow();
		if (win != null) {
			win.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			Display display = context.getWindowManager().getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = (int)(outSize.x*0.8);
			lp.height = (int)(outSize.y*0.6);
			win.setAttributes(lp);
		}
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

		IMJView.setOnclicker(this,R.id.btnback, onClicker);
		tv_serialtype = findViewById(R.id.tv_serialtype);
		tv_serialname = findViewById(R.id.tv_serialname);
		tv_serialformat=findViewById(R.id.tv_serialformat);
		qv_serialstep = findViewById(R.id.qv_serialstep);
		qv_serialpos = findViewById(R.id.qv_serialpos);

		qv_serialstep.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(View v, Object oldValue, Object newValue, boolean byHuman) {
				// byHuman filters out calls caused by setQuantity when a row is loaded, so only
				// user edits change the node and set updated.
				if(byHuman){
					if(mcurNd!=null){
						// The value is unboxed as a Float and truncated, so 3.8 becomes step 3.
						mcurNd.m_step=(int)(float)(Float) newValue;
						updated=true;
					}
				}
			}

			@Override
			public void onLimitReached(View v) {
			}
		});
		qv_serialpos.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(View v, Object oldValue, Object newValue, boolean byHuman) {
				if(byHuman){
					if(mcurNd!=null){
						mcurNd.m_pos=(String)newValue;
						// Unlike the step, a position change is committed on the node at once.
						mcurNd.commitSerialNow();
						updated=true;
					}
				}
			}

			@Override
			public void onLimitReached(View v) {
			}
		});
		lv_serial = findViewById(R.id.lv_serial);
		loadSerialSet();
	}

	private void loadSerialSet() {
		listSerial = m_label.serialSet.toList();
		// Rows hold copies of the node values taken here, so edits change the node but not the row
		// text until this method runs again.
		listMaps.clear();
		for(SerialNode sn : listSerial) {
			Map<String, Object> mp = new HashMap<>();
			mp.put("name", sn.m_name);
			mp.put("pos", sn.m_pos);
			mp.put("step", sn.m_step);
			mp.put("format", sn.m_format);
			mp.put("type", sn.m_type);
			listMaps.add(mp);
		}
		// The first row is selected at start and fills the name, format, position, step and type fields.
		if(listMaps.size()>0){
			mcurNd=listSerial.get(0);
			mcurIdx=0;
			Map<String, Object> mp=listMaps.get(0);
			String name= (String)mp.get("name");
			tv_serialname.setText(name);
			tv_serialformat.setText((String)mp.get("format"));
			qv_serialpos.setQuantity((String)mp.get("pos"));
			qv_serialstep.setQuantity(mcurNd.m_step);
			// Serial_type_list is a semicolon list indexed by m_type; with three entries, types 0
			// to 2 set the text and a larger type leaves it as it was.
			String sepStr = context.getResources().getString(R.string.Serial_type_list);
			if(!IMJString.isNullOrEmpty(sepStr)) {
				String[] separuated = sepStr.split(";");
				if(separuated.length>mcurNd.m_type)
					tv_serialtype.setText(separuated[mcurNd.m_type]);
			}
		}
		// Each row shows only the name and pos values.
		adapterSerial = new SimpleAdapter(context,listMaps,R.layout.select_datadefine,
				new String[]{"name", "pos"},
				new int[]{R.id.textTitle, R.id.textName});

		lv_serial.setAdapter(adapterSerial);
		lv_serial.setDividerHeight(0);
		// Fills the fields the same way as for the first row at load, with the same range check on
		// the type index.
		lv_serial.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				if(position<0){
					return;
				} else{
					mcurNd=listSerial.get(position);
					mcurIdx=position;
					tv_serialname.setText(mcurNd.m_name);
					tv_serialformat.setText(mcurNd.m_format);
					qv_serialpos.setQuantity(mcurNd.m_pos);
					qv_serialstep.setQuantity(mcurNd.m_step);
					String sepStr = context.getResources().getString(R.string.Serial_type_list);
					if(!IMJString.isNullOrEmpty(sepStr)) {
						String[] separuated = sepStr.split(";");
						if(separuated.length>mcurNd.m_type)
							tv_serialtype.setText(separuated[mcurNd.m_type]);
					}
				}
			}
		});
	}


	View.OnClickListener onClicker = new View.OnClickListener() {
		public void onClick(final View v) {
			if(v.getId()==R.id.btnback){
				// Sends "1" if any user edit happened since the dialog opened, else "0".
				if(mDialogReturn!=null)mDialogReturn.onPositiveReturn(updated?"1":"0");
				dismiss();
			}
		}
	};



}
