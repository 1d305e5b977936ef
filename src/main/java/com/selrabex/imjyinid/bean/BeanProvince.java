/*
 * Province names with their cities and each city's area names, for a picker.
 */
package com.selrabex.imjyinid.bean;

import java.util.List;

/**
 * 省市地区
 */
public class BeanProvince {
    public String name;
    public List<Shi> city;

    public static class Shi {
        public String name;
        public List<String> area;
    }

    public String getPickerViewText() {
        return name;
    }
}
