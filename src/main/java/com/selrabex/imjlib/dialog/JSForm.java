/*
 * Builds a plain HTML form from a list of JSARGS, plus a JavaScript snippet to inject into that
 * page. On submit, the snippet joins every input as name=value; pairs and passes the string to
 * window.JSInterface.processFormSubmit. The cancel button calls processFormCancel, so the page
 * needs an object registered under the name JSInterface.
 */
package com.selrabex.imjlib.dialog;

import android.text.TextUtils;

import com.selrabex.imjlib.common.IMJString;

import java.util.ArrayList;
import java.util.List;

public class JSForm {
    public static String buildInjection() {
        StringBuilder sb = new StringBuilder();
        // Only the first form on the page gets the handler, which is the one buildHtml produces.
        sb.append("document.getElementsByTagName('form')[0].onsubmit = function () {");
        sb.append("var str = '';");

        // 获取表单提交的数据信息(多个数据用分号隔开)
        // inputs是该网页下所有<input>标签,具体请看下面注释：
        sb.append("var inputs = document.getElementsByTagName('input');");
        // 表单提交数据时,是根据输入框中name里面的值而获取相对应的内容,所以拼接字符串时，根据这一点说明input中
        // 各个子组件必须设置name属性，而获取数据的途径是通过name而不是id
        sb.append("for (var i = 0; i < inputs.length; i++) {");
        // 对数据进行拼接处理
        sb.append("str += inputs[i].name+'='+inputs[i].value+';';");
        // Every input element is included, the buttons too. They have no name attribute, so each
        // adds a pair with nothing before the equals sign.
        sb.append("}");

        // 真正获取提交的数据信息到其他程序进行处理
        // 最后Android注入JS时,通过window.JSInterface.processFormSubmit（a） 获取到str值（a）
        sb.append("window.JSInterface.processFormSubmit(str);");

        // Returning true lets the browser continue with the normal form submission after the
        // string has been handed over.
        sb.append("return true;");
        sb.append("};");

        // 下面函数用于处理取消
        sb.append("function onCancel() {");
        sb.append("window.JSInterface.processFormCancel();");
        sb.append("};");

        // 该函数供Android调用JS
        sb.append("function callJS(){");
        sb.append("alert(\"Android调用了JS的callJS方法\");");
        sb.append("}");

        return sb.toString();
    }
    public static String buildHtml(List<JSARGS> lsARGS) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head><meta charset=\"utf-8\">");
        sb.append("<title>Demo_Form</title>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<form>");

        // Each entry becomes one labelled input. When type is empty the type attribute is left
        // out, so the browser uses its default text input. name fills both id and name, and the
        // script reads name.
        for(int c=0;c<lsARGS.size();c++) {
            JSARGS aARGS = lsARGS.get(c);
            if(IMJString.isEmpty(aARGS.type)) {
                sb.append("<p>"+aARGS.title+"<input id='" + attr(aARGS.name) + "' name='" + attr(aARGS.name) + "' value='" + attr(aARGS.value)+"'>");
            } else {
                sb.append("<p>" + aARGS.title + "<input id='" + attr(aARGS.name) + "' type='" + attr(aARGS.type) + "' name='" + attr(aARGS.name) + "' value='" + attr(aARGS.value) + "'>");
            }
        }
        // 设置提交按钮及取消事件回调函数(即onCancel())
        sb.append("<p><input type=\"submit\" id=\"sb\" value=\"保存\">");
        sb.append("<input type=\"reset\" id=\"rs\" value=\"恢复\">");
        sb.append("<input type=\"button\" value=\"取消\" onclick=\"onCancel()\">");
        sb.append("</form>");
        sb.append("</body>");

        sb.append("</html>");
        return sb.toString();
    }
    // 转义属性值中的HTML特殊字符
    private static String attr(String s) {
        // null is returned as an empty string, so the attribute is left empty.
        return s == null ? "" : TextUtils.htmlEncode(s);
    }
    /**
     * Holds one form field. The constructor does not set type, so it must be assigned directly for
     * a non-text input.
     */
    public static class JSARGS {
        public String title;
        public String name;
        public String value;
        public String type;
        public JSARGS(String _title,String _name,String _value)  {
           title=_title;
           name=_name;
           value=_value;
        }
    }

    private static List<JSARGS> js_args;

    /**
     * addArgs needs this call first, since js_args starts as null. Calling it again discards
     * earlier entries.
     */
    public static void JS_args_init() {
        js_args = new ArrayList<>();
    }
    public static void addArgs(String title,String name,String value) {
        js_args.add(new JSARGS(title,name,value));
    }
}
