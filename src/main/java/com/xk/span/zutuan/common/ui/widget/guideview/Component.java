package com.xk.span.zutuan.common.ui.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A hint shown by a GuideView next to the highlighted target.
 */
public interface Component {
    int ANCHOR_TOP = 0;
    int ANCHOR_BOTTOM = 1;

    View getView(LayoutInflater inflater);

    /** Whether the hint stands above ({@link #ANCHOR_TOP}) or below the target. */
    int getAnchor();
}
