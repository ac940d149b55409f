package com.xk.span.zutuan.module.main.guide;

import android.app.Activity;

import com.xk.span.zutuan.R;

/**
 * Second guide step: the hint to the filter drawer, under the 爆款 section.
 */
public class FilterGuideOverlay extends HintOverlay {
    public FilterGuideOverlay(Activity activity) {
        super(R.string.guide_filter, ANCHOR_BOTTOM);
    }
}
