/*
 * Serializable record for one resource attribute: Chinese and English names, raw and translated
 * values, a parent column and value, change and modify flags, a data type and length, an input
 * type and an attachment name. The test screen fills only the two names and attributeTransValue,
 * then sends a list of these in a Bundle under "attributeList".
 */
package com.selrabex.imjmisc.plugin_hunan.model;

import java.io.Serializable;

public class ResAttr implements Serializable {

    private String attributeCnName;

    private String parentColumn;

    private String attributeEnName;

    private String attributeValue;

    private String attributeTransValue;

    private String parentValue;

    private int ifChange;

    /**
     * Starts at 1, while ifChange starts at 0, so a fresh instance reports ifModify as 1 until it
     * is set otherwise.
     */
    private int ifModify=1;

    private String dataType;

    private int dataLength;

    private String inputType;

    private String attachment_name;

    /**
     * Fixed so that serialized instances keep the same class version id; changing it makes
     * previously written forms fail to deserialize.
     */
    static final long serialVersionUID = 6422283701295717587L;

    public String getAttachment_name() {
        return attachment_name;
    }

    public String getAttributeCnName() {
        return attributeCnName;
    }

    public String getAttributeEnName() {
        return attributeEnName;
    }

    public String getAttributeTransValue() {
        return attributeTransValue;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public int getDataLength() {
        return dataLength;
    }

    public String getDataType() {
        return dataType;
    }

    public int getIfChange() {
        return ifChange;
    }

    public int getIfModify() {
        return ifModify;
    }

    public String getInputType() {
        return inputType;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public String getParentValue() {
        return parentValue;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public void setAttributeCnName(String attributeCnName) {
        this.attributeCnName = attributeCnName;
    }

    public void setAttributeEnName(String attributeEnName) {
        this.attributeEnName = attributeEnName;
    }

    public void setAttributeTransValue(String attributeTransValue) {
        this.attributeTransValue = attributeTransValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setIfChange(int ifChange) {
        this.ifChange = ifChange;
    }

    public void setIfModify(int ifModify) {
        this.ifModify = ifModify;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    public void setParentValue(String parentValue) {
        this.parentValue = parentValue;
    }


    @Override
    public String toString() {
        // Prints attributeValue, not attributeTransValue, so objects built by the test screen end
        // in "=null". Example: names "Name" and "code" with the value "1" give "Name【code】=1".
        return getAttributeCnName()+"【"+getAttributeEnName()+"】="+getAttributeValue();
    }
}
