package com.xk.span.zutuan.module.share.data;

import android.content.Context;
import android.os.Handler;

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
 * The app's share settings of one type (its target link and whether to show the short link and
 * the token) with the short-link services, from the server.
 */
public class ShareConfigManager {

    public interface FinishCallback {
        void finish(AppShare.AppShareModel appShare, List<AppShare.LinkInfo> links);
    }

    private static final ShareConfigManager INSTANCE = new ShareConfigManager();

    public static ShareConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the settings of type and calls callback through handler once they arrive; nothing
     * is called when the request fails.
     */
    public void requestAppShare(Context context, final Handler handler, int type, final FinishCallback callback) {
        final byte[] request = ApiRequest.newBuilder().setType(type).build().toByteArray();
        HttpClient.post(context, request, "http://app.shop.example/api/appshare", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] body = ResponseDecoder.decode(null, null, null, response, request);
                if (body == null) {
                    return;
                }
                final AppShare.AppShareData data = AppShare.AppShareData.parseFrom(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.finish(data.getAppShare(), data.getLinkInfoList());
                    }
                });
            }
        });
    }
}
