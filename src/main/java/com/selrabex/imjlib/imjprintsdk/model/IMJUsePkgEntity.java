package com.selrabex.imjlib.imjprintsdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An entity of a package: the group of labels printed together for one data row.
 */
public class IMJUsePkgEntity {
    public String entityName;
    public List<IMJUsePkgModel> modelGrp = new ArrayList<>();

    static IMJUsePkgEntity fromJson(JSONObject json) throws JSONException {
        IMJUsePkgEntity entity = new IMJUsePkgEntity();
        entity.entityName = json.getString("entityName");
        JSONArray models = json.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            IMJUsePkgModel model = new IMJUsePkgModel();
            JSONObject files = models.getJSONObject(i);
            Iterator<String> keys = files.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                model.files.put(key, files.getString(key));
            }
            entity.modelGrp.add(model);
        }
        return entity;
    }

    /**
     * One label of the group: its template file for each printer type, "" naming the file for any
     * other printer.
     */
    public static class IMJUsePkgModel {
        private final Map<String, String> files = new HashMap<>();

        public String get(String printerType) {
            String file = printerType == null ? null : files.get(printerType);
            return file != null ? file : files.get("");
        }
    }
}
