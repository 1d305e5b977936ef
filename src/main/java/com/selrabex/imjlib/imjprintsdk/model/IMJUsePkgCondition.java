/*
 * Builds one print type from its JSON object: a required name, optional condition cells and
 * required entities, each entity parsed by IMJUsePkgEntity.fromJson.
 */
package com.selrabex.imjlib.imjprintsdk.model;

import com.selrabex.imjlib.bean.PropCell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One print type of a package: data whose cells hold every condition (name and value, case
 * ignored) prints one of the entities.
 */
public class IMJUsePkgCondition {
    public String name;
    public List<PropCell> condition = new ArrayList<>();
    public List<IMJUsePkgEntity> entities = new ArrayList<>();

    static IMJUsePkgCondition fromJson(JSONObject json) throws JSONException {
        IMJUsePkgCondition type = new IMJUsePkgCondition();
        type.name = json.getString("name");
        JSONArray conds = json.optJSONArray("condition");
        // The loop test checks conds for null first, so a missing condition array leaves the list
        // empty.
        for (int i = 0; conds != null && i < conds.length(); i++) {
            JSONObject cond = conds.getJSONObject(i);
            // A condition without a value gets a null value, not an empty string.
            type.condition.add(new PropCell(cond.getString("name"), cond.optString("value", null)));
        }
        // Unlike condition, entities is required: getJSONArray throws JSONException when it is
        // absent.
        JSONArray ents = json.getJSONArray("entities");
        for (int i = 0; i < ents.length(); i++)
            type.entities.add(IMJUsePkgEntity.fromJson(ents.getJSONObject(i)));
        return type;
    }
}
