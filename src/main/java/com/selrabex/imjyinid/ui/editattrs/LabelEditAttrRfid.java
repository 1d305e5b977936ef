/*
 * Edits an RFID element. It turns on the base's content group, inflates the RFID format panel into
 * formatcontent, and maps the element's type and password to a multi-check selector and a text
 * view. Only the type selector reports changes through the base's shared listener; the password
 * text is read back whenever saveProperty runs.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRfid;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttrRfid extends LabelEditAttrBase {

	private IMJMultiCheckView mcRfidtype;
	private TextView tvRfidPswd;



	public LabelEditAttrRfid(LabelEditActivity activity, LinearLayout ll_container, ElementBase ele) {
		super(activity, ll_container, R.layout.labeledit_attrrfidhead,ele);
	}



	LinearLayout grahicalLayout;


	protected void initSubView() {
		setContentGroupVisibility(true);
		loadgraphicallist();
	}

	private void loadgraphicallist() {

		grahicalLayout = (LinearLayout)attrview.findViewById(R.id.formatcontent);

		LayoutInflater inflater = LayoutInflater.from(_labelActivity);
		// The panel is inflated with no parent and then added, so the match-parent params are set
		// on it after it is attached.
		View inflaterview = inflater.inflate(R.layout.view_element_rfid_format, null);
		grahicalLayout.addView(inflaterview);
		inflaterview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mcRfidtype = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.rfidtype);
		tvRfidPswd = (TextView) grahicalLayout.findViewById(R.id.rfidpswd);

		mcRfidtype.setOnValueChangedListener(myValueChangedListener);
	}



	@Override
	public void showProperty() {
		ElementRfid ele = (ElementRfid)m_ele;
		mcRfidtype.setSelection(ele.rfidtype);
		tvRfidPswd.setText(ele.rfidpswd);
		super.showProperty();
	}

	/**
	 * A locked element is left unchanged and false is returned. Otherwise the type selection and
	 * password text are copied back before the base save.
	 */
	@Override
	protected boolean saveProperty()   {

		if(chkLocked())
			return false;

		mcRfidtype.getSelection();
		ElementRfid ele = (ElementRfid)m_ele;
		ele.rfidtype = mcRfidtype.getSelection();
		ele.rfidpswd = tvRfidPswd.getText().toString();

		return super.saveProperty();
	}


}
