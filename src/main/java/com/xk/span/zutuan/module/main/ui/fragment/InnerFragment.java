/*
 * Requests a goods list whose list kind and category come from the arguments set by newInstance,
 * with order and filter both 0.
 */
package com.xk.span.zutuan.module.main.ui.fragment;

import android.os.Bundle;

import com.xk.span.zutuan.common.util.request.ItemListRequest;

/**
 * A home page tab: the goods of one category of a list kind.
 */
public class InnerFragment extends GoodsListFragment {

    public static InnerFragment newInstance(int pd, int cat) {
        Bundle args = new Bundle();
        args.putInt("pd", pd);
        args.putInt("cat", cat);
        InnerFragment fragment = new InnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected byte[] buildRequest(ItemListRequest request, int page) {
        // Arguments must come from newInstance; otherwise getArguments is null.
        return request.buildItemListRequest(page, getArguments().getInt("pd"), getArguments().getInt("cat"), 0, 0);
    }
}
