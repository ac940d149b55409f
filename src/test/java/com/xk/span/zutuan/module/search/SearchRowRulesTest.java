/*
 * Binds rows of the three search adapters inside a plain FragmentActivity. These are
 * GenericGoodsAdapter over TbGoodsSearchData results, SearchResultAdapter over app GoodsSearchData
 * items, and search.ui.adapter.GoodsAdapter over AlisearchData page entries. Items are built from
 * inline JSON through Gson, so the field names in the strings must match the bean fields Gson
 * maps. The checks cover coupon text parsing, price after coupon, partner commission, picture URL
 * rewriting, duplicate dropping and sale tags. partnerLogin writes the proxyLogin preferences that
 * make the commission show, and every binding after it in the same test sees a partner.
 */
package com.xk.span.zutuan.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.module.search.ui.adapter.GenericGoodsAdapter;
import com.xk.span.zutuan.module.search.ui.adapter.GoodsAdapter;
import com.xk.span.zutuan.module.search.ui.adapter.SearchResultAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The rules the three search adapters bind a row by. */
@RunWith(RobolectricTestRunner.class)
public class SearchRowRulesTest {
    /**
     * A fresh activity for each test, built in setUp; it is the adapters' context and the context
     * of each parent RecyclerView.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void partnerLogin() {
        PrefsHelper prefs = new PrefsHelper(activity, "proxyLogin");
        prefs.put("isLoginProxy", true);
        prefs.put("proxyRate", 5000);
    }

    /**
     * Single quotes are swapped for double quotes so JSON can be written inline; a value
     * containing an apostrophe would turn into a quote too.
     */
    private static <T> T bean(Class<T> type, String json) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    @SuppressWarnings("unchecked")
    private GoodsViewHolder bind(RecyclerView.Adapter adapter, int position) {
        // Uses view type 0 and a new RecyclerView parent on every call; the raw Adapter type is
        // why the unchecked warning is suppressed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return (GoodsViewHolder) holder;
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    private static GoodsSearchData.ResultBean.ItemsBean appItem(String fields) {
        // Every app item starts with an empty vediourl and a default picture. A pic in fields
        // comes later in the object, and the URL check in the duplicates test expects that later
        // one.
        return bean(GoodsSearchData.ResultBean.ItemsBean.class, "{'vediourl':'','pic':'http://img.example/a.jpg'," + fields + "}");
    }

    /**
     * Clearing first puts the item alone at position 0, so the duplicate check in addItems never
     * drops it because of an earlier item with the same id.
     */
    private GoodsViewHolder bindApp(SearchResultAdapter adapter, GoodsSearchData.ResultBean.ItemsBean item) {
        adapter.clear();
        adapter.addItems(Collections.singletonList(item));
        return bind(adapter, 0);
    }

    @Test
    public void couponCutFromItsText() {
        partnerLogin();
        GenericGoodsAdapter<Object> adapter = new GenericGoodsAdapter<>();
        adapter.setContext(activity, activity);
        adapter.addItems(Arrays.<Object>asList(
                bean(TbGoodsSearchData.ResultsBean.class, "{'coupon_info':'满20元减5元','zk_final_price':'25.80','commission_rate':'20.00','pict_url':'http://a.alicdn.com/p.jpg'}"),
                bean(TbGoodsSearchData.ResultsBean.class, "{'title':'坏券','coupon_info':'满20减5','zk_final_price':'25.80','pict_url':'x'}"),
                bean(TbGoodsSearchData.ResultsBean.class, "{'title':'无券','zk_final_price':'25.80'}")));

        GoodsViewHolder row = bind(adapter, 0);
        // The amount 5 is cut from the coupon_info text, and the price 25.80 − 5 = 20.80 keeps two
        // decimals.
        assertEquals("减5", text(row.couponText));
        assertEquals("20.80", text(row.priceText));
        // 20.80 × commission_rate 20% × partner share 50% = 2.08, shown with one decimal as 2.1.
        assertEquals("2.1", text(row.commissionText));
        // An alicdn picture gets _320x320.jpg_.webp appended.
        assertEquals("http://a.alicdn.com/p.jpg_320x320.jpg_.webp", adapter.imageUrl);

        // A malformed coupon stops the row's binding before its price, without failing.
        row = bind(adapter, 1);
        assertEquals("坏券", text(row.titleText));
        assertEquals("", text(row.priceText));

        // No coupon text and no picture: the full price, no coupon row, and the row can be shared.
        row = bind(adapter, 2);
        assertEquals("25.80", text(row.priceText));
        assertEquals(View.GONE, row.couponLayout.getVisibility());
        assertTrue(row.shareButton.hasOnClickListeners());
    }

    @Test
    public void priceAfterCouponAndPartnerCommission() {
        SearchResultAdapter app = new SearchResultAdapter();
        app.attach(activity, activity);
        GoodsViewHolder row = bindApp(app, appItem("'itemid':1,'showprice':1990,'quanamount':500,'ehyprice':1990,'rate':2000"));
        // 1990 − 500 = 1490 hundredths shows as 14.9; with no partner login yet, the commission is
        // hidden.
        assertEquals("14.9", text(row.priceView));
        assertEquals(View.GONE, row.commissionLayout.getVisibility());
        row = bindApp(app, appItem("'itemid':2,'showprice':2000,'quanamount':500,'quanstartfee':3000,'ehyprice':2000"));
        // quanstartfee 3000 is above the 2000 price, so the full-reduction text built from 30 and
        // 5 shows.
        assertEquals(View.VISIBLE, row.fullReductionView.getVisibility());
        assertEquals("满30减5", text(row.fullReductionView));

        partnerLogin();
        row = bindApp(app, appItem("'itemid':3,'showprice':10000,'quanamount':2000,'ehyprice':10000,'rate':2000"));
        // 10000 − 2000 = 8000 shows as a whole 80, yet the commission 80 × 20% × 50% = 8 keeps one
        // decimal as 8.0.
        assertEquals("80", text(row.priceView));
        assertEquals(View.VISIBLE, row.commissionLayout.getVisibility());
        assertEquals("8.0", text(row.commissionView));

        GoodsAdapter shop = new GoodsAdapter();
        shop.setContext(activity, activity);
        shop.addItems(Arrays.asList(
                bean(AlisearchData.DataBean.PageListBean.class, "{'title':'a','pictUrl':'//img.upaiyun.com/a.jpg','zkPrice':100.0,'couponAmount':10,'tkRate':20.0}"),
                bean(AlisearchData.DataBean.PageListBean.class, "{'title':'b','pictUrl':'http://img.upaiyun.com/b.jpg!qq2','zkPrice':39.9}"),
                bean(AlisearchData.DataBean.PageListBean.class, "{'title':'x &lt;b&gt; y','zkPrice':9.9}")));
        row = bind(shop, 0);
        // Shop prices are already in yuan: zkPrice 100.0 minus couponAmount 10 shows 90.0, and 90
        // × tkRate 20% × 50% = 9.0.
        assertEquals("90.0", text(row.priceText));
        assertEquals("9.0", text(row.commissionText));
        // A protocol-relative //img.upaiyun.com URL gains http: and the !qq2/fwfh/320x320 suffix.
        // One that already ends in !qq2 gains only /fwfh/320x320.
        assertEquals("http://img.upaiyun.com/a.jpg!qq2/fwfh/320x320", shop.imageUrl);
        row = bind(shop, 1);
        // Without a coupon, the row shows its discount-price label and hides the coupon row.
        assertEquals("折扣价", text(row.priceLabel));
        assertEquals("39.9", text(row.priceText));
        assertEquals(View.GONE, row.couponLayout.getVisibility());
        assertEquals("http://img.upaiyun.com/b.jpg!qq2/fwfh/320x320", shop.imageUrl);
        // A title with escaped markup reads the same on every bind; a missing picture still binds.
        row = bind(shop, 2);
        // Bound a second time on purpose: the unescaped title must not change on a repeated bind.
        shop.onBindViewHolder(row, 2);
        assertEquals("x <b> y", text(row.titleText));
        assertEquals("9.9", text(row.priceText));
    }

    @Test
    public void duplicatesDroppedAndSaleTags() {
        SearchResultAdapter app = new SearchResultAdapter();
        app.attach(activity, activity);
        // Ids 1, 1 and 2 come in one call and id 2 again in another. Three entries remain: the two
        // distinct items plus the footer the item count includes. For id 1, the first copy, titled
        // a, is kept.
        app.addItems(Arrays.asList(appItem("'itemid':1,'showtitle':'a'"), appItem("'itemid':1,'showtitle':'b'"),
                appItem("'itemid':2,'pic':'http://cdn-images.example/c.jpg'")));
        app.addItems(Collections.singletonList(appItem("'itemid':2")));
        assertEquals(3, app.getItemCount());
        assertEquals("a", text(bind(app, 0).titleView));
        bind(app, 1);
        // The picture for id 2 gets @!1.img appended.
        assertEquals("http://cdn-images.example/c.jpg@!1.img", app.pictureUrl);

        // Current time 1000 is in the same units as the sealstarttime and sealendtime strings;
        // sealendtime 0 counts as no end.
        app.setCurrentTime(1000);
        GoodsViewHolder row = bindApp(app, appItem("'itemid':3,'sealstarttime':'2000','sealendtime':'0'"));
        assertEquals(View.VISIBLE, row.notStartedView.getVisibility());
        assertEquals(View.GONE, row.endedView.getVisibility());
        // Start 2000 is still ahead, but end 500 has passed: the ended tag shows and the
        // not-started tag hides.
        row = bindApp(app, appItem("'itemid':4,'sealstarttime':'2000','sealendtime':'500'"));
        assertEquals(View.GONE, row.notStartedView.getVisibility());
        assertEquals(View.VISIBLE, row.endedView.getVisibility());
        // Start 500 has passed and end 2000 is ahead: on sale, so neither tag shows.
        row = bindApp(app, appItem("'itemid':5,'sealstarttime':'500','sealendtime':'2000'"));
        assertEquals(View.GONE, row.notStartedView.getVisibility());
        assertEquals(View.GONE, row.endedView.getVisibility());
        // Leaves the not-started tag visible on this holder, so the rebind below proves that
        // binding resets it.
        row = bindApp(app, appItem("'itemid':6,'sealstarttime':'2000','sealendtime':'3000'"));
        assertEquals(View.VISIBLE, row.notStartedView.getVisibility());
        // The row rebound to goods without sale times shows neither tag.
        app.clear();
        app.addItems(Collections.singletonList(appItem("'itemid':7")));
        app.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.notStartedView.getVisibility());
    }
}
