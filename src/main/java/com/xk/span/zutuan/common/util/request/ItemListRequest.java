package com.xk.span.zutuan.common.util.request;

import android.content.Context;

import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.util.SharedPrefUtil;

import model.Request.ApiRequest;

/**
 * Encodes each request as a model.Request.ApiRequest. Every request carries the stored openid
 * ("1" when none is stored) unless its build method takes one.
 */
public class ItemListRequest {

    private final String openId;

    public ItemListRequest(Context context) {
        openId = (String) SharedPrefUtil.get(context, PrefKeys.LoginKey.STRING_OPENID.key, "1",
                PrefKeys.LoginKey.STRING_OPENID.prefName);
    }

    private ApiRequest.Builder request() {
        return ApiRequest.newBuilder().setOpenId(openId);
    }

    /**
     * @param pd     list kind; 5 makes id a theme
     * @param id     category (0 all) or theme
     * @param order  0 default, 1 sales, 2 price up, 3 price down, 4 and 5 newest first
     * @param filter item type, 0 any
     */
    public byte[] buildItemListRequest(int page, int pd, int id, int order, int filter) {
        return request().setPage(page).setPd(pd).setId(id).setOrder(order).setFilter(filter)
                .build().toByteArray();
    }

    public byte[] buildThemeRequest(int themeId) {
        return request().setId(themeId).build().toByteArray();
    }

    public byte[] buildItemPicRequest(long itemId) {
        return request().setItemId(itemId).build().toByteArray();
    }

    public byte[] buildDrawInitRequest() {
        return request().build().toByteArray();
    }

    public byte[] buildDrawRecordRequest(int page) {
        return request().setPage(page).build().toByteArray();
    }

    public byte[] buildExchangeDrawRequest(String openid, int score) {
        return request().setOpenId(openid).setScore(score).build().toByteArray();
    }

    public byte[] buildProxyRequest() {
        return request().build().toByteArray();
    }

    public byte[] buildProxyApplyRequest(String wechat, String phone, String pass) {
        return request().setWeiXin(wechat).setPhone(phone).setPass(pass).build().toByteArray();
    }
}
