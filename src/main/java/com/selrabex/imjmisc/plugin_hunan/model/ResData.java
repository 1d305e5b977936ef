/*
 * Serializable description of one resource: display name, city name and id, English and Chinese
 * class names, an int_id, the dimcode flag, hint, field and value, a state, a type and
 * coordinates, all kept as strings. The test screen sets the name, city, English class, int_id and
 * dimcode, then puts the object in a Bundle under "model".
 */
package com.selrabex.imjmisc.plugin_hunan.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding
 * or removing members changes it, and previously serialized forms then fail to read back.
 */
public class ResData implements Serializable {

    private String name;

    private String cityName;

    private String city_id;

    private String resclassenname;

    private String resclasscnname;

    private String int_id;

    private String dimcodeFlag;

    private String dimcodeHint;

    private String dimcodeField;

    /**
     * Defaults to the empty string rather than null, so getDimcode returns a non-null value until
     * setDimcode is given null.
     */
    private String dimcode="";

    private String state;

    private String type;

    /**
     * Latitude and longitude are stored as strings; nothing here parses them or checks their
     * range.
     */
    private String latitude;

    private String longitude;

    @Override
    public String toString() {
        // Leaves out the four dimcode fields, so two objects that differ only in those fields
        // print the same.
        return "ResData [name=" + name + ", cityName=" + cityName + ", city_id=" + city_id + ", resclassenname=" + resclassenname + ", resclasscnname=" + resclasscnname + ", int_id=" + int_id + ", type=" + type + ", state=" + state + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }


    public String getCityName() {
        return cityName;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getDimcode() {
        return dimcode;
    }

    public String getDimcodeField() {
        return dimcodeField;
    }

    public String getDimcodeFlag() {
        return dimcodeFlag;
    }

    public String getDimcodeHint() {
        return dimcodeHint;
    }

    public String getInt_id() {
        return int_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getResclasscnname() {
        return resclasscnname;
    }

    public String getResclassenname() {
        return resclassenname;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setDimcode(String dimcode) {
        this.dimcode = dimcode;
    }

    public void setDimcodeField(String dimcodeField) {
        this.dimcodeField = dimcodeField;
    }

    public void setDimcodeFlag(String dimcodeFlag) {
        this.dimcodeFlag = dimcodeFlag;
    }

    public void setDimcodeHint(String dimcodeHint) {
        this.dimcodeHint = dimcodeHint;
    }

    public void setInt_id(String int_id) {
        this.int_id = int_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResclasscnname(String resclasscnname) {
        this.resclasscnname = resclasscnname;
    }

    public void setResclassenname(String resclassenname) {
        this.resclassenname = resclassenname;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }
}
