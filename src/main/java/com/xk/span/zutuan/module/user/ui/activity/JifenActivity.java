/*
 * Shows the user's lottery score, draw chances and a paged list of draw records, and lets them
 * open the draw web page or exchange score. Three POST calls feed it: the draw-init call refreshes
 * the score fields on every resume, the draw-record call fills the list one page at a time, and
 * the exchange call runs after a confirmation dialog. Network callbacks hand all view work to the
 * main thread through one Handler. pageNum is shared by pull-to-refresh, load-more and the record
 * callback, which steps it back when a later page comes back empty.
 */
package com.xk.span.zutuan.module.user.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.SharedPrefUtil;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.DensityUtil;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.ui.dialog.NoticeDialog;
import com.xk.span.zutuan.common.ui.widget.ShapeTextView;
import com.xk.span.zutuan.module.share.data.ShareConfigManager;
import com.xk.span.zutuan.module.user.ui.adapter.DrawRecordAdapter;
import com.xk.span.zutuan.module.web.activity.LuckyDrawWebActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import model.AppShare;
import model.DrawRecordOuterClass;
import model.Drawinit;
import model.ExchangeDraw;

import okhttp3.Call;
import okhttp3.Response;

public class JifenActivity extends AppCompatActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    protected ImageView mImageBack;
    protected ListView mListOrder;
    protected TextView mTextTitle;
    protected TextView mTextRight;
    protected RelativeLayout mChaxunOrder;
    protected TextView mTvNum;
    protected ShapeTextView mTvDraw;
    protected TextView mTvJifen;
    protected ShapeTextView mCustvExchange;
    protected BGARefreshLayout mBGARefreshLayout;
    public View rootHeader;
    public View rootFooter;
    public DrawRecordAdapter adapter;
    protected ImageView mJifenInfor;
    public AppConfig mAppConfig;

    /**
     * Created on the main thread when the activity is constructed, so every runnable posted from
     * an OkHttp callback runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 1-based page of the record list: refresh resets it to 1, load-more increments it, and an
     * empty later page decrements it again.
     */
    int pageNum = 1;
    /**
     * Set by the last record response: true when that page had records, false when it was empty;
     * load-more is refused while false.
     */
    private boolean mHasMore;
    private LinearLayout mLayoutLoad;
    protected TextView mNoMore;
    /**
     * Read in initView, defaulting to "1" when nothing is stored; sent as a header on every
     * request and in the exchange body.
     */
    private String openid;
    /**
     * Filled from the draw-init response; this value is both the exchange threshold and the amount
     * sent in the exchange request.
     */
    private int mDrawMinScore;
    private int mDrawChance;
    private int mDrawScore;
    /**
     * Filled asynchronously by getDrawUrl; while it is still empty the draw button does nothing.
     */
    private String mTargetUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_jifen);
        //获取布局文件
        rootHeader = LayoutInflater.from(this).inflate(R.layout.header_jifen, null);
        rootFooter = LayoutInflater.from(this).inflate(R.layout.footer_comm, null);

        // initView must run first because it sets openid and the adapter that initData and its
        // callback use.
        initView();
        initData();
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads score and chances each time the screen returns, e.g. after the draw page or the
        // exchange list.
        getScoredData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        // The true argument enables the load-more view in the holder.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //设置加载更多
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // Resetting pageNum to 1 makes the record callback clear the adapter before adding the
        // fresh first page, so refresh replaces rather than appends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                getScoredData();
                initData();
            }
        });
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing to load, so it shows no loading view;
        // returning true obliges the record callback to call endLoadingMore. Example: page 3
        // empty, mHasMore false, further pulls return false until a refresh succeeds.
        if (mHasMore) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageNum++;
                    initData();
                }
            });
            return true;
        }
        return false;
    }

    private void getDrawUrl() {

        ShareConfigManager.getInstance().requestAppShare(this, mHandler, 6, new ShareConfigManager.FinishCallback() {
            @Override
            public void finish(AppShare.AppShareModel appShareModel, List<AppShare.LinkInfo> linkInfoList) {
                mTargetUrl = appShareModel.getTargetUrl();
            }
        });
    }

    private void initData() {
        // The body encodes the current pageNum; the "url" header selects the endpoint for
        // HttpClient.
        byte[] request = new ItemListRequest(this).buildDrawRecordRequest(pageNum);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("url", "http://app.host.example/api/drawrecord");
        headers.put("etag", "1");
        headers.put("openid", openid);
        HttpClient.postWithHeaders(request, headers, new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] bytes = response.body().bytes();
                // Code 205 is handled like a failure; only other success codes are parsed.
                if (response.isSuccessful() && response.code() != 205) {
                    DrawRecordOuterClass.DrawRecordData drawRecordData = DrawRecordOuterClass.DrawRecordData.parseFrom(bytes);
                    final List<DrawRecordOuterClass.DrawRecord> drawRecord = drawRecordData.getDrawRecordList();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //最后一页了
                            if (drawRecord.size() == 0) {
                                // Example: page 3 empty brings pageNum back to 2, so the next
                                // load-more asks for page 3 again.
                                if (pageNum != 1) {
                                    pageNum--;
                                } else {
                                    // An empty first page leaves no records to show.
                                    adapter.clearData();
                                }
                                mHasMore = false;
                                mNoMore.setVisibility(View.VISIBLE);
                                mLayoutLoad.setVisibility(View.GONE);
                            } else {
                                mHasMore = true;
                                mNoMore.setVisibility(View.GONE);
                            }
                            // Page 1 with records replaces the list; later pages append to it.
                            if (pageNum == 1 && drawRecord.size() > 0) {
                                adapter.clearData();
                            }

                            adapter.addData(drawRecord);
                            adapter.notifyDataSetChanged();

                            // Both spinners are stopped because the same callback serves refresh
                            // and load-more.
                            mBGARefreshLayout.endRefreshing();
                            mBGARefreshLayout.endLoadingMore();
                        }
                    });

                } else {
                    // Unsuccessful or 205 responses leave the list and pageNum as they are and
                    // only stop the spinners.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBGARefreshLayout.endRefreshing();
                            mBGARefreshLayout.endLoadingMore();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBGARefreshLayout.endRefreshing();
                        mBGARefreshLayout.endLoadingMore();
                    }
                });
            }
        });

    }

    private void getScoredData() {
        byte[] request = new ItemListRequest(this).buildDrawInitRequest();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("url", "http://app.host.example/api/drawinit");
        headers.put("etag", "1");
        headers.put("openid", openid);
        HttpClient.postWithHeaders(request, headers, new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.code() != 205) {
                    byte[] bytes = response.body().bytes();
                    Drawinit.DrawinitData drawinitData = Drawinit.DrawinitData.parseFrom(bytes);
                    Drawinit.DrawResult drawResult = drawinitData.getDrawResult();
                    // The three fields are written on the callback thread and shown later through
                    // the handler.
                    mDrawChance = drawResult.getDrawChance();
                    mDrawScore = drawResult.getDrawScore();
                    mDrawMinScore = drawResult.getDrawMinScore();
                    // The draw URL is requested only after a successful draw-init, so mTargetUrl
                    // stays empty if that call fails.
                    getDrawUrl();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Concatenating with "" passes a String; setText(int) would read the
                            // number as a resource id.
                            mTvNum.setText(mDrawChance + "");
                            mTvJifen.setText(mDrawScore + "");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_Back) {
            finish();
        } else if (v.getId() == R.id.chaxun_order) {

        } else if (v.getId() == R.id.text_right) {
            startActivity(new Intent(this, ExchangeListActivity.class));
        } else if (v.getId() == R.id.tv_draw) {
            if (!TextUtils.isEmpty(mTargetUrl)) {
                LuckyDrawWebActivity.goLuckyDraw(this, mTargetUrl);
            }

        } else if (v.getId() == R.id.jifen_infor) {
            NoticeDialog.showScoreNotice("myRecord",mDrawMinScore, this);
        } else if (v.getId() == R.id.custv_exchange) {
            // Example: score 80 with minimum 100 shows the "min" notice; score 100 opens the
            // confirmation dialog.
            if (mDrawScore < mDrawMinScore) {
                NoticeDialog.showScoreNotice("min",mDrawMinScore, this);
            } else {
                dialogInfor();
            }
        }
    }

    private void dialogInfor() {
        // The dialog is shown before its window is changed, so the custom layout set afterwards
        // replaces the default AlertDialog content.
        final Dialog dialog = (new AlertDialog.Builder(this)).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Fixed 300dp width converted to pixels for the current screen density.
        layoutParams.width = DensityUtil.dpToPx(this, 300.0F);
        dialog.getWindow().setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_my_record);
        Button commitButton = (Button) window.findViewById(R.id.text_commit);
        TextView contentText = (TextView) window.findViewById(R.id.text_content);
        contentText.setText("满足积分兑换条件，是否确认兑换");
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                exchangeOrder();
            }
        });
    }

    private void exchangeOrder() {
        // The request sends the minimum score, not the user's whole score.
        byte[] request = new ItemListRequest(this).buildExchangeDrawRequest(openid, mDrawMinScore);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("url", "http://app.host.example/api/appset/exchangedraw");
        headers.put("etag", "1");
        headers.put("openid", openid);
        HttpClient.postWithHeaders(request, headers, new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] bytes = response.body().bytes();
                if (bytes != null && response.isSuccessful() && response.code() != 205) {
                    ExchangeDraw.ExchangeDrawData exchangeDrawData = ExchangeDraw.ExchangeDrawData.parseFrom(bytes);
                    final ExchangeDraw.ExchangeDrawResult result = exchangeDrawData.getExchangeDrawResult();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Statuses 1 and 2 zero the displayed and stored score locally without
                            // another draw-init call; other statuses leave it unchanged.
                            if (result.getExchangeStatus() == 1 || result.getExchangeStatus() == 2) {
                                mTvJifen.setText("0");
                                mDrawScore = 0;
                            }
                            // The server message carries {Code} and {WeiXin} placeholders, filled
                            // with the exchange code and the configured weixin value before the
                            // copy dialog shows it.
                            String content = result.getMessage().replace("{Code}", result.getExchangeCode()).replace("{WeiXin}", mAppConfig.weixin);
                            NoticeDialog.showCopyDialog(result.getCopyText(), JifenActivity.this, result.getExchangeCode(), content);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    private void initView() {
        mImageBack = (ImageView) findViewById(R.id.image_Back);
        mImageBack.setOnClickListener(this);
        mListOrder = (ListView) findViewById(R.id.list_order);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextRight = (TextView) findViewById(R.id.text_right);
        mTextRight.setOnClickListener(this);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        mChaxunOrder = (RelativeLayout) rootHeader.findViewById(R.id.chaxun_order);
        //id必须得加 rootHeader.
        mTvNum = (TextView) rootHeader.findViewById(R.id.tv_num);
        mTvDraw = (ShapeTextView) rootHeader.findViewById(R.id.tv_draw);
        mTvDraw.setOnClickListener(this);
        mJifenInfor = (ImageView) rootHeader.findViewById(R.id.jifen_infor);
        mJifenInfor.setOnClickListener(this);
        mTvJifen = (TextView) rootHeader.findViewById(R.id.tv_jifen);
        mCustvExchange = (ShapeTextView) rootHeader.findViewById(R.id.custv_exchange);
        mCustvExchange.setOnClickListener(this);
        // The footer's no-more text and loading layout are toggled by the record callback.
        mNoMore = (TextView) rootFooter.findViewById(R.id.no_more);
        mLayoutLoad = (LinearLayout) rootFooter.findViewById(R.id.layout_load);

        mTextTitle.setText("抽奖积分");
        mTextRight.setText("兑换记录");
        //获取pid数据源
        mAppConfig = new AppConfig(this);

        openid = (String) SharedPrefUtil.get(this, PrefKeys.LoginKey.STRING_OPENID.key, "1", PrefKeys.LoginKey.STRING_OPENID.prefName);

        //给listview添加头部和尾部
        mListOrder.addHeaderView(rootHeader);
        // Header and footer are added before setAdapter so the list wraps the adapter with them.
        mListOrder.addFooterView(rootFooter);

        adapter = new DrawRecordAdapter(this);
        mListOrder.setAdapter(adapter);
    }
}
