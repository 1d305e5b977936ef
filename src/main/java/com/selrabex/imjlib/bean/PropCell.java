/*
 * Holds one fixed key/value string pair; the keyed getter returns the value only on an exact key
 * match, else null.
 */
package com.selrabex.imjlib.bean;

public class PropCell {
	private String Key;
	private String Value;
	public PropCell(String key,String value){
		this.Key=key;
		this.Value=value;
	}
	public String getName(){
		return Key;
	}
	public String getValue(){
		return Value;
	}
	public String getValue(String key){
		if(key.equals(Key))
			return Value;
		else 
			return null;
	}
}
