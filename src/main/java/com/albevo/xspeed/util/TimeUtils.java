/*
 * Counts whole hours or minutes from date1 to date2.
 */
package com.albevo.xspeed.util;

import android.text.format.DateUtils;

import java.util.Date;

/***
 * time util
 */
public class TimeUtils {

    /**
     * 计算时间差 小时
     */
    public static int differentHoursByMillisecond(Date date1,Date date2){
        long between = (date2.getTime() - date1.getTime());
        // Division truncates toward zero: 90 minutes gives 1 hour, and date2 earlier than date1
        // gives a negative result.
        return (int) (between / DateUtils.HOUR_IN_MILLIS);
    }
    /**
     * 计算时间差 分钟
     */
    public static int differentMinutesByMillisecond(Date date1,Date date2){
        long between = (date2.getTime() - date1.getTime());
        return (int) (between / DateUtils.MINUTE_IN_MILLIS);
    }
}
