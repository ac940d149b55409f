/*
 * Exercises CategoryActivity for category 1 against one StandInServer shared by the whole class.
 * Each test opens the activity through CategoryActivity.launch from the application and builds it
 * from the intent that call records. A first load gives 21 adapter rows: the 20 goods of page one
 * plus the footer. Tests that start their own server, or point HttpClient.SERVER elsewhere, set
 * the property back to the shared port in a finally block.
 */
package com.xk.span.zutuan.module.category;

import static com.xk.span.zutuan.StandIn.flingToEnd;
import static com.xk.span.zutuan.StandIn.title;
import static com.xk.span.zutuan.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.widget.LoadingDialog;
import com.xk.span.zutuan.common.util.http.HttpClient;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens category 1 (24 items) as a caller outside an activity does. */
    private static CategoryActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        CategoryActivity.launch(app, 0, 1, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheFirstPageAndOpensARow() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.recyclerView;
        assertEquals("服装", activity.titleText.getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // The latest dialog is the LoadingDialog, already dismissed once the first page arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals("纯棉短袖T恤", title(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first row's goods have not started their promotion, so tapping that row only shows a
        // toast and opens nothing.
        assertEquals("该商品的活动还未开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.scrollToPosition(2);
        // Rows off screen have no view holder, so scrolling and idling lay out row 2 before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://app.shopapi.example/coupon?itemId=1003", opened.getDataString());
        waitFor(() -> server.clicks().contains("3:1003"));
    }

    @Test
    public void sortsByPriceThenByTime() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        activity.comprehensiveButton.performClick();
        // After the two taps the button reads "price from high to low", and the list is requested
        // again in that order.
        activity.descendingText.performClick();
        assertEquals("价格从高到低", activity.comprehensiveButton.getText().toString());
        waitFor(() -> title(list, 0).equals("印花T恤"));
        activity.timeButton.performClick();
        waitFor(() -> title(list, 0).equals("防晒衣"));
    }

    @Test
    public void loadsMoreUntilAShortPageAndRefreshesFromPageOne() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        flingToEnd(list);
        // 25 rows are the 24 goods of category 1 plus the footer, so page two brought the last 4.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(View.VISIBLE, activity.backTopButton.getVisibility());
        flingToEnd(list);
        // A fling past a short page asks for nothing more, so page stays at 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.page);

        activity.backTopButton.performClick();
        waitFor(() -> activity.layoutManager.findFirstVisibleItemPosition() == 0);
        assertEquals(View.GONE, activity.backTopButton.getVisibility());

        activity.refreshLayout.beginRefreshing();
        // Refreshing starts again from page 1 and replaces the 24 rows with the first 20.
        waitFor(() -> activity.page == 1 && list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void aListOfFullPagesEndsAfterAnEmptyPage() throws Exception {
        // Moves 16 items from other categories into category 1, making 40, which fills two pages.
        // Gson reads JSON numbers in a Map as Double, hence the comparison with Double.valueOf(1)
        // and the value 1.0.
        StandInServer forty = StandIn.start(data -> {
            int moved = 0;
            for (Map<String, Object> item : StandIn.items(data)) {
                if (moved < 16 && !Double.valueOf(1).equals(item.get("cat"))) {
                    item.put("cat", 1.0);
                    moved++;
                }
            }
        });
        try {
            CategoryActivity activity = open();
            RecyclerView list = activity.recyclerView;
            waitFor(() -> list.getAdapter().getItemCount() == 21);
            flingToEnd(list);
            waitFor(() -> list.getAdapter().getItemCount() == 41);
            flingToEnd(list);
            // With 40 rows, both pages were full, so a third page is requested. It comes back
            // empty, hasMore turns false and page stays at 2.
            waitFor(() -> !activity.hasMore);
            assertEquals(2, activity.page);
            FooterViewHolder footer = (FooterViewHolder) list.findViewHolderForAdapterPosition(40);
            assertEquals(View.VISIBLE, footer.footerContent.getVisibility());
            // The refresh layout's last child is its load-more view, which must be gone while the
            // footer shows the end of the list.
            View loadingMore = activity.refreshLayout.getChildAt(activity.refreshLayout.getChildCount() - 1);
            assertEquals(View.GONE, loadingMore.getVisibility());
        } finally {
            forty.stop();
            System.setProperty(HttpClient.SERVER, "http://127.0.0.1:" + server.port());
        }
    }

    @Test
    public void aFailedLoadMoreAsksForThePageAgainAndAnEmptyRefreshEmptiesTheList() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        System.setProperty(HttpClient.SERVER, "http://127.0.0.1:1"); // nothing listens there
        flingToEnd(list);
        waitFor(() -> "请求超时或失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves page at 1, so the next load-more asks for page 2 again.
        assertEquals(1, activity.page);

        StandInServer empty = StandIn.start(data -> StandIn.items(data).clear());
        try {
            activity.refreshLayout.beginRefreshing();
            // A refresh that returns no items leaves zero rows, not even the footer.
            waitFor(() -> list.getAdapter().getItemCount() == 0);
        } finally {
            empty.stop();
            System.setProperty(HttpClient.SERVER, "http://127.0.0.1:" + server.port());
        }
    }

    @Test
    public void withoutNetworkSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryActivity activity = open();
        // With no active network, the toast is shown and the loading dialog is not left showing.
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());
    }
}
