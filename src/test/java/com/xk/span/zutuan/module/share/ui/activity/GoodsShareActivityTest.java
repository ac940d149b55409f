/*
 * Robolectric tests of the goods share screen, driven through the same path a list screen uses.
 * shareText builds a plain host activity and calls GoodsShareActivity.start with an item. It then
 * builds the captured intent into a live share activity and waits for the share text to appear.
 * That activity is kept in a field that pictures, clickAndToast and selected read later, so
 * shareText (directly or through pictures) must run first in each test. A local HTTP server is
 * started before each test and stopped after it. await keeps the main looper running while
 * background work finishes.
 */
package com.xk.span.zutuan.module.share.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.module.share.ui.adapter.GoodsShareAdapter;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import model.Pid;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsShareActivityTest {
    /**
     * Share text expected for ITEM with both extra lines off. The price is (3460 - 300) / 100 =
     * 31.6, printed without a trailing zero.
     */
    private static final String TEXT = "高腰牛仔裤 【券后价】31.6元\n推荐理由:高腰显瘦\n";
    /**
     * Prices are in hundredths, as the arithmetic in TEXT shows. Id 1003 is the id the short-link
     * test expects in the target URL.
     */
    private static final Pid.ItemModel ITEM = Pid.ItemModel.newBuilder().setItemId(1003)
            .setShowTitle("高腰牛仔裤").setShowPrice(3460).setQuanAmount(300).setRecommend("高腰显瘦").build();
    private StandInServer server;
    /**
     * Set by shareText and read by every later helper in the same test.
     */
    private GoodsShareActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a server address set during this test does not carry over into the next one.
        System.clearProperty(HttpClient.SERVER);
    }

    /** Local flags instead of the server's: null keeps the server's. */
    private String shareText(Serializable item, Boolean tkl, Boolean link) {
        // Only tkl is checked for null. When it is given, both flags and showTag "1" are written
        // to the "linkAndtkl" preferences before the screen is built.
        if (tkl != null) {
            PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "linkAndtkl");
            prefs.putString("showTag", "1");
            prefs.put("showTkl", tkl);
            prefs.put("showLink", link);
        }
        // A plain host activity lets start issue its intent to Robolectric's started-activity
        // queue, where the test can capture it instead of launching it.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsShareActivity.start(list, item);
        Intent started = shadowOf(list).getNextStartedActivity();
        // setup takes the captured intent through create, start and resume, so the share screen
        // sees exactly the extras start put in.
        activity = Robolectric.buildActivity(GoodsShareActivity.class, started).setup().get();
        TextView content = activity.findViewById(R.id.text_share_content);
        // The share text is filled in asynchronously, so an empty view only means it has not
        // arrived yet.
        await(() -> content.length() > 0);
        return content.getText().toString();
    }

    private static <T> T bean(String json, Class<T> type) {
        // Gson parses leniently here, which is why the test JSON can use unquoted keys and
        // single-quoted strings.
        return new Gson().fromJson(json, type);
    }

    @Test
    public void shareTextOfEachItemKind() {
        assertEquals(TEXT, shareText(ITEM, false, false));
        // 2990 - 1000 = 1990, giving 19.9.
        assertEquals("T 【券后价】19.9元\n推荐理由:R\n", shareText(bean("{itemid:1003,showtitle:T,showprice:2990,"
                + "quanamount:1000,recommend:R}", GoodsSearchData.ResultBean.ItemsBean.class), false, false));
        // The coupon text "满20元减10元" takes 10 off 39.90, giving 29.90, and the two decimals of
        // zk_final_price are kept.
        assertEquals("T 【券后价】29.90元\n推荐理由:D\n", shareText(bean("{num_iid:1003,title:T,coupon_info:'满20元减10元',"
                + "zk_final_price:'39.90',item_description:D}", TbGoodsSearchData.ResultsBean.class), false, false));
        // Without coupon_info the price stays 39.90, but the label is still 券后价.
        assertEquals("T 【券后价】39.90元\n推荐理由:D\n", shareText(bean("{num_iid:1003,title:T,zk_final_price:'39.90',"
                + "item_description:D}", TbGoodsSearchData.ResultsBean.class), false, false));
        // This class gives the 折扣价 label and no reason line, even though the same kind of price is
        // given.
        assertEquals("T 【折扣价】39.9元\n", shareText(bean("{num_iid:1003,title:T,zk_final_price:'39.9'}",
                TkSearchData.ResultsBean.class), false, false));
        // 25 - 5 = 20.0 with one decimal, and with no space between the title and the bracket.
        assertEquals("T【券后价】20.0元\n", shareText(bean("{auctionId:1003,title:T,zkPrice:25,couponAmount:5}",
                AlisearchData.DataBean.PageListBean.class), false, false));
        assertEquals("T【折扣价】25.0元\n", shareText(bean("{auctionId:1003,title:T,zkPrice:25}",
                AlisearchData.DataBean.PageListBean.class), false, false));
    }

    @Test
    public void linkAndTokenLinesFollowTheFlags() throws Exception {
        String link = "优惠下单地址: http://127.0.0.1:" + server.port() + "/s/";
        String token = "\n淘口令: ￥RV￥";
        // the server's flags for type 0: both shown; the link is a short link of the target URL
        assertEquals(TEXT + link + "0" + token, shareText(ITEM, null, null));
        // Redirects are turned off so the short link's Location header can be read rather than
        // followed.
        try (Response shortLink = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url("http://127.0.0.1:" + server.port() + "/s/0").build()).execute()) {
            assertEquals("http://share.example/item?id=1003", shortLink.header("Location"));
        }
        // With only the token shown, TEXT's final newline plus the token's leading newline leave a
        // blank line before 淘口令.
        assertEquals(TEXT + token, shareText(ITEM, true, false));
        assertEquals(TEXT + link + "1", shareText(ITEM, false, true));
    }

    private RecyclerView pictures() {
        // Both extra lines off, so the screen is in the same state as TEXT expects in the sharing
        // tests.
        shareText(ITEM, false, false);
        RecyclerView list = activity.findViewById(R.id.recy_share_goods);
        // Both the adapter count and the laid-out child count must reach 2, because select clicks
        // children by index.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        return list;
    }

    private void select(RecyclerView list, int position) {
        // The position is a child index. It only matches the adapter position because both items
        // are attached.
        list.getChildAt(position).performClick();
    }

    private String clickAndToast(int id) {
        activity.findViewById(id).performClick();
        // Lets the work posted by the click run before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void selectingUpdatesTheCount() {
        RecyclerView list = pictures();
        TextView count = activity.findViewById(R.id.tv_selector_num);
        select(list, 0);
        assertEquals("已选 1 张", count.getText().toString());
        select(list, 1);
        assertEquals("已选 2 张", count.getText().toString());
        select(list, 0);
        assertEquals("已选 1 张", count.getText().toString());
    }

    @Test
    public void sharingNoneOneAndSeveralPictures() {
        RecyclerView list = pictures();
        // With nothing selected, a toast is shown and no share intent is started.
        assertEquals("请至少选择一张图片", clickAndToast(R.id.share_weixin));
        assertNull(shadowOf(activity).getNextStartedActivity());

        select(list, 1);
        // The selected picture's file is written in the background, so the test waits for it
        // before sharing.
        File file = new File(selected().get(0));
        await(file::exists);
        // A single picture to WeChat Moments goes out as ACTION_SEND, with the file URI as
        // EXTRA_STREAM.
        clickAndToast(R.id.share_friends);
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", one.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), one.getParcelableExtra(Intent.EXTRA_STREAM));

        select(list, 0);
        // Two pictures to QQ go out as ACTION_SEND_MULTIPLE, with the share text in EXTRA_TEXT.
        clickAndToast(R.id.share_qq);
        Intent several = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("com.tencent.mobileqq", several.getComponent().getPackageName());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(TEXT, several.getStringExtra(Intent.EXTRA_TEXT));
        // every click copies the text
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getText().toString());
        // The copied text is also stored under "appCopy" in the preferences of the same name.
        assertEquals(TEXT, new PrefsHelper(activity, "appCopy").getString("appCopy"));

        // QZone refuses two pictures with a toast and starts nothing.
        assertEquals("QQ空间暂不支持多图分享", clickAndToast(R.id.share_qq_zone));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ArrayList<String> selected() {
        // the adapter's files are what the share intents carry
        return ((GoodsShareAdapter) ((RecyclerView) activity.findViewById(R.id.recy_share_goods)).getAdapter())
                .getSelectedImages();
    }

    @Test
    public void savingCopiesScansAndToastsTheFolder() {
        RecyclerView list = pictures();
        select(list, 0);
        File picture = new File(selected().get(0));
        await(picture::exists);
        File dir = new File(Environment.getExternalStorageDirectory(), "meiguang/美逛");
        File saved = new File(dir, picture.getName());
        activity.findViewById(R.id.poster_save).performClick();
        await(saved::exists);
        // The scan request is recorded by Robolectric's media scanner shadow with the saved file's
        // absolute path.
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("保存成功! 保存目录为: " + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // An equal, non-zero length shows the picture was copied in full rather than created
        // empty.
        assertTrue(saved.length() > 0 && saved.length() == picture.length());
    }

    /**
     * Runs the main looper for 20 ms of simulated time on each pass, which runs posted and delayed
     * callbacks. It then sleeps 10 ms of real time so background threads can progress. It fails
     * after 10 s of wall-clock time.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
