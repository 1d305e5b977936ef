/*
 * Inflates the message-hint layout and fills its text view with desc via IMJView.setViewContent;
 * the Context overload only gets an inflater and delegates.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.R;

public abstract class IMJMessageHint {

    public static View createMessageHint(Context context, Object desc) {
        return createMessageHint(LayoutInflater.from(context), desc);
    }

    public static View createMessageHint(LayoutInflater inflater, Object desc) {
        // A null parent means the returned view is unattached; the caller must add it.
        View layDesc = inflater.inflate(R.layout.layout_message_hint, null);
        IMJView.setViewContent((TextView) layDesc.findViewById(R.id.tv_message_hint), desc);
        return layDesc;
    }
}
