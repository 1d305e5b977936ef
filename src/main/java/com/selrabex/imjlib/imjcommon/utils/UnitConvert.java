/*
 * Converts between screen pixels, dp, sp, millimetres and printer dots, and maps rotations between
 * degrees and Surface.ROTATION codes. init(Application) reads the default display's metrics,
 * system bar heights and real size once into public static fields guarded by binited. Most helpers
 * without a Context call the private init() first, so the cache fills lazily from IMJApplication.
 * The Context overloads read that context's metrics and bypass the cache. Printer conversions
 * share m_curPrintDPI, which defaults to 203 and changes only through setCurPrintDPI or direct
 * assignment.
 */
package com.selrabex.imjlib.imjcommon.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 单位转换类
 */
public class UnitConvert {

    public static int mdensityDpi;
    public static float mdensity, mscaledDensity;
    public static DisplayMetrics displaysMetrics;
    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * 屏幕实际的寬度
     */
    public static int mPhysicalWidth, mPhysicalHeight;
    public static int mStatusBarHeight;
    public static int mNavigationBarHeight;
    public static boolean mHasNavigationBar;
    /**
     * Once true, init does nothing, so the cached fields keep the values from the first call even
     * if the display configuration later changes.
     */
    public static boolean binited = false;

    // ----------------------以下是打印机相关的功能
    /**
     * 全局缓存打印机的分辨率
     */
    public static float m_curPrintDPI = 203.0f;

    public static void init(Application application) {
        if (!binited) {
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            displaysMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaysMetrics);

            mScreenHeight = displaysMetrics.heightPixels;
            mScreenWidth = displaysMetrics.widthPixels;
            mdensity = displaysMetrics.density;
            mdensityDpi = displaysMetrics.densityDpi;
            mscaledDensity = displaysMetrics.scaledDensity;

            // 这是获取竖屏状态栏的高度
            int resourceId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimen is not found, so the height falls back
            // to 0 instead of reading resource 0.
            if (resourceId > 0) {
                mStatusBarHeight = application.getResources().getDimensionPixelSize(resourceId);
            } else {
                mStatusBarHeight = 0;
            }
            // 这是获取竖屏导航栏的高度
            resourceId = application.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mNavigationBarHeight = application.getResources().getDimensionPixelSize(resourceId);
            } else {
                mNavigationBarHeight = 0;
            }

