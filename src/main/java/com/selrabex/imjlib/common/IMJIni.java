/*
 * Wraps one Android SharedPreferences file as a process-wide instance with typed getters and
 * setters. Every setter writes into one lazily created Editor kept in m_editor, and nothing is
 * saved until commit, so a batch of set calls ends with one commit. Getters read the stored
 * preferences directly, so values set but not yet committed are not seen by them. getInstance
 * opens "myReference" on first use and init replaces the instance with another file. Serializable
 * objects are kept as Base64 text of Java serialization.
 */
package com.selrabex.imjlib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用参数全局操作类, 默认为myReference
 *
 */

public class IMJIni {
	/**
	 * Created on the first getInstance call, or replaced by init.
	 */
	private static IMJIni m_instance;
	private final SharedPreferences m_ref;
	/**
	 * Pending changes; null when there is nothing waiting for commit.
	 */
	private SharedPreferences.Editor m_editor;

	public static final String
			UID = "uid",
			ENCUID = "userid";

	public static IMJIni getInstance(){
		if (m_instance == null)
			m_instance = new IMJIni();
		return m_instance;
	}

	public static void init(String ininame){
		// A previously returned instance keeps its own file and pending editor.
		m_instance = new IMJIni(ininame);
	}
	/**
	 * 缺省使用myReference
	 */
	private IMJIni(){this("myReference");}
	
	public IMJIni(String ini) {
		// The file is opened in private mode through the application object from IMJApplication.
		m_ref = IMJApplication.getApplication().getSharedPreferences(ini, Context.MODE_PRIVATE);
	}

	public void clear() {
		// clear marks every key for removal, including ones set before, and takes effect only on
		// commit.
		enteredit().clear().clear();
	}

	public <T extends Enum<T>> IMJIni putEnum(String key, T value) {
		// The constant's toString is stored; a null value is passed as a null string, which
		// SharedPreferences treats as removing the key.
		setStr(key, (value == null)?null: value.toString());
		return this;
	}

	public <T extends Enum<T>> T getEnum(T[] valuelist, String key, T defaultValue) {
		// The default's string is the fallback read, so a missing key resolves back to the
		// default. Example: a stored "1" gives valuelist[1], or the IValue constant with code 1.
		return IMJEnum.toEnumFromArray(valuelist, getString(key,(defaultValue == null)?null:defaultValue.toString()), defaultValue);
	}

	public IMJIni setStr(String key, String value) {
		enteredit().putString(key, value);
		return this;
	}

	public String getString(String key, String defaultValue) {
		return m_ref.getString(key, defaultValue);
	}

	public String getString(String key) {
		return m_ref.getString(key, "");
	}

	public IMJIni setBool(String key, boolean value) {
		enteredit().putBoolean(key, value);
		return this;
	}
	
	public boolean getBool(String key, boolean defValue) {
		return m_ref.getBoolean(key, defValue);
	}

	public boolean getBool(String key) {
		return m_ref.getBoolean(key, false);
	}

	public IMJIni setLong(String key, long value) {
		enteredit().putLong(key, value);
		return this;
	}

	public long getLong(String key, long defaultValue) {
    	try {   	
    		// SharedPreferences throws ClassCastException when the key holds another type, and the
    		// default is returned instead.
    		return m_ref.getLong(key, defaultValue);
    	} catch (ClassCastException e) {
    	}
    	
    	return defaultValue;
	}

	public IMJIni setFloat(String key, float value) {
		enteredit().putFloat(key, value);
		return this;
	}

	public float getFloat(String key, float defaultValue) {
    	try {   	
    		return m_ref.getFloat(key, defaultValue);
    	} catch (ClassCastException e) {
    	}
    	
    	return defaultValue;
	}

	public IMJIni setInt(String key, int value) {
		enteredit().putInt(key, value);
		return this;
	}

	public int getInt(String key, int defaultValue) {
		try{
			return m_ref.getInt(key, defaultValue);
		} catch (Exception e){
			return defaultValue;
		}
	}

	public byte getByte(String key, byte defaultValue) {
    	try {
		    // Bytes are stored as int by putByte; the cast keeps the low 8 bits and negatives
		    // become 0. Example: a stored 200 casts to -56 and reads back as 0.
		    byte x = (byte)m_ref.getInt(key, defaultValue);
    		return (x < 0)?0:x;
    	} catch (Exception e) {
    	}
    	
    	return defaultValue;
	}

	public IMJIni putByte(String key, byte value) {
		enteredit().putInt(key, value);
		return this;
	}

	private SharedPreferences.Editor enteredit() {
		if (m_editor == null)
			m_editor = m_ref.edit();
		return m_editor;
	}

	public IMJIni commit() {
		if (m_editor != null) {
			// commit writes synchronously; clearing m_editor makes the next setter start a new
			// editor.
			m_editor.commit();
			m_editor = null;
		}
		
		return this;
	}


	/**
	 * 序列化
	 * */
	public IMJIni putSerializableObject(String key, Serializable object) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] bytes = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// NotSerializableException is an IOException, so an unserializable object leaves the
			// key unchanged.
			oos.writeObject(object);
			bytes = baos.toByteArray();
		}catch (IOException e) {
			Clog.v("序列化失败！");
			return this;
		}finally {
			try {
				if(baos != null) {
					baos.close();
				}
				if(oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Base64.DEFAULT here matches the flag used to decode in getSerializableObject.
		return setStr(key, bytes == null?null:Base64.encodeToString(bytes, Base64.DEFAULT));
	}

	/**
	 * 反序列化
	 * */
	public <T> T getSerializableObject(String key, Class<T> clazz) {
		String object = getString(key, "");
		T value = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			// A missing key gives "", which decodes to no bytes, so ObjectInputStream throws
			// EOFException and the method returns null; malformed Base64 throws
			// IllegalArgumentException, which is not caught here.
			byte[] bytes = Base64.decode(object, Base64.DEFAULT);
			bais = new ByteArrayInputStream(bytes);
			ois =new ObjectInputStream(bais);
			value = (T)ois.readObject();
		}catch (IOException e) {
			System.out.println("反序列化失败！");
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			System.out.println("类未找到！");
			e.printStackTrace();
		}finally {
			try {
				if(ois != null) {
					ois.close();
				}
				if(bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				System.out.println("关闭流异常！");
				e.printStackTrace();
			}
		}
		return value != null ? value : null;
	}
}
