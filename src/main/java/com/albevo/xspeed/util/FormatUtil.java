package com.albevo.xspeed.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtil {

    /***
     * 四舍五入小数
     */
    public static double round(double value, int newScale) {
        // Rounds half up at newScale digits, e.g. round(2.675, 2) gives 2.68, because valueOf uses
        // the double's shortest decimal text. A negative scale is rejected.
        if (newScale < 0) {
            throw new IllegalArgumentException();
        } else {
            BigDecimal bd;

            try {
                bd = BigDecimal.valueOf(value);
            } catch (Exception e) {
                return 0.0D;
            }

            bd = bd.setScale(newScale, RoundingMode.HALF_UP);
            return bd.doubleValue();
        }
    }

    /***
     * 格式化测试速度值
     */
    public static String formatSpeed(String value,int networkType){
        if ("--".equals(value)) { return value;}
        double speed = Double.parseDouble(value);
        // Network types 2 and 3 scale by 8/1000 and round to 2 places, e.g. "1250" becomes 10.0. Other
        // types return the parsed value unchanged. Any text other than "--" must parse as a
        // number.
        if (networkType == 2 || networkType == 3){
            speed = round((speed * 8) / 1000,2);
        }
        return String.valueOf(speed);
    }

}
