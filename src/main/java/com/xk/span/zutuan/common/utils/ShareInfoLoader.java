/*
 * Builds an ApiRequest from an item's id, the token flag and the share address, then posts it
 * through HttpClient. A successful answer is parsed as XsqgShareData, and its list and tkl go to
 * the Listener. The item can be any of several search-result bean types; itemIdOf chooses the id
 * getter by runtime type. A failed call reaches only ResponseCallback.onFailure, which logs it.
 */
package com.xk.span.zutuan.common.utils;

import android.content.Context;

import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import model.Pid;
import model.Request.ApiRequest;
import model.XsqgShare;
import okhttp3.Call;
import okhttp3.Response;

/**
 * An item's share pictures and, when asked for, its token, from the server.
 */
public class ShareInfoLoader {

    public interface Listener {
        void onLoaded(List<XsqgShare.XsqgShareModel> shares, String tkl);
    }

    /**
     * Calls listener on the network thread once the answer arrives; nothing when it fails.
     *
     * @param showTkl 1 asks for the token too
     */
    public void load(Context context, Serializable item, int showTkl, String shareUrl, final Listener listener) {
        final byte[] request = ApiRequest.newBuilder().setItemId(itemIdOf(item)).setShowTkl(showTkl)
                .setUrl(shareUrl).build().toByteArray();
        // Only the path and query of this address matter, because HttpClient.address swaps in the
        // scheme, host and port of the configured server.
        HttpClient.post(context, request, "http://app.shop.example/api/itemshare", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // ResponseCallback.onResponse is empty, so this call only keeps the rule that
                // subclasses call super.
                super.onResponse(call, response);
                // Null arguments make decode a plain filter: an unsuccessful or 205 answer returns
                // null and the listener is not called.
                byte[] body = ResponseDecoder.decode(null, null, null, response, request);
                if (body != null) {
                    // A body that is not an XsqgShareData makes parseFrom throw an IOException out
                    // of onResponse, and the listener is not called.
                    XsqgShare.XsqgShareData data = XsqgShare.XsqgShareData.parseFrom(body);
                    listener.onLoaded(data.getDataList(), data.getTkl());
                }
            }
        });
    }

    private static long itemIdOf(Serializable item) {
        if (item instanceof Pid.ItemModel) {
            return ((Pid.ItemModel) item).getItemId();
        } else if (item instanceof GoodsSearchData.ResultBean.ItemsBean) {
            return ((GoodsSearchData.ResultBean.ItemsBean) item).getItemid();
        } else if (item instanceof TbGoodsSearchData.ResultsBean) {
            return ((TbGoodsSearchData.ResultsBean) item).getNum_iid();
        } else if (item instanceof TkSearchData.ResultsBean) {
            return ((TkSearchData.ResultsBean) item).getNum_iid();
        } else if (item instanceof AlisearchData.DataBean.PageListBean) {
            return ((AlisearchData.DataBean.PageListBean) item).getAuctionId();
        }
        // A null item, or one of any other type, gives id 0, and the request is still sent with
        // that id.
        return 0;
    }
}
