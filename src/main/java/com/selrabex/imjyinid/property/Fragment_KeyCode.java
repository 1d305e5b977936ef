/*
 * Shows the key attribute number and the key server text of the shared IMJEditorGlobal.g_ele
 * element in two edit boxes.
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

public class Fragment_KeyCode extends Fragment {
    private Context context;
    private String title;

    //编辑框
    public EditText           edKeyAttr;
    /**
     * Both edit boxes are public fields; this fragment never writes their edited text back to
     * g_ele.
     */
    public EditText           edKeyServer;

    public Fragment_KeyCode() {
    }

    public Fragment_KeyCode(Context mcontext, String title) {
        this.context = mcontext;
        this.title = title;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wfrm = inflater.inflate(R.layout.frame_keycode, null);
        edKeyAttr = (EditText)wfrm.findViewById(R.id.editKeyAttr) ;
        edKeyServer = (EditText)wfrm.findViewById(R.id.editKeyServer) ;

        // keyAttr is turned into decimal text, so 12 shows as "12".
        edKeyAttr.setText(String.valueOf(IMJEditorGlobal.g_ele.keyAttr));
        edKeyServer.setText(IMJEditorGlobal.g_ele.keyServer);

        return wfrm;

    }

}
