package com.selrabex.imjyinid.bean;

/**
 * One entry of a category tree: CTreeHelper reads its fields id, pId, name and key by name.
 */
public class BeanTreeNode
{
    private int id;
    private int pId;
    private String name;
    private String key;

    public BeanTreeNode(int id, int pId, String name, String key)
    {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.key = key;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getKey()
    {
        return key;
    }
}
