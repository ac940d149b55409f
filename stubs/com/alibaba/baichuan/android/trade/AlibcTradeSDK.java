/* Stand-in for Alibaba Baichuan's trade SDK (not served by any registry here): does nothing. */
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {
    public static void destory() {
    }
}
