/*
 * Stand-in for Alibaba Baichuan's sign-in (AlibcLogin; not served by any registry here): showLogin
 * signs in at once, always as the same stand-in user.
 */
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {

    public static final String OPEN_ID = "standin-openid";

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        callback.onSuccess(0, OPEN_ID, "stand-in");
    }
}
