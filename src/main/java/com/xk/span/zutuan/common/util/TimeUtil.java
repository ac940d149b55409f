/*
 * Returns the wall-clock time in epoch milliseconds.
 */
package com.xk.span.zutuan.common.util;

public class TimeUtil {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
