package com.selrabex.imjyinid.personal.bean;

/**
 * A group of users on the server: its id, name, owner and status.
 */
public class BeanUserGroup {
    public String gid;
    public String gname;
    public String gowner;
    public int status;
}
