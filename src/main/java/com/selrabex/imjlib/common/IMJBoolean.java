/*
 * Parses loose yes/no text by its first character: a plus sign, digits 1 to 9, T, Y and the word
 * "on" mean true, while 0, a minus sign, F and N mean false. Null, empty or unrecognised text
 * gives the default, which is false in the one-argument form.
 */
package com.selrabex.imjlib.common;

public class IMJBoolean {
    public static Boolean valueOf(String value) {
    	return valueOf(value, false);
    }
    
    public static Boolean valueOf(String value, boolean defValue) {
    	if (IMJString.isEmpty(value))
    		return defValue;
    	
    	char c = value.charAt(0);
    	
    	switch (c) {
    	case '+':     // +1
    	case 'T' :    // True
    	case 'Y' :    // Yes
    	case 't' :    // true
    	case 'y' :    // yes
    		return true;
    		
    	case '0':     // 0
    	case '-':     // -1
    	case 'N' :    // No
    	case 'F' :    // False
    	case 'n' :    // no
    	case 'f' :    // false
    		return false;

    	// Only text whose second letter is n counts as true here, so "On" is true while "o" or
    	// "Off" is false.
    	case 'o' :    // o
    	case 'O' :    // O
    		{
    			if (value.length() == 1)
    				return false;
    			
    			if (value.charAt(1) == 'n' || value.charAt(1) == 'N')
    				return true;
    			
    			return false;
    		}
    		
    	case '1':     // 1
    	case '2':     // 2
    	case '3':     // 3
    	case '4':     // 4
    	case '5':     // 5
    	case '6':     // 6
    	case '7':     // 7
    	case '8':     // 8
    	case '9':     // 9
    		return true;

    	}
    	
    	return defValue;
    }
    
}
