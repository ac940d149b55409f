package com.xk.span.zutuan.common.util;

import android.content.Context;

import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.common.constants.PrefKeys;

public class UrlUtil {

    /**
     * Fills "{openid}" with the stored openid ("" when none is) and "{channel}" with the app's
     * channel.
     */
    public static String processUrl(Context context, String url) {
        String openId = (String) SharedPrefUtil.get(context, PrefKeys.LoginKey.STRING_OPENID.key, "",
                PrefKeys.LoginKey.STRING_OPENID.prefName);
        return url.replace("{openid}", openId).replace("{channel}", MainApplication.channel);
    }
}
