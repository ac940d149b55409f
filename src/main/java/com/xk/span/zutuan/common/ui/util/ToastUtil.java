package com.xk.span.zutuan.common.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xk.span.zutuan.MainApplication;

public class ToastUtil {

    /**
     * Shows a short toast on the main thread, from any thread.
     */
    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
