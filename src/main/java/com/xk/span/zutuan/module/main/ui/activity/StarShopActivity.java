/*
 * Shows a paged, sortable product list from the item list endpoint, with pull-to-refresh and
 * load-more driven by BGARefreshLayout. loadShopData builds a request from pageIndex, pageType and
 * sortType, posts it, and on the UI thread appends the decoded items to one GoodsAdapter. hasMore,
 * set from each page's size, decides whether a load-more gesture starts another request. The
 * filter popup and the time radio change sortType, clear the adapter and start a refresh, while
 * the grid and list icons swap the RecyclerView between two layout managers that share the same
 * adapter.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.ItemClickHelper;
import com.xk.span.zutuan.common.util.RecyclerViewUtil;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.SpaceItemDecoration;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.NetworkUtil;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.main.ui.adapter.GoodsAdapter;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;

import model.Pid;
import model.ShopInfor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 店铺商品列表界面
 */
public class StarShopActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {


    protected AutoLinearLayout backButton;

    protected RadioButton comprehensiveRadio;

    protected RadioButton timeRadio;

    protected RadioGroup filterGroup;

    protected ImageView gridButton;  // 网格图标按钮

    protected ImageView linearButton; // 列表图标按钮

    protected AutoRelativeLayout changeLayout; // 切换布局的布局

    protected TextView titleText;

    protected RecyclerView recyclerView;

    protected BGARefreshLayout refreshLayout;  // 下拉刷新的控件

    protected ImageView backTopButton; // 返回到顶部的控件

    protected TextView comprehensiveText;

    protected TextView salesText;

    protected TextView ascendingText;

    protected TextView descendingText;

    public AppConfig settings;  // 配置项

    public PrefsHelper prefs; // 本地存储工具
    private Handler handler = new Handler();

    private GoodsAdapter adapter; // 适配器
    private CusGridLayoutManager gridLayoutManager; // 网格布局管理器
    private PopupWindow filterPopup; // 筛选的popup
    private View filterPopupView; // 筛选的View
    public CusGridLayoutManager listLayoutManager; // 线性布局管理器

    /**
     * Page type sent with each request: starts at 1, switches to 2 when the first page of type 1
     * is empty, and goes back to 1 on every refresh.
     */
    int pageType = 1;
    /**
     * One-based page number, raised before each load-more and stepped back when a load-more fails
     * or returns an empty page.
     */
    int pageIndex = 1;

    /**
     * Set from the size of the last page received and checked by
     * onBGARefreshLayoutBeginLoadingMore before raising pageIndex.
     */
    public boolean hasMore; // 是否还有更多数据

    /**
     * Sent as the fourth argument of buildItemListRequest and changed only in onClick.
     */
    int sortType = 0; // 排序方式：0 综合，1 销量，2 升序，3 降序，5 时间

