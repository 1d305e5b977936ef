/*
 * Fragment that shows the global element's content and formula in two edit boxes. It writes
 * nothing back itself; the boxes are public so a caller can read the edited text.
 */
package com.selrabex.imjyinid.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;

public class Fragment_Constant extends Fragment {
    private Context context;
    private String title;
    public EditText edContent,edFormat;


    public Fragment_Constant(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * No-argument form for the framework; context and title stay null.
     */
    public Fragment_Constant() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_constant, null);

        edContent = (EditText) view.findViewById(R.id.editContent);
        edFormat = (EditText) view.findViewById(R.id.editFormat);

        // IMJEditorGlobal.g_ele must be set before the view is created.
        edContent.setText(IMJEditorGlobal.g_ele.content);
        edFormat.setText(IMJEditorGlobal.g_ele.formula);

        return view;
    }

}
