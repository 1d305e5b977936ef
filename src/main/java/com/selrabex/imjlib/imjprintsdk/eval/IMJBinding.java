/*
 * Parses a binding string such as "name:field(args)" into an optional name prefix, a field name
 * and an argument expression, and toString rebuilds the same form from those three parts. The two
 * static helpers convert between string lists and binding lists one element at a time, keeping
 * order.
 */
package com.selrabex.imjlib.imjprintsdk.eval;

import com.selrabex.imjlib.common.IMJString;

import java.util.ArrayList;
import java.util.List;

/**
 * 字段绑定信息
 */
public class IMJBinding {
    public IMJBinding(String str) {
        if (str.contains(":"))// 包含名称前缀
        {
            String sr[] = str.split(":");
            name = sr[0];
            str = sr[1];
        } else {
            name = "";
        }
        if (str.contains("(")) {
            // The limit of 2 splits only at the first "(", and the "(" is put back so
            // removeOuterParentheses sees balanced text: "qty(a(b))" gives fldname "qty" and
            // idxexp "a(b)".
            String sr[] = str.split("[(]", 2);
            fldname = sr[0];
            idxexp = removeOuterParentheses("(" + sr[1]);
        } else {
            fldname = str;
        }
    }

    String name;
    String fldname;// 字段名称
    String idxexp;// 字段参数

    @Override
    public String toString() {
        String sname = IMJString.isEmpty(name) ? "" : name + ":";
        sname += fldname;
        sname = IMJString.isEmpty(idxexp) ? sname : (sname + "(" + idxexp + ")");
        return sname;
    }

    public static List<IMJBinding> fromListStr(List<String> lstr) {
        List<IMJBinding> lb = new ArrayList<IMJBinding>();
        for (String temp : lstr) {
            lb.add(new IMJBinding(temp));
        }
        return lb;
    }

    public static List<String> fromListBind(List<IMJBinding> collist) {
        List<String> ls = new ArrayList<String>();
        for (IMJBinding bind : collist) {
            ls.add(bind.toString());
        }
        return ls;
    }

    /**
     * Tracks nesting depth and, each time depth falls back to zero, appends the text inside that
     * outermost pair. It assumes the string starts with "(" and that each next group starts right
     * after a ")": "(a)(b)" yields "a" then "b", giving "ab".
     */
    public String removeOuterParentheses(String str) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int begin = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '(')
                depth++;
            if (str.charAt(i) == ')' && --depth == 0) { // 处理一对最外层括号
                String result = str.substring(begin, i);
                sb.append(result);
                // 下一对括号从i+2的位置开始
                begin = i + 2;
            }
        }
        return sb.toString();
    }
}
