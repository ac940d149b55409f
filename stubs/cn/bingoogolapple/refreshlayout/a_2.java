/*
 * Stand-in for the BGARefreshLayout library's refresh view holder (not served by any registry
 * here): a header that shows a state word while pulling and refreshing, and a loading-more footer.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class a_2 {
    static final String PULL = "下拉刷新";
    static final String RELEASE = "释放更新";
    static final String REFRESHING = "正在刷新...";

    final boolean loadingMoreEnabled;
    final TextView header;
    final TextView footer;

    public a_2(Context context, boolean isLoadingMoreEnabled) {
        loadingMoreEnabled = isLoadingMoreEnabled;
        header = newRow(context, PULL);
        footer = newRow(context, "加载中...");
    }

    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setVisibility(View.GONE);
        return row;
    }
}
