package com.selrabex.imjlib.common;

import java.util.Calendar;

/**
 * 时间工具
 */
public class IMJTime {
    /**
     * Unit in which a time value is kept.
     */
    public enum TimeFormat {
        Millisecond,
        Second,
    }

    /** Day of the month, 1 to 31. */
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** True when today is not lastDay, e.g. on the first call (lastDay 0) or after midnight. */
    public static boolean hasChangeDay(int lastDay) {
        return getDay() != lastDay;
    }
}
