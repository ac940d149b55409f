/*
 * Binds single goods rows through GoodsAdapter, CountdownGoodsAdapter and SaleItemAdapter outside
 * any screen, and checks the text and visibility each binding sets. Every adapter gets the fixed
 * time NOW before items are added, so start tags, end tags and countdowns do not depend on the
 * clock. Prices, coupons and thresholds are in hundredths, and rates in hundredths of a percent.
 * For example, item(2000, 500) binds a final price of 15, and with a partner share of 5000 its
 * commission is 15 × 20% × 50% = 1.5. Partner login is read from the proxyLogin preferences that
 * the commission test writes.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.PrefsHelper;

import java.util.Collections;

import model.Pid.ItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the goods rows rest on, as the theme list's CountdownGoodsAdapter and the main GoodsAdapter bind them. */
@RunWith(RobolectricTestRunner.class)
public class GoodsRowRulesTest {

    /**
     * The clock the adapters compare sale and coupon times with, in the same yyyy-MM-dd HH:mm:ss
     * form as the item fields.
     */
    private static final String NOW = "2024-06-01 12:00:00";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only as the ViewGroup argument to onCreateViewHolder.
     */
    private final FrameLayout parent = new FrameLayout(app);

    /**
     * The coupon end time is a day after NOW, so the coupon is live unless a test overrides it.
     * Rate 2000 is the 20% used in the commission figures.
     */
    private static ItemModel.Builder item(int price, int coupon) {
        return ItemModel.newBuilder().setShowTitle("t").setShowPrice(price).setQuanAmount(coupon)
                .setEHYPrice(price).setRate(2000).setQuanEndTime("2024-06-02 00:00:00");
    }

    /**
     * A new GoodsAdapter for each call, so the item is the only one at position 0 and nothing
     * carries over between binds.
     */
    private GoodsViewHolder bind(ItemModel.Builder item) {
        GoodsAdapter adapter = new GoodsAdapter();
        adapter.setHostContext(null, app);
        adapter.setCurrentTime(NOW);
        adapter.appendItems(Collections.singletonList(item.build()));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        return (GoodsViewHolder) holder;
    }

    /** A theme-list row: list layout, countdown mode. */
    private CountdownGoodsAdapter countdownAdapter(ItemModel.Builder item) {
        CountdownGoodsAdapter adapter = new CountdownGoodsAdapter();
        adapter.setHostContext(null, app);
        adapter.setLayoutType(1);
        adapter.setThemeId(adapter.COUNTDOWN_THEME_ID);
        adapter.setCurrentTime(NOW);
        adapter.appendItems(Collections.singletonList(item.build()));
        return adapter;
    }

