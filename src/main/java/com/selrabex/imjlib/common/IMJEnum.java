/*
 * Converts names, positions and numeric codes into enum constants, and steps through constants
 * cyclically. Each conversion returns a caller-given default, or null, instead of throwing when
 * the input does not resolve. valueOf and toEnum need the exact constant name through
 * Enum.valueOf. toEnumFromArray also accepts digit strings as a position or an IValue code and
 * matches names ignoring case. nextValue and prevValue index the array by ordinal, so they expect
 * an array in ordinal order such as values().
 */
package com.selrabex.imjlib.common;

public class IMJEnum {

    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name){
        return valueOf(enumType, name, null);
    }

    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name, T defalut){
        if(IMJString.isEmpty(name))
            return defalut;

        try{
            // Enum.valueOf is case-sensitive; an unknown name throws IllegalArgumentException,
            // which is caught to give the default.
            return Enum.valueOf(enumType, name);
        } catch (Exception e){
            return defalut;
        }
    }

    /**
     * 取下一个值, 如果到底自动返回第一个
     */
    public static <T extends Enum<T>> T nextValue(T enumValue, T[] enumValues){
        // Example with three constants: ordinal 2 gives pos 3, which wraps to 0.
        int pos = enumValue.ordinal()+1;
        if (pos >= enumValues.length)
            pos = 0;
        return enumValues[pos];
    }

    /**
     * 取上一个值, 如果第一当前返回最后一个
     */
    public static <T extends Enum<T>> T prevValue(T enumValue, T[] enumValues){
        // Ordinal 0 gives -1, which wraps to the last index.
        int pos = enumValue.ordinal()-1;
        if (pos < 0)
            pos = enumValues.length-1;
        return enumValues[pos];
    }

    /**
     * 基于字符串方式转换enum标识, 字符串必须是enum定义的名称
     *
     */
    public static <T extends Enum<T>> T toEnum(Class<T> enumType, Object name) {
        return toEnum(enumType, name, null);
    }

    public static <T extends Enum<T>> T toEnum(Class<T> enumType, Object name, T defvalue) {
        if (name == null)
            return defvalue;

        // An enum argument is returned directly, without comparing its type with enumType.
        if (name instanceof Enum<?>) {
            try {
                return (T) name;
            } catch (Throwable e) {
            }
        } else {
            name = name.toString().trim();
            // The string is trimmed first, and digit-only strings are refused, so "2" gives the
            // default; positions go through toEnumFromArray.
            if (!IMJString.isEmpty(name.toString()) && !IMJString.isDigitsOnly(name.toString()) && enumType != null) { // 字符串长度和数字限制
                try {
                    return Enum.valueOf(enumType, name.toString());
                } catch (Exception e) {
                }
            }
        }
        return defvalue;
    }

    /**
     * 基于数组位置方式转换enum标识, 字符串是数字下标
     *
     */
    public static <T extends Enum<T>> T toEnumFromArray(T[] enums, Object name) {
        return toEnumFromArray(enums, name, null);
    }

    public static <T extends Enum<T>> T toEnumFromArray(T[] enums, Object name, T defalut){
        try{
            if (name == null || enums == null || enums.length <= 0)
                return defalut;

            if (name instanceof Enum<?>) {
                try {
                    return (T)name;
                } catch (Throwable e) {
                    return defalut;
                }
            }

            name = name.toString().trim();
            if (IMJString.isEmpty(name.toString()))
                return defalut;

            // Example: "1" gives enums[1] for a plain enum, or the constant whose getvalue() is 1
            // when enums[0] implements IValue. A digit string too large for int makes parseInt
            // throw, and the outer catch returns the default.
            if (IMJString.isDigitsOnly(name.toString())){
                final int pos = Integer.parseInt(name.toString());
                if (enums[0] instanceof IValue){
                    /*IValue, 按数值*/
                    for (T enumValue : enums) {
                        if (pos == ((IValue)enumValue).getvalue())
                            return enumValue;
                    }
                    return defalut;
                }
                else{
                    /*按位置*/
                    if (pos >= 0 && pos < enums.length)
                        return enums[pos];
                    else
                        return defalut;
                }
            }

            /*按名称*/
            for (int i = 0; i < enums.length; i++) {
                // Names match ignoring case here, unlike toEnum.
                if (enums[i].name().compareToIgnoreCase(name.toString()) == 0)
                    return enums[i];
            }
        } catch(Exception e){
        }

        return defalut;
    }

    /**
     * Lets constants carry a numeric code that toEnumFromArray matches in place of the array
     * position.
     */
    public interface IValue{
        int getvalue();
    }
}
