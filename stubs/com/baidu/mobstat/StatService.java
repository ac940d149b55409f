/* Stand-in for Baidu Mobile Statistics' StatService (not served by any registry here): does nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
    }
}
