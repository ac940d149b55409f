/* Stand-in for Baidu Push's PushSettings (not served by any registry here): does nothing. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    public static void enableDebugMode(Context context, boolean debug) {
    }
}
