package com.xk.span.zutuan.module.main.ui.fragment;

import android.os.Bundle;

import com.xk.span.zutuan.common.util.request.ItemListRequest;

import java.util.Arrays;

/**
 * A channel's goods in one category, of one type, in the order chosen in the filter drawer.
 */
public class PdLiveFragment extends GoodsListFragment {

    /** The filter drawer's orders, at the order numbers the server takes. */
    static final String[] ORDERS = {"默认排序", "销量从多到少", "价格从低到高", "价格从高到低"};

    /**
     * @param paixu one of {@link #ORDERS}, or null for the default order
     * @param outId the channel's list kind, 0 for all goods
     */
    public static PdLiveFragment newInstance(int filter, int cat, String paixu, int outId) {
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        args.putInt("cat", cat);
        args.putInt("order", Math.max(0, Arrays.asList(ORDERS).indexOf(paixu)));
        args.putInt("outId", outId);
        PdLiveFragment fragment = new PdLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected byte[] buildRequest(ItemListRequest request, int page) {
        Bundle args = getArguments();
        return request.buildItemListRequest(page, args.getInt("outId"), args.getInt("cat"), args.getInt("order"), args.getInt("filter"));
    }
}
