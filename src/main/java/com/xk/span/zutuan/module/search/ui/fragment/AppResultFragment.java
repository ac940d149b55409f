/*
 * Shows the app's own search results for one keyword as a two-column grid, a page at a time. It
 * also holds the helpers that ApiResultFragment reuses: the page size, item opening, refresh setup
 * and ending the loading states. onCreateView reads the keyword, sets up the grid and loads page
 * 1. Pull-to-refresh resets to page 1, and load-more advances the page only while hasMore is set.
 * load posts the keyword and page, parses the JSON answer on the network thread and appends the
 * rows on the main thread.
 */
package com.xk.span.zutuan.module.search.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.util.ToastUtil;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.NetworkUtil;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.module.search.ui.adapter.SearchResultAdapter;

import java.io.IOException;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import model.Request.ApiRequest;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The app's own search results for a keyword, in pages, as a two-column grid.
 */
public class AppResultFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * The number of rows in a full page. A page with fewer rows is taken as the last one, both
     * here and in ApiResultFragment.
     */
    static final int PAGE_SIZE = 20;
    /**
     * The prefix to which openItem appends the numeric item id.
     */
    static final String ITEM_URL = "https://item.taobao.com/item.htm?id=";

    private String keyword;
    private BGARefreshLayout refreshLayout;
    private SearchResultAdapter adapter;
    /**
     * 1-based number of the next page to request.
     */
    private int page = 1;
    /**
     * Set from the size of each answer. It is false until the first page arrives, which keeps
     * load-more off until then.
     */
    private boolean hasMore;

    public static AppResultFragment newInstance(String keyword) {
        AppResultFragment fragment = new AppResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens the item's page on the shop. */
    static void openItem(Activity activity, long itemId) {
        // Example: id 123 gives the prefix followed by 123, and the view intent goes to whatever
        // app handles that address.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ITEM_URL + itemId)));
    }

    /** Sets up refreshLayout's pull-to-refresh and load-more for delegate. */
    static void initRefresh(BGARefreshLayout refreshLayout, BGARefreshLayout.BGARefreshLayoutDelegate delegate) {
        refreshLayout.setDelegate(delegate);
        // The second argument turns on the holder's load-more footer, and setIsShowLoadingMoreView
        // makes the layout show it.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(refreshLayout.getContext(), true));
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    /** Ends refreshLayout's refreshing and loading-more states on the main thread. */
    static void endLoading(Activity activity, final BGARefreshLayout refreshLayout) {
        // Network callbacks run off the main thread, and the layout's views must be changed on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.endLoadingMore();
                refreshLayout.endRefreshing();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_search_result, container, false);
        keyword = getArguments().getString("keyword");
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.refresh_search);
        initRefresh(refreshLayout, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recy_search);
        // Two columns here, against ApiResultFragment's one.
        recyclerView.setLayoutManager(new CusGridLayoutManager(getActivity(), 2));
        adapter = new SearchResultAdapter();
        adapter.attach(getActivity(), getActivity());
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, GoodsSearchData.ResultBean.ItemsBean data) {
                // A tap opens the item's page by its item id.
                openItem(getActivity(), data.getItemid());
            }
        });
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh drops the shown rows and reloads from page 1.
        page = 1;
        adapter.clear();
        load();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves the layout with no load-more in progress.
        if (!hasMore) {
            return false;
        }
        page++;
        load();
        return true;
    }

    private void load() {
        final Activity activity = getActivity();
        // Without a network, load shows a toast and ends both loading states at once; the refresh
        // and load-more callbacks that call load already run on the main thread.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show("网络异常，请检查网络");
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();
            return;
        }
        // Unlike ApiResultFragment's request, no type is set here.
        final byte[] body = ApiRequest.newBuilder().setKeyword(keyword).setPage(page).build().toByteArray();
        HttpClient.post(activity, body, "http://app.host.example/api/search", new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                endLoading(activity, refreshLayout);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A null answer ends the callback with no change to the list.
                byte[] answer = ResponseDecoder.decode(activity, activity, refreshLayout, response, body);
                if (answer == null) {
                    return;
                }
                GoodsSearchData data = new Gson().fromJson(new String(answer, "UTF-8"), GoodsSearchData.class);
                // Parsing happens on the network thread; only the adapter update is posted to the
                // main thread.
                final List<GoodsSearchData.ResultBean.ItemsBean> items = data.getResult().getItems();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the answer arrives; its list is
                        // then left alone.
                        if (!isAdded()) {
                            return;
                        }
                        // Example: 20 rows set hasMore and footer state 0; 13 rows clear it and
                        // set footer state 1, after which load-more returns false.
                        hasMore = items.size() >= PAGE_SIZE;
                        adapter.setCurrentTime(System.currentTimeMillis());
                        adapter.addItems(items);
                        adapter.setFooterState(hasMore ? 0 : 1);
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                    }
                });
            }
        });
    }
}