    /**
     * Without the super call the view hierarchy state is not written to the bundle, so a recreated
     * screen starts again from onCreate and page 1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_star_shop);
        // initViews must run first, because initRefresh and loadShopData both use refreshLayout
        // and adapter, which it assigns.
        initViews();
        initRefresh();
        loadShopData();

    }
    private void initRefresh(){
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After a 300 ms delay, paging is reset and the list cleared, so the pageType fallback in
        // loadShopData can trigger again from page 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                pageType = 1;
                adapter.clearItems();
                loadShopData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true keeps the layout in its loading-more state until loadShopData's callbacks
        // call endLoadingMore; false ends the gesture without a request.
        if (hasMore) {
            pageIndex++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadShopData();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    // 获取店铺数据 并展示
    public void loadShopData() {

        if (NetworkUtil.isNetworkAvailable(StarShopActivity.this)) {
            final ItemListRequest request = new ItemListRequest(StarShopActivity.this);
            // Arguments are page, page type, 0, sort type and 0; the body is kept final so
            // ResponseDecoder.decode can be given the same bytes that were sent.
            final byte[] requestBody =request.buildItemListRequest(pageIndex,pageType,0,sortType,0);

            // The callbacks run off the UI thread, which is why every view and adapter change
            // below goes through runOnUiThread.
            HttpClient.post(StarShopActivity.this, requestBody, "http://app.shopapi.example/api/itemmid", new ResponseCallback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载更多失败时页码回退，下次仍取这一页
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            // Both indicators are ended because this callback cannot tell whether
                            // a refresh or a load-more started the request.
                            refreshLayout.endLoadingMore();
                            refreshLayout.endRefreshing();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A null body means nothing is parsed and no runnable is posted for this
                    // response.
                    byte[] body = ResponseDecoder.decode(StarShopActivity.this, StarShopActivity.this, refreshLayout, response, requestBody);
                    if (body != null) {
                        // Parsed on the callback thread; the results are held in final locals so
                        // the UI runnable can read them.
                        final ShopInfor.ShopInfoData result = ShopInfor.ShopInfoData.parseFrom(body);

                        final List<Pid.ItemModel> dataList = result.getDataList();

                        final String dateTime = result.getDateTime();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Empty first page of type 1: switch to type 2 and request page 1
                                // again, leaving the indicators running for that new request to
                                // end; for example 0 items at page 1 of type 1 leads to a request
                                // for page 1 of type 2.
                                if(pageType==1&&(dataList.size()==0)&&pageIndex==1){
                                    pageType=2;
                                    loadShopData();
                                    return;
                                }

                                // 类型 1、2 每页不足 20 条时视为没有更多
                                if(pageType==1||pageType==2){
                                    // A short page means the end: for example 12 items set hasMore
                                    // false and footer state 1, while exactly 20 set hasMore true
                                    // and footer state 0.
                                    if (dataList.size() < 20) {
                                        hasMore = false;
                                        adapter.setFooterState(1);
                                        if (pageIndex != 1) {
                                            // An empty page after the first is not appended;
                                            // pageIndex steps back so the next load-more asks for
                                            // the same page number again.
                                            if (dataList.size() == 0) {
                                                pageIndex--;
                                                refreshLayout.endRefreshing();
                                                refreshLayout.endLoadingMore();
                                                adapter.notifyDataSetChanged();
                                                return;
                                            }
                                        }
                                    } else {
                                        hasMore = true;
                                        adapter.setFooterState(0);
                                    }
                                }else {
                                    // Any other page type always reports more data, whatever the
                                    // page size.
                                    hasMore = true;
                                    adapter.setFooterState(0);
                                }

                                adapter.setCurrentTime(result.getDateTime());
                                adapter.appendItems(dataList);

                                adapter.notifyDataSetChanged();
                                // The listener is replaced on every response, so clicks use the
                                // dateTime of the latest page.
                                adapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, Pid.ItemModel item) {

                                        // Coupon flag is true when the show price exceeds the EHY
                                        // price by more than 1000, e.g. 5000 and 3500 give 1500,
                                        // so true; 4000 and 3500 give 500, so false.
                                        boolean coupon = (item.getShowPrice() - item.getEHYPrice()) > 1000;
                                        int state = DateUtil.compareSealTime(dateTime, item.getSealStartTime(), item.getSealEndTime()); // 根据时间计算所处阶段
                                        new ItemClickHelper(StarShopActivity.this).openItem(StarShopActivity.this, coupon, item, state);
                                        new ItemClickHelper(StarShopActivity.this).reportClick(item.getId(), item.getItemId());

                                    }
                                });
                                refreshLayout.endLoadingMore();
                                refreshLayout.endRefreshing();

                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_leftBack) {
            finish();
        } else if (v.getId() == R.id.zonghe) {
            // The comprehensive radio toggles the filter popup instead of sorting directly.
            if (!filterPopup.isShowing()) {
                filterPopup.showAsDropDown(v);
            } else {
                filterPopup.dismiss();
            }
        } else if (v.getId() == R.id.text_zh) {
            // Each popup choice copies its label onto the radio, closes the popup, sets sortType,
            // clears the list and starts a refresh that requests page 1.
            comprehensiveRadio.setText(comprehensiveText.getText());
            filterPopup.dismiss();
            sortType = 0;
            adapter.clearItems();
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.rb_time) {
            // The time radio sorts immediately and does not touch the popup or the radio's label.
            sortType = 5;//按时间排
            adapter.clearItems();
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_sales) {
            comprehensiveRadio.setText(salesText.getText());
            filterPopup.dismiss();
            sortType = 1;
            adapter.clearItems();
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_ascending) {
            comprehensiveRadio.setText(ascendingText.getText());
            filterPopup.dismiss();
            sortType = 2;
            adapter.clearItems();
            refreshLayout.beginRefreshing();

        } else if (v.getId() == R.id.text_descending) {
            comprehensiveRadio.setText(descendingText.getText());
            filterPopup.dismiss();
            sortType = 3;
            adapter.clearItems();
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.image_grid) {
            // The visible icon shows the current mode, so tapping the grid icon switches to the
            // list and tapping the list icon switches back to the grid.
            switchToList();
        } else if (v.getId() == R.id.image_linear) {
            switchToGrid();
        } else if (v.getId() == R.id.back_top) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void switchToGrid() {

        // The first visible position is read from the outgoing manager before the swap, so the
        // same item can be scrolled to in the new layout.
        int pos = listLayoutManager.findFirstVisibleItemPosition();

        gridButton.setVisibility(View.VISIBLE);
        linearButton.setVisibility(View.GONE);
        adapter.setLayoutType(0);
        // Setting the same adapter again drops the views that were built for the old layout type.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        RecyclerViewUtil.scrollToPosition(gridLayoutManager, recyclerView, pos);

        adapter.notifyDataSetChanged();

    }

    private void switchToList() {

        int pos = gridLayoutManager.findFirstVisibleItemPosition();
        gridButton.setVisibility(View.GONE);
        linearButton.setVisibility(View.VISIBLE);
        adapter.setLayoutType(1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(listLayoutManager);
        RecyclerViewUtil.scrollToPosition(listLayoutManager, recyclerView, pos);

        adapter.notifyDataSetChanged();

    }


    // 初始化界面
    private void initViews() {
        backButton = (AutoLinearLayout) findViewById(R.id.image_leftBack);
        backButton.setOnClickListener(this);

        comprehensiveRadio = (RadioButton) findViewById(R.id.zonghe);
        comprehensiveRadio.setOnClickListener(this);
        timeRadio = (RadioButton) findViewById(R.id.rb_time);
        timeRadio.setOnClickListener(this);

        filterGroup = (RadioGroup) findViewById(R.id.filter_gp);

        gridButton = (ImageView) findViewById(R.id.image_grid);
        gridButton.setOnClickListener(this);

        linearButton = (ImageView) findViewById(R.id.image_linear);
        linearButton.setOnClickListener(this);

        changeLayout = (AutoRelativeLayout) findViewById(R.id.change_layout);

        titleText = (TextView) findViewById(R.id.star_title);
        recyclerView = (RecyclerView) findViewById(R.id.recy_star);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        backTopButton = (ImageView) findViewById(R.id.back_top);
        backTopButton.setOnClickListener(this);

        filterPopupView = getLayoutInflater().inflate(R.layout.filter_popup, null);
        // A focusable popup that fills the width and wraps its content below the anchor view.
        filterPopup = new PopupWindow(filterPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        // An empty background drawable is set so that touches outside the popup can dismiss it.
        filterPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        comprehensiveText = (TextView) filterPopupView.findViewById(R.id.text_zh);
        comprehensiveText.setOnClickListener(this);
        salesText = (TextView) filterPopupView.findViewById(R.id.text_sales);
        salesText.setOnClickListener(this);
        ascendingText = (TextView) filterPopupView.findViewById(R.id.text_ascending);
        ascendingText.setOnClickListener(this);
        descendingText = (TextView) filterPopupView.findViewById(R.id.text_descending);
        descendingText.setOnClickListener(this);

        // Marks the comprehensive option as selected to match the initial sortType of 0.
        filterGroup.check(R.id.zonghe);

        settings = new AppConfig(this);
        // The configured title replaces the layout's title only when it is non-empty.
        if (settings.starTitle.length() > 0) {
            titleText.setText(settings.starTitle);
        }

        // Both modes use the same manager class: two spans for the grid, one span for the list.
        gridLayoutManager = new CusGridLayoutManager(this, 2);  // 布局管理器
        listLayoutManager = new CusGridLayoutManager(this, 1);

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GoodsAdapter();
        adapter.setHostContext(this, this);
        recyclerView.setAdapter(adapter);
        SpaceItemDecoration decoration = new SpaceItemDecoration(0);
        recyclerView.addItemDecoration(decoration);

        prefs = new PrefsHelper(StarShopActivity.this, "manager");

    }
}