            // 这是获取真实屏幕宽和高
            Point realSize = new Point();
            // getRealSize includes the area taken by system decorations, while getMetrics reports
            // only the usable area; on older releases the hidden getRawWidth/getRawHeight are
            // reached by reflection for the same raw size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(realSize);
            } else {
                Display display = wm.getDefaultDisplay();

                int widthPixels = 0;
                int heightPixels = 0;
                Method mGetRawW = null;
                Method mGetRawH = null;
                try {
                    mGetRawW = Display.class.getMethod("getRawWidth");
                    mGetRawH = Display.class.getMethod("getRawHeight");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                if (mGetRawW != null && mGetRawH != null) {
                    try {
                        widthPixels = (Integer) mGetRawW.invoke(display);
                        heightPixels = (Integer) mGetRawH.invoke(display);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // If the lookup fails or invoke throws, both sizes stay 0. The real height is then below the logical
                // height, so mHasNavigationBar ends up false.
                realSize.set(widthPixels, heightPixels);
            }

            mPhysicalWidth = realSize.x;
            mPhysicalHeight = realSize.y;
            // The bar is counted only if the real height exceeds the logical height by at least
            // the bar height; e.g. logical 1920 plus bar 144 needs real height of 2064 or more,
            // and a bar height of 0 always gives false.
            mHasNavigationBar = (mPhysicalHeight >= mScreenHeight + mNavigationBarHeight) && (mNavigationBarHeight > 0);

            Clog.v("屏幕：" + "物理(" + mPhysicalWidth + "*" + mPhysicalHeight + "),逻辑(" + mScreenWidth + "*" + mScreenHeight + "),密度:"
                    + mdensity + ",状态行=" + mStatusBarHeight + ",导航栏=" + mNavigationBarHeight + "(" + (mHasNavigationBar ? "有" : "无") + ")");

            // Set only after every field is filled, so an exception earlier in the block leaves
            // binited false and the next call retries.
            binited = true;
        }

    }

    /**
     * Lets the conversion helpers work without an explicit init call, as long as IMJApplication
     * can supply the application.
     */
    private static void init() {
        if (!binited) {
            init(IMJApplication.getApplication());
        }
    }

    public static DisplayMetrics getDisplaysMetrics() {
        init();
        return displaysMetrics;
    }

    public static int dp2px(final float dpValue) {
        init();
        final float scale = mdensity;
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the given context's density rather than the cached value, so it neither needs nor
     * triggers init.
     */
    public static int dp2px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(final float spValue) {
        init();
        final float fontScale = mscaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int sp2px(final Context context, final float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2dp(final float pxValue) {
        init();
        final float scale = mdensity;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // ----以下是打印机相关功能-------------------
    public static int mm2PrintPX(float mm) {
        // Millimetres are divided by 25.4 to get inches, then scaled by the printer dpi; 10 mm at
        // 203 dpi gives 79.92 + 0.5 → 80 dots.
        return (int) ((mm * m_curPrintDPI) / 25.40f + 0.5f);
    }

    public static float mm2PrintPXfloat(float mm) {
        // Keeps the 0.5 offset without truncating, so 10 mm at 203 dpi returns 80.42.
        return (mm * m_curPrintDPI) / 25.40f + 0.5f;
    }

    public static float PrintPX2mm(float px) {
        return (px * 25.4f) / m_curPrintDPI;
    }

    public static void setCurPrintDPI(float dpi) {
        m_curPrintDPI = dpi;
        // Any dpi below 50, including 0 or negative values, is replaced by 203, which keeps the
        // divisor in PrintPX2mm positive.
        if (dpi < 50) {
            m_curPrintDPI = 203;
        }
    }

    /**
     * 计算profile 大小文件到profile xml 文件中，都采用float ，然后采用Math.ceil 向 上取整
     * 
     * @param fscale profile xml 的文件保存的都折算成1%了
     */
    public static int onePercentmm(float fscale) {
        // The value is scaled to hundredths and rounded up, e.g. 0.123 becomes 12.3 and then 13.
        return Math.round((float) Math.ceil(fscale * 100f));
    }

    // ---以下单位转换是在普通需求下，默认采用dpi 屏幕分辨率的转换
    /**
     * mm 转换为屏幕上实际的像素（采用屏幕的dpi）
     */
    public static float MM2Px(float mm) {
        init();
        // At 480 dpi, 25.4 mm is one inch and gives 480 px.
        return (mm / 25.4f) * mdensityDpi;
    }

    public static float MM2Px(Context context, float mm) {
        return (mm / 25.4f) * context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕像素转换为mm
     */
    public static float Px2MM(float px) {
        init();
        return (px / mdensityDpi) * 25.4f;
    }

    /**
     * 偏移坐标换算,依照屏幕要画的目标跟打印机相对
     * 
     * @param printerdpi 打印机的分辨率
     */
    public static float ScreenPrinterScale(float printerdpi) {
        // Calls the public init directly; the binited guard still makes repeat calls cheap.
        init(IMJApplication.getApplication());
        return printerdpi / mdensityDpi;
    }

    /**
     * 换算方向，将逻辑方向转换为实际屏幕中的标准方向
     * 
     * @param angle 屏幕获取到的角度
     * @return 可以用于画板的标准角度
     */
    public static int rotation2angle(int angle) {
        if (angle < 0) {
            angle += 360;
        }
        // Surface.ROTATION_90/180/270 are small codes, not degrees, so this switch accepts either
        // form. Negative input is shifted by 360 only once: -90 gives 270, but -450 leaves -90,
        // whose Java remainder is -90 and falls through to 0, as does any value that is not a
        // right angle.
        switch (angle % 360) {
        case 0:
            return 0;
        case Surface.ROTATION_90:
        case 90:
            return 90;
        case Surface.ROTATION_180:
        case 180:
            return 180;
        case Surface.ROTATION_270:
        case 270:
            return 270;
        }
        return 0;
    }

    public static int angle2rotation(int angle) {
        if (angle < 0) {
            angle += 360;
        }
        // Same input handling as rotation2angle, but returns Surface.ROTATION codes instead of
        // degrees.
        switch (angle % 360) {
        case 0:
            return Surface.ROTATION_0;
        case Surface.ROTATION_90:
        case 90:
            return Surface.ROTATION_90;
        case Surface.ROTATION_180:
        case 180:
            return Surface.ROTATION_180;
        case Surface.ROTATION_270:
        case 270:
            return Surface.ROTATION_270;
        }
        return Surface.ROTATION_0;
    }

    /**
     * 转换设计器的分辨率为实际逻辑分辨率
     * 
     * @param prPxValue :设计器的分辨率
     * @param prDpi :设计器的分辨率
     */
    public static float PrPX2PX(float prPxValue, float prDpi) {
        init();
        // prPxValue divided by the printer dpi gives inches, times screen dpi gives screen px,
        // then scaled by prDpi; 203 at printer 203, screen 480, prDpi 1 gives 480.5.
        float scale = (prPxValue / UnitConvert.m_curPrintDPI) * mdensityDpi;
        return (scale * prDpi) + 0.5f;
    }

    /**
     * 转换实际逻辑分辨率为设计器的分辨率
     * 
     * @param pxValue :逻辑分辨率值
     * @param prDpi :设计的dpi
     */
    public static float PX2PrPX(float pxValue, float prDpi) {
        init();
        // Inverse of PrPX2PX: 480 px with prDpi 1, screen 480 and printer 203 gives 203.5,
        // including the 0.5 offset.
        return (((pxValue / prDpi) / mdensityDpi) * UnitConvert.m_curPrintDPI + 0.5f);
    }

    // -----------------------------------------以下是曾经的旧框架兼容方法，不推荐使用
    /**
     * 老的mm转换为屏幕实际的像素（采用屏幕的dpi，在图形编辑里面没有设置打印机的时候使用 ）
     */
    public static float MM2Px(float mm, float mDisplayDpi) {
        // Takes the dpi from the caller, so it neither calls init nor reads the cache.
        return (mm / 25.4f) * mDisplayDpi;
    }

    public static float MM2dp(float mm) {
        // 160 is the baseline density at which 1 dp equals 1 px, so 25.4 mm gives 160 dp.
        return (mm / 25.4f) * 160;
    }

    /**
     * 老的像素转换为屏幕实际的mm（不推荐使用），如果编辑模式，都采用转换为打印机的px
     */
    public static float Px2MM(float px, float mDisplayDpi) {
        return (px / mDisplayDpi) * 25.4f;
    }

    /**
     * 老的画笔转换为作用于当前view的需要转换的角度，在原有方向上叠加旋转
     */
    public static int rotate(int oldangle, int rotate) {
        // Degree values add rotate directly, while ROTATION codes 1 to 3 are first replaced by
        // their degrees. Any other value resets to 0 and discards rotate.
        switch (oldangle) {
        case 0:
            oldangle += rotate;
            break;
        case 90:
            oldangle += rotate;
            break;
        case 180:
            oldangle += rotate;
            break;
        case 270:
            oldangle += rotate;
            break;
        case Surface.ROTATION_90:
            oldangle = rotate + 90;
            break;
        case Surface.ROTATION_180:
            oldangle = rotate + 180;
            break;
        case Surface.ROTATION_270:
            oldangle = rotate + 270;
            break;
        default:
            oldangle = 0;
            break;
        }
        // One adjustment each way keeps results in 0 to 359 only for sums from -360 to 719; e.g.
        // 270 + 180 = 450 becomes 90, and ROTATION_270 with rotate 90 gives 360, which becomes 0.
        if (oldangle < 0) {
            oldangle += 360;
        }
        if (oldangle >= 360) {
            oldangle -= 360;
        }
        return oldangle;
    }

}
