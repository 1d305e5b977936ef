/*
 * Shows a serial sequence's name, its formula and its current position in three edit boxes, all
 * filled from the shared IMJEditorGlobal.g_ele element. The position comes from the IMJIni
 * settings store and is keyed by the sequence name.
 */
package com.selrabex.imjyinid.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;

public class Fragment_Serial extends Fragment {
    private Context context;
    private String title;

    //编辑框
    public EditText           edSeqName;
    public EditText           edFormat;
    public EditText           edPos;

    public Fragment_Serial() {
    }

    public Fragment_Serial(Context mcontext, String title) {
        this.context = mcontext;
        this.title = title;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wfrm = inflater.inflate(R.layout.frame_serial, null);
        edSeqName = (EditText)wfrm.findViewById(R.id.editContent) ;
        edFormat = (EditText)wfrm.findViewById(R.id.editFormat) ;
        edPos = (EditText)wfrm.findViewById(R.id.editPos) ;

        String seqName = IMJEditorGlobal.g_ele.serialName;

        edSeqName.setText(IMJEditorGlobal.g_ele.serialName);
        edFormat.setText(IMJEditorGlobal.g_ele.formula);

        // The key is "SERIAL/" followed by the name, so a sequence called A is looked up as
        // SERIAL/A; the element's serialPos, as text, is passed as the default value.
        String pos = IMJIni.getInstance().getString("SERIAL/"+seqName, String.valueOf(IMJEditorGlobal.g_ele.serialPos));
        edPos.setText(pos);

        return wfrm;

    }

}
