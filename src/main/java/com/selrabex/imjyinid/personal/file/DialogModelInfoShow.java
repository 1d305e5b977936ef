package com.selrabex.imjyinid.personal.file;

import android.app.Activity;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.dialog.DialogModelDetailShow;

/**
 * Shows a local label's information: the label details dialog over the current activity.
 */
public class DialogModelInfoShow {
    public static void show(BeanModel bean) {
        Activity activity = IMJApplication.getCurrentActivity();
        if (activity == null || bean == null) {
            return;
        }
        new DialogModelDetailShow(activity, bean).show();
    }
}
