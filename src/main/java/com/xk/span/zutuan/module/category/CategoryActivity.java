/*
 * Shows a paged, pull-to-refresh product list for one category, with its query taken from the
 * launching intent. launch packs the ids and the order and filter types into extras; onCreate
 * reads them, builds the views and the sort popup, starts the first load for page 1, then wires
 * the refresh layout. loadData posts an encoded request, parses the reply in its callback and
 * applies it on the main thread through mainHandler or runOnUiThread. page, hasMore and orderType
 * are shared state: refresh and load-more set page just before loadData reads it, and the result
 * handlers may roll it back.
 */
package com.xk.span.zutuan.module.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.ItemClickHelper;
import com.xk.span.zutuan.common.util.RecyclerViewUpdater;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.SpaceItemDecoration;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.NetworkUtil;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.ui.widget.LoadingDialog;
import com.xk.span.zutuan.module.main.ui.adapter.ShopGoodsAdapter;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import model.Pid;
import model.ShopInfor;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {

    protected RadioButton comprehensiveButton;
    protected RadioButton timeButton;
    protected RadioGroup filterGroup;
    protected AutoLinearLayout filterTopLayout;
    protected RecyclerView recyclerView;
    protected BGARefreshLayout refreshLayout;
    protected AutoRelativeLayout changeLayout;
    protected TextView comprehensiveText;
    protected TextView salesText;
    protected TextView ascendingText;
    protected TextView descendingText;
    protected ImageView backTopButton;
    protected ImageView backButton;
    protected TextView titleText;

    /**
     * Query values read from the intent extras and sent with every request; only orderType changes
     * afterwards, through the sort taps.
     */
    private int pdId;
    private int categoryId;
    private int orderType;
    private int filterType;
    /**
     * Drop-down holding the four sort entries; built once in initViews and toggled by the
     * comprehensive button.
     */
    private PopupWindow filterPopup;
    private View filterPopupView;

    /**
     * Shown in initViews for the first load and hidden by loadData's result handlers.
     */
    public LoadingDialog loadingDialog;
    public AppConfig appConfig;

    CusGridLayoutManager layoutManager;
    ShopGoodsAdapter adapter;
    /**
     * The page asked for, from 1; refresh resets it to 1 and load-more adds 1.
     */
    int page = 1;
    /**
     * False until a response carries 20 or more items; load-more is refused while it is false, so
     * a short page ends paging until a refresh brings a full first page.
     */
    boolean hasMore;

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, the
     * main thread; the network callbacks use it to touch views.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_category);
        // Extras must be read first: initViews picks the title from categoryId, and loadData sends
        // all four values. The first load is started directly rather than through beginRefreshing,
        // with the loading dialog from initViews standing in for the indicator.
        readIntentExtras();
        initViews();
        loadData();
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // Once the delegate is set, pulls and beginRefreshing calls reach the two callbacks below.
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder holder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(holder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // page is reset inside the delayed task, so loadData sends page 1 and the response handler
        // clears the list before adding items. Example: after paging to 3, a pull waits 300 ms,
        // sets page to 1 and replaces the three pages with the new first page.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loads only when the last page was full; page grows inside the posted task, just before
        // loadData reads it, and the return value tells the refresh layout whether a load began.
        if (hasMore) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    page++;
                    loadData();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The comprehensive button only toggles the popup; choosing an entry sets orderType and
        // calls beginRefreshing, which reaches onBGARefreshLayoutBeginRefreshing, so the new order
        // is sent with page reset to 1.
        if (v.getId() == R.id.zonghe) {
            if (!filterPopup.isShowing()) {
                filterPopup.showAsDropDown(v);
            } else {
                filterPopup.dismiss();
            }
        } else if (v.getId() == R.id.rb_time) {
            // Order types: 0 to 3 come from the popup entries, 4 from the time button. Each one is
            // followed by refreshLayout.beginRefreshing().
            orderType = 4;
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_zh) {
            // The button takes the chosen entry's label, so it shows the active order.
            comprehensiveButton.setText(comprehensiveText.getText());
            filterPopup.dismiss();
            orderType = 0;
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_sales) {
            comprehensiveButton.setText(salesText.getText());
            filterPopup.dismiss();
            orderType = 1;
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_ascending) {
            comprehensiveButton.setText(ascendingText.getText());
            filterPopup.dismiss();
            orderType = 2;
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_descending) {
            comprehensiveButton.setText(descendingText.getText());
            filterPopup.dismiss();
            orderType = 3;
            refreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.image_Back) {
            finish();
        }
    }

    /**
     * load items from the network api.
     */
    private void loadData() {
        // Without a network no request is built; the dialog and both indicators are stopped at
        // once.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The request carries the current page and the four query values; the same bytes are
            // handed to ResponseDecoder along with the reply.
            final byte[] requestBytes = new ItemListRequest(this).buildItemListRequest(
                    page, pdId, categoryId, orderType, filterType);

            // Each view change these callbacks make themselves goes through mainHandler or
            // runOnUiThread.
            HttpClient.post(this, requestBytes, "http://backend.example/api/item"
                    , new ResponseCallback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            super.onFailure(call, e);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed load-more asks for the same page next time.
                                    if (page > 1) {
                                        // Example: load-more moved page from 2 to 3 and failed, so
                                        // page returns to 2 and the next load-more asks for 3
                                        // again.
                                        page--;
                                    }
                                    loadingDialog.hideLoading();
                                    Toast.makeText(MainApplication.getInstance(),
                                            "请求超时或失败", Toast.LENGTH_SHORT).show();
                                    // Both end calls are made because the failure may belong to
                                    // either a refresh or a load-more.
                                    refreshLayout.endRefreshing();
                                    refreshLayout.endLoadingMore();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            // A null result means no usable body; here only the dialog and a toast
                            // are handled for that case.
                            byte[] body = ResponseDecoder.decode(CategoryActivity.this,
                                    CategoryActivity.this, refreshLayout,
                                    response, requestBytes);
                            if (body == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hideLoading();
                                        Toast.makeText(CategoryActivity.this,
                                                "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // The body yields the item list and a server time string, both
                                // captured as finals for the main-thread task.
                                ShopInfor.ShopInfoData data = ShopInfor.ShopInfoData.parseFrom(body);
                                final List<Pid.ItemModel> items = data.getDataList();
                                final String dateTime = data.getDateTime();

                                CategoryActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fewer than 20 items marks the last page. An empty page
                                        // after the first rolls page back, so the count matches
                                        // the last page that had data, and only redraws the footer.
                                        if (items.size() < 20) {
                                            // Example: page 3 returns 7 items, so hasMore turns
                                            // false, the footer state becomes 1 and the 7 items
                                            // are appended; had it returned 0, page would fall
                                            // back to 2 and the list stay as it was.
                                            hasMore = false;
                                            adapter.setFooterState(1);
                                            if (page != 1 && items.size() == 0) {
                                                page--;
                                                refreshLayout.endRefreshing();
                                                refreshLayout.endLoadingMore();
                                                adapter.notifyDataSetChanged();
                                                return;
                                            }
                                        } else {
                                            hasMore = true;
                                            adapter.setFooterState(0);
                                        }
                                        // The first page replaces the list, an empty one too.
                                        if (page == 1) {
                                            adapter.clearItems();
                                        }
                                        adapter.addItems(items);
                                        // The response's time goes to the adapter and is also
                                        // captured by the click listener below for seal-time
                                        // comparisons.
                                        adapter.setNowDate(dateTime);
                                        RecyclerViewUpdater.bindBackToTop(recyclerView, layoutManager, backTopButton, adapter);
                                        adapter.notifyDataSetChanged();
                                        // The listener is replaced on every load that reaches
                                        // here, so clicks compare against the dateTime of the
                                        // latest such response.
                                        adapter.setItemClickListener(new ShopGoodsAdapter.ItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, Pid.ItemModel item) {
                                                // True only when getShowPrice exceeds getEHYPrice by
                                                // more than 1000; for example 5000 and 3900 differ
                                                // by 1100, giving true.
                                                boolean hasDiscount = item.getShowPrice() - item.getEHYPrice() > 1000;
                                                // Gets the response's time and the item's seal start
                                                // and end; its int result is passed to openItem
                                                // unchanged.
                                                int sealStatus = DateUtil.compareSealTime(dateTime, item.getSealStartTime()
                                                        , item.getSealEndTime());
                                                new ItemClickHelper(CategoryActivity.this).openItem(
                                                        CategoryActivity.this, hasDiscount, item, sealStatus);

                                                new ItemClickHelper(CategoryActivity.this).reportClick(
                                                        item.getId(), item.getItemId());
                                            }
                                        });
                                        // Reached for any page with items and for page 1 even when
                                        // empty, so refreshes and load-mores both end here.
                                        loadingDialog.hideLoading();
                                        refreshLayout.endRefreshing();
                                        refreshLayout.endLoadingMore();
                                    }
                                });


                            }
                        }
                    });
        } else {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            loadingDialog.hideLoading();
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        }
    }

    private void initViews() {
        // Views, adapter and dialog must exist before loadData runs, since its handlers use them.
        comprehensiveButton = (RadioButton) findViewById(R.id.zonghe);//顶部综合
        comprehensiveButton.setOnClickListener(this);
        timeButton = (RadioButton) findViewById(R.id.rb_time);//顶部时间

        timeButton.setOnClickListener(this);
        filterGroup = (RadioGroup) findViewById(R.id.filter_gp);//顶部组
        filterTopLayout = (AutoLinearLayout) findViewById(R.id.filter_top);//顶部线性布局区域
        recyclerView = (RecyclerView) findViewById(R.id.recy_Inner);//内部recyclerView
        refreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        backTopButton = (ImageView) findViewById(R.id.back_top);//返回顶部按钮
        changeLayout = (AutoRelativeLayout) findViewById(R.id.change_layout);
        changeLayout.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.image_Back);//返回按钮
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.text_title);//类别标题
        // categoryId picks a fixed title for values 1 to 8; any other value, including the default
        // 0, keeps the layout's title.
        switch (categoryId) {
            case 1:
                titleText.setText("服装");
                break;
            case 2:
                titleText.setText("居家");
                break;
            case 3:
                titleText.setText("美食");
                break;
            case 4:
                titleText.setText("母婴");
                break;
            case 5:
                titleText.setText("化妆品");
                break;
            case 6:
                titleText.setText("鞋包配饰");
                break;
            case 7:
                titleText.setText("数码家电");
                break;
            case 8:
                titleText.setText("文体车品");
                break;
            default:
                break;
        }

        // Inflated without a parent, so the popup's own size arguments decide its size: full
        // width, content height.
        filterPopupView = getLayoutInflater().inflate(R.layout.filter_popup, null);
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown.
        filterPopup = new PopupWindow(filterPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        // A background built from a null bitmap draws nothing; it accompanies setOutsideTouchable
        // so taps outside can close the popup.
        filterPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // The entries are looked up in the popup's view, not the activity's, since the popup
        // content is not part of the activity layout.
        comprehensiveText = (TextView) filterPopupView.findViewById(R.id.text_zh);
        comprehensiveText.setOnClickListener(this);
        salesText = (TextView) filterPopupView.findViewById(R.id.text_sales);
        salesText.setOnClickListener(this);
        ascendingText = (TextView) filterPopupView.findViewById(R.id.text_ascending);
        ascendingText.setOnClickListener(this);
        descendingText = (TextView) filterPopupView.findViewById(R.id.text_descending);
        descendingText.setOnClickListener(this);

        // Marks the comprehensive button checked at start, whatever orderType the intent supplied.
        filterGroup.check(R.id.zonghe);

        loadingDialog = new LoadingDialog(this, "玩命加载中...");
        // Covers the first load, which loadData's result handlers end by hiding it.
        loadingDialog.showLoading();

        appConfig = new AppConfig(this);

        layoutManager = new CusGridLayoutManager(this, 1);
        adapter = new ShopGoodsAdapter();

        adapter.attach(this, this);

        adapter.setListType(1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        SpaceItemDecoration gridSpacingDecoration =
                new SpaceItemDecoration(1);
        recyclerView.addItemDecoration(gridSpacingDecoration);

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras default to 0; the keys must match those written by launch.
        pdId = intent.getIntExtra("pd", 0);
        categoryId = intent.getIntExtra("cat", 0);
        orderType = intent.getIntExtra("order", 0);
        filterType = intent.getIntExtra("filter", 0);
    }

    public static void launch(Context caller, int pdId,
                              int categoryId, int orderType, int filterType) {
        Intent intent = new Intent(caller, CategoryActivity.class);
        intent.putExtra("pd", pdId);
        intent.putExtra("cat", categoryId);
        intent.putExtra("order", orderType);
        intent.putExtra("filter", filterType);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any other flags, none being set here.
        if (!(caller instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        caller.startActivity(intent);
    }
}
