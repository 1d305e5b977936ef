/*
 * Lets the user pick a user-info option from a radio group. The chosen button's integer tag is
 * stored in userattr and in userinfoAttr of the shared IMJEditorGlobal.g_ele element, and that
 * stored value also selects the starting button.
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

public class Fragment_UserInfo extends Fragment {

    private Context context;
    private String title;

    RadioGroup rgpuser;
    public int userattr;
    private View theview;

    public Fragment_UserInfo()
    {

    }

    public Fragment_UserInfo(Context mcontext, String title) {
        this.context = mcontext;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theview = inflater.inflate(R.layout.frame_userinfo, null);
        rgpuser = (RadioGroup)theview.findViewById(R.id.rgpuser) ;

        // Installed before the initial check, so whenever that check changes the selection the
        // listener copies the starting button's tag back to g_ele.userinfoAttr; tags must be
        // integer text or parseInt throws.
        rgpuser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selid = radioGroup.getCheckedRadioButtonId();

                RadioButton wrb = (RadioButton)theview.findViewById(selid);
                userattr = Integer.parseInt(wrb.getTag().toString());
                IMJEditorGlobal.g_ele.userinfoAttr = userattr;
            }
        });

        userattr = IMJEditorGlobal.g_ele.userinfoAttr;
        // Values below zero or past the last child fall back to the first button.
        if(userattr<0 || userattr>=rgpuser.getChildCount())
            userattr = 0;


        RadioButton wrb = (RadioButton)rgpuser.getChildAt(this.userattr);
        rgpuser.check(wrb.getId());

        return theview;

    }

}
