/*
 * Lets the user pick a device-info option from a radio group and writes the pick to deviceinfoAttr
 * on the shared IMJEditorGlobal.g_ele element; the pick is taken from the chosen button's integer
 * tag. The stored value also selects the starting button.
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

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;

public class Fragment_DevInfo extends Fragment {
    private Context context;
    private String title;

    RadioGroup rgpdev;
    public int deviceattr;

    public Fragment_DevInfo()
    {

    }

    public Fragment_DevInfo(Context mcontext, String title) {
        this.context = mcontext;
        this.title = title;
    }
    private View theview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theview = inflater.inflate(R.layout.frame_devinfo, null);
        rgpdev = (RadioGroup)theview.findViewById(R.id.rgpdevice) ;

        // Installed before the initial check below, so whenever that check changes the selection
        // this listener runs and writes the starting button's tag back to g_ele.deviceinfoAttr.
        rgpdev.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selid = radioGroup.getCheckedRadioButtonId();

                RadioButton wrb = (RadioButton)theview.findViewById(selid);
                deviceattr = Integer.parseInt(wrb.getTag().toString());
                IMJEditorGlobal.g_ele.deviceinfoAttr = deviceattr;
            }
        });

        deviceattr = IMJEditorGlobal.g_ele.deviceinfoAttr;
        // An out-of-range stored value, such as -1 or one equal to the child count, falls back to
        // the first button; with three buttons, a stored 3 becomes 0.
        if(deviceattr<0 || deviceattr >=rgpdev.getChildCount() )
            deviceattr = 0;
        RadioButton wrb = (RadioButton)rgpdev.getChildAt(this.deviceattr);
        rgpdev.check(wrb.getId());

        return theview;

    }

}
