/*
 * Shows a radio group whose button labels are the current date and time in seven formats from
 * IMJString, and records which one the user picks. onCreateView inflates the layout, checks a
 * starting button, fills in the labels and then installs a listener. The pick is kept in the
 * public dateattr field, read from the chosen button's tag, and each pick also clears dateFormat
 * on the shared IMJEditorGlobal.g_ele element.
 */
package com.selrabex.imjyinid.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;

public class Fragment_DateTime extends Fragment {
    private Context mcontext;
    private String mtitle;
    RadioGroup rgpdate;
    public int dateattr;

    public Fragment_DateTime()
    {

    }

    public Fragment_DateTime(Context mcontext, String title) {
        this.mcontext = mcontext;
        this.mtitle   = title;
    }
    private View theview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theview = inflater.inflate(R.layout.frame_datetime, null);
        rgpdate    = (RadioGroup)theview.findViewById(R.id.rgpdate) ;
        // The start index is fixed at 1, so the second button is checked; the bound test falls
        // back to 0 when the group has a single child.
        dateattr = 1;
        if(dateattr>=rgpdate.getChildCount())
            dateattr = 0;
        RadioButton wrb = (RadioButton)rgpdate.getChildAt(this.dateattr);
        rgpdate.check(wrb.getId());

        // Children 0 to 6 are cast to RadioButton and relabelled, so the layout must hold at least
        // seven RadioButton children in this order.
        RadioButton r1 = (RadioButton)rgpdate.getChildAt(0);
        RadioButton r2 = (RadioButton)rgpdate.getChildAt(1);
        RadioButton r3 = (RadioButton)rgpdate.getChildAt(2);
        RadioButton r4 = (RadioButton)rgpdate.getChildAt(3);
        RadioButton r5 = (RadioButton)rgpdate.getChildAt(4);
        RadioButton r6 = (RadioButton)rgpdate.getChildAt(5);
        RadioButton r7 = (RadioButton)rgpdate.getChildAt(6);
        r1.setText(IMJString.genDate());
        r2.setText(IMJString.genMiddleDate());
        r3.setText(IMJString.genShortDate());
        r4.setText(IMJString.genTime());
        r5.setText(IMJString.genShortTime());
        r6.setText(IMJString.genLongDatetime());
        r7.setText(IMJString.genDatetime());

        // Installed after the initial check, so that check does not run this listener and
        // dateFormat is left untouched until the user picks.
        rgpdate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int selid = radioGroup.getCheckedRadioButtonId();

                RadioButton rb = (RadioButton)theview.findViewById(selid);
                if(rb!=null)
                {
                    // Each button's tag must be integer text, or parseInt throws
                    // NumberFormatException.
                    dateattr = Integer.parseInt(rb.getTag().toString());
                    IMJEditorGlobal.g_ele.dateFormat = "";
                }
            }
        });

        return theview;

    }
}