    private GoodsViewHolder bind(CountdownGoodsAdapter adapter) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        return (GoodsViewHolder) holder;
    }

    @Test
    public void pricesAreWholeOrDecimalAndCouponsThatCannotApplyShowTheirThreshold() {
        // 2000 − 500 = 1500 hundredths shows as a whole 15, while 2000 − 550 = 1450 shows as 14.5
        // with the trailing zero dropped.
        assertEquals("15", bind(countdownAdapter(item(2000, 500))).finalPriceText.getText().toString());
        assertEquals("14.5", bind(countdownAdapter(item(2000, 550))).finalPriceText.getText().toString());
        SaleItemAdapter sale = new SaleItemAdapter(Collections.singletonList(item(2990, 500).build()), 0, 10, app);
        SaleItemViewHolder saleRow = sale.inflateItemViewHolder(parent, 0);
        sale.bindItem(saleRow, 0);
        // The sale row's old price 2990 shows as 29.9 after a leading space and the yuan sign,
        // again without a trailing zero.
        assertEquals(" ¥29.9", saleRow.oldPriceText.getText().toString());

        // The threshold 9900 is above the 5000 price, so the coupon cannot apply: the row shows
        // the condition built from 99 and 10 and hides the final price.
        GoodsViewHolder row = bind(countdownAdapter(item(5000, 1000).setQuanStarFee(9900)));
        assertEquals("满99减10", row.couponConditionText.getText().toString());
        assertEquals(View.GONE, row.finalPriceLayout.getVisibility());
        assertEquals(View.VISIBLE, row.couponConditionText.getVisibility());
    }

    @Test
    public void commissionShowsOnlyForAPartnerLogin() {
        // Before any partner login is stored, the commission is hidden.
        assertEquals(View.GONE, bind(item(2000, 500)).commissionLayout.getVisibility());

        PrefsHelper prefs = new PrefsHelper(app, "proxyLogin");
        prefs.put("isLoginProxy", true);
        prefs.put("proxyRate", 5000);
        GoodsViewHolder row = bind(item(2000, 500));
        assertEquals(View.VISIBLE, row.commissionLayout.getVisibility());
        // 1.5 = final price 15 × rate 20% × proxyRate 50%.
        assertEquals("1.5", row.commissionText.getText().toString());

        CountdownGoodsAdapter adapter = countdownAdapter(item(2000, 500));
        adapter.appendItems(Collections.singletonList(item(5000, 1000).setQuanStarFee(9900).build()));
        // The first bind shows the commission. Rebinding the same holder to the second item, whose
        // coupon threshold is not met, must hide it again, so binding resets the view both ways.
        GoodsViewHolder recycled = bind(adapter);
        assertEquals(View.VISIBLE, recycled.commissionLayout.getVisibility());
        adapter.onBindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.commissionLayout.getVisibility());
    }

    @Test
    public void saleTimesPickTheStartOrEndTag() {
        // Sale starts after NOW: only the start tag shows.
        GoodsViewHolder notStarted = bind(item(2000, 500).setSealStartTime("2024-06-02 00:00:00"));
        assertEquals(View.VISIBLE, notStarted.sealStartTag.getVisibility());
        assertEquals(View.GONE, notStarted.sealEndTag.getVisibility());

        // Sale ended before NOW: only the end tag shows.
        GoodsViewHolder ended = bind(item(2000, 500).setSealEndTime("2024-05-01 00:00:00"));
        assertEquals(View.GONE, ended.sealStartTag.getVisibility());
        assertEquals(View.VISIBLE, ended.sealEndTag.getVisibility());

        // NOW falls inside the sale window: neither tag shows.
        GoodsViewHolder onSale = bind(item(2000, 500).setSealStartTime("2024-05-01 00:00:00")
                .setSealEndTime("2024-06-02 00:00:00"));
        assertEquals(View.GONE, onSale.sealStartTag.getVisibility());
        assertEquals(View.GONE, onSale.sealEndTag.getVisibility());
    }

    @Test
    public void countdownShowsTheTimeLeftUntilNothingIsLeft() {
        // The second item appended below has an empty end time; this first item's countdown text
        // shows its fields without zero padding.
        CountdownGoodsAdapter rows = countdownAdapter(item(2000, 500).setQuanEndTime("2024-06-02 13:01:01"));
        rows.appendItems(Collections.singletonList(item(2000, 500).setQuanEndTime("").build()));
        GoodsViewHolder row = bind(rows);
        assertEquals(View.VISIBLE, row.countdownText.getVisibility());
        assertEquals("还剩 1:1:1 结束", row.countdownText.getText().toString());
        // Rebound to goods without a readable end time, the row shows no countdown.
        rows.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.countdownText.getVisibility());

        // One second is left at NOW. After one tickSecond nothing is left, hasUnexpiredItems turns
        // false, and a freshly bound row hides its countdown.
        CountdownGoodsAdapter adapter = countdownAdapter(item(2000, 500).setQuanEndTime("2024-06-01 12:00:01"));
        assertTrue(adapter.hasUnexpiredItems());
        adapter.tickSecond();
        assertFalse(adapter.hasUnexpiredItems());
        assertEquals(View.GONE, bind(adapter).countdownText.getVisibility());
    }

    @Test
    public void footerShowsTheEndOfTheListOnlyInState1() {
        GoodsAdapter adapter = new GoodsAdapter();
        // View type 1 creates the footer holder. The same holder is then bound once per state, so
        // state 0 must hide content that a state-1 bind showed.
        FooterViewHolder footer = (FooterViewHolder) adapter.onCreateViewHolder(parent, 1);
        adapter.setFooterState(1);
        adapter.onBindViewHolder(footer, 0);
        assertEquals(View.VISIBLE, footer.footerContent.getVisibility());
        adapter.setFooterState(0);
        adapter.onBindViewHolder(footer, 0);
        assertEquals(View.GONE, footer.footerContent.getVisibility());
    }
}
