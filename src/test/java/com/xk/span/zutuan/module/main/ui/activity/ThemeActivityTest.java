/*
 * Opens ThemeActivity for outId 885679 under Robolectric and checks the theme header and the
 * per-second coupon countdown on the first goods row. It also checks that the countdown stops once
 * the screen is destroyed, and covers paging with a failed load and a refresh that returns
 * nothing. The class server is shared; the second test starts two more StandInServers, sets
 * HttpClient.SERVER itself, and restores it to the class server's port in its finally block. List
 * positions count a header first, so goods rows start at 1.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import static com.xk.span.zutuan.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.module.main.ui.adapter.CountdownGoodsAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String countdown(RecyclerView list) {
        // Position 1 is the first goods row, after the header. Returns an empty string while that
        // row is not laid out, since findViewHolderForAdapterPosition then returns null and the
        // instanceof check fails.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        return row instanceof GoodsViewHolder ? ((GoodsViewHolder) row).countdownText.getText().toString() : "";
    }

    private static ActivityController<ThemeActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .putExtra("outId", 885679);
        // setup() takes the activity through create, start and resume. The controller is returned
        // so a test can later pause, stop and destroy it.
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup();
    }

    /** The countdown of the first goods row as a newly bound row shows it. */
    private static String boundCountdown(CountdownGoodsAdapter adapter) {
        // A new holder is created and bound on a throwaway FrameLayout, so the text reflects the
        // adapter's current countdown rather than what an on-screen holder last displayed.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        return ((GoodsViewHolder) row).countdownText.getText().toString();
    }

    @Test
    public void showsTheThemeThenCountsItsCouponsDown() throws Exception {
        ActivityController<ThemeActivity> controller = open();
        ThemeActivity activity = controller.get();
        RecyclerView list = activity.recyclerView;
        CountdownGoodsAdapter adapter = (CountdownGoodsAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 7); // header, 5 rows, footer
        assertEquals("限时抢券", activity.titleText.getText().toString());
        assertEquals("每天十点上新", activity.aliasText.getText().toString());
        assertEquals(View.VISIBLE, activity.themePicView.getVisibility());

        waitFor(() -> countdown(list).startsWith("还剩 "));
        String first = countdown(list);
        assertTrue(first, first.matches("还剩 \\d+:\\d+:\\d+ 结束"));
        // Waiting for a different non-empty text shows that the countdown updates on its own while
        // the screen is open.
        waitFor(() -> !countdown(list).isEmpty() && !countdown(list).equals(first));

        // Closing the screen ends the countdown within its current second.
        controller.pause().stop().destroy();
        // 1.5 s lets a tick already in progress finish. The two reads that follow are 2.1 s apart,
        // longer than two one-second ticks, so equal texts mean no tick ran after destroy.
        Thread.sleep(1500);
        String stopped = boundCountdown(adapter);
        Thread.sleep(2100);
        assertEquals(stopped, boundCountdown(adapter));
        adapter.clear(); // nothing left to count: the countdown thread ends
    }

    @Test
    public void aFailedLoadMoreAsksForThePageAgainAndAnEmptyRefreshEmptiesTheList() throws Exception {
        StandInServer more = StandIn.start(data -> {
            for (Map<String, Object> item : StandIn.items(data)) {
                // putIfAbsent gives each item without a theme the id 885679 as a Double, so this
                // theme has enough items for a full 20-row first page.
                item.putIfAbsent("theme", 885679.0);
            }
        });
        try {
            ThemeActivity activity = open().get();
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            waitFor(() -> adapter.getItemCount() == 22); // header, 20 rows, footer
            System.setProperty(HttpClient.SERVER, "http://127.0.0.1:1"); // nothing listens there
            // onBGARefreshLayoutBeginLoadingMore returns true and raises pageIndex to 2 before its
            // request ends. The request then fails against the closed port and pageIndex drops
            // back to 1, so the next load asks for page 2 again.
            assertTrue(activity.onBGARefreshLayoutBeginLoadingMore(activity.refreshLayout));
            assertEquals(2, activity.pageIndex);
            waitFor(() -> activity.pageIndex == 1);

            // Serves a list with all items removed; the refresh reloads page one and the adapter
            // keeps only its header and footer, 2 entries.
            StandInServer empty = StandIn.start(data -> StandIn.items(data).clear());
            try {
                activity.refreshLayout.beginRefreshing();
                waitFor(() -> adapter.getItemCount() == 2);
            } finally {
                empty.stop();
            }
        } finally {
            more.stop();
            System.setProperty(HttpClient.SERVER, "http://127.0.0.1:" + server.port());
        }
    }
}
