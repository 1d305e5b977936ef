/*
 * Lists print job phases, each tied to a string resource name that toDisplayString resolves into
 * localized text for the given Context.
 */
package com.selrabex.imjlib.imjcommon.helper;

import android.content.Context;

import com.selrabex.imjlib.imjcommon.IMJResourceUtil;

public enum PrintWorkStatus {

    P_INIT("start"),
    P_PRINTING("printing"),
    P_TROUBLE("trouble"),
    P_PAUSE("pause"),
    P_FINISH("finish");
    private String desp;

    public String toDisplayString(Context context) {
        return context.getString(IMJResourceUtil.getStringId(context, desp));
    }

    PrintWorkStatus(String d) {
        desp = d;
    }
}
