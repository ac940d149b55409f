/*
 * Checks that OrderSpiderService sends the order ids kept in the alibcTrade preferences to the
 * StandInServer. It also checks that the service stores a next commit time at least
 * COMMIT_INTERVAL ahead, and that a second unforced run before that time sends nothing.
 */
package com.xk.span.zutuan.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.xk.span.zutuan.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderSpiderServiceTest {

    @Test
    public void commitsTheOrdersAndWaitsADayBeforeTheNext() throws Exception {
        StandInServer server = StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("alibcTrade", Context.MODE_PRIVATE).edit()
                .putStringSet("orderIds", new HashSet<>(Arrays.asList("9001", "9002"))).commit();
        final SharedPreferences order = context.getSharedPreferences("order", Context.MODE_PRIVATE);
        OrderSpiderService service = Robolectric.buildService(OrderSpiderService.class).create().get();
        long before = System.currentTimeMillis();

        service.onHandleIntent(new Intent().putExtra("force", false));
        // orderCommitTime reads 0 in fresh preferences, so any positive value means a commit was
        // recorded.
        StandIn.waitFor(() -> order.getLong("orderCommitTime", 0) > 0);
        long next = order.getLong("orderCommitTime", 0);
        assertTrue(next >= before + OrderSpiderService.COMMIT_INTERVAL);
        assertEquals(new HashSet<>(Arrays.asList("9001", "9002")), new HashSet<>(server.orders()));

        service.onHandleIntent(new Intent().putExtra("force", false));
        // The sleep gives a second request time to reach the server; a count still at two means
        // the run inside the interval sent none.
        Thread.sleep(300);
        assertEquals(2, server.orders().size());
        server.stop();
    }
}
