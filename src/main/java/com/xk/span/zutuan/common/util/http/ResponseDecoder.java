package com.xk.span.zutuan.common.util.http;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.Response;

public class ResponseDecoder {

    /**
     * Returns the body's bytes for a successful answer other than 205 (nothing to report).
     * Otherwise returns null after ending refreshLayout's refreshing and loading-more states on the
     * main thread; refreshLayout may be null.
     */
    public static byte[] decode(Context context, Activity activity, final BGARefreshLayout refreshLayout,
                                Response response, byte[] request) throws IOException {
        if (response.isSuccessful() && response.code() != 205) {
            return response.body().bytes();
        }
        if (refreshLayout != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                }
            });
        }
        return null;
    }
}
