package com.selrabex.imjyinid.bean;

/**
 * Row data of a category tree. CTreeHelper reads the fields id, pId, name and key of this class
 * by reflection, so they must keep these names and types.
 */
public class BeanTreeNode {
    private int id;
    private int pId;
    private String name;
    private String key;

    public BeanTreeNode(int id, int pId, String name, String key) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
