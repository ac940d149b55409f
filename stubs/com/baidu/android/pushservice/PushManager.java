/* Stand-in for Baidu Push's PushManager (not served by any registry here): does nothing. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void disableLbs(Context context) {
    }
}
