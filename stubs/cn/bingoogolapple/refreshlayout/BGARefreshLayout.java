/*
 * Stand-in for the BGARefreshLayout library, reduced to what ResponseDecoder calls; the stand-ins
 * issue replaces this file with the working layout.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends loading more. */
    public void b() {
    }

    /** Ends refreshing. */
    public void d() {
    }
}
