package com.selrabex.imjlib.common;

public class IMJEnum {

    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name){
        return valueOf(enumType, name, null);
    }

    /**
     * Null, empty or unmatched names return the default. Enum.valueOf matches the name exactly,
     * case included.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name, T defalut){
        if(IMJString.isEmpty(name))
            return defalut;

        try{
            return Enum.valueOf(enumType, name);
        } catch (Exception e){
            return defalut;
        }
    }

    /**
     * 取下一个值, 如果到底自动返回第一个
     */
    public static <T extends Enum<T>> T nextValue(T enumValue, T[] enumValues){
        // The ordinal is used as an index, so enumValues must be the full values() array in
        // declaration order. The last value wraps to the first.
        int pos = enumValue.ordinal()+1;
        if (pos >= enumValues.length)
            pos = 0;
        return enumValues[pos];
    }

    /**
     * 取上一个值, 如果第一当前返回最后一个
     */
    public static <T extends Enum<T>> T prevValue(T enumValue, T[] enumValues){
        int pos = enumValue.ordinal()-1;
        if (pos < 0)
            pos = enumValues.length-1;
        return enumValues[pos];
    }
}
