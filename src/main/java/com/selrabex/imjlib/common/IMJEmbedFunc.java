/*
 * Turns a function name and its parameter strings into one text: the phone and name masks go
 * through IMJString, the "last" names pick the final parameter, textexceptlast joins all but the
 * last with newlines, and any other name joins all of them with newlines.
 */
package com.selrabex.imjlib.common;

public class IMJEmbedFunc{
    public static String embed(String fn, String[] paras){
        switch (fn){
            case "mobilemask":
            case "hidephone":
                // Only paras[0] is used; an empty array throws ArrayIndexOutOfBoundsException
                // here.
                return IMJString.hideMobileNum(paras[0]);
            case "hidename":
                return IMJString.hideNameMiddle(paras[0]);
            case "lasttext":
            case "textlast":/*最后一项*/
                // With no parameters the case falls through into textexceptlast, whose loop never
                // runs, giving "".
                if (paras.length > 0)
                    return paras[paras.length-1];
                // 无内容时按除最后一项处理
            case "textexceptlast":
                StringBuilder sbx = new StringBuilder();
                // Example: ["a", "b", "c"] gives "a\nb".
                for (int i = 0; i < paras.length - 1; i++) {
                    if (i > 0) sbx.append("\n");
                    sbx.append(paras[i]);
                }
                return sbx.toString();
            default:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < paras.length; i++) {
                    if (i > 0) sb.append("\n");
                    sb.append(paras[i]);
                }
                return sb.toString();
        }
    }

}
