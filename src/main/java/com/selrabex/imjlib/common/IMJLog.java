/*
 * Per-tag loggers that pass messages to Clog when the message priority reaches the logger's
 * threshold, using android.util.Log priority constants. Each constructed logger is stored in a map
 * under its upper-cased tag and pushed onto a list through mHead and mNext. getLog returns an
 * existing logger for a tag in any case, and initDefaultLogLevel walks the list to assign the real
 * default to loggers made before it.
 */
package com.selrabex.imjlib.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IMJLog {
    private static IMJLog mHead = null;
    private static Map<String, IMJLog> mLogQueue = new HashMap<>();
    /**
     * 1 is below Log.VERBOSE (2), marking loggers created before initDefaultLogLevel so it can
     * replace their level.
     */
    private static int mDefaultLogLevel = 1;

    private IMJLog mNext;
    private final String mTag;
    private int mLogLevel;

    public static IMJLog getLog(String Tag) {
        return getLog(Tag, mDefaultLogLevel);
    }
    
	public static IMJLog getLog(String Tag, int level) {
		String key = Tag.toUpperCase();
        // An existing logger is returned with its own level, and the level argument is then
        // ignored.
        return mLogQueue.containsKey(key) ? mLogQueue.get(key) : new IMJLog(Tag, level);
    }

    public IMJLog(String Tag) {
        this(Tag, mDefaultLogLevel);
    }

    public IMJLog(String Tag, int level) {
        mTag = Tag;
        mLogLevel = level;
        mNext = mHead;
        mHead = this;
        // Constructing a second logger with the same tag replaces the map entry, while the older
        // one stays on the list.
        mLogQueue.put(Tag.toUpperCase(), this);
    }
    
    static void initDefaultLogLevel(){
        // Debuggable builds log everything from VERBOSE, other builds from INFO; only levels still
        // below VERBOSE are changed, so explicit levels are kept.
        mDefaultLogLevel = IMJApplication.isDebuggable() ? Log.VERBOSE : Log.INFO;
        for(IMJLog item = mHead; item != null; item = item.mNext){
            if (item.mLogLevel < Log.VERBOSE){
                item.mLogLevel = mDefaultLogLevel;
            }
        }
    }


    /**
     * Example: at threshold INFO (4), v and d print nothing while i, w and e print; the format
     * overloads skip String.format when disabled.
     */
    public boolean vEnabled() { return mLogLevel <= Log.VERBOSE; }
    public void v(String Message){ if (vEnabled()) Clog.V(mTag, Message); }
    public void v(String Format, Object... args){ if (vEnabled()) Clog.V(mTag, String.format(Format, args)); }

    public boolean dEnabled() { return mLogLevel <= Log.DEBUG; }
    public void d(String Message){ if (dEnabled()) Clog.d(mTag, Message); }
    public void d(String Format, Object... args){ if (dEnabled()) Clog.d(mTag, String.format(Format, args)); }

    private boolean iEnabled() { return mLogLevel <= Log.INFO; }
    public void i(String Message){ if (iEnabled()) Clog.I(mTag, Message); }
    public void i(String Format, Object... args){ if (iEnabled()) Clog.I(mTag, String.format(Format, args)); }

    private boolean wEnabled() { return mLogLevel <= Log.WARN; }
    public void w(String Message){ if (wEnabled()) Clog.w(mTag, Message); }
    public void w(String Format, Object... args){ if (wEnabled()) Clog.w(mTag, String.format(Format, args)); }

    public boolean eEnabled() { return mLogLevel <= Log.ERROR; }
    public void e(String Message){ if (eEnabled()) Clog.e(mTag, Message); }
    public void e(String Format, Object... args){ if (eEnabled()) Clog.e(mTag, String.format(Format, args)); }
}
