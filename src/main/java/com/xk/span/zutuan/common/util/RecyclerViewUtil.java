package com.xk.span.zutuan.common.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtil {

    /**
     * Puts row position at the top of the list, e.g. after the list switched layout manager.
     */
    public static void scrollToPosition(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
