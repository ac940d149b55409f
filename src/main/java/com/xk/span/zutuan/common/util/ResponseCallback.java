package com.xk.span.zutuan.common.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The callback of every HttpClient request; subclasses call super in both methods.
 */
public class ResponseCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("HttpClient", call.request().url() + " failed", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }
}
