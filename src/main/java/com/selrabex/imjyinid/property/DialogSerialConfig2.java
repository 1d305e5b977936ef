/*
 * Lets the user pick one serial of a label and add a set number of text, 1D barcode and 2D barcode
 * elements bound to it. loadSerialSet rebuilds the rows from the label's serial set into listMaps,
 * which the adapter holds, and a row tap stores the picked node in mcurNd. The three quantity
 * views only record counts. Nothing changes the label until confirm runs AddElement under the
 * parent activity's lock and then refreshes the parent.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSerialConfig2 extends Dialog {
	Activity context;
	private final LabelEditActivity m_parentView;
	private final LabelModel m_label;
	List<SerialNode> listSerial;
	List<Map<String, Object>> listMaps = new ArrayList<>();
	private RecyclerView rvSeries;
	private SerialNode mcurNd;
	private int textNum,qrCodeNum,barcodeNum;
	private SeriesAdapter seriesAdapter;
	private boolean onlyCreateElements=false;
	/**
	 * The cast means the passed Activity must be a LabelEditActivity, or construction fails with a
	 * ClassCastException.
	 */
	public DialogSerialConfig2(Activity context, LabelModel label) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
		this.m_label = label;
		m_parentView = (LabelEditActivity) context;
	}
	/**
	 * Opens with checkSerial already picked and onlyCreateElements set, so the add-serial and
	 * lyMode2 views are hidden and the dialog only creates elements.
	 */
	public DialogSerialConfig2(LabelEditActivity context, LabelModel mLb, SerialNode checkSerial) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
		this.m_label = mLb;
		m_parentView = context;
		mcurNd=checkSerial;
		onlyCreateElements=true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_dialog_serial_config2);

		Window dlgwin = this.getWindow();
		if (dlgwin != null) {
			dlgwin.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			Display display = context.getWindowManager().getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			WindowManager.LayoutParams lp = dlgwin.getAttributes();
			lp.width = outSize.x;
			// For the first constructor mcurNd is still null here, since loadSerialSet runs later,
			// so that form gets 65% of the screen height and the preset form 45%: on a 2000 px
			// screen that is 1300 px against 900 px.
			lp.height = (int)(outSize.y*(mcurNd==null?0.65:0.45));
			dlgwin.setAttributes(lp);
		}
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

		IMJView.setOnclicker(this,R.id.tv_cancel, onClicker);
		IMJView.setOnclicker(this,R.id.tvAddS, onClicker);
		IMJView.setOnclicker(this,R.id.tv_confirm, onClicker);
		IMJQuantityView qvTextNum=findViewById(R.id.qvTextNum);
		IMJQuantityView qvQrCodeNum=findViewById(R.id.qvQrCodeNum);
		IMJQuantityView qvBarcodeNum=findViewById(R.id.qvBarcodeNum);

		rvSeries=findViewById(R.id.rvSeries);
		rvSeries.setLayoutManager(new LinearLayoutManager(context));
		// The adapter must exist before loadSerialSet, which may call setCheckedItem on it; it
		// shares listMaps, so refilling that list is what changes the rows.
		seriesAdapter=new SeriesAdapter(listMaps);

		loadSerialSet();

		if(onlyCreateElements){
			findViewById(R.id.tvAddS).setVisibility(View.GONE);
			findViewById(R.id.lyMode2).setVisibility(View.GONE);
		}

		qvTextNum.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(View v, Object oldValue, Object newValue, boolean byHuman) {
				// The value arrives as a boxed Float and the cast truncates it, so 2.9 becomes 2.
				float v1=(float) newValue;
				textNum=(int)v1;
			}

			@Override
			public void onLimitReached(View v) {

			}
		});
		qvQrCodeNum.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(View v, Object oldValue, Object newValue, boolean byHuman) {
				float v1=(float) newValue;
				qrCodeNum=(int)v1;
			}

			@Override
			public void onLimitReached(View v) {

			}
		});
		qvBarcodeNum.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(View v, Object oldValue, Object newValue, boolean byHuman) {
				float v1=(float) newValue;
				barcodeNum=(int)v1;
			}

			@Override
			public void onLimitReached(View v) {

			}
		});
	}

	private void loadSerialSet() {
		listSerial = m_label.serialSet.toList();
		// Selects the first serial by default, or ticks the preset one, so that confirm works without
		// tapping a row.
		if(!onlyCreateElements && listSerial!=null && !listSerial.isEmpty())mcurNd=listSerial.get(0);
		else if(onlyCreateElements)seriesAdapter.setCheckedItem(listSerial.indexOf(mcurNd));
		// listMaps is cleared and refilled in place rather than replaced, because the adapter
		// keeps this same list object.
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

		rvSeries.setAdapter(seriesAdapter);

		// setCheckedItem runs before the range check, so a negative position changes the
		// highlighted row but keeps the last picked node in mcurNd.
		seriesAdapter.setOnItemClickListener(position -> {
			seriesAdapter.setCheckedItem(position);
			seriesAdapter.notifyDataSetChanged();
			if(position<0)return;
			mcurNd=listSerial.get(position);
		});
	}

	View.OnClickListener onClicker = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tvAddS:
				List<String> mListSeriesName=new ArrayList<>();
				for(SerialNode sn : listSerial)mListSeriesName.add(sn.m_name);
				// MKSingleName builds the new name from the current names and the prefix S. The
				// reload then rebuilds the rows and makes the first serial the picked one again,
				// not the one just added.
				String newNm = IMJString.MKSingleName(mListSeriesName, "S", 1);
				SerialNode sn =  new SerialNode(m_label, newNm,"####",0,"1",1,true);
				m_label.serialSet.put(newNm,sn);
				loadSerialSet();

				break;
			case R.id.tv_cancel:
				dismiss();
				break;
			case R.id.tv_confirm:
				AddElement();
				break;
			}
		}
	};

	private void AddElement() {
		if(mcurNd==null){
			IMJToast.show(context.getString(R.string.tip1050));
			return;
		}

		// With all three counts at zero nothing is added and the dialog stays open without a
		// message.
		if(textNum+barcodeNum+qrCodeNum<=0)return;
		// The lock is held only while elements go into the front list; the view refresh below runs
		// after unlock.
		m_parentView.lock.lock();
		ElementBase be;
		// Each element gets DATASOURCE and a fresh binding list holding only the picked serial's
		// name; e.g. textNum 2, barcodeNum 1 and qrCodeNum 0 add two 30 by 10 texts and one 20 by
		// 5 barcode.
		for (int i = 0; i < textNum; i++) {
			be = ElementText.newText(m_label, "", 0, 0);
			be.dataType = DATATYPE.DATASOURCE;
			be.binding = new ArrayList<>();
			be.binding.add(mcurNd.m_name);
			be.ElementWidth=30;
			be.ElementHeight=10;
			m_parentView.m_labelview.m_lb.addFrontList(be);
		}
		for (int i = 0; i < barcodeNum; i++) {
			be = ElementBarcode1d.newBarcode1d(m_label,"1",0);
			be.dataType = DATATYPE.DATASOURCE;
			be.binding = new ArrayList<>();
			be.binding.add(mcurNd.m_name);
			be.ElementWidth=20;
			be.ElementHeight=5;
			m_parentView.m_labelview.m_lb.addFrontList(be);
		}
		for (int i = 0; i < qrCodeNum; i++) {
			be = ElementBarcode2d.newBarcode2d(m_label,"1",0);
			be.dataType = DATATYPE.DATASOURCE;
			be.binding = new ArrayList<>();
			be.binding.add(mcurNd.m_name);
			be.ElementWidth=15;
			be.ElementHeight=15;
			m_parentView.m_labelview.m_lb.addFrontList(be);
		}
		m_parentView.lock.unlock();
		m_parentView.refreshEditView();
		// Reset from the serial set, so serials added with tvAddS in this dialog also show in the
		// parent's list.
		m_parentView.seriesHorAdapter.setData(m_parentView.m_labelview.m_lb.serialSet.toList());
		m_parentView.seriesHorAdapter.notifyDataSetChanged();
		dismiss();
	}

}
