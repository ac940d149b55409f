/*
 * Robolectric tests of the user screens against a local HTTP server that is started before each
 * test and stopped after it. The screens covered are the points screen (exchange, draw records and
 * paging), the partner application form, the user tab and the start-up notice. signIn writes the
 * login flag and an openid before a screen is built, and the openid chosen decides what the server
 * answers in each test. waitFor polls a condition while running the main looper, since server
 * replies arrive asynchronously. Assertions read the activities' view fields directly and inspect
 * the latest dialog, toast and started intent.
 */
package com.xk.span.zutuan.module.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;


import com.xk.span.zutuan.R;
import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.ui.dialog.NoticeDialog;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.module.user.ui.fragment.UserFragment;
import com.xk.span.zutuan.module.web.activity.LuckyDrawWebActivity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import model.Pid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The application serves as the context for preferences and strings. It also holds the
        // queue of started activities that nextStarted reads.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpClient.SERVER);
    }

    private void signIn(String openid) {
        // Both keys go into the preference file named by STRING_OPENID.prefName. signIn must run
        // before the screen is built for the screen to see the user.
        PrefsHelper login = new PrefsHelper(app, PrefKeys.LoginKey.STRING_OPENID.prefName);
        login.put(PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.key, true);
        login.put(PrefKeys.LoginKey.STRING_OPENID.key, openid);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so it can pass at once. Otherwise it is
        // polled at most 300 times, about 3 s, running the main looper after each sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check turns a timeout into an ordinary assertion failure.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String latestMessage() {
        // Reads the message of the most recently shown AlertDialog from any screen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Intent nextStarted() {
        // Started activities are recorded on the application's shadow, so intents started by
        // activities and by fragments both appear here. Each call takes one intent off the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pointsExchangeAboveThenBelowTheMinimum() throws Exception {
        // The WeChat id saved in the app config appears in the success message.
        AppConfig.save(app, Pid.PidData.newBuilder().setAppSet(Pid.AppSet.newBuilder().setWeiXin("kefu01")).build());
        signIn("points-user");
        final JifenActivity jifen = Robolectric.buildActivity(JifenActivity.class).setup().get();
        // Waits for both the balance and the two draw records to arrive from the server.
        waitFor(() -> text(jifen.mTvJifen).equals("120") && jifen.adapter.getCount() == 2);
        assertEquals("2", text(jifen.mTvNum));

        jifen.mJifenInfor.performClick();
        // The info dialog states the 100-point minimum.
        assertTrue(latestMessage().contains("100"));

        jifen.mCustvExchange.performClick();
        // The exchange button only opens a confirm dialog. Its commit button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_commit).performClick();
        waitFor(() -> text(jifen.mTvJifen).equals("0"));
        assertEquals("兑换成功，兑换码 EX1001，添加微信 kefu01 领取", latestMessage());
        // The positive button of the success dialog copies the exchange code to the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EX1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        jifen.mCustvExchange.performClick();
        // With 0 points the minimum notice is shown instead of a confirm dialog.
        assertEquals(app.getString(R.string.score_notice_min, 100), latestMessage());

        // The draw button is clicked again on each poll until an intent for LuckyDrawWebActivity
        // comes out. Any other intent taken from the queue on the way is dropped.
        waitFor(() -> {
            jifen.mTvDraw.performClick();
            Intent draw = nextStarted();
            return draw != null && LuckyDrawWebActivity.class.getName().equals(draw.getComponent().getClassName());
        });

        // A fresh screen still shows 0, so the exchange was kept by the server and not only in the
        // first screen.
        final JifenActivity again = Robolectric.buildActivity(JifenActivity.class).setup().get();
        waitFor(() -> text(again.mTvJifen).equals("0"));
        again.mCustvExchange.performClick();
        assertEquals(app.getString(R.string.score_notice_min, 100), latestMessage());

        again.mTextRight.performClick();
        // The intent started by mTextRight is built into the exchange record list, which should
        // hold the one exchange made above.
        final ExchangeListActivity records = Robolectric.buildActivity(ExchangeListActivity.class, nextStarted()).setup().get();
        final android.widget.ListView list = records.findViewById(R.id.list_exchange);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void drawRecordsPageToTheEndAndRefresh() throws Exception {
        signIn("paging-user");
        final JifenActivity jifen = Robolectric.buildActivity(JifenActivity.class).setup().get();
        waitFor(() -> jifen.adapter.getCount() == 2);
        assertEquals(View.GONE, jifen.mNoMore.getVisibility());

        // The first load-more is accepted (true) but returns no new records, so the no-more label
        // appears and the count stays 2.
        assertTrue(jifen.onBGARefreshLayoutBeginLoadingMore(jifen.mBGARefreshLayout));
        waitFor(() -> jifen.mNoMore.getVisibility() == View.VISIBLE);
        assertEquals(2, jifen.adapter.getCount());
        // Once no-more is shown, further load-more requests are refused.
        assertFalse(jifen.onBGARefreshLayoutBeginLoadingMore(jifen.mBGARefreshLayout));

        // A refresh hides the no-more label again.
        jifen.mBGARefreshLayout.beginRefreshing();
        waitFor(() -> jifen.mNoMore.getVisibility() == View.GONE);
        assertEquals(2, jifen.adapter.getCount());

        server.stop();
        // Restarts the server with the records list emptied, so the next refresh replaces the two
        // records with none.
        server = StandIn.start(data -> data.put("records", new ArrayList<>()));
        jifen.mBGARefreshLayout.beginRefreshing();
        waitFor(() -> jifen.adapter.getCount() == 0);
    }

    @Test
    public void anExchangeTheServerRefusesShowsNoCode() throws Exception {
        // An empty openid is signed in, and the server refuses the exchange.
        signIn("");
        final JifenActivity jifen = Robolectric.buildActivity(JifenActivity.class).setup().get();
        jifen.mCustvExchange.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.text_commit).performClick();
        // A fixed half second of polling is used, since the test waits for something not to
        // happen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No code dialog replaced the confirm dialog.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    private ProxyApplyActivity openProxy(String openid) throws Exception {
        signIn(openid);
        final ProxyApplyActivity proxy = Robolectric.buildActivity(ProxyApplyActivity.class).setup().get();
        // The intro text is set once the server's reply is shown, so returning here means the
        // status fields have been filled.
        waitFor(() -> text(proxy.textProxy).equals("成为合伙人，分享得佣金"));
        return proxy;
    }

    @Test
    public void partnerFormChecksEachFieldThenApplies() throws Exception {
        ProxyApplyActivity proxy = openProxy("new-partner");
        assertEquals(View.VISIBLE, proxy.llApply.getVisibility());
        assertEquals(View.GONE, proxy.llApplySuccess.getVisibility());

        proxy.btnProxyApply.performClick();
        assertEquals("微信不能为空", ShadowToast.getTextOfLatestToast());
        proxy.editWechat.setText("wx1");
        proxy.btnProxyApply.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        proxy.editPass.setText("pw");
        proxy.btnProxyApply.performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        proxy.editPhone.setText("13800000000");
        proxy.btnProxyApply.performClick();
        waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, proxy.llApplySuccess.getVisibility());
        assertEquals("申请中", text(proxy.textApplyStatus));
        assertEquals("一个工作日内审核", text(proxy.textRemark));

        // Reopening with the same openid shows the pending status and hides the form, so the
        // server kept the application.
        final ProxyApplyActivity applied = openProxy("new-partner");
        waitFor(() -> text(applied.textApplyStatus).equals("申请中"));
        assertEquals(View.GONE, applied.llApply.getVisibility());
    }

    @Test
    public void acceptedPartnerSeesSuccess() throws Exception {
        // This openid gets an accepted status from the server, so the form is hidden.
        final ProxyApplyActivity proxy = openProxy("partner-openid");
        waitFor(() -> text(proxy.textApplyStatus).equals("申请成功"));
        assertEquals(View.GONE, proxy.llApply.getVisibility());
        assertEquals("一个工作日内审核", text(proxy.textRemark));
    }

    @Test
    public void userTabSignsInAndKeepsThePartnerStatus() throws Exception {
        final PrefsHelper proxyLogin = new PrefsHelper(app, "proxyLogin");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment user = new UserFragment();
        // commitNow adds the fragment synchronously, so its views can be found right after this
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, user).commitNow();
        TextView login = host.findViewById(R.id.text_login);
        assertEquals(app.getString(R.string.user_sign_in), text(login));

        // While signed out, the points entry signs in instead of opening the screen. The sign-in
        // completes synchronously, so the label and the stored openid change right after the
        // click.
        host.findViewById(R.id.entry_jifen).performClick();
        assertEquals(app.getString(R.string.user_signed_in), text(login));
        assertEquals("standin-openid", new PrefsHelper(app, "login").getString("openid"));
        // The partner rate comes from the server after sign-in. isLoginProxy stays false for this
        // openid.
        waitFor(() -> proxyLogin.getInt("proxyRate") == 5000);
        assertFalse(proxyLogin.getBoolean("isLoginProxy"));
        // The sign-in click started no screen.
        assertEquals(null, nextStarted());
        host.findViewById(R.id.entry_proxy).performClick();
        assertEquals(ProxyApplyActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("partner-openid");
        // Calling onResume by hand makes the tab query the partner status again for the new
        // openid, which sets isLoginProxy.
        user.onResume();
        waitFor(() -> proxyLogin.getBoolean("isLoginProxy"));
    }

    @Test
    public void startNoticeCancelStoresTheTime() {
        // The notice text comes from the saved app config.
        AppConfig.save(app, Pid.PidData.newBuilder().setAppSet(Pid.AppSet.newBuilder().setNoticeContent("今日上新")).build());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long before = System.currentTimeMillis();
        new NoticeDialog(host).showNotice();
        assertEquals("今日上新", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling stores the current time under cancelTime, so it is at least the time taken
        // before the dialog was shown.
        assertTrue(new PrefsHelper(app, "interval").getLong("cancelTime") >= before);
    }
}
