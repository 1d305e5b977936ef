/*
 * Gives each kind of data variable a fixed integer code from 0 to 7; int2DataType scans values()
 * in order and returns null when no code matches, such as 8.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

/**
 * 数据变量的类型
 */
public enum  DATATYPE {
	CONSTANT(0),
	SERIAL(1),
	DATASOURCE(2),
	DATETIME(3),
	USERINFO(4),
	DEVICEINFO(5),
	CLOUD(6),
	PROMPT(7);

	private int mtype=0;
	private DATATYPE(int type){
		this.mtype=type;
	}
	
	public int getValue(){
		return this.mtype;
	}
	
	public static DATATYPE int2DataType(int type){		
		for (DATATYPE t : DATATYPE.values()) {
			if (type == t.getValue()) {
				return t;
			}
			
		}
		return null;
	}
}
