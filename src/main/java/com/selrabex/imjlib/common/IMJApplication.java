/*
 * Application subclass that holds process-wide state in static members. It counts started
 * activities to detect when the app goes to the background or returns to the front, and it tells
 * an OnApplicationBkg listener about each switch. It keeps the current and main activity through
 * weak references, and it keeps an activity list and a stack that callers fill through
 * appAddActivity and appDestroyActivity. It also looks up package metadata, runs three separate
 * debug checks, and keeps a bit-flag set whose changes are broadcast through ProcessIntent. The
 * static accessors depend on the constructor or onCreate having set instance, so before that they
 * return null, false or empty results.
 */
package com.selrabex.imjlib.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.security.auth.x500.X500Principal;

public class IMJApplication extends Application {
    private static final String TAG = "IMJApplication";
    private static IMJApplication instance = null;
    /**
     * Created lazily on the first appAddActivity call; popAllActivityExceptThe treats a null stack
     * as empty.
     */
    private static Stack<Activity> activityStack; //Activity栈
    /**
     * Unlike the stack, this list holds each activity at most once, because appAddActivity checks
     * indexOf first; exit and HaltSystemThread finish every entry.
     */
    public static ArrayList<Activity> activity_list = new ArrayList<Activity>(); //程序中运行的所有activity
    private static WeakReference<Activity> mainActivityWeakRef;
    private static WeakReference<Activity> sCurrentActivityWeakRef;
    private static String currentActName;
    protected static OnApplicationBkg onApplicationBkg;
    private static int resTitles;
    private Context sContext;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; moving to 1 from the
     * background, or down to 0, marks a foreground or background switch.
     */
    private int countActivity_ = 0;

    public Locale m_locale = null;//语言设置

    /**
     * Set when the last started activity stops and cleared when the next one starts, so
     * onBackground and onFront alternate instead of repeating.
     */
    private boolean isBackground = false;

    // 延时关闭所有activity，回到桌面并退出进程
    Runnable HaltSystemThread = () -> {
        try {
            // The 2 second wait blocks whatever thread runs this Runnable before any activity is
            // finished.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int size = activity_list.size();
        for (int i = 0; i < size; i++) {
            activity_list.get(i).finish();
        }
        // Starts the home screen as a new task so the launcher is shown, then waits a further
        // second before System.exit ends the process.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        IMJTask.Sleep(1000L);
        System.exit(0);
    };

    public IMJApplication() {
        // Assigned at construction so getInstance works even before onCreate runs; onCreate
        // assigns it again.
        instance = this;
    }

    public static IMJApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return sContext;
    }

    public static final ProcessIntent GlobalIntent = new ProcessIntent();
    /**
     * Bit set of process flags; hasFlag, setFlag and resetFlag read and change it while holding
     * the class lock.
     */
    protected static volatile int sFlags = 0;
    /**
     * Subject name of the certificate the Android SDK uses for debug signing; isSignKeyDebuggable
     * compares each signing certificate against it.
     */
    protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * getMywmParams returns this same object to every caller, so one caller's changes are seen by
     * all others.
     */
    private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    // 返回窗口布局参数对象
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public static Application getApplication() {
        return getInstance();
    }

    public static Context getContext() {
        return getApplication();
    }

