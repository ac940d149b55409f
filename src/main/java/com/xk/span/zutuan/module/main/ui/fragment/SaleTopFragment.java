/*
 * Requests list kind 0 and category 0 in order 1, shown as a single-column list of list type 1.
 */
package com.xk.span.zutuan.module.main.ui.fragment;

import com.xk.span.zutuan.common.util.request.ItemListRequest;

/**
 * The best sellers tab: all goods by sales.
 */
public class SaleTopFragment extends GoodsListFragment {

    @Override
    protected int listType() {
        return 1;
    }

    @Override
    protected byte[] buildRequest(ItemListRequest request, int page) {
        return request.buildItemListRequest(page, 0, 0, 1, 0);
    }
}
