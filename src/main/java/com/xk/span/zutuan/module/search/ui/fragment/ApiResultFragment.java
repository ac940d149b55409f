/*
 * Shows the shop-side search results for one keyword, a page at a time, in one of three kinds.
 * Each kind is parsed into its own model and shown in one of two adapters. onCreateView reads the
 * keyword, builds both adapters with one shared click handler and loads page 1. The radio group,
 * pull-to-refresh and load-more each change the shared type and page fields before calling load
 * again. load posts the keyword, page and kind, parses the answer on the network thread by the
 * kind captured at request time, and appends the rows on the main thread only while that kind is
 * still selected.
 */
package com.xk.span.zutuan.module.search.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.adapter.BaseGoodsAdapter;
import com.xk.span.zutuan.common.ui.util.ToastUtil;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.NetworkUtil;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.module.search.ui.adapter.GenericGoodsAdapter;
import com.xk.span.zutuan.module.search.ui.adapter.GoodsAdapter;

import java.io.IOException;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import model.Request.ApiRequest;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The shop side's search results for a keyword, in pages. Its kinds: 0 all (AlisearchData, in
 * GoodsAdapter), 1 with coupons (TbGoodsSearchData) and 2 at a discount (TkSearchData), both in
 * GenericGoodsAdapter.
 */
public class ApiResultFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Read from the arguments in onCreateView before the first load; newInstance is how a caller
     * supplies it.
     */
    private String keyword;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GoodsAdapter goodsAdapter;
    /**
     * Holds the rows of kinds 1 and 2 as plain Objects, because the two kinds use different bean
     * classes; the click handler tells them apart with instanceof.
     */
    private GenericGoodsAdapter<Object> genericAdapter;
    /**
     * The selected kind, 0, 1 or 2, set by the radio group. load reads it when building a request,
     * and the main-thread step compares the answer's kind against it.
     */
    private int type = 0;
    /**
     * 1-based number of the next page to request. It goes back to 1 on refresh and on a change of
     * kind, and only load-more advances it.
     */
    private int page = 1;
    /**
     * True when the last page came back full (at least PAGE_SIZE rows), so another page may exist.
     * It starts false, so load-more is refused until the first page has arrived.
     */
    private boolean hasMore;

    /**
     * The keyword travels in the argument bundle so it survives the fragment being recreated;
     * onCreateView reads it back under the same "keyword" key.
     */
    public static ApiResultFragment newInstance(String keyword) {
        ApiResultFragment fragment = new ApiResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_api_result, container, false);
        keyword = getArguments().getString("keyword");
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.refresh_search);
        // Uses AppResultFragment's setup so both result lists get the same refresh header and
        // load-more view.
        AppResultFragment.initRefresh(refreshLayout, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy_search);
        // One column here, against AppResultFragment's two.
        recyclerView.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));

        BaseGoodsAdapter.OnItemClickListener clickListener = new BaseGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // Each kind stores its item id under a different getter. Any item that is neither
                // of the first two bean classes is cast as a kind-2 bean.
                long itemId;
                if (item instanceof AlisearchData.DataBean.PageListBean) {
                    itemId = ((AlisearchData.DataBean.PageListBean) item).getAuctionId();
                } else if (item instanceof TbGoodsSearchData.ResultsBean) {
                    itemId = ((TbGoodsSearchData.ResultsBean) item).getNum_iid();
                } else {
                    itemId = ((TkSearchData.ResultsBean) item).getNum_iid();
                }
                AppResultFragment.openItem(getActivity(), itemId);
            }
        };
        goodsAdapter = new GoodsAdapter();
        goodsAdapter.setContext(getActivity(), getActivity());
        goodsAdapter.setOnItemClickListener(clickListener);
        genericAdapter = new GenericGoodsAdapter<>();
        genericAdapter.setContext(getActivity(), getActivity());
        genericAdapter.setOnItemClickListener(clickListener);
        // Kind 0 is selected at start, so its adapter is shown first.
        recyclerView.setAdapter(goodsAdapter);

        ((RadioGroup) view.findViewById(R.id.rg_search_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the coupon and discount buttons maps to kind 0.
                type = checkedId == R.id.rb_type_coupon ? 1 : checkedId == R.id.rb_type_discount ? 2 : 0;
                // Both adapters are cleared, so a later switch back does not show rows from
                // before. type is set before load, so the request and the later kind check agree.
                goodsAdapter.clear();
                genericAdapter.clear();
                recyclerView.setAdapter(type == 0 ? goodsAdapter : genericAdapter);
                page = 1;
                load();
            }
        });
        load();
        return view;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh starts again from page 1 and drops the shown rows before the reload appends the
        // new first page.
        page = 1;
        goodsAdapter.clear();
        genericAdapter.clear();
        load();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the refresh layout that no load-more started, so it shows no
        // loading state.
        if (!hasMore) {
            return false;
        }
        // page is advanced first because load reads it to build the request.
        page++;
        load();
        return true;
    }

    private void load() {
        final Activity activity = getActivity();
        // With no network, load only shows a toast and ends both loading states so the spinner
        // does not stay up.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show("网络异常，请检查网络");
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();
            return;
        }
        // The kind is captured now because type may change while the request is in flight; parsing
        // and the stale-answer check both use this copy.
        final int requestType = type;
        final byte[] body = ApiRequest.newBuilder().setKeyword(keyword).setPage(page).setType(requestType)
                .build().toByteArray();
        // The callbacks arrive off the main thread, so a failure goes through endLoading, which
        // posts back to the main thread.
        HttpClient.post(activity, body, "http://app.host.example/api/apisearch", new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                AppResultFragment.endLoading(activity, refreshLayout);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A null result means the answer cannot be used; the callback then returns without
                // touching the adapters.
                byte[] answer = ResponseDecoder.decode(activity, activity, refreshLayout, response, body);
                if (answer == null) {
                    return;
                }
                String json = new String(answer, "UTF-8");
                final List<?> items;
                // Each kind has its own JSON shape: kind 0 nests its rows under data.pageList, and
                // kinds 1 and 2 keep them under results.
                if (requestType == 0) {
                    items = new Gson().fromJson(json, AlisearchData.class).getData().getPageList();
                } else if (requestType == 1) {
                    items = new Gson().fromJson(json, TbGoodsSearchData.class).getResults();
                } else {
                    items = new Gson().fromJson(json, TkSearchData.class).getResults();
                }
                activity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // An answer for a kind no longer shown is dropped.
                        if (!isAdded() || requestType != type) {
                            return;
                        }
                        // Example: with PAGE_SIZE 20, a page of 20 rows sets hasMore and footer
                        // mode 0; a page of 7 clears hasMore and sets footer mode 1.
                        hasMore = items.size() >= AppResultFragment.PAGE_SIZE;
                        if (requestType == 0) {
                            goodsAdapter.addItems((List<AlisearchData.DataBean.PageListBean>) items);
                            goodsAdapter.setFooterMode(hasMore ? 0 : 1);
                        } else {
                            genericAdapter.addItems((List<Object>) items);
                            genericAdapter.setFooterMode(hasMore ? 0 : 1);
                        }
                        // Both states are ended because the same load serves both refresh and
                        // load-more.
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                    }
                });
            }
        });
    }
}
