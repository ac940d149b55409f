/*
 * Stand-in for Alibaba Baichuan's trade SDK (not served by any registry here): destory does
 * nothing; the user's order ids are those kept in the "alibcTrade" preferences (key "orderIds",
 * a string set), empty unless something put them there.
 */
package com.alibaba.baichuan.android.trade;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlibcTradeSDK {
    public static void destory() {
    }

    public static List<String> getOrderIds(Context context) {
        return new ArrayList<>(context.getSharedPreferences("alibcTrade", Context.MODE_PRIVATE)
                .getStringSet("orderIds", Collections.<String>emptySet()));
    }
}
