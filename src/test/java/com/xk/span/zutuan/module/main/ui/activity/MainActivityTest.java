/*
 * Starts the app as the launcher does, from SplashActivity to a MainActivity built from the intent
 * the splash started, against one StandInServer shared by the class. It checks the bottom tabs and
 * their colours, pressing back twice to exit, the filter drawer, and the start notice's 30-minute
 * rest after a cancel. It also checks clipboard search offers, the prize popup and order service
 * for a signed-in user, a tapped BaoKuan row opening the rush-sale tab, and SaleItemAdapter's
 * paging. Preferences a test relies on are written before start is called.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.service.OrderSpiderService;
import com.xk.span.zutuan.module.main.ui.adapter.SaleItemAdapter;
import com.xk.span.zutuan.module.main.ui.dialog.PopupDialog;
import com.xk.span.zutuan.module.main.ui.fragment.SaleTopFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import model.Pid;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app from its launch activity, as the launcher does. */
    private MainActivity start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing is the sign that it has started MainActivity's intent.
        StandIn.waitFor(splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        // The tag_play extra that the splash added is removed, so each test builds MainActivity
        // without it.
        main.removeExtra("tag_play");
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within millis and advances the looper clock by that
        // much; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheHomePageWithTheConfigsTabsAndSwitchesTabs() throws Exception {
        MainActivity activity = start();
        assertEquals("限时抢", text(activity, R.id.bottom_text2));
        assertEquals("销量榜", text(activity, R.id.bottom_text5));
        // The selected tab's text is #cc0244, and the other tabs turn #333333, as the checks after
        // the switch show.
        assertEquals(Color.parseColor("#cc0244"), ((TextView) activity.findViewById(R.id.bottom_text1)).getCurrentTextColor());
        assertTrue(activity.homePageFragment.isVisible());

        activity.findViewById(R.id.bottom_linear5).performClick();
        assertTrue(activity.saleTopFragment instanceof SaleTopFragment && activity.saleTopFragment.isVisible());
        assertFalse(activity.homePageFragment.isVisible());
        assertEquals(Color.parseColor("#cc0244"), ((TextView) activity.findViewById(R.id.bottom_text5)).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), ((TextView) activity.findViewById(R.id.bottom_text1)).getCurrentTextColor());

        activity.findViewById(R.id.bottom_linear3).performClick();
        // The search fragment receives the activity's pidData under the argument key pidData.
        assertEquals(activity.pidData, activity.searchFragment.getArguments().getSerializable("pidData"));
        assertTrue(activity.searchFragment.isVisible());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        MainActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No looper time passes between the presses, so the second press falls well inside the
        // three seconds and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterDrawerConfirmOpensTheChannelListAtTheChosenCategory() throws Exception {
        MainActivity activity = start();
        ((ViewGroup) activity.findViewById(R.id.fenlei_flowlayout)).getChildAt(3).performClick();
        ((ViewGroup) activity.findViewById(R.id.leixing_flowlayout)).getChildAt(1).performClick();
        activity.findViewById(R.id.confirm).performClick();
        idle(100);
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdLiveActivity.class.getName(), channel.getComponent().getClassName());
        // Child 3 of the category layout becomes fl_index 3 and child 1 of the type layout becomes
        // filter 2; the sort stays at the default.
        assertEquals(3, channel.getIntExtra("fl_index", 0));
        assertEquals(2, channel.getIntExtra("filter", 0));
        assertEquals("默认排序", channel.getStringExtra("paixu"));
    }

    @Test
    public void startNoticeStaysAwayForThirtyMinutesAfterItsCancel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("interval", Context.MODE_PRIVATE).edit()
                .putLong("cancelTime", System.currentTimeMillis() - 29 * 60 * 1000L).commit();
        start();
        idle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        context.getSharedPreferences("interval", Context.MODE_PRIVATE).edit()
                .putLong("cancelTime", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        start();
        idle(1500);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("新用户首单立减5元", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void clipboardTextTheAppDidNotCopyIsOfferedAsASearch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A cancel time of now keeps the start notice away, so any alert seen here is the
        // clipboard offer.
        context.getSharedPreferences("interval", Context.MODE_PRIVATE).edit()
                .putLong("cancelTime", System.currentTimeMillis()).commit();
        context.getSharedPreferences("appCopy", Context.MODE_PRIVATE).edit().putString("appCopy", "分享文案").commit();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the same text that the appCopy preference records as the app's own
        // copy, so nothing is offered.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "分享文案"));
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        clipboard.setPrimaryClip(ClipData.newPlainText("user", "纯棉T恤"));
        MainActivity activity = start();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("纯棉T恤", shadowOf(offer).getMessage().toString());
        // Accepting the offer starts a search with the clipboard text as the key extra.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("纯棉T恤", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));

        // A service contact the app copied is not offered.
        activity.findViewById(R.id.image_service).performClick();
        // Tapping the primary service contact copies it. The next start adds no dialog, so the
        // latest alert is still the earlier offer.
        Robolectric.buildActivity(CustomServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.text_service_primary).performClick();
        start();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signedInUserWithADrawChanceGetsThePrizePopupAndCommitsOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        // While signed out, four seconds pass with no prize popup and no service started.
        idle(4000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PopupDialog);
        assertNull(shadowOf(app).getNextStartedService());

        // Signing in as prize-user, the user the server gives a draw chance, makes the popup
        // appear on the next start.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("openid", "prize-user").commit();
        start();
        // Each poll runs 100 ms of looper time on top of waitFor's own 10 ms steps.
        StandIn.waitFor(() -> {
            idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof PopupDialog && dialog.isShowing();
        });
        // The same start also launches OrderSpiderService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OrderSpiderService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aTappedBaoKuanRowOpensTheRushSaleTabAtItsGoodsItem() throws Exception {
        MainActivity activity = start();
        ViewGroup bk = (ViewGroup) activity.findViewById(R.id.bk_pager);
        // The first bk page is ready once its list holds three rows.
        StandIn.waitFor(() -> bk.getChildCount() > 0 && ((ViewGroup) bk.getChildAt(0)).getChildCount() == 3);
        // The third goods item of the server's page; the on-sale goods come first in the tab.
        ((RecyclerView) bk.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView list = (RecyclerView) activity.xsqgFragment.getView().findViewById(R.id.recycler_goods);
        StandIn.waitFor(() -> StandIn.title(list, 1).equals("高腰牛仔裤"));
        // The tab's list scrolls so that the tapped item, at position 1, is the first visible row.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void saleItemAdapterPagesAreFullButTheLast() {
        // 25 items in pages of 10: pages 0 and 1 hold 10 each, and page 2 holds the remaining 25 -
        // 20 = 5.
        java.util.List<Pid.ItemModel> items = Collections.nCopies(25, Pid.ItemModel.getDefaultInstance());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(10, new SaleItemAdapter(items, 0, 10, context).getItemCount());
        assertEquals(10, new SaleItemAdapter(items, 1, 10, context).getItemCount());
        assertEquals(5, new SaleItemAdapter(items, 2, 10, context).getItemCount());
    }
}
