/*
 * Runs the search tab and the result screen end to end under Robolectric; each test starts its own
 * StandInServer, which tearDown stops. openFromTab puts SearchFragment in a host activity, types a
 * keyword, clicks a search button and returns the intent that was started; open builds
 * SearchResultActivity from such an intent. shown() idles the main looper and returns the fragment
 * in search_content. laidOut, row and awaitRows read that fragment's result list after forcing a
 * 480 × 800 layout, so the holders asked for exist. await polls a condition while advancing the
 * main looper and fails after about five seconds.
 */
package com.xk.span.zutuan.module.search;

import static com.xk.span.zutuan.StandIn.flingToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.module.search.ui.activity.SearchResultActivity;
import com.xk.span.zutuan.module.search.ui.fragment.ApiResultFragment;
import com.xk.span.zutuan.module.search.ui.fragment.AppResultFragment;
import com.xk.span.zutuan.module.search.ui.fragment.SearchFragment;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The search tab and the result screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Null until a test starts a server, which is why tearDown checks it.
     */
    private StandInServer server;
    private SearchResultActivity activity;

    private void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms so background requests can finish, then advances the main looper
        // 20 ms so posted results and delayed tasks run; 250 passes give about 5 s.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private Intent openFromTab(String keyword, int button) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchFragment()).commitNow();
        ((EditText) host.findViewById(R.id.edit_search_key)).setText(keyword);
        host.findViewById(button).performClick();
        // Null when the click started nothing, as with a blank keyword.
        return shadowOf(host).getNextStartedActivity();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        // Idles first so fragment transactions committed by clicks have run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.search_content);
    }

    private RecyclerView list() {
        return (RecyclerView) shown().getView().findViewById(R.id.recy_search);
    }

    /** The result list laid out 480 x 800 with position in view. */
    private RecyclerView laidOut(int position) {
        RecyclerView list = list();
        list.scrollToPosition(position);
        // The list is measured and laid out by hand after the scroll, since
        // findViewHolderForAdapterPosition returns holders only for laid-out positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Waits for count rows plus the footer, whose "no more" shows as told. */
    private void awaitRows(int count, boolean noMore) throws InterruptedException {
        // The footer sits at position count. noMore is compared with whether its layout_load view
        // is visible, so the wait can target either a list that has ended or one that still has
        // more to load.
        await(() -> list().getAdapter().getItemCount() == count + 1 && noMore == (laidOut(count)
                .findViewHolderForAdapterPosition(count).itemView.findViewById(R.id.layout_load).getVisibility() == View.VISIBLE));
    }

    private GoodsViewHolder row(int position) {
        return (GoodsViewHolder) laidOut(position).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void searchesTheAppAndTheShopSide() throws Exception {
        startServer();
        Intent app = openFromTab("T恤", R.id.text_search_app);
        assertEquals(SearchResultActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("T恤", app.getStringExtra("key"));
        // The app button starts the result screen with no tag; the shop button sets tag api.
        assertNull(app.getStringExtra("tag"));
        assertEquals("api", openFromTab("T恤", R.id.text_search_api).getStringExtra("tag"));

        open(app);
        assertTrue(shown() instanceof AppResultFragment);
        // Three rows and a footer that already shows no more: the results fit in one page.
        awaitRows(3, true);
        assertEquals("纯棉短袖T恤", row(0).titleView.getText().toString());
        assertEquals(View.VISIBLE, row(0).notStartedView.getVisibility());

        // A row click opens an ACTION_VIEW intent for item 1001; the share button opens
        // GoodsShareActivity with the bean under extra T.
        row(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("id=1001"));
        row(1).shareView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1013L, ((GoodsSearchData.ResultBean.ItemsBean) share.getSerializableExtra("T")).getItemid());

        // text_Tb switches to ApiResultFragment, which loads the same keyword.
        activity.findViewById(R.id.text_Tb).performClick();
        assertTrue(shown() instanceof ApiResultFragment);
        awaitRows(3, true);
        assertEquals("印花T恤", row(1).titleText.getText().toString());
        row(2).shareButton.performClick();
        assertEquals(1021L, ((AlisearchData.DataBean.PageListBean) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("T")).getAuctionId());
        // Each type radio reloads the list. The coupon type binds rows with coupon text and view
        // intents for item 1001, and the discount type binds TkSearchData beans, as its share
        // extra shows.
        shown().getView().findViewById(R.id.rb_type_coupon).performClick();
        awaitRows(3, true);
        assertEquals("减5", row(0).couponText.getText().toString());
        row(0).itemView.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=1001"));
        shown().getView().findViewById(R.id.rb_type_discount).performClick();
        awaitRows(3, true);
        row(0).shareButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getSerializableExtra("T") instanceof TkSearchData.ResultsBean);

        // text_search returns to AppResultFragment and its results.
        activity.findViewById(R.id.text_search).performClick();
        assertTrue(shown() instanceof AppResultFragment);
        awaitRows(3, true);

        EditText edit = (EditText) activity.findViewById(R.id.edit_search);
        edit.setText("牛仔");
        // Enter in the search box runs a search for the new keyword.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitRows(2, true);
        assertEquals("高腰牛仔裤", row(0).titleView.getText().toString());
    }

    @Test
    public void keywordMatchingNothingShowsNoMore() throws Exception {
        startServer();
        // Opens the screen directly with tag api, so ApiResultFragment shows first.
        open(new Intent().putExtra("key", "不存在的商品").putExtra("tag", "api"));
        assertTrue(shown() instanceof ApiResultFragment);
        // With no results, the footer still binds and shows no more.
        awaitRows(0, true);
        // Enter searches the app side and highlights its tab.
        activity.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shown() instanceof AppResultFragment);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.text_search)).getCurrentTextColor());
        awaitRows(0, true);
        // Clicking the tab already shown searches again and still ends with no more.
        activity.findViewById(R.id.text_search).performClick();
        awaitRows(0, true);
    }

    @Test
    public void emptyKeywordToastsAndDeleteClearsTheBox() throws Exception {
        startServer();
        // Two spaces count as empty: a toast appears and no activity is started.
        assertNull(openFromTab("  ", R.id.text_search_api));
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

        open(new Intent().putExtra("key", "T恤"));
        View delete = activity.findViewById(R.id.image_delect);
        delete.performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.edit_search)).getText().toString());
        // image_delect empties the box and hides itself.
        assertEquals(View.GONE, delete.getVisibility());
        Fragment before = shown();
        // Toasts are reset so the count below covers only the tab click and the Enter key, each of
        // which toasts on an empty box.
        ShadowToast.reset();
        activity.findViewById(R.id.text_Tb).performClick();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither attempt replaced the shown fragment.
        assertTrue(shown() == before);
    }

    @Test
    public void loadsMorePages() throws Exception {
        // Adds 25 items whose titles contain the keyword. At 20 rows a page, the first page leaves
        // more to load, and one fling brings the other 5, after which the footer shows no more.
        server = StandIn.start(data -> {
            for (int i = 1; i <= 25; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("showTitle", "袜子" + i);
                item.put("showPrice", 990);
                StandIn.items(data).add(item);
            }
        });

        open(new Intent().putExtra("key", "袜子"));
        awaitRows(20, false);
        flingToEnd(laidOut(0));
        awaitRows(25, true);

        // The shop side pages the same way: 20 rows first, then 25 after one fling.
        activity.findViewById(R.id.text_Tb).performClick();
        awaitRows(20, false);
        flingToEnd(laidOut(0));
        awaitRows(25, true);
    }
}
