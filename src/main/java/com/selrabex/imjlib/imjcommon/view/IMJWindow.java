/*
 * Finds the app's live Activities by reading hidden framework objects through reflection.
 * getWindowManager gets the process-wide window manager singleton from
 * WindowManagerGlobal.getInstance, or from WindowManagerImpl.getDefault when that class is absent.
 * getViewInfos reads its mRoots field and wraps each root in a ViewInfo that holds the root view,
 * its context, its owning Activity, the title and a visibility flag. The lookup methods call
 * getViewInfos again on each call, skip roots without an Activity, and filter by class, simple
 * name or title. Failures are logged and mostly come back as null or 0 rather than as exceptions.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJClass;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings( "unchecked" )
public abstract class IMJWindow
{
	public static final IMJLog Log = IMJLog.getLog( "IMJWindow" );
	/**
	 * Reads ActivityThread's mActivities map and returns the Activity of the first record, in the
	 * map's iteration order, whose paused flag is false. Returns null when no record is unpaused
	 * or one of the listed reflection exceptions occurs, in which case the stack trace is printed.
	 */
	public static Activity getCurrentActivity(){
		//通过反射获取隐藏方法currentActivityThread，获取当前活动线程
		try{
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			//通过反射获取ActivityThread对象的mActivities属性
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			for(Object activityRecord : activities.values()){
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if(!pausedField.getBoolean(activityRecord)){
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (Activity)activityField.get(activityRecord);
				}
			}

		}catch(ClassNotFoundException|InvocationTargetException|NoSuchMethodException|NoSuchFieldException|IllegalAccessException e){
			e.printStackTrace();

		}
		return null;
	}
	/**
	 * Returns a plain Object rather than an android.view.WindowManager, because either framework
	 * class may supply it. Each failure is logged and gives null.
	 */
	public static Object getWindowManager()
	{
		final String clsName = "android.view.WindowManagerGlobal";
		Class< ? > clazz = null;
		Object obj;
		try {
			clazz = Class.forName( clsName );
			Log.d( "getWindowManager() with " + clsName );
		} catch( ClassNotFoundException e ) {
			Log.d( "getWindowManager() without " + clsName );
		}
		// clazz stays null when Class.forName fails, and that selects the WindowManagerImpl
		// fallback.
		if( clazz != null ) {
			Method method = IMJClass.getMethod( clazz, "getInstance", ( Class< ? >[] ) null );
			if( method == null ) {
				Log.e( "getWindowManager() failed for getInstance failed." );
				return null;
			}
			try {
				// getInstance is static, so invoke gets a null target.
				obj = method.invoke( null );
			} catch( IllegalArgumentException e ) {
				Log.e( "getWindowManager() failed for getInstance failed for IllegalArgumentException." );
				return null;
			} catch( IllegalAccessException e ) {
				Log.e( "getWindowManager() failed for getInstance failed for IllegalAccessException." );
				return null;
			} catch( InvocationTargetException e ) {
				Log.e( "getWindowManager() failed for getInstance failed for InvocationTargetException." );
				return null;
			}
		} else {
			final String clsNameWindowManagerImpl = "android.view.WindowManagerImpl";
			try {
				clazz = Class.forName( clsNameWindowManagerImpl );
			} catch( ClassNotFoundException e ) {
				Log.e( "IMJWindow.getWindowManager() failed for " + clsNameWindowManagerImpl + " class not found." );
				return null;
			}
			final Method method = IMJClass.getMethod( clazz, "getDefault", ( Class< ? >[] ) null );
			if( method == null ) {
				Log.e( "IMJWindow.getWindowManager() failed for getDefault failed." );
				return null;
			}
			try {
				obj = method.invoke( null );
			} catch( IllegalArgumentException e ) {
				Log.e( "IMJWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException." );
				return null;
			} catch( IllegalAccessException e ) {
				Log.e( "IMJWindow.getWindowManager() failed for getDefault failed for IllegalAccessException." );
				return null;
			} catch( InvocationTargetException e ) {
				Log.e( "IMJWindow.getWindowManager() failed for getDefault failed for InvocationTargetException." );
				return null;
			}
		}
		// A null result is logged but still returned, so callers must check for it.
		if( obj == null ) {
			Log.e( "IMJWindow.getWindowManager() failed for return value is null." );
		}
		return obj;
	}

	//ViewRootImpl关联的Activity和根视图View
	public static class ViewInfo
	{
		/**
		 * The raw framework root object. It is kept only as given and is not used again by the
		 * shown code.
		 */
		public final Object mRoot;
		public final View mView;
		public final Context mContext;
		public final Activity mActivity;
		public final CharSequence mTitle;
		/**
		 * Read from the root's mAppVisible field when the object is built, so it does not change
		 * if visibility changes later.
		 */
		public final boolean mAppVisible;

		public int getTaskId()
		{
			// Gives 0 when the root has no owning Activity.
			return mActivity == null ? 0 : mActivity.getTaskId();
		}

		@Override
		public String toString()
		{
			return String.format( "ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
					mContext == null ? null : mContext.getClass().getSimpleName(), getTaskId(), mTitle, mAppVisible );
		}

		//获得viewrootimpl后，既可以遍历
		public ViewInfo( Object root ) throws ClassCastException
		{
			// A root whose mView is null or not a View throws here. getViewInfos catches that for
			// each root separately, logs a warning and leaves the root out.
			mRoot = root;
			mAppVisible = IMJClass.getFieldBoolean( root, "mAppVisible" );
			mView = ( View ) IMJClass.getFieldObject( root, "mView" );
			mContext = mView.getContext();
			// mActivity is null when IMJContext.getActivity finds none for the context, and mTitle
			// is then null as well.
			mActivity = IMJContext.getActivity( mContext );
			mTitle = mActivity == null ? null : mActivity.getTitle();
		}
	}
	//先从windowManagerImpl通过反射获得viewrootimpl列表，之后就可以获得viewrootimpl相关的
	//activity等信息。
	public static ArrayList< ViewInfo > getViewInfos()
	{
		// Returns null when the window manager is unavailable or reading its roots fails.
		// Otherwise returns a list in mRoots order, which may be empty.
		final Object windowManager = IMJWindow.getWindowManager();
		if( windowManager == null ) {
			return null;
		}
		final ArrayList< ViewInfo > views = new ArrayList< ViewInfo >();
		try {
			//遍历mRoots，关联的Activity和根视图View root(ViewRootImpl)
			if( windowManager instanceof WindowManager ) {
				final Object[] roots = ( Object[] ) IMJClass.getFieldObject( windowManager, "mRoots" );
				if( roots != null ) {
					for( int i = 0; i < roots.length; i++ ) {
						final Object root = roots[ i ];
						try {
							views.add( new ViewInfo( root ) );
						} catch( Throwable e ) {
							Log.w( "IMJWindow.getViewInfos() new ViewInfo(%s) failed.", root );
						}
					}
				}
			} else {
				//从windowmanager获取viewrootimpl
				final Iterable< Object > roots = ( Iterable< Object > ) IMJClass.getFieldObject( windowManager, "mRoots" );
				if( roots != null ) {
					for( Object root : roots ) {
						try {
							views.add( new ViewInfo( root ) );
						} catch( Throwable e ) {
							Log.w( "IMJWindow.getViewInfos() new ViewInfo(%s) failed.", root );
						}
					}
				}
			}
		} catch( final ClassCastException e ) {
			Log.e( "IMJWindow.getViewInfos() failed for %s", e.toString() );
			return null;
		} catch( final Throwable e ) {
			Log.e( "IMJWindow.getViewInfos() failed for %s", e.toString() );
			return null;
		}
		return views;
	}

	public static int getViewCount()
	{
		return getViewCount( true );
	}

	/**
	 * With three roots, one of them without an Activity, validOnly true gives 2 and false gives 3.
	 * A failed lookup gives 0.
	 */
	public static int getViewCount( boolean validOnly )
	{
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views == null ) {
			return 0;
		}
		int count = 0;
		for( ViewInfo view : views ) {
			if( validOnly && view.mActivity == null ) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * Uses an exact class match with ==, so subclasses of clazz are not included. Returns null for
	 * a null clazz or a failed lookup, and otherwise a list that may be empty.
	 */
	public static ArrayList< ViewInfo > getViewInfos( Class< ? > clazz )
	{
		if( clazz == null ) {
			return null;
		}
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views == null ) {
			return null;
		}
		final ArrayList< ViewInfo > viewsByClass = new ArrayList< ViewInfo >();
		for( ViewInfo view : views ) {
			if( view.mActivity == null ) {
				continue;
			}
			if( view.mActivity.getClass() == clazz ) {
				viewsByClass.add( view );
			}
		}
		return viewsByClass;
	}

	public static ArrayList< ViewInfo > getViewInfos( String name )
	{
		if( IMJString.isEmpty( name ) ) {
			return null;
		}
		// A name containing a dot is treated as fully qualified, loaded and matched by exact
		// class. Any other name is compared with the simple name, so "MainActivity" matches a
		// MainActivity in any package, while "com.a.MainActivity" matches only that class.
		if( name.indexOf( '.' ) >= 0 ) {
			try {
				return getViewInfos( Class.forName( name ) );
			} catch( ClassNotFoundException e ) {
				Log.e( "IMJWindow.getViewInfos(%s) failed for %s", name, e.toString() );
				return null;
			}
		}
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views == null ) {
			return null;
		}
		final ArrayList< ViewInfo > viewsByClass = new ArrayList< ViewInfo >();
		for( ViewInfo view : views ) {
			if( view.mActivity == null ) {
				continue;
			}
			if( name.equals( view.mActivity.getClass().getSimpleName() ) ) {
				viewsByClass.add( view );
			}
		}
		return viewsByClass;
	}

	/**
	 * An empty title returns every root unfiltered, including roots without an Activity, while the
	 * filtered path skips them. Titles are compared ignoring case.
	 */
	public static ArrayList< ViewInfo > getViewInfosByTitle( String title )
	{
		if( IMJString.isEmpty( title ) ) {
			return getViewInfos();
		}
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views == null ) {
			return null;
		}
		final ArrayList< ViewInfo > viewsByTitle = new ArrayList< ViewInfo >();
		for( ViewInfo view : views ) {
			if( view.mActivity == null ) {
				continue;
			}
			if( view.mTitle != null && title.equalsIgnoreCase( view.mTitle.toString() ) ) {
				viewsByTitle.add( view );
			}
		}
		return viewsByTitle;
	}

	/**
	 * Scans backward, so the last root in the list that has an Activity wins.
	 * IMJApplication.getCurrentActivity is used only when roots exist but none has an Activity. No
	 * roots, or a failed lookup, gives null.
	 */
	public static Activity getActiveActivity()
	{
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views != null && views.size() > 0 ) {
			for( int i = views.size() - 1; i >= 0; i-- ) {
				final ViewInfo v = views.get( i );
				if( v.mActivity != null ) {
					return v.mActivity;
				}
			}
			return IMJApplication.getCurrentActivity();
		} else {
			return null;
		}
	}

	/**
	 * Scans forward, so the first root that has an Activity wins. IMJApplication.getMain is used
	 * when the lookup fails, there are no roots, or no root has an Activity.
	 */
	public static Activity getMainActivity()
	{
		final ArrayList< ViewInfo > views = getViewInfos();
		if( views != null && views.size() > 0 ) {
			Clog.v( "getMainActivity=" + views.size() );
			for( int i = 0; i < views.size(); i++ ) {
				final ViewInfo v = views.get( i );
				if( v.mActivity != null ) {
					return v.mActivity;
				}
			}
		}
		return IMJApplication.getMain();
	}

	/**
	 * Returns the Activity of the last matching root, or null when nothing matches or the lookup
	 * fails.
	 */
	public static Activity getActivity( Class< ? > clazz )
	{
		final ArrayList< ViewInfo > views = getViewInfos( clazz );
		return views != null && views.size() > 0 ? views.get( views.size() - 1 ).mActivity : null;
	}

	/**
	 * Takes the last match, with the same name rules as getViewInfos(String).
	 */
	public static Activity getActivity( String name )
	{
		final ArrayList< ViewInfo > views = getViewInfos( name );
		return views != null && views.size() > 0 ? views.get( views.size() - 1 ).mActivity : null;
	}

	/**
	 * Takes the last match. An empty title gives the last root of all, whose Activity may be null.
	 */
	public static Activity getActivityByTitle( String title )
	{
		final ArrayList< ViewInfo > views = getViewInfosByTitle( title );
		return views != null && views.size() > 0 ? views.get( views.size() - 1 ).mActivity : null;
	}
}
