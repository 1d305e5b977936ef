/*
 * Inflates a layout resource without attaching it, empties the given LinearLayout, then adds the
 * new view, keeping it and the owning LabelEditActivity for subclasses.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrabex.imjyinid.ui.LabelEditActivity;

public class SubFrameViews {

    protected LabelEditActivity _labelActivity;
    protected ViewGroup myview;
    
    public SubFrameViews(LabelEditActivity con,LinearLayout pparent,int id ){
        _labelActivity=con;

        LayoutInflater inflater = LayoutInflater.from(con);
        myview=(ViewGroup)inflater.inflate(id, pparent,false);

        pparent.removeAllViews();
        pparent.addView(myview);
    }
}
