/*
 * A paged goods list shared by the home tabs. Subclasses supply the request bytes for a page and
 * may change the list type or how a page is added. onCreateView sets up the refresh layout, layout
 * manager and adapter, then loads page 1. load posts the request and applies the answer on the UI
 * thread, and the two refresh callbacks move the page counter before calling load. The page
 * counter, hasMore and dateTime are shared by all of these and by subclasses.
 */
package com.xk.span.zutuan.module.main.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.ItemClickHelper;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.main.ui.adapter.ShopGoodsAdapter;

import java.io.IOException;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import model.Pid;
import model.ShopInfor;
import okhttp3.Call;
import okhttp3.Response;

/**
 * A page of goods from /api/item in ShopGoodsAdapter: pull-to-refresh starts again at page 1,
 * loading more appends pages of 20 until a short one, a row opens its item.
 */
public abstract class GoodsListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    protected final ShopGoodsAdapter adapter = new ShopGoodsAdapter();
    protected RecyclerView recyclerView;
    protected TextView titleText;
    protected BGARefreshLayout refreshLayout;
    /**
     * The server time from the last answer, empty until one arrives; item clicks judge sale times
     * against it.
     */
    protected String dateTime = "";
    /**
     * The next page to request, counted from 1; refresh resets it to 1 and loading more raises it.
     */
    private int page = 1;
    /**
     * Becomes false once an answer holds fewer than 20 items, which stops further loading more.
     */
    protected boolean hasMore = true;

    /** The list request for the given page. */
    protected abstract byte[] buildRequest(ItemListRequest request, int page);

    /** ShopGoodsAdapter's list type: 0 a grid, 1 a list, 2 the rush-sale list. */
    protected int listType() {
        return 0;
    }

    /** Adds a received page to the adapter. */
    protected void showItems(List<Pid.ItemModel> items) {
        adapter.addItems(items);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_goods_list, container, false);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        refreshLayout.setIsShowLoadingMoreView(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_goods);
        titleText = (TextView) view.findViewById(R.id.text_list_title);
        // Type 0 gets a two-column grid; any other type gets a single column.
        recyclerView.setLayoutManager(listType() == 0
                ? new CusGridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        adapter.attach(getActivity(), getActivity());
        adapter.setListType(listType());
        adapter.setItemClickListener(new ShopGoodsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Pid.ItemModel item) {
                // The coupon flag is true when the shown price exceeds EHY price by more than
                // 1000. For example, 5000 and 3900 differ by 1100, so the flag is true; a gap of
                // exactly 1000 gives false.
                boolean coupon = (item.getShowPrice() - item.getEHYPrice()) > 1000;
                // Uses dateTime from the last loaded page, so the sale state is judged by the
                // server's time rather than the device's.
                int state = DateUtil.compareSealTime(dateTime, item.getSealStartTime(), item.getSealEndTime());
                ItemClickHelper helper = new ItemClickHelper(getActivity());
                helper.openItem(getActivity(), coupon, item, state);
                helper.reportClick(item.getId(), item.getItemId());
            }
        });
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    protected void load() {
        final byte[] request = buildRequest(new ItemListRequest(getActivity()), page);
        HttpClient.post(getActivity(), request, "http://server.example/api/item", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // The fragment may have been detached while the request ran; without an activity
                // there is nothing to decode into or update.
                if (getActivity() == null) {
                    return;
                }
                byte[] bytes = ResponseDecoder.decode(getActivity(), getActivity(), refreshLayout, response, request);
                // A null result means the answer is unusable, and the list is left as it was.
                if (bytes == null) {
                    return;
                }
                final ShopInfor.ShopInfoData data = ShopInfor.ShopInfoData.parseFrom(bytes);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the list, so a refresh does not append duplicates; later
                        // pages append.
                        if (page == 1) {
                            adapter.clearItems();
                        }
                        dateTime = data.getDateTime();
                        adapter.setNowDate(dateTime);
                        // A full page of 20 means more may follow. For example, 20 items set
                        // hasMore and footer state 0, while 13 items clear it and set state 1.
                        hasMore = data.getDataCount() == 20;
                        adapter.setFooterState(hasMore ? 0 : 1);
                        showItems(data.getDataList());
                        adapter.notifyDataSetChanged();
                        // Both are ended because the same load serves refresh and load-more, and
                        // either one may be in progress.
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }
                });
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts from page 1, which the answer handler uses as its cue to clear
        // the old items.
        page = 1;
        load();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing to load, so it does not run a
        // load-more.
        if (!hasMore) {
            return false;
        }
        page++;
        load();
        return true;
    }
}
