/*
 * Reflection and call-site helpers. Field and method lookups climb the superclass chain and make
 * the found member accessible. The typed field readers take the class from the object when none is
 * given and turn every failure into the caller's default. getMethod finds what invokeMethod calls,
 * and invokeMethod logs failures through the shared Log. The stack helpers read frame 1 of a new
 * exception, which is the helper's caller.
 */
package com.selrabex.imjlib.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class IMJClass {
	public static final IMJLog Log = IMJLog.getLog("IMJClass");
	
	public static String getSimpleName(String clsName) {
		if (IMJString.isEmpty(clsName))
			return clsName;
		
		// When IMJFile.getExtName yields a non-empty part, the name becomes that part minus its
		// first character; otherwise it is returned unchanged.
		String ext = IMJFile.getExtName(clsName); {
		if (!IMJString.isEmpty(ext))
			clsName = ext.substring(1);
		}

		return clsName;
	}
	
	public static String getSimpleName(Class<?> cls) {
		if (cls == null)
			return null;
		
		return getSimpleName(cls.getSimpleName());
	}

	/// @return The field info of the given the name, searched up the class hierarchy and made accessible; null if not found.
	public static Field getField(Class<?> cls, String fieldName) {
		// The recursion ends here: Object, interfaces and primitives have a null superclass, so an
		// unknown name yields null once the whole chain has been tried.
		if (cls == null)
			return null;
		
		Field field = null;
		try {
			// Only this one class's own fields are seen here, so ancestors are reached through the
			// recursion below, and the nearest declaration wins when a name is shadowed.
			field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field;
		}
		catch (java.lang.NoSuchFieldException e) {
		}
		
		return getField(cls.getSuperclass(), fieldName);
	}
	
	public static int getFieldInt(Object obj, String fieldName) {
		return getFieldInt((Class<?>) null, obj, fieldName, 0);
	}
	
	public static int getFieldInt(Object obj, String fieldName, int defValue) {
		return getFieldInt((Class<?>) null, obj, fieldName, defValue);
	}
	
	public static int getFieldInt(Class<?> cls, Object obj, String fieldName) {
		return getFieldInt(cls, obj, fieldName, 0);
	}
	
	/**
	 * With cls given, obj may be null for a static field; for an instance field the read then
	 * throws and the default is returned.
	 */
	public static int getFieldInt(Class<?> cls, Object obj, String fieldName, int defValue) {
		if (obj != null && cls == null)
			cls = obj.getClass();
		
		if (cls == null)
			return defValue;
		
		Field field = getField(cls, fieldName);
		if (field == null)
			return defValue;
		
		int val = defValue;
		try {
			// getInt widens byte, short, char and int fields; a long, float, double or boolean
			// field throws, and the default is returned.
			val = field.getInt(obj);
		} catch (Throwable e) {
		}
		return val;
	}
	
	public static boolean getFieldBoolean(Object obj, String fieldName) {
		return getFieldBoolean((Class<?>) null, obj, fieldName, false);
	}
	
	public static boolean getFieldBoolean(Object obj, String fieldName, boolean defValue) {
		return getFieldBoolean((Class<?>) null, obj, fieldName, defValue);
	}
	
	public static boolean getFieldBoolean(Class<?> cls, Object obj, String fieldName) {
		return getFieldBoolean(cls, obj, fieldName, false);
	}
	
	public static boolean getFieldBoolean(Class<?> cls, Object obj, String fieldName, boolean defValue) {
		if (obj != null && cls == null)
			cls = obj.getClass();
		
		if (cls == null)
			return defValue;
		
		Field field = getField(cls, fieldName);
		if (field == null)
			return defValue;
		
		boolean val = defValue;
		try {
			// Only a boolean field reads successfully; any other type throws, and the default is
			// returned.
			val = field.getBoolean(obj);
		} catch (Throwable e) {
		}
		return val;
	}
	
	public static float getFieldFloat(Object obj, String fieldName) {
		return getFieldFloat((Class<?>) null, obj, fieldName, 0);
	}
	
	public static float getFieldFloat(Object obj, String fieldName, float defValue) {
		return getFieldFloat((Class<?>) null, obj, fieldName, defValue);
	}
	
	public static float getFieldFloat(Class<?> cls, Object obj, String fieldName) {
		return getFieldFloat(cls, obj, fieldName, 0);
	}
	
	public static float getFieldFloat(Class<?> cls, Object obj, String fieldName, float defValue) {
		if (obj != null && cls == null)
			cls = obj.getClass();
		
		if (cls == null)
			return defValue;
		
		Field field = getField(cls, fieldName);
		if (field == null)
			return defValue;
		
		float val = defValue;
		try {
			// getFloat widens byte, short, char, int and long fields, so an int holding 3 reads as
			// 3.0f; double and boolean fields fall back to the default.
			val = field.getFloat(obj);
		} catch (Throwable e) {
		}
		return val;
	}

	public static Object getFieldObject(Object obj, String fieldName) {
		return getFieldObject((Class<?>) null, obj, fieldName, null);
	}
	
	public static Object getFieldObject(Object obj, String fieldName, Object defValue) {
		return getFieldObject((Class<?>) null, obj, fieldName, defValue);
	}
	
	public static Object getFieldObject(Class<?> cls, Object obj, String fieldName) {
		return getFieldObject(cls, obj, fieldName, null);
	}
	
	public static Object getFieldObject(Class<?> cls, Object obj, String fieldName, Object defValue) {
		if (obj != null && cls == null)
			cls = obj.getClass();
		
		if (cls == null)
			return defValue;
		
		Field field = getField(cls, fieldName);
		if (field == null)
			return defValue;
		
		Object val = defValue;
		try {
			// Primitive values come back boxed; the default is used only when the read throws, so
			// a field holding null returns null.
			val = field.get(obj);
		} catch (Throwable e) {
		}
		
		return val;
	}

	/**
	 * 依据类型 返回对应的函数!!
	 * 
	 * @param cls
	 * @param methodName
	 * @param parameterTypes
	 * @return found method, or null
	 */
	public static Method getMethod(Class<?> cls, String methodName, Class... parameterTypes) {
		// Parameter types must match the declaration exactly, and the search climbs superclasses
		// only, never interfaces.
		if (cls == null)
			return null;
		
		try {
			Method m = cls.getDeclaredMethod(methodName, parameterTypes);
			if (m != null) {
				m.setAccessible(true);
				return m;
			}
			
		}
		catch (Exception e) {
		}
		return getMethod(cls.getSuperclass(), methodName, parameterTypes);
	}
	
	/**
	 * 用于调用方法
	 *
	 * @param method
	 *            要调用的方法(经getMethod获得)
	 * @param object
	 *            调用的方法所在的实例
	 * @param args
	 *            参数
	 * @return null if failed, otherwise invoke result
	 */
	public static Object invokeMethod(Method method, Object object, Object... args) {
		if (method == null)
			return null;
		
		// A null result can also come from a void method or a method that returns null. Other
		// exceptions, such as a NullPointerException for an instance method called with a null
		// object, reach the caller.
		Object result = null;
		try {
			result = method.invoke(object, args);
		}
		catch (IllegalArgumentException e) {
			Log.e("IMJClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), object, e.toString());
		}
		catch (IllegalAccessException e) {
			Log.e("IMJClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), object, e.toString());
		}
		catch (InvocationTargetException e) {
			Log.e("IMJClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), object, e.toString());
		}
		return result;
	}
	
    public static String getFileLineMethod() {
        // Frame 0 is this method, where the exception is created, so frame 1 is the caller; the
        // file name may be null and the line negative when the runtime lacks that data.
        StackTraceElement ste = new Exception().getStackTrace()[1];
        
        return new StringBuffer("[").append(ste.getFileName())
                                    .append(" | ").append(ste.getLineNumber())
                                    .append(" | ").append(ste.getMethodName())
                                    .append("]").toString();
    }
    
    public static String getClassLineMethod() {
        StackTraceElement ste = new Exception().getStackTrace()[1];
        return new StringBuffer("[").append(ste.getClassName())
                                    .append(" | ").append(ste.getLineNumber())
                                    .append(" | ").append(ste.getMethodName())
                                    .append("]").toString();
    }

    /*
     * Get class name
     */
    public static String clazz() {
        return new Exception().getStackTrace()[1].getClassName();
    }
    
    public static String clazzName() {
    	String fn = new Exception().getStackTrace()[1].getClassName();
    	// Without a package, lastIndexOf gives -1 and the whole name is kept; a nested class keeps
    	// its Outer$Inner form.
    	return fn.substring(fn.lastIndexOf(".") + 1);
    }

    /*
     * Get file name
     */
    public static String file() {
        return new Exception().getStackTrace()[1].getFileName();
    }

    /*
     * Get function/method name
     */
    public static String func() {
        return new Exception().getStackTrace()[1].getMethodName();
    }

    /*
     * Get line number
     */
    public static int line() {
        return new Exception().getStackTrace()[1].getLineNumber();
    }
    

}
