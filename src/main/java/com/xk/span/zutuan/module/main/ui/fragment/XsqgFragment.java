package com.xk.span.zutuan.module.main.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xk.span.zutuan.R;

import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.request.ItemListRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Pid;

/**
 * The rush-sale tab: the goods on sale, then the header and those still to start. Its arguments,
 * or update, give the title (tag), the time the sale stages are read at (start, the server's time
 * when empty) and the goods item to show (index, its place in the first page as the server sends
 * it; -1 or none for the first row).
 */
public class XsqgFragment extends GoodsListFragment {

    /** The rush-sale list kind. */
    static final int PD_XSQG = 3;

    private final List<Pid.ItemModel> started = new ArrayList<>();
    private final List<Pid.ItemModel> upcoming = new ArrayList<>();
    /** Set until the first page after opening or update has been scrolled to index. */
    private boolean scrollPending;

    public void update(String tag, String start, int index) {
        args().putString("tag", tag);
        args().putString("start", start);
        args().putInt("index", index);
        scrollPending = true;
        titleText.setText(tag);
        onBGARefreshLayoutBeginRefreshing(refreshLayout);
    }

    private Bundle args() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollPending = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(args().getString("tag", getString(R.string.xsqg_title)));
        return view;
    }

    @Override
    protected int listType() {
        return 2;
    }

    @Override
    protected byte[] buildRequest(ItemListRequest request, int page) {
        return request.buildItemListRequest(page, PD_XSQG, 0, 0, 0);
    }

    @Override
    protected void showItems(List<Pid.ItemModel> items) {
        String start = args().getString("start", "");
        String now = start.isEmpty() ? dateTime : start;
        if (adapter.getItemCount() == 0) {
            started.clear();
            upcoming.clear();
        }
        for (Pid.ItemModel item : items) {
            (DateUtil.compareSealTime(now, item.getSealStartTime(), item.getSealEndTime()) > 0 ? upcoming : started).add(item);
        }
        adapter.clearItems();
        adapter.setNowDate(now);
        adapter.setExtraItems(started);
        adapter.addItems(started);
        // The header takes the row after the started goods.
        adapter.addItems(Collections.singletonList(Pid.ItemModel.getDefaultInstance()));
        adapter.addItems(upcoming);
        if (hasMore) {
            adapter.setFooterState(upcoming.isEmpty() ? 0 : 2);
        }
        if (scrollPending) {
            scrollPending = false;
            int index = args().getInt("index", -1);
            int row = 0;
            if (index >= 0 && index < items.size()) {
                row = started.indexOf(items.get(index));
                if (row < 0) {
                    row = started.size() + 1 + upcoming.indexOf(items.get(index));
                }
            }
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        }
    }
}
