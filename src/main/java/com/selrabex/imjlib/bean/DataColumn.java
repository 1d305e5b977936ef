/*
 * Describes one display column whose title defaults to the field name, its type to "S" and its
 * width to 140.
 */
package com.selrabex.imjlib.bean;

public class DataColumn {
    public String fldname;  // 字段名
    public String title;	// 标题
    public String fldtype;	// 字段类型
    public int width;		// 显示宽度

    public DataColumn(String cname) {
        super();
        fldname = cname;
        title = cname;
        fldtype = "S";   // 默认为字符类型
        width = 140;      // 默认显示宽度
    }
}
