/*
 * Drives StarShopActivity under Robolectric against one StandInServer that removes 1.0 from the
 * kinds list of each item that has one. It checks the kind-2 fallback, the layout toggle that
 * keeps the scroll position, sorting by sales, and paging with a failed request in between. Each
 * test opens a fresh activity through open(), which saves the AppSet with the star title before
 * building the activity and returns only after the first page has bound. The load-more test points
 * HttpClient.SERVER at a closed port and back at the class server, so that property is state
 * shared across tests.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import static com.xk.span.zutuan.StandIn.flingToEnd;
import static com.xk.span.zutuan.StandIn.title;
import static com.xk.span.zutuan.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.http.HttpClient;

import java.util.List;
import java.util.Map;

import model.Pid;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StarShopActivityTest {

    /**
     * Shared by all tests in the class; started in startServer and stopped in stopServer.
     */
    private static StandInServer server;

    /** Serves the data file without list kind 1, so the screen falls back to kind 2 (38 items). */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startServer() throws Exception {
        server = StandIn.start(data -> {
            for (Map<String, Object> item : StandIn.items(data)) {
                // Items without a kinds list are skipped. remove(1.0) boxes the literal to Double
                // and so calls List.remove(Object), removing the entry equal to 1.0 rather than
                // the element at index 1.
                if (item.get("kinds") != null) {
                    ((List<Object>) item.get("kinds")).remove(1.0);
                }
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static StarShopActivity open() throws Exception {
        // Saved before buildActivity so the screen reads this star title during setup; the first
        // test checks the title text against it.
        AppConfig.save(RuntimeEnvironment.getApplication(), Pid.PidData.newBuilder()
                .setAppSet(Pid.AppSet.newBuilder().setStarTitle("今日好店")).build());
        StarShopActivity activity = Robolectric.buildActivity(StarShopActivity.class).setup().get();
        // Polls through StandIn.waitFor until the adapter reports 21 entries, so every test starts
        // after the first page has bound.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 21);
        return activity;
    }

    private static void idle() {
        // Runs the tasks queued on the Robolectric main looper, so scrolls, clicks and the layout
        // they trigger take effect before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fallsBackToKindTwoAndSwitchesLayoutInPlace() throws Exception {
        StarShopActivity activity = open();
        RecyclerView list = activity.recyclerView;
        assertEquals("今日好店", activity.titleText.getText().toString());
        assertEquals(2, activity.pageType);

        ((GridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(6, 0);
        // Position 6 is put at the top first. After each toggle the first visible position must
        // still be 6, so switching between span count 1 (gridButton) and 2 (linearButton) keeps
        // the scroll place.
        idle();
        activity.gridButton.performClick();
        idle();
        GridLayoutManager manager = (GridLayoutManager) list.getLayoutManager();
        assertEquals(1, manager.getSpanCount());
        assertEquals(6, manager.findFirstVisibleItemPosition());

        activity.linearButton.performClick();
        idle();
        manager = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, manager.getSpanCount());
        assertEquals(6, manager.findFirstVisibleItemPosition());

        // backTopButton scrolls the list back to position 0.
        activity.backTopButton.performClick();
        idle();
        assertEquals(0, manager.findFirstVisibleItemPosition());
    }

    @Test
    public void sortsBySales() throws Exception {
        StarShopActivity activity = open();
        // The sort is chosen by clicking comprehensiveRadio and then salesText; afterwards
        // sortType is 1.
        activity.comprehensiveRadio.performClick();
        activity.salesText.performClick();
        activity.recyclerView.scrollBy(0, 2000);
        // Holds until the row at position 0 carries the title that comes first in sales order;
        // sortType is checked only after that.
        waitFor(() -> title(activity.recyclerView, 0).equals("polo衫"));
        assertEquals(1, activity.sortType);
    }

    @Test
    public void loadsMoreUntilAShortPageAndAgainAfterAFailure() throws Exception {
        StarShopActivity activity = open();
        System.setProperty(HttpClient.SERVER, "http://127.0.0.1:1"); // nothing listens there
        flingToEnd(activity.recyclerView);
        // A failed page request leaves pageIndex at 1, so the next load asks for the second page
        // again.
        waitFor(() -> activity.pageIndex == 1);
        // Restored to the class server's port before retrying; the other tests in the class also
        // load their data from it.
        System.setProperty(HttpClient.SERVER, "http://127.0.0.1:" + server.port());
        // Scrolls back to the top first, so the next fling runs down to the end again and triggers
        // another load.
        activity.recyclerView.scrollBy(0, -100000);
        flingToEnd(activity.recyclerView);
        // 39 is one entry above the 38 kind-2 items, as 21 was one above a 20-item page. The
        // second page brings only the remaining 18, and that short page turns hasMore off.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 39);
        assertEquals(false, activity.hasMore);
    }
}
