package com.xk.span.zutuan.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.http.HttpClient;

import java.io.IOException;

import model.Pid;
import model.Request.ApiRequest;
import okhttp3.Call;
import okhttp3.Response;

/**
 * What a tap on a goods row does: opens the item, or says that its sale is not on, and reports the
 * click to the server.
 */
public class ItemClickHelper {

    static final String COUPON_URL = "http://app.shopapi.example/coupon?itemId=";
    static final String ITEM_URL = "http://app.shopapi.example/item?itemId=";
    static final String CLICK_URL = "http://app.shopapi.example/api/click";

    private final Context context;

    public ItemClickHelper(Context context) {
        this.context = context;
    }

    /**
     * saleStatus as DateUtil.compareSealTime answers it: &gt; 0 (not started) and &lt; 0 (ended)
     * only show a toast; 0 opens the item's coupon page (coupon true) or its item page in the
     * system's viewer for web pages.
     */
    public void openItem(Activity activity, boolean coupon, Pid.ItemModel item, int saleStatus) {
        if (saleStatus != 0) {
            Toast.makeText(activity, saleStatus > 0 ? R.string.sale_not_started : R.string.sale_ended,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String url = (coupon ? COUPON_URL : ITEM_URL) + item.getItemId();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Posts the row's id and item id to the server's click report; the answer is not read.
     */
    public void reportClick(int id, long itemId) {
        byte[] body = ApiRequest.newBuilder().setId(id).setItemId(itemId).build().toByteArray();
        HttpClient.post(context, body, CLICK_URL, new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                response.close();
            }
        });
    }
}
