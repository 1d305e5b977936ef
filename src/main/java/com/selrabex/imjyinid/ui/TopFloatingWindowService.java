/*
 * Shows the same home-screen-only floating panel, without printer texts, from a started Service.
 * The static Show and Hide start the service with an operation extra. onCreate builds the view and
 * adds it at once. onStartCommand either starts the one-second check on mHandler, which keeps the
 * view attached only while a home-screen package is on top, or stops that check and removes the
 * view. onDestroy clears every pending message and detaches the view.
 */
package com.selrabex.imjyinid.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.List;

public class TopFloatingWindowService extends Service {
    /**
     * Static, so they are shared by every instance of the service; each createFloatView call
     * overwrites them.
     */
    private static WindowManager wm;
    private static WindowManager.LayoutParams params;
    /**
     * Becomes true in createFloatView because the view is added straight away; the handler and
     * onDestroy update it on each remove and re-add.
     */
    private boolean isAdded = false;
    private View floatingView;

    private static final int HANDLE_CHECK_ACTIVITY = 200;
    private static final int HANDLE_REMOVE_ACTIVITY = 201;

    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;

    public static final String OPERATION = "operation";

    /**
     * Set when the command is sent, not when the service has handled it.
     */
    public static boolean bShown = false;

    private List<String> homeList;//桌面应用程序包名列表
    private ActivityManager mActivityManager;//activity管理器

    public static void Show(Activity mainActivity) {
        //Activity中订阅悬浮窗服务
        Intent iFW = new Intent(mainActivity, TopFloatingWindowService.class);
        iFW.putExtra(OPERATION, OPERATION_SHOW);
        // The first call creates the service (onCreate) before the intent reaches onStartCommand;
        // later calls reach the running instance.
        mainActivity.startService(iFW);
        bShown = true;
    }

    public static void Hide(Activity mainActivity) {
        //Activity中订阅悬浮窗服务
        Intent iFW = new Intent(mainActivity, TopFloatingWindowService.class);
        iFW.putExtra(OPERATION, OPERATION_HIDE);
        mainActivity.startService(iFW);
        bShown = false;
    }

    public TopFloatingWindowService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        homeList = getHomes();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message, so no check can touch the view after it
        // is removed below.
        mHandler.removeCallbacksAndMessages(null);
        if (isAdded) {
            wm.removeView(floatingView);
            isAdded = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing extra counts as show; any value other than the two operations does nothing.
        int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
        switch (operation) {
            case OPERATION_SHOW:
                // Removing first keeps a single check loop even when show is sent repeatedly.
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
                break;
            case OPERATION_HIDE:
                // Stops the loop; the remove message then detaches the view once.
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                mHandler.sendEmptyMessage(HANDLE_REMOVE_ACTIVITY);
                break;
        }
        // If the system kills the service it is not recreated until another Show or Hide starts
        // it.
        return START_NOT_STICKY;
    }

    private void createFloatView() {
        floatingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floatprinter, null);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Size and starting offset are raw pixels with no dp conversion.
        params.width = 380;
        params.height = 120;
        params.x = 10;
        params.y = 400;

        // Same drag as the other panel: the window moves to its position at DOWN plus the finger's
        // total offset, e.g. from (10,400) with a drag of (+30,-50) to (40,350).
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            int paramX, paramY, lastX, lastY;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        wm.updateViewLayout(floatingView, params);
                        break;
                }
                return true;
            }
        });
        // The view is attached before the first check runs; if the top app is not a home package,
        // that check removes it again.
        wm.addView(floatingView, params);
        isAdded = true;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     *
     * @return 返回包含所有包名的字符串列表
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 判断当前界面是否是桌面
     */
    public boolean isHome() {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        // An empty running task list is treated as not home.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti == null || rti.isEmpty()) {
            return false;
        }
        // homeList is set in onCreate, which runs before onStartCommand, so it exists before any
        // check message is handled.
        return homeList.contains(rti.get(0).topActivity.getPackageName());
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CHECK_ACTIVITY:
                    if (isHome()) {
                        if (!isAdded) {
                            wm.addView(floatingView, params);
                            isAdded = true;
                        }
                    } else {
                        if (isAdded) {
                            wm.removeView(floatingView);
                            isAdded = false;
                        }
                    }
                    // Re-posting after every check keeps the one-second loop alive until hide or
                    // onDestroy removes the pending message.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                    break;
                case HANDLE_REMOVE_ACTIVITY:
                    // Removes the view once and does not re-post, so the panel stays away until
                    // the next show.
                    if (isAdded) {
                        wm.removeView(floatingView);
                        isAdded = false;
                    }
                    break;
            }
        }
    };
}
