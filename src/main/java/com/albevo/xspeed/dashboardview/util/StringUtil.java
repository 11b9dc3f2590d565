package com.albevo.xspeed.dashboardview.util;

import java.math.BigDecimal;

/**
 * StringUtil用于处理字符串
 */
public class StringUtil{

    /**
     * 转化为两位的小数
     * @param num 传递过来的float
     * @return String的形式
     */
    public static String floatFormat(float num) {
        // BigDecimal(float) takes the float's exact binary value, so half-down only applies to
        // true ties; 1.005f is slightly below 1.005 and gives "1.00". NaN or infinity throws
        // NumberFormatException.
        return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }
}
