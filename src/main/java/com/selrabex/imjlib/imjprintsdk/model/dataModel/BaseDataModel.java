package com.selrabex.imjlib.imjprintsdk.model.dataModel;

import android.app.Activity;
import android.content.Intent;

import com.selrabex.imjlib.bean.DataEntity;

import java.util.List;

/**
 * Print data: turns a text into one DataEntity per label to print. ModelFactory creates the
 * subclass that the asset imjconfig.ini names under "BaseDataModel".
 */
public abstract class BaseDataModel {

    public abstract List<DataEntity> getData(String data);

    /**
     * Reads the data that was handed to the activity in its intent extra "dataxml"; null without
     * one.
     */
    public List<DataEntity> getData(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        String data = intent == null ? null : intent.getStringExtra("dataxml");
        return data == null ? null : getData(data);
    }
}
