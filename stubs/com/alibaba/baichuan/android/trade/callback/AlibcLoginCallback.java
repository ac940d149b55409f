/* Stand-in for Alibaba Baichuan's sign-in callback (not served by any registry here). */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess(int result, String openId, String userNick);
}
