/*
 * Shows one theme, chosen by the "outId" intent extra, as a header with title, picture and alias
 * above a paged item list whose items count down. loadThemeInfo fetches the theme and then calls
 * loadItems, both after filling the header and after a failed request; a refresh goes through
 * loadThemeInfo, while load-more calls loadItems directly. loadItems appends pages to a
 * CountdownGoodsAdapter and, when unexpired items exist, starts one background thread running
 * countdownTask. That thread ticks the adapter every second until no item is unexpired or
 * onDestroy clears countingDown. Network callbacks run off the UI thread and hand all view work to
 * runOnUiThread.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.ui.adapter.BaseGoodsAdapter;
import com.xk.span.zutuan.common.ui.widget.CusGridLayoutManager;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.ItemClickHelper;
import com.xk.span.zutuan.common.util.SpaceItemDecoration;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.main.ui.adapter.CountdownGoodsAdapter;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.List;

import model.Pid;
import model.ShopInfor;
import model.Theme;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主题界面
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    protected TextView titleText; // 标题的控件

    protected TextView rightText;  // 右侧的文本

    protected RecyclerView recyclerView; // recyclerView

    protected BGARefreshLayout refreshLayout;

    protected ImageView backTopButton; // 返回到顶部的控件

    protected AutoLinearLayout backgroundLayout; // 主题背景布局

    private AppConfig settings;
    private CountdownGoodsAdapter adapter; // 商品列表适配器
    public CusGridLayoutManager layoutManager; // 布局管理器

    /**
     * Overwritten by each item page and read by the adapter and the click listener to work out
     * each item's stage.
     */
    String dateTime;   // 服务器返回的当前时间

    private Handler handler = new Handler();

    private boolean hasMore; // 是否有更多的数据

    /**
     * Falls back to 0 when the intent carries no "outId" extra.
     */
    public int themeId;  // 主题的ID

    protected ImageView backButton;  // 点击返回的按钮

    /**
     * Volatile because the UI thread and the countdown thread both read and write it.
     */
    private volatile boolean countingDown; // 是否正在倒计时，关闭界面时停止

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_theme);
        // Inflated before initViews, which looks up the header's picture, alias and layout inside
        // this view.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_theme, null, false);
        initViews();

        loadThemeInfo();
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only pageIndex is reset here; the old items stay visible until page 1 arrives and
        // loadItems clears the adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadThemeInfo();  // 去获取主题的信息～
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true keeps the layout in its loading-more state until loadItems' callbacks end
        // it; false ends the gesture with no request.
        if (hasMore) {
            pageIndex++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadItems(); // 获取当前页面的数据
                }
            });
            return true;
        } else {
            return false;
        }
    }


    private void loadItems() {
        final ItemListRequest request = new ItemListRequest(this);
        // Uses page type 5 with the theme id as the third argument; the two sort and filter
        // arguments stay 0.
        final byte[] requestBody = request.buildItemListRequest(pageIndex, 5, themeId, 0, 0);

        HttpClient.post(this, requestBody, "http://app.shopapi.example/api/itemmid", new ResponseCallback() {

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
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] body = ResponseDecoder.decode(ThemeActivity.this, ThemeActivity.this, refreshLayout, response, requestBody);
                if (body != null) {
                    ShopInfor.ShopInfoData result = ShopInfor.ShopInfoData.parseFrom(body);
                    dateTime = result.getDateTime();   // 服务器返回的当前时间
                    final List<Pid.ItemModel> items = result.getDataList();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same end rule as the shop screen: fewer than 20 items means no more
                            // pages, and an empty page after the first steps pageIndex back and
                            // appends nothing.
                            if (items.size() < 20) {
                                hasMore = false;
                                adapter.setFooterState(1);
                                if (pageIndex != 1) {
                                    if (items.size() == 0) {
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
                            // Clearing only once page 1 has arrived avoids an empty list while a
                            // refresh is still loading.
                            if (pageIndex == 1) {
                                adapter.clear();
                            }
                            adapter.setCurrentTime(dateTime);
                            adapter.appendItems(items);
                            adapter.notifyDataSetChanged();
                            // Replaced on each response; the item arrives as Object and is cast
                            // back to the item model.
                            adapter.setOnItemClickListener(new BaseGoodsAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position, Object item) {
                                    Pid.ItemModel itemModel = (Pid.ItemModel) item;
                                    // Coupon flag is true when the show price exceeds the EHY
                                    // price by more than 1000, e.g. 2600 and 1500 give 1100, so
                                    // true.
                                    boolean coupon = (itemModel.getShowPrice() - itemModel.getEHYPrice()) > 1000;
                                    int state = DateUtil.compareSealTime(dateTime, itemModel.getSealStartTime(), itemModel.getSealEndTime()); // 根据时间计算所处阶段
                                    new ItemClickHelper(ThemeActivity.this).openItem(ThemeActivity.this, coupon, itemModel, state);
                                    new ItemClickHelper(ThemeActivity.this).reportClick(itemModel.getId(), itemModel.getItemId());

                                }
                            });
                            refreshLayout.endRefreshing();
                            refreshLayout.endLoadingMore();

                            // No countdown starts for a screen that is already closing.
                            if (!countingDown && !isFinishing()) {
                                // A thread is started only when at least one item still has time
                                // left.
                                if (adapter.hasUnexpiredItems()) {
                                    // Set here, so a second response cannot start another thread.
                                    countingDown = true;
                                    new Thread(countdownTask).start();
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    private void loadThemeInfo() {
        final ItemListRequest request = new ItemListRequest(this);
        final byte[] requestBody = request.buildThemeRequest(themeId);

        HttpClient.post(this, requestBody, "http://app.shopapi.example/api/theme", new ResponseCallback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] body = ResponseDecoder.decode(ThemeActivity.this, ThemeActivity.this, refreshLayout, response, requestBody);
                if (body != null) {

                    Theme.ThemeData result = Theme.ThemeData.parseFrom(body);
                    final Theme.ThemeModel theme = result.getData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A finishing screen gets neither header updates nor the follow-up
                            // item request.
                            if (theme == null||isFinishing()) {
                                return;
                            }

                            // Title, picture and alias are each applied only when non-empty; an
                            // empty picture or alias hides its view.
                            if (theme.getTitle() != null && !theme.getTitle().isEmpty()) {
                                titleText.setText(theme.getTitle());
                            }

                            if (theme.getPic() != null && !theme.getPic().isEmpty()) {
                                themePicView.setVisibility(View.VISIBLE);
                                Glide.with(ThemeActivity.this).load(theme.getPic()).into(themePicView);
                            } else {
                                themePicView.setVisibility(View.GONE);
                            }

                            if (theme.getAlias() != null && !theme.getAlias().isEmpty()) {
                                aliasText.setVisibility(View.VISIBLE);
                                aliasText.setText(theme.getAlias());
                            } else {
                                aliasText.setVisibility(View.GONE);
                            }
                            // Items are requested only after the header is filled, so the first
                            // page renders below a complete header.
                            loadItems();
                        }
                    });


                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed theme request still loads the items, leaving the header in its
                        // inflated state.
                        loadItems();
                    }
                });
            }
        });
    }

    /**
     * Page number for item requests, reset by refresh, raised by load-more and stepped back on
     * failure or an empty page.
     */
    int pageIndex = 1; // 页码
    private View headerView; // 头部界面

    protected ImageView themePicView; // 主题的图标
    protected TextView aliasText;  // 主题的别名
    protected AutoLinearLayout headerLayout; // 头部布局

    /**
     * Runs on its own thread: each pass sleeps about one second, advances the adapter's times with
     * tickSecond off the UI thread, and then posts notifyDataSetChanged to the UI thread.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                if (adapter.hasUnexpiredItems()) {
                    countingDown = true;
                }
            }
            while (countingDown) {
                try {
                    // An interruption only shortens this sleep; the loop still continues based on
                    // countingDown.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
                if (adapter != null) {
                    adapter.tickSecond();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

                // The loop ends when onDestroy has cleared the flag or no unexpired items remain;
                // a later page that brings unexpired items can then start a new thread.
                if (countingDown && adapter != null && adapter.hasUnexpiredItems()) {
                    countingDown = true;
                } else {
                    countingDown = false;
                }
            }
        }
    };

    // 初始化界面
    private void initViews() {
        titleText = (TextView) findViewById(R.id.text_title);
        rightText = (TextView) findViewById(R.id.text_right);
        recyclerView = (RecyclerView) findViewById(R.id.recy_theme);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        backTopButton = (ImageView) findViewById(R.id.back_top);
        backgroundLayout = (AutoLinearLayout) findViewById(R.id.bg_theme);
        backButton = (ImageView) findViewById(R.id.image_Back);
        backButton.setOnClickListener(this);

        // Read before the adapter is configured, because setThemeId below uses it.
        themeId = getIntent().getIntExtra("outId", 0);

        themePicView = (ImageView) headerView.findViewById(R.id.image_themePic);
        aliasText = (TextView) headerView.findViewById(R.id.text_themeAlias);
        headerLayout = (AutoLinearLayout) headerView.findViewById(R.id.header_theme);

        settings = new AppConfig(this);

        layoutManager = new CusGridLayoutManager(this, 1);  // 布局管理器
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountdownGoodsAdapter();
        // Layout type 1 is used together with a single-span manager, so items show as one column.
        adapter.setLayoutType(1);
        adapter.setHostContext(this, this);
        adapter.setThemeId(themeId);
        recyclerView.setAdapter(adapter);

        SpaceItemDecoration decoration = new SpaceItemDecoration(1);
        recyclerView.addItemDecoration(decoration);

        // The header is added after the adapter is attached; loadThemeInfo fills it in later.
        adapter.addHeaderView(headerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the countdown thread leave its loop after its current sleep, so
        // it runs at most one more tick.
        countingDown = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_Back) {
            finish();
        }
    }
}
