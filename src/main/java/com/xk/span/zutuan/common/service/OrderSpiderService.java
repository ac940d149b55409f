/*
 * Each request runs on the IntentService worker thread. Unless the intent forces it, it stops
 * while the stored next-commit time is still ahead. Otherwise it builds a protobuf request from
 * the stored openid and the trade SDK's order ids and posts it. Only a successful response moves
 * the next-commit time forward, so a failed post leaves the commit due and the next start tries
 * again.
 */
package com.xk.span.zutuan.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.SharedPrefUtil;
import com.xk.span.zutuan.common.util.TimeUtil;
import com.xk.span.zutuan.common.util.http.HttpClient;

import java.io.IOException;
import java.util.List;

import model.Request;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Commits the signed-in user's order ids, as the trade SDK gives them, to the server and stores
 * the time of the next commit.
 */
public class OrderSpiderService extends IntentService {

    /** Orders are committed once a day at most. */
    static final long COMMIT_INTERVAL = 24 * 60 * 60 * 1000L;

    public OrderSpiderService() {
        super("OrderSpiderService");
    }

    /**
     * @param force commit even when the stored time of the next commit has not come yet
     */
    public static void startCommitOrderIdsService(Context context, boolean force) {
        Intent intent = new Intent(context, OrderSpiderService.class);
        // Read back in onHandleIntent under the same key; a missing extra counts as false.
        intent.putExtra("force", force);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final PrefsHelper prefs = new PrefsHelper(context, PrefKeys.OrderKey.LONG_ORDER_COMMIT_TIME.prefName);
        if (!intent.getBooleanExtra("force", false)
                && TimeUtil.getCurrentTime() < prefs.getLong(PrefKeys.OrderKey.LONG_ORDER_COMMIT_TIME.key)) {
            return;
        }
        // Falls back to "1" when no openid has been stored.
        String openId = (String) SharedPrefUtil.get(context, PrefKeys.LoginKey.STRING_OPENID.key, "1", PrefKeys.LoginKey.STRING_OPENID.prefName);
        List<String> orderIds = AlibcTradeSDK.getOrderIds(context);
        byte[] request = Request.ApiRequest.newBuilder().setOpenId(openId).addAllOrderIds(orderIds).build().toByteArray();
        HttpClient.post(context, request, "http://server.example/api/ordercommit", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // Example: a successful commit when getCurrentTime returns T stores T +
                    // 86,400,000, and non-forced starts before that time return early.
                    prefs.put(PrefKeys.OrderKey.LONG_ORDER_COMMIT_TIME.key, TimeUtil.getCurrentTime() + COMMIT_INTERVAL);
                }
            }
        });
    }
}
