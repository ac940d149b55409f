/*
 * Hosts a five-tab bottom bar, and each tab swaps in one fragment inside frag_content that is
 * created the first time it is needed. onCreate builds AppConfig, sets up the stats and push
 * services, then calls initViews. initViews reads the serialized pidData extra and parses its
 * icon-map bytes to fill each tab's label and its normal and checked icon URLs, then selects the
 * home tab. Every tab selection first calls resetTabs to paint all tabs as unselected, then
 * highlights the chosen tab and calls showFragment. For logged-in users, delayed tasks on the
 * shared handler may show a prize-draw popup and start order submission.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.umeng.analytics.MobclickAgent;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.SharedPrefUtil;
import com.xk.span.zutuan.common.util.UrlUtil;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.ActivityTracker;
import com.xk.span.zutuan.common.util.TimeUtil;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.service.OrderSpiderService;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.ui.dialog.NoticeDialog;
import com.xk.span.zutuan.module.main.ui.dialog.PopupDialog;
import com.xk.span.zutuan.module.main.ui.fragment.HomePageFragment;
import com.xk.span.zutuan.module.main.ui.fragment.SaleTopFragment;
import com.xk.span.zutuan.module.main.ui.fragment.XsqgFragment;
import com.xk.span.zutuan.module.search.ui.fragment.SearchFragment;
import com.xk.span.zutuan.module.share.data.ShareConfigManager;
import com.xk.span.zutuan.module.user.ui.fragment.UserFragment;
import com.zhy.autolayout.AutoLinearLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import model.AppShare;
import model.Drawinit;
import model.Pid;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView homeIcon;
    protected TextView homeText;
    protected AutoLinearLayout homeTab;
    protected ImageView xsqgIcon;
    protected TextView xsqgText;
    protected AutoLinearLayout xsqgTab;
    protected ImageView searchIcon;
    protected TextView searchText;
    protected AutoLinearLayout searchTab;
    protected ImageView userIcon;
    protected TextView userText;
    protected AutoLinearLayout userTab;
    protected AutoLinearLayout bottomBar;
    protected ImageView saleIcon;
    protected TextView saleText;
    protected AutoLinearLayout saleTab;
    /**
     * Each tab fragment stays null until its tab is first shown; after that, showFragment only
     * hides or shows it.
     */
    Fragment homePageFragment;
    Fragment xsqgFragment;
    Fragment searchFragment;
    Fragment userFragment;
    Fragment saleTopFragment;
    public Pid.PidData pidData;
    public AppConfig appConfig;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    public Pid.BaoInfo.IconMaps iconMaps;
    public List<Pid.BaoInfo.IconMaps.IconMap> iconMapList;
    /**
     * Holds only the type of the most recent entry read by the icon-map loop in initViews.
     */
    public int iconType;
    /**
     * For each tab, the check URL is loaded when the tab is selected, and the plain URL is loaded
     * by resetTabs for the unselected look. Both are filled from matching icon-map entries.
     */
    public String homeCheckUrl;
    public String homeUrl;
    public String xsqgCheckUrl;
    public String xsqgUrl;
    public String searchCheckUrl;
    public String searchUrl;
    public String userCheckUrl;
    public String userUrl;
    public String saleCheckUrl;
    public String saleUrl;
    /**
     * Main-thread handler shared by every delayed task here. Its callbacks recheck isFinishing
     * because they can run after the activity starts closing.
     */
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup restarts the app's launch activity with CLEAR_TOP and
        // finishes this one.
        try {
            super.setContentView(R.layout.activity_main);
            appConfig = new AppConfig(this);
            // initViews reads noticeContent and playContent from appConfig, so it must run after
            // appConfig is assigned.
            initViews();
            StatService.setAppKey(appConfig.statAppKey);
            StatService.setAppChannel(this, "我的下载", true);
            PushSettings.enableDebugMode(getApplicationContext(), true);
            PushManager.startWork(MainApplication.getContext(), 0, appConfig.pushApiKey);
            PushManager.disableLbs(MainApplication.getContext());

            // The stored login flag reads as false when absent. The prize check and order
            // submission run only when it is true.
            boolean isLogin = (boolean) SharedPrefUtil.get(this, PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.key, false, PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.prefName);
            if(isLogin) {
                checkDrawPrize();
            }
            if (isLogin) {
                startOrderCommit();
            }
            MainApplication.getActivityManager().addActivity(this);
        } catch (Exception e) {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Waits 3000 ms, then starts the order submission service only if the current time is greater
     * than the stored commit time. A missing stored time reads as 0L, so that comparison succeeds
     * for any positive current time.
     */
    private void startOrderCommit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the activity began finishing during the delay.
                if (!isFinishing()) {
                    long currentTime = TimeUtil.getCurrentTime();
                    long orderCommitTime = (long) SharedPrefUtil.get(getApplicationContext(), PrefKeys.OrderKey.LONG_ORDER_COMMIT_TIME.key, 0L, PrefKeys.OrderKey.LONG_ORDER_COMMIT_TIME.prefName);
                    if (currentTime > orderCommitTime){
                        Log.d(OrderSpiderService.class.getSimpleName(),"--startOrderCommitService--" +
                                "currentTime=" + currentTime + " orderCommitTime=" + orderCommitTime);
                        OrderSpiderService.startCommitOrderIdsService(MainActivity.this,false);
                    }
                }
            }
        },3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ActivityTracker(this);
    }

    /**
     * Posts a draw-init request with the stored openid in the headers, or "1" when none is stored.
     * A successful reply with a positive draw chance requests the app share config with argument
     * 6. Its target URL, after processUrl, is shown in a PopupDialog 3000 ms later.
     */
    private void checkDrawPrize() {
        String openId = (String) SharedPrefUtil.get(this, PrefKeys.LoginKey.STRING_OPENID.key, "1", PrefKeys.LoginKey.STRING_OPENID.prefName);
        byte[] request = new ItemListRequest(this).buildDrawInitRequest();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("url", "http://server.example/api/drawinit");
        headers.put("etag", "1");
        headers.put("openid", openId);
        HttpClient.postWithHeaders(request, headers, new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    int code = response.code();
                    // HTTP 205 Reset Content carries no body, so only other success codes are
                    // parsed.
                    if (code != 205) {
                        byte[] bytes = response.body().bytes();
                        // A malformed body makes parseFrom throw InvalidProtocolBufferException,
                        // which is an IOException, so it leaves onResponse before any popup is
                        // requested.
                        Drawinit.DrawinitData data = Drawinit.DrawinitData.parseFrom(bytes);
                        int drawChance = data.getDrawResult().getDrawChance();
                        if (drawChance > 0) {
                            ShareConfigManager.getInstance().requestAppShare(MainActivity.this, handler, 6, new ShareConfigManager.FinishCallback() {
                                @Override
                                public void finish(AppShare.AppShareModel appShareModel, List<AppShare.LinkInfo> linkInfoList) {
                                    // The share callback and the delayed popup each recheck
                                    // isFinishing, since either may run after the activity closes.
                                    if (!isFinishing()){
                                        String targetUrl = appShareModel.getTargetUrl();
                                        final String popupUrl = UrlUtil.processUrl(MainActivity.this,targetUrl);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()){
                                                    PopupDialog.create(MainActivity.this,popupUrl).show();
                                                }
                                            }
                                        },3000);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    /**
     * Two back presses within 3000 ms are needed to exit. For example, a press at t=10000 shows
     * the toast and returns false. A second press at t=12000 is only 2000 ms later, so it finishes
     * the activity; a press at t=14000 would show the toast again instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化GUI界面
     */
    private void initViews() {
        // Binds the tabs by numbered ids: 1 home, 2 xsqg, 3 search, 4 user, 5 sale. Each tab
        // layout uses this activity as its click listener.
        this.homeIcon = (ImageView) this.findViewById(R.id.bottom_image1);
        this.homeText = (TextView) this.findViewById(R.id.bottom_text1);
        this.homeTab = (AutoLinearLayout) this.findViewById(R.id.bottom_linear1);
        this.homeTab.setOnClickListener(this);
        this.xsqgIcon = (ImageView) this.findViewById(R.id.bottom_image2);
        this.xsqgText = (TextView) this.findViewById(R.id.bottom_text2);
        this.xsqgTab = (AutoLinearLayout) this.findViewById(R.id.bottom_linear2);

        this.xsqgTab.setOnClickListener(this);
        this.searchIcon = (ImageView) this.findViewById(R.id.bottom_image3);
        this.searchText = (TextView) this.findViewById(R.id.bottom_text3);
        this.searchTab = (AutoLinearLayout) this.findViewById(R.id.bottom_linear3);
        this.searchTab.setOnClickListener(this);
        this.userIcon = (ImageView) this.findViewById(R.id.bottom_image4);
        this.userText = (TextView) this.findViewById(R.id.bottom_text4);
        this.userTab = (AutoLinearLayout) this.findViewById(R.id.bottom_linear4);
        this.userTab.setOnClickListener(this);

        this.saleIcon = (ImageView) this.findViewById(R.id.bottom_image5);
        this.saleText = (TextView) this.findViewById(R.id.bottom_text5);
        this.saleTab = (AutoLinearLayout) this.findViewById(R.id.bottom_linear5);
        this.saleTab.setOnClickListener(this);

        bottomBar = (AutoLinearLayout) this.findViewById(R.id.bottom_linear);
        // pidData must be present in the starting intent. Its BaoInfo icon-map bytes configure the
        // tabs, and it is passed to the home and search fragments.
        pidData = (Pid.PidData) getIntent().getSerializableExtra("pidData");
        boolean isPlay = getIntent().getBooleanExtra("tag_play",false);
        ByteString byteString = pidData.getBaoInfo().getIconMaps();
        try {
            iconMaps = Pid.BaoInfo.IconMaps.parseFrom(byteString);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        iconMapList = iconMaps.getIconMapList();
        // Each entry of type 5 to 9 configures one tab, and any other type is ignored. A later
        // entry of the same type overwrites an earlier one. Only type 5 (home) loads its check URL
        // and highlight colour right away, since home starts selected.
        for (Pid.BaoInfo.IconMaps.IconMap iconMap : iconMapList) {
            iconType = iconMap.getIconTypeEnum();
            switch (iconType) {
                case 5:
                    if (iconMap.getAlias() != null) {
                        homeText.setText(iconMap.getAlias());
                    }
                    homeText.setTextColor(Color.parseColor("#cc0244"));
                    homeCheckUrl = iconMap.getCheckUrl();
                    homeUrl = iconMap.getUrl();
                    Glide.with(this).load(homeCheckUrl).placeholder(R.drawable.update).into(homeIcon);
                    break;
                case 6:
                    if (iconMap.getAlias() != null) {
                        xsqgText.setText(iconMap.getAlias());
                    }
                    xsqgCheckUrl = iconMap.getCheckUrl();
                    xsqgUrl = iconMap.getUrl();
                    Glide.with(this).load(iconMap.getUrl()).placeholder(R.drawable.icon_xsqg_selector).into(xsqgIcon);
                    break;
                case 7:
                    if (iconMap.getAlias() != null) {
                        searchText.setText(iconMap.getAlias());
                    }
                    searchCheckUrl = iconMap.getCheckUrl();
                    searchUrl = iconMap.getUrl();
                    Glide.with(this).load(iconMap.getUrl()).placeholder(R.drawable.zhaoquan).into(searchIcon);
                    break;
                case 8:
                    if (iconMap.getAlias() != null) {
                        userText.setText(iconMap.getAlias());
                    }
                    userCheckUrl = iconMap.getCheckUrl();
                    userUrl = iconMap.getUrl();
                    Glide.with(this).load(iconMap.getUrl()).placeholder(R.drawable.user01).into(userIcon);
                    break;
                case 9:
                    if (iconMap.getAlias() != null) {
                        saleText.setText(iconMap.getAlias());
                    }
                    saleCheckUrl = iconMap.getCheckUrl();
                    saleUrl = iconMap.getUrl();
                    Glide.with(this).load(iconMap.getUrl()).placeholder(R.drawable.icon_top).into(saleIcon);
            }

        }



        // Selecting the user tab and then the home tab adds both fragments. The user fragment is
        // created up front but left hidden, and home ends up visible and highlighted.
        onClick(userTab);
        onClick(homeTab);
        // The notice dialog appears after 1000 ms only if notice content is configured and at
        // least 1800000 ms have passed since the stored cancelTime. For example, with
        // cancelTime=1000000 and now=2000000 the gap is 1000000, so no dialog is shown.
        PrefsHelper prefs = new PrefsHelper(this, "interval");
        long cancelTime = prefs.getLong("cancelTime");
        long currentTime = System.currentTimeMillis();

        // at least 30 minutes since cancelTime
        if (!TextUtils.isEmpty(appConfig.noticeContent) && currentTime - cancelTime >= 1800000L) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()){
                        new NoticeDialog(MainActivity.this).showNotice();
                    }
                }
            },1000);
        }

        // When the intent carries tag_play=true, the play notice is shown at once with its title
        // and content from appConfig, but only if the content is non-empty.
        if(isPlay){
            if(!appConfig.playContent.isEmpty() && !isFinishing()){
                new NoticeDialog(this).showNotice(appConfig.playTitle,appConfig.playContent);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Home, user and sale are handled inline, while xsqg and search go through public methods
        // that other code can also call. Every path calls resetTabs before highlighting its own
        // tab, so that order must be kept or the highlight would be overwritten.
        if (v.getId() == R.id.bottom_linear1) {
            resetTabs();
            homeText.setTextColor(Color.parseColor("#cc0244"));

            Glide.with(this).load(homeCheckUrl).placeholder(R.drawable.update).into(homeIcon);
            showFragment(R.id.bottom_linear1);
        } else if (v.getId() == R.id.bottom_linear2) {
            selectXsqgTab();
        } else if (v.getId() == R.id.bottom_linear3) {
            selectSearchTab();
        } else if (v.getId() == R.id.bottom_linear4) {
            resetTabs();
            userText.setTextColor(Color.parseColor("#cc0244"));

            Glide.with(this).load(userCheckUrl).placeholder(R.drawable.user02).into(userIcon);
            showFragment(R.id.bottom_linear4);
        } else if (v.getId() == R.id.bottom_linear5) {
            resetTabs();
            saleText.setTextColor(Color.parseColor("#cc0244"));

            Glide.with(this).load(saleCheckUrl).placeholder(R.drawable.icon_top2).into(saleIcon);
            showFragment(R.id.bottom_linear5);
        }
    }

    /**
     * Selects the search tab with the same reset-then-highlight steps as a click.
     */
    public void selectSearchTab() {
        resetTabs();
        searchText.setTextColor(Color.parseColor("#cc0244"));

        Glide.with(this).load(searchCheckUrl).placeholder(R.drawable.zhaoquan2).into(searchIcon);
        showFragment(R.id.bottom_linear3);
    }

    /**
     * Selects the xsqg tab without passing any arguments to its fragment.
     */
    public void selectXsqgTab() {
        resetTabs();

        Glide.with(this).load(xsqgCheckUrl).placeholder(R.drawable.icon_xsqg_selector02).into(xsqgIcon);
        xsqgText.setTextColor(Color.parseColor("#cc0244"));
        showFragment(R.id.bottom_linear2);
    }

    /**
     * 选择限时抢购的tab，并传入tag、start和index
     *
     * @param tag
     * @param start
     * @param index
     */
    public void selectXsqgTabAndUpdate(String tag, String start, int index) {
        // On first use, tag, start and index are given to a new fragment as arguments.
        // showFragment then finds xsqgFragment non-null and takes its else branch, which adds the
        // fragment because no fragment tagged "select" exists yet. Later calls show the existing
        // fragment and pass the values to update after the transaction has committed.
        resetTabs();

        Glide.with(this).load(xsqgCheckUrl).placeholder(R.drawable.icon_xsqg_selector02).into(xsqgIcon);
        xsqgText.setTextColor(Color.parseColor("#cc0244"));
        if (xsqgFragment == null) {
            xsqgFragment = new XsqgFragment();
            Bundle bundle = new Bundle();

            bundle.putString("tag", tag);
            bundle.putString("start", start);
            bundle.putInt("index", index);
            xsqgFragment.setArguments(bundle);
            showFragment(R.id.bottom_linear2);
        } else {
            showFragment(R.id.bottom_linear2);
            ((XsqgFragment) xsqgFragment).update(tag, start, index);
        }
    }

    /**
     * Sets every label to #333333 and reloads every plain icon URL. The Glide loads are skipped
     * once the activity is finishing.
     */
    private void resetTabs() {
        homeText.setTextColor(Color.parseColor("#333333"));
        xsqgText.setTextColor(Color.parseColor("#333333"));
        searchText.setTextColor(Color.parseColor("#333333"));
        userText.setTextColor(Color.parseColor("#333333"));
        saleText.setTextColor(Color.parseColor("#333333"));

        if (!isFinishing()){

            Glide.with(this).load(homeUrl).placeholder(R.drawable.update2).into(homeIcon);
            Glide.with(this).load(xsqgUrl).placeholder(R.drawable.icon_xsqg_selector).into(xsqgIcon);
            Glide.with(this).load(searchUrl).placeholder(R.drawable.zhaoquan).into(searchIcon);
            Glide.with(this).load(userUrl).placeholder(R.drawable.user01).into(userIcon);
            Glide.with(this).load(saleUrl).placeholder(R.drawable.icon_top).into(saleIcon);
        }
    }

    /**
     * 显示相应的Fragment页面
     *
     * @param id
     */
    private void showFragment(int id) {
        // Hides every existing fragment, then adds the target on first use or shows it, all in one
        // transaction. commitNowAllowingStateLoss applies it before returning, even after state
        // has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (homePageFragment != null) {
            ft.hide(homePageFragment);
        }
        if (xsqgFragment != null) {
            ft.hide(xsqgFragment);
        }
        if (searchFragment != null) {
            ft.hide(searchFragment);
        }
        if (userFragment != null) {
            ft.hide(userFragment);
        }
        if (saleTopFragment != null) {
            ft.hide(saleTopFragment);
        }
        switch (id) {
            case R.id.bottom_linear1:
                if (homePageFragment == null) {
                    homePageFragment = HomePageFragment.newInstance(pidData);
                    ft.add(R.id.frag_content, homePageFragment, "homepage");
                } else {
                    ft.show(homePageFragment);
                }
                break;
            case R.id.bottom_linear2:

                if (xsqgFragment == null) {
                    xsqgFragment = new XsqgFragment();
                    ft.add(R.id.frag_content, xsqgFragment, "select");
                } else {
                    // xsqgFragment may have been created by selectXsqgTabAndUpdate without being
                    // added yet, so the tag lookup decides whether it still has to be added.
                    Fragment select = getSupportFragmentManager().findFragmentByTag("select");
                    if (select == null || !select.isAdded()) {
                        ft.add(R.id.frag_content, xsqgFragment, "select");
                    }
                    ft.show(xsqgFragment);
                }
                break;

            case R.id.bottom_linear3:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pidData", pidData);
                    searchFragment.setArguments(bundle);
                    ft.add(R.id.frag_content, searchFragment, "top");
                } else {
                    ft.show(searchFragment);
                }
                break;

            case R.id.bottom_linear5:
                if (saleTopFragment == null) {
                    saleTopFragment = new SaleTopFragment();
                    ft.add(R.id.frag_content, saleTopFragment, "saletop");
                } else {
                    ft.show(saleTopFragment);
                }
                break;

            case R.id.bottom_linear4:
                // Logs the "_user" analytics event every time this tab is shown, including the
                // selection made in initViews.
                MobclickAgent.onEvent(this, "_user");
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    ft.add(R.id.frag_content, userFragment, "user");
                } else {
                    // Hiding and showing a fragment does not run its lifecycle callbacks, so
                    // onResume is called directly to refresh the user fragment each time it is
                    // shown again.
                    userFragment.onResume();
                    ft.show(userFragment);
                }
                break;
        }
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
        // Clears every sticky event on the default EventBus when this screen is destroyed.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to CallbackContext.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
