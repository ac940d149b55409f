package com.xk.span.zutuan.module.main.ui.activity;

import static com.xk.span.zutuan.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.module.main.ui.adapter.CountdownGoodsAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        return row instanceof GoodsViewHolder ? ((GoodsViewHolder) row).countdownText.getText().toString() : "";
    }

    @Test
    public void showsTheThemeThenCountsItsCouponsDown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .putExtra("outId", 885679);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        RecyclerView list = activity.recyclerView;
        CountdownGoodsAdapter adapter = (CountdownGoodsAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 7); // header, 5 rows, footer
        assertEquals("限时抢券", activity.titleText.getText().toString());
        assertEquals("每天十点上新", activity.aliasText.getText().toString());
        assertEquals(View.VISIBLE, activity.themePicView.getVisibility());

        waitFor(() -> countdown(list).startsWith("还剩 "));
        String first = countdown(list);
        assertTrue(first, first.matches("还剩 \\d+:\\d+:\\d+ 结束"));
        waitFor(() -> !countdown(list).isEmpty() && !countdown(list).equals(first));
        adapter.clear(); // nothing left to count: the countdown thread ends
    }
}
