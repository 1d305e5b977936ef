/*
 * Generates and formats serial codes. Each *Inc method steps a code string up or down by nxt units
 * in one base. It treats the code as a counter of at most codelen digits that carries, borrows and
 * wraps like an odometer. SerialInc picks a method by SerialType, and NextID fills in defaults
 * before calling it. FormatID separately lays a value into the placeholder run of a format string,
 * using CodeLen and CodeC to read that run's length and character. toRoman and toChinese render
 * decimal text as Roman numerals or as one Chinese numeral per digit.
 */
package com.selrabex.imjlib.common;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class IMJSerial {

    /**
     * Each constant carries an int code, 0 to 6 in declaration order, which int2Type maps back to
     * the constant.
     */
    public enum SerialType {
        Decimal(0), // 10进制
        Alphabet(1), //字母
        Binary(2), //二进制
        Octal(3), //8进制
        Hexadecimal(4), //16进制
        RomanNumerals(5), // 罗马数字
        ChineseDigit(6), // 中文数字
        ;
        private int mtype = 0;

        SerialType(int value) {
            mtype = value;
        }

        public int getValue() {
            return mtype;
        }

        /**
         * Linear search over the constants by their stored code; a code with no match, such as 7,
         * returns null.
         */
        public static SerialType int2Type(int value) {
            SerialType[] types = SerialType.values();
            for (int i = 0; i < types.length; i++) {
                if (value == types[i].getValue()) {
                    return types[i];
                }
            }
            return null;
        }
    }

    /**
     * Works on the reversed bytes so index 0 is the least significant digit. Each of the |nxt|
     * passes adds or subtracts one and stops once no carry or borrow remains. A carry never
     * reaches position codelen, so overflow wraps: ("999", 3, 1) gives "000". Example: ("099", 3,
     * 1) reverses to "990", turns both 9s into 0 with a carry, bumps the 0 to 1, and reverses
     * "001" back to "100".
     */
    public static String DecimaDigitInc(String val, int codelen, int nxt) {
        String num = IMJString.isNullOrEmpty(val) ? "0" : val;
        if (nxt == 0) return num;
        // A codelen of 0 falls back to a width of ten digits.
        if (codelen == 0) codelen = 10;
        byte[] mint = (new StringBuilder(num)).reverse().toString().getBytes();
        if (nxt > 0) {
            while (nxt-- > 0) {
                boolean needInc = true;
                int pos = 0;
                while (pos < codelen && needInc) {
                    // A carry past the current length widens the array with a '0' digit, so ("9",
                    // 0, 1) grows to "10".
                    if (pos >= mint.length) {
                        byte[] t = new byte[pos + 1];
                        for (int i = 0; i < mint.length; i++) {
                            t[i] = mint[i];
                        }
                        for (int i = mint.length; i < t.length; i++) {
                            t[i] = '0';
                        }
                        mint = t;
                    }
                    if (mint[pos] + 1 > '9') {
                        needInc = true;
                        mint[pos] = '0';
                    } else {
                        needInc = false;
                        mint[pos] = (byte) (mint[pos] + 1);
                    }
                    pos++;
                }
            }
        } else {
            // Decrement mirrors increment: a '0' becomes '9' and borrows. Going below zero fills
            // every position up to codelen with nines, so ("0", 10, -1) gives "9999999999".
            while (nxt++ < 0) {
                boolean needDec = true;
                int pos = 0;
                while (pos < codelen && needDec) {
                    if (pos >= mint.length) {
                        mint = (new String(mint) + "0").getBytes();
                    }
                    if (mint[pos] - 1 < '0') {
                        needDec = true;
                        mint[pos] = '9';
                    } else {
                        needDec = false;
                        mint[pos] = (byte) (mint[pos] - 1);
                    }
                    pos++;
                }
            }
        }
        num = (new StringBuilder(new String(mint))).reverse().toString();
        return num;
    }

    /**
     * Same odometer as DecimaDigitInc, using only the digits '0' and '1': ("011", 3, 1) gives
     * "100", and ("000", 3, -1) wraps to "111".
     */
    public static String BinaryDigitInc(String val, int codelen, int nxt) {
        String num = IMJString.isNullOrEmpty(val) ? "0" : val;
        if (nxt == 0) return num;
        if (codelen == 0) codelen = 10;
        byte[] mint = (new StringBuilder(num)).reverse().toString().getBytes();
        if (nxt > 0) {
            while (nxt-- > 0) {
                boolean needInc = true;
                int pos = 0;
                while (pos < codelen && needInc) {
                    if (pos >= mint.length) {
                        byte[] t = new byte[pos + 1];
                        for (int i = 0; i < mint.length; i++) {
                            t[i] = mint[i];
                        }
                        for (int i = mint.length; i < t.length; i++) {
                            t[i] = '0';
                        }
                        mint = t;
                    }
                    if (mint[pos] + 1 > '1') {
                        needInc = true;
                        mint[pos] = '0';
                    } else {
                        needInc = false;
                        mint[pos] = (byte) (mint[pos] + 1);
                    }
                    pos++;
                }
            }
        } else {
            while (nxt++ < 0) {
                boolean needDec = true;
                int pos = 0;
                while (pos < codelen && needDec) {
                    if (pos >= mint.length) {
                        mint = (new String(mint) + "0").getBytes();
                    }
                    if (mint[pos] - 1 < '0') {
                        needDec = true;
                        mint[pos] = '1';
                    } else {
                        needDec = false;
                        mint[pos] = (byte) (mint[pos] - 1);
                    }
                    pos++;
                }
            }
        }
        num = (new StringBuilder(new String(mint))).reverse().toString();
        return num;
    }

    /**
     * Same odometer using the digits '0' to '7': ("17", 2, 1) gives "20".
     */
    public static String OctalInc(String val, int codelen, int nxt) {
        String num = IMJString.isNullOrEmpty(val) ? "0" : val;
        if (nxt == 0) return num;
        if (codelen == 0) codelen = 10;
        byte[] mint = (new StringBuilder(num)).reverse().toString().getBytes();
        if (nxt > 0) {
            while (nxt-- > 0) {
                boolean needInc = true;
                int pos = 0;
                while (pos < codelen && needInc) {
                    if (pos >= mint.length) {
                        byte[] t = new byte[pos + 1];
                        for (int i = 0; i < mint.length; i++) {
                            t[i] = mint[i];
                        }
                        for (int i = mint.length; i < t.length; i++) {
                            t[i] = '0';
                        }
                        mint = t;
                    }
                    if (mint[pos] + 1 > '7') {
                        needInc = true;
                        mint[pos] = '0';
                    } else {
                        needInc = false;
                        mint[pos] = (byte) (mint[pos] + 1);
                    }
                    pos++;
                }
            }
        } else {
            while (nxt++ < 0) {
                boolean needDec = true;
                int pos = 0;
                while (pos < codelen && needDec) {
                    if (pos >= mint.length) {
                        mint = (new String(mint) + "0").getBytes();
                    }
                    if (mint[pos] - 1 < '0') {
                        needDec = true;
                        mint[pos] = '7';
                    } else {
                        needDec = false;
                        mint[pos] = (byte) (mint[pos] - 1);
                    }
                    pos++;
                }
            }
        }
        num = (new StringBuilder(new String(mint))).reverse().toString();
        return num;
    }

    /**
     * Same odometer over 0-9 and then A-F. Digits must be uppercase, since any byte at or above
     * 'F' resets to '0' and carries. ("1F", 2, 1) gives "20".
     */
    public static String HexadecimalInc(String val, int codelen, int nxt) {
        String num = IMJString.isNullOrEmpty(val) ? "0" : val;
        if (nxt == 0) return num;
        num = IMJString.isNullOrEmpty(val) ? "0" : val;
        if (nxt == 0) return num;
        if (codelen == 0) codelen = 10;
        byte[] mint = (new StringBuilder(num)).reverse().toString().getBytes();
        if (nxt > 0) {
            while (nxt-- > 0) {
                boolean needInc = true;
                int pos = 0;
                while (pos < codelen && needInc) {
                    if (pos >= mint.length) {
                        byte[] t = new byte[pos + 1];
                        for (int i = 0; i < mint.length; i++) {
                            t[i] = mint[i];
                        }
                        for (int i = mint.length; i < t.length; i++) {
                            t[i] = '0';
                        }
                        mint = t;
                    }
                    if (mint[pos] + 1 > 'F') {
                        needInc = true;
                        mint[pos] = '0';
                    } else {
                        needInc = false;
                        // In ASCII, '9' + 1 is ':', which lies between '9' and 'A', so the digit
                        // jumps to 'A'.
                        if ((mint[pos] + 1 > '9') && (mint[pos] + 1 < 'A')) {
                            mint[pos] = 'A';
                        } else {
                            mint[pos] = (byte) (mint[pos] + 1);
                        }
                    }
                    pos++;
                }
            }
        } else {
            while (nxt++ < 0) {
                boolean needDec = true;
                int pos = 0;
                while (pos < codelen && needDec) {
                    if (pos >= mint.length) {
                        mint = (new String(mint) + "0").getBytes();
                    }
                    if (mint[pos] - 1 < '0') {
                        needDec = true;
                        mint[pos] = 'F';
                    } else {
                        needDec = false;
                        // 'A' - 1 is '@', which lies just above '9', so the digit drops back to
                        // '9'.
                        if ((mint[pos] - 1 < 'A') && (mint[pos] - 1 > '9')) {
                            mint[pos] = '9';
                        } else {
                            mint[pos] = (byte) (mint[pos] - 1);
                        }
                    }
                    pos++;
                }
            }
        }
        num = (new StringBuilder(new String(mint))).reverse().toString();
        return num;
    }

    /**
     * Counts in base 26 with 'A' as zero and 'Z' as the top digit, and an empty code starts at
     * "A". ("AZ", 2, 1) gives "BA". Widening pads with 'A', so ("Z", 0, 1) also gives "BA".
     */
    public static String AlphbetDigitInc(String val, int codelen, int nxt) {
        String num = IMJString.isNullOrEmpty(val) ? "A" : val;
        if (nxt == 0) return num;
        if (codelen == 0) codelen = 10;
        byte[] mint = (new StringBuilder(num)).reverse().toString().getBytes();
        if (nxt > 0) {
            while (nxt-- > 0) {
                boolean needInc = true;
                int pos = 0;
                while (pos < codelen && needInc) {
                    if (pos >= mint.length) {
                        byte[] t = new byte[pos + 1];
                        for (int i = 0; i < mint.length; i++) {
                            t[i] = mint[i];
                        }
                        for (int i = mint.length; i < t.length; i++) {
                            t[i] = 'A';
                        }
                        mint = t;
                    }
                    if (mint[pos] + 1 > 'Z') {
                        needInc = true;
                        mint[pos] = 'A';
                    } else {
                        needInc = false;
                        mint[pos] = (byte) (mint[pos] + 1);
                    }
                    pos++;
                }
            }
        } else {
            while (nxt++ < 0) {
                boolean needDec = true;
                int pos = 0;
                while (pos < codelen && needDec) {
                    if (pos >= mint.length) {
                        // The padding here is '0', which lies below 'A', so the next check turns
                        // it straight into 'Z' and the borrow goes on.
                        mint = (new String(mint) + "0").getBytes();
                    }
                    if (mint[pos] - 1 < 'A') {
                        needDec = true;
                        mint[pos] = 'Z';
                    } else {
                        needDec = false;
                        mint[pos] = (byte) (mint[pos] - 1);
                    }
                    pos++;
                }
            }
        }
        num = (new StringBuilder(new String(mint))).reverse().toString();
        return num;
    }

    /**
     * The Roman and Chinese cases pass the code through TransType before and after a decimal step.
     * A null type throws NullPointerException at the switch.
     */
    public static String SerialInc(SerialType _num_type, String code, int codelen, int nxt) {
        switch (_num_type) {
            case Decimal:
                return DecimaDigitInc(code, codelen, nxt);
            case Alphabet:
                return AlphbetDigitInc(code, codelen, nxt);
            case Binary:
                return BinaryDigitInc(code, codelen, nxt);
            case Octal:
                return OctalInc(code, codelen, nxt);
            case Hexadecimal:
                return HexadecimalInc(code, codelen, nxt);
            case RomanNumerals:
                String val = TransType(code, SerialType.RomanNumerals, SerialType.Decimal);
                val = DecimaDigitInc(val, codelen, nxt);
                val = TransType(val, SerialType.Decimal, SerialType.RomanNumerals);
                return val;
            case ChineseDigit:
                String val1 = TransType(code, SerialType.ChineseDigit, SerialType.Decimal);
                val1 = DecimaDigitInc(val1, codelen, nxt);
                val1 = TransType(val1, SerialType.Decimal, SerialType.ChineseDigit);
                return val1;
            default:
                return DecimaDigitInc(code, codelen, nxt);
        }
    }

    public static String TransType(String val, SerialType srcType, SerialType targetType) {
        if (srcType == targetType) {
            return val;
        }
        String num = "";
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            switch (srcType) {
                default:
                    switch (targetType) {
                        case Binary:
                            num += c;
                            break;
                        case Octal:
                            num += c;
                            break;
                        case Hexadecimal:
                            num += c;
                            break;
                        case Alphabet:
                            num += c;
                            break;
                        case RomanNumerals:
                            num += c;
                            break;
                        case ChineseDigit:
                            num += c;
                            break;
                        case Decimal:
                            num += c;
                            break;
                    }
                    break;
            }
        }
        return val;
    }

    /**
     * Counts the placeholder characters #, @, $ and ~ and ignores all other text. Every
     * placeholder must be the same character, or the result is 0. "NO-####" gives 4, "##@@" gives
     * 0, and empty or null gives 0.
     */
    public static int CodeLen(String formatString) {
        if (IMJString.isNullOrEmpty(formatString)) return 0;
        int len = 0;
        char fc = 0;
        for (int i = 0; i < formatString.length(); i++) {
            char c = formatString.charAt(i);
            if ((c == '#') || (c == '@') || (c == '$') || (c == '~')) {
                if (fc == 0) {
                    fc = c;
                    len++;
                } else if (c == fc) {
                    len++;
                } else {
                    return 0;
                }
            }
        }
        return len;
    }

    /**
     * Returns the first placeholder character in the string, or 0 when there is none.
     */
    private static char CodeC(String formatString) {
        if (IMJString.isNullOrEmpty(formatString)) return 0;
        for (int i = 0; i < formatString.length(); i++) {
            char c = formatString.charAt(i);
            if ((c == '#') || (c == '@') || (c == '$') || (c == '~')) {
                return c;
            }
        }
        return 0;
    }

    public static String NextID(String code){
        return NextID(code, 0, SerialType.Decimal, 1);
    }

    public static String NextID(String code, int codelen){
        return NextID(code, codelen, SerialType.Decimal, 1);
    }

    /**
     * A null or empty code starts from "0000000000", and a codelen of 0 means the code's own
     * length, so NextID("0099") steps to "0100".
     */
    public static String NextID(String code, int codelen, SerialType type, int nxt){
        String num = IMJString.isNullOrEmpty(code) ? "0000000000" : code;
        return SerialInc(type, num, (0 == codelen) ? num.length() : codelen, nxt);
    }

    /**
     * Fills the placeholder run of formatString with val and copies every other character as it
     * is. Both empty gives ""; no format means "~~~~~~"; no value means "0". Example: ("NO-####",
     * "42") pads the value to "0042" and returns "NO-0042".
     */
    public static String FormatID(String formatString, String val) {
        char pc = CodeC(formatString);
        int codelen = CodeLen(formatString);
        int flen = (null == formatString) ? 0 : formatString.length();
        int valen = (null == val) ? 0 : val.length();
        String fv = formatString;
        if ((0 == flen) && (0 == valen)) return "";
        if (0 == flen) {
            flen = 6;
            fv = "~~~~~~";
            pc = '~';
            codelen = flen;
        } else if (0 == valen) {
            valen = 1;
            val = "0";
        }
        if (valen != codelen) {
            // A value longer than the run keeps only its last codelen characters: "12345" placed
            // into "###" becomes "345".
            if (valen > codelen) {
                val = val.substring(valen - codelen);
            } else {
                // Shorter values are padded: '$' adds spaces on the right, '#' adds zeros on the
                // left and '@' adds spaces on the left. For '~', codelen shrinks to the value's
                // length, so the surplus '~' marks are dropped.
                switch (pc) {
                    case '$':
                        while (val.length() < codelen) {
                            val += " ";
                        }
                        break;
                    case '#':
                        while (val.length() < codelen) {
                            val = "0" + val;
                        }
                        break;
                    case '~':
                        codelen = valen;
                        break;
                    case '@':
                        while (val.length() < codelen) {
                            val = " " + val;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        byte[] src = fv.getBytes(StandardCharsets.UTF_8);
        byte[] id_bytes = new byte[src.length];
        byte[] src_id = val.getBytes(StandardCharsets.UTF_8);
        int c = 0;
        int l = 0;
        // Works on UTF-8 bytes. l counts the bytes written, which can be fewer than the format's
        // length when '~' marks are skipped, so the string is built from the first l bytes only.
        for (int i = 0; i < src.length; i++) {
            byte a = src[i];
            if (a != pc) {
                id_bytes[l++] = a;
            } else {
                // Each '~' past the first codelen of them emits nothing, so ("ID~~~~", "7") yields
                // "ID7".
                if (a == '~') {
                    if (c < codelen) {
                        id_bytes[l++] = src_id[c++];
                    }
                } else {
                    id_bytes[l++] = src_id[c++];
                }
            }
        }
        String user_id = new String(id_bytes, 0, l, StandardCharsets.UTF_8);
        return user_id;
    }

    /**
     * Converts greedily: the LinkedHashMap keeps insertion order from 1000 down to 1, and each
     * value is subtracted as often as it fits. "1994" gives M, CM, XC, IV, that is "MCMXCIV"; zero
     * or a negative number gives "".
     */
    public  String toRoman(String val) {
        String roman = "";
        int number = IMJString.parseStringToInt(val);
        int i;
        // 按从大到小的顺序遍历
        HashMap<Integer, String> maps = new LinkedHashMap<Integer, String>();
        maps.put(1000, "M");
        maps.put(900, "CM");
        maps.put(500, "D");
        maps.put(400, "CD");
        maps.put(100, "C");
        maps.put(90, "XC");
        maps.put(50, "L");
        maps.put(40, "XL");
        maps.put(10, "X");
        maps.put(9, "IX");
        maps.put(5, "V");
        maps.put(4, "IV");
        maps.put(1, "I");
        for (Integer key : maps.keySet()) {
            i = key;
            while (number >= i) {
                roman += maps.get(key);
                number -= i;
            }
        }
        return roman;
    }

    /**
     * Maps each character c to the numeral at index c - '0', so "205" gives "二〇五". Every character
     * must be '0' to '9', since any other index makes charAt throw.
     */
    public  String toChinese(String num) {
        String str = "";
        int n;
        for (int i = 0; i < num.length(); i++) {
            n = num.charAt(i) - '0';
            str += "〇一二三四五六七八九".charAt(n);
        }
        return str;
    }
}
