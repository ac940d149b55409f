package com.xk.span.zutuan.module.main.guide;

import android.app.Activity;

import com.xk.span.zutuan.R;

/**
 * Second guide step: the hint to the bottom tabs, above the 爆款 section.
 */
public class BottomGuideOverlay extends HintOverlay {
    public BottomGuideOverlay(Activity activity) {
        super(R.string.guide_bottom, ANCHOR_TOP);
    }
}
