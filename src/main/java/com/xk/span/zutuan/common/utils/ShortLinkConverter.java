package com.xk.span.zutuan.common.utils;

import android.content.Context;

import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;

import java.io.IOException;
import java.util.List;

import model.AppShare;
import model.Request.ApiRequest;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Shortens a link with the first of the short-link services the share settings list.
 */
public class ShortLinkConverter {

    public interface Listener {
        void onConverted(String link);
    }

    private final Context context;

    public ShortLinkConverter(Context context) {
        this.context = context;
    }

    /**
     * Calls listener on the network thread with the short link, or with url itself when there is
     * no service or it does not answer.
     */
    public void convert(List<AppShare.LinkInfo> services, final String url, final Listener listener) {
        if (services.isEmpty()) {
            listener.onConverted(url);
            return;
        }
        final byte[] request = ApiRequest.newBuilder().setUrl(url).build().toByteArray();
        HttpClient.post(context, request, services.get(0).getUrl(), new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                listener.onConverted(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] body = ResponseDecoder.decode(null, null, null, response, request);
                listener.onConverted(body == null ? url : AppShare.LinkInfo.parseFrom(body).getUrl());
            }
        });
    }
}
