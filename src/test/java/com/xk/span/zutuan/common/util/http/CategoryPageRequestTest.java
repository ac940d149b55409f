/*
 * Asks a StandInServer, started afresh for each test, for the first two pages of category 1 by
 * sales through HttpClient. Each reply is decoded with ResponseDecoder and parsed as
 * ShopInfor.ShopInfoData. The test checks for a full page of 20, a shorter non-empty second page,
 * the reply's date-time format, sale counts that never rise across both pages, and no repeated
 * item id.
 */
package com.xk.span.zutuan.common.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xk.span.zutuan.StandIn;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.request.ItemListRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import model.Pid;
import model.ShopInfor;
import okhttp3.Call;
import okhttp3.Response;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageRequestTest {

    private StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        // Clearing HttpClient.SERVER before the stop keeps later tests from reaching a port that
        // no longer answers.
        System.clearProperty(HttpClient.SERVER);
        server.stop();
    }

    /** One page of the home list (kind 2) of category 1, by sales, as CategoryActivity asks. */
    private ShopInfor.ShopInfoData salesPage(int page) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final byte[] request = new ItemListRequest(context).buildItemListRequest(page, 2, 1, 1, 0);
        // Either callback puts one object into the queue. poll returns null after 10 s, which
        // fails the assertion below with "answer: null".
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        HttpClient.post(context, request, "http://backend.example/api/item", new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed call leaves the IOException in the queue, so the assertion message
                // shows why no bytes came.
                answers.add(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                answers.add(ResponseDecoder.decode(context, null, null, response, request));
            }
        });
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("answer: " + answer, answer instanceof byte[]);
        return ShopInfor.ShopInfoData.parseFrom((byte[]) answer);
    }

    @Test
    public void categoryPagesComeInTwentiesBySalesWithAShortLastPage() throws Exception {
        ShopInfor.ShopInfoData first = salesPage(1);
        ShopInfor.ShopInfoData second = salesPage(2);

        assertEquals(20, first.getDataCount());
        assertTrue(second.getDataCount() > 0 && second.getDataCount() < 20);
        assertTrue(first.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        List<Pid.ItemModel> items = new ArrayList<>(first.getDataList());
        items.addAll(second.getDataList());
        HashSet<Long> itemIds = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            itemIds.add(items.get(i).getItemId());
            if (i > 0) {
                // Each pair of neighbours is compared, including the last item of page 1 against
                // the first item of page 2.
                assertTrue(items.get(i - 1).getSealCount() >= items.get(i).getSealCount());
            }
        }
        // The set is only as large as the list if no item id occurs on both pages or twice on one
        // page.
        assertEquals(items.size(), itemIds.size());
    }
}
