/*
 * Plain holder for one editable field's name, value, label, hint and read-only flag.
 */
package com.selrabex.imjyinid.u_appchain.bean;

public class BeanFieldValue {
    public boolean readonly;
    public String idx;
    public String title;
    public String hint;
    public String name;
    public String value;
}
