/*
 * Serializable record of one relation of a resource: type, name, shown value, relation id, related
 * class, related attribute and attribute value, all strings with plain accessors. The test screen
 * sends an empty list of these in a Bundle under "relationList".
 */
package com.selrabex.imjmisc.plugin_hunan.model;

import java.io.Serializable;

public class ResRelationData implements Serializable {


    public String getAttr_value() {
        return attr_value;
    }

    public String getName() {
        return name;
    }

    public String getRelated_attr() {
        return related_attr;
    }

    public String getRelated_class() {
        return related_class;
    }

    public String getRelationid() {
        return relationid;
    }

    public String getShowvalue() {
        return showvalue;
    }

    public String getType() {
        return type;
    }

    public void setAttr_value(String attr_value) {
        this.attr_value = attr_value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelated_attr(String related_attr) {
        this.related_attr = related_attr;
    }

    public void setRelated_class(String related_class) {
        this.related_class = related_class;
    }

    public void setRelationid(String relationid) {
        this.relationid = relationid;
    }

    public void setShowvalue(String showvalue) {
        this.showvalue = showvalue;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Differs from the ResAttr id by one; changing it stops previously serialized instances from
     * reading back.
     */
    static final long serialVersionUID = 6422283701295717588L;

    private String type;
    private String name;
    private String showvalue;
    private String relationid;
    private String related_class;
    private String related_attr;
    private String attr_value;

    @Override
    public String toString() {
        // Lists all seven fields in a fixed order; a null field prints as "null".
        return "ResRelationData [type=" + type + ", name=" + name + ", showvalue=" + showvalue + ", relationid=" + relationid + ", related_class=" + related_class + ", related_attr=" + related_attr + ", attr_value=" + attr_value + "]";
    }

}
