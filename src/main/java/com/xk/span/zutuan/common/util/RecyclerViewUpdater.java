package com.xk.span.zutuan.common.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUpdater {

    /**
     * Shows backTop while the first visible row is not the list's first row; a click scrolls back
     * to the top. Calling it again replaces the earlier binding.
     */
    public static void bindBackToTop(final RecyclerView recyclerView, final LinearLayoutManager layoutManager,
                                     final View backTop, RecyclerView.Adapter adapter) {
        backTop.setVisibility(layoutManager.findFirstVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                backTop.setVisibility(layoutManager.findFirstVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(0);
                backTop.setVisibility(View.GONE);
            }
        });
    }
}