    public void setOnApplicationBkg(OnApplicationBkg onbkg) {
        onApplicationBkg = onbkg;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // sContext is set only here, so getAppContext returns null until onCreate has run.
        sContext = this;
        doRegisterActivityLifeCycle();
        Clog.init("", null);
        Clog.v("APP-" + getAppName() + "(" + getPackageName() + ") 启动");
        //初始化单位
        UnitConvert.init(this);
        // Installs a VmPolicy with no detections, replacing any VM policy set before it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private void doRegisterActivityLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1), A opens B, B starts (2), A stops (1); the count reaches 0
                // only when B also stops.
                countActivity_++;
                // Because isBackground starts false, the very first activity start only logs and
                // does not call onFront.
                if (countActivity_ == 1 && isBackground) {
                    //从后台回到前台需要做的操作
                    isBackground = false;
                    Clog.V(TAG, "*onActivityStarted: 转前台(" + activity.getLocalClassName() + ")");
                    if (onApplicationBkg != null)
                        onApplicationBkg.onFront();
                } else {
                    Clog.V(TAG, "*onActivityStarted(" + countActivity_ + ")->" + activity.getLocalClassName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != null) {
                    // Refreshes the current-activity fields on every resume, the same fields that
                    // appStartActivity sets.
                    sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
                    currentActName = sCurrentActivityWeakRef.get().getClass().getName();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                countActivity_--;
                // The switch to the background needs a count of 0 and the package still present in
                // a running task; otherwise the stop is only logged.
                if (countActivity_ <= 0 && !isBackground && isRun(activity)) {
                    Clog.V(TAG, "onActivityStopped: 转后台(" + activity.getLocalClassName() + ")");
                    //从前台退到后台
                    isBackground = true;
                    if (onApplicationBkg != null)
                        onApplicationBkg.onBackground();
                } else {
                    Clog.V(TAG, "*onActivityStopped(" + countActivity_ + ")<--" + activity.getLocalClassName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 判断本应用是否在运行中的任务里
     */
    private boolean isRun(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and matches one whose top or base activity belongs to
        // this package; if the package lookup fails, MY_PKG_NAME is null and no task matches.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        boolean isAppRunning = false;
        String MY_PKG_NAME = getPackageName(ctx);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task.topActivity == null || task.baseActivity == null)
                continue;

            if (task.topActivity.getPackageName().equals(MY_PKG_NAME) ||
                    task.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
    public static PackageInfo getPackageInfo() {
        return getPackageInfo(getContext());
    }

    public static PackageInfo getPackageInfo(Context context) {
        if (null == context)
            return null;
        return getPackageInfo(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfo(String packageName) {
        return getPackageInfo(null, packageName);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // An empty name, a missing context or an unknown package gives null; the lookup uses no
        // extra PackageManager flags.
        if (IMJString.isEmpty(packageName))
            return null;
        if (null == context) {
            context = getContext();
            if (null == context)
                return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Clog.e("IMJApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
            return null;
        }
    }

    public static synchronized boolean hasFlag(int flag) {
        // True only when every bit of flag is set: flag 0b0110 with sFlags 0b0100 gives false.
        return (sFlags & flag) == flag;
    }

    public static synchronized void setFlag(int flag) {
        int oldFlags = sFlags;
        sFlags |= flag;
        // Broadcasts only when something changed, sending the newly set bits in "set": old 0b0001
        // with flag 0b0011 gives sFlags 0b0011 and set = ~0b0001 & 0b0011 = 0b0010.
        if (oldFlags != sFlags)
            GlobalIntent.sendBroadcast(1, ~oldFlags & sFlags, 0);
    }

    public static synchronized void resetFlag(int flag) {
        int oldFlags = sFlags;
        sFlags &= ~flag;
        if (oldFlags != sFlags)
            GlobalIntent.sendBroadcast(1, 0, oldFlags & ~sFlags);
    }

    public static boolean isDebuggable() {
        // Any one source is enough: the manifest debuggable flag, the debuggable string resource
        // or a debug signing certificate; each check returns false on any error.
        return isAppInfoDebuggable() || isStringDebuggable() || isSignKeyDebuggable();
    }

    public static boolean isAppInfoDebuggable() {
        Application context = getInstance();
        if (null == context)
            return false;
        try {
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isStringDebuggable() {
        Application context = getInstance();
        if (null == context)
            return false;
        try {
            String strDebuggable = context.getResources().getString(R.string.debuggable);
            return IMJBoolean.valueOf(strDebuggable);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isSignKeyDebuggable() {
        Application context = getInstance();
        if (null != context) {
            try {
                // Each signature is parsed as an X.509 certificate; any Throwable, including a
                // parse error, ends the loop and gives false.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                for (int i = 0; i < signatures.length; i++) {
                    InputStream inputStream = new ByteArrayInputStream(signatures[i].toByteArray());
                    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
                    if (cert.getSubjectX500Principal().equals(DEBUG_DN))
                        return true;
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Clog.d(TAG, "Application onLowMemory()");
    }

    @Override
    public void onTerminate() {
        Clog.d(TAG, "Application onTerminate()");
        super.onTerminate();
    }

    public static boolean isForeground(Context context, String className) {
        if (context != null && !IMJString.isEmpty(className)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is checked, and className matches as a substring, so "Main"
            // also matches ".MainActivity".
            for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(1)) {
                if (task.topActivity.getShortClassName().contains(className))
                    return true;
            }
        }
        return false;
    }

    public void exit() {
        // Finishes every tracked activity and ends the process at once, without the delay or
        // home-screen step of HaltSystemThread.
        for (Activity a : activity_list)
            a.finish();
        System.exit(0);
    }

    public void UserExitDialog() {
    }

    public static String getAppName() {
        if (null == getApplication())
            return "";
        Application context = getInstance();
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            // If the label cannot be read, the result is an empty string, the same as when no
            // Application exists.
            appName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            Clog.d(TAG, "Exception=" + e.toString());
            appName = "";
        }
        return appName;
    }

    public synchronized String getVersionName() {
        // Stays null if the package lookup throws.
        String versionName = null;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public synchronized long getVersionCode() {
        long versionCode = 0;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            // From Android P on, the full long version code is read; older versions use the int
            // field, and a failed lookup leaves 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.getLongVersionCode();
            } else {
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static synchronized String getPackageName(Context context) {
        String packageName = null;
        PackageManager packageManager;
        PackageInfo packageInfo;
        try {
            // Any exception, including one caused by a null context, is caught and gives null.
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static synchronized Bitmap getAppIcon() {
        Application context = getInstance();
        PackageManager packMag = null;
        ApplicationInfo appInfo = null;
        try {
            packMag = context.getApplicationContext().getPackageManager();
            appInfo = packMag.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        Drawable d = packMag.getApplicationIcon(appInfo);
        // A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn onto a
        // new ARGB_8888 bitmap at its intrinsic size.
        if (d instanceof BitmapDrawable)
            return ((BitmapDrawable) d).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    public static void appAddActivity(Activity activity) {
        if (activity == null)
            return;
        // The list gets each activity only once, but the stack gets a new entry on every call.
        if (activity_list.indexOf(activity) < 0) {
            activity_list.add(activity);
        }

        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public static void appDestroyActivity(Activity activity) {
        activity_list.remove(activity);
        // The stack exists only after appAddActivity has run at least once.
        activityStack.remove(activity);
    }

    public static void appStartActivity(Activity activity) {
        if (activity == null)
            return;
        // Same update as onActivityResumed, for callers that report activity starts themselves.
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
        currentActName = activity.getClass().getName();
    }

    public static void appStopActivity(Activity activity) {
    }

    public static void popActivity() {
        // Finishes the most recently added activity; it leaves the stack but stays in
        // activity_list.
        Activity activity = activityStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

    public static void popAllActivityExceptThe(Class<?> explictActivity) {
        for (; ; ) {
            // Pops and finishes from the top until the stack is empty or the top's class is
            // exactly explictActivity, so subclasses don't stop it. Example: for the stack [Main,
            // A, B] and Main.class, B and then A are finished and Main stays.
            Activity activity = (activityStack == null || activityStack.isEmpty()) ? null : activityStack.peek();
            if (activity == null) {
                break;
            } else if (activity.getClass().equals(explictActivity)) {
                break;
            } else {
                // Removed from the list here because popActivity only changes the stack.
                activity_list.remove(activity);
                popActivity();
            }
        }
    }

    public static void setMain(Activity act) {
        // Held weakly so this static field does not keep a destroyed activity alive; getMain
        // returns null once it has been collected.
        mainActivityWeakRef = new WeakReference<Activity>(act);
    }

    public static Activity getMain() {
        if (mainActivityWeakRef == null) {
            return null;
        } else {
            return mainActivityWeakRef.get();
        }
    }

    public static Activity getCurrentActivity() {
        if (sCurrentActivityWeakRef != null) {
            return sCurrentActivityWeakRef.get();
        } else {
            return null;
        }
    }

    public static void setTitle(int smalltitle) {
        resTitles = smalltitle;
    }

    public static int getTitle() {
        return resTitles;
    }

    public static String getCurrentActName() {
        return currentActName;
    }

    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        try {
            //open mLoadedApk =ContextImpl.mPackageInfo
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            //open mActivityThread in mLoadedApk
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            //get  mActivities in mActivityThread
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);

            // If the field is not a Map, the result is an empty list rather than null.
            if (mActivities instanceof Map) {
                Map records = (Map) mActivities;
                for (Object record : records.entrySet()) {
                    Object r = ((Map.Entry) record).getValue();
                    // get  activity in activityRecord
                    Field activityField = r.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(r);
                    list.add(activity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;

    }

    /**
     * Tells the rest of the process about flag changes: each sendBroadcast goes out as a broadcast
     * limited to this package, action ACTION_FLAGS, with the int extras "type", "set" and "reset".
     */
    public static class ProcessIntent {
        public static final String ACTION_FLAGS = "com.selrabex.imjlib.action.PROCESS_FLAGS";

        public void sendBroadcast(int type, int set, int reset) {
            Context context = getContext();
            // Without an Application instance, the flag change is not broadcast.
            if (context == null)
                return;
            Intent intent = new Intent(ACTION_FLAGS).setPackage(context.getPackageName())
                    .putExtra("type", type).putExtra("set", set).putExtra("reset", reset);
            context.sendBroadcast(intent);
        }
    }
}
