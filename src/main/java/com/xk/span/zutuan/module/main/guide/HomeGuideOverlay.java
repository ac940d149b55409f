package com.xk.span.zutuan.module.main.guide;

import com.xk.span.zutuan.R;

/**
 * First guide step: the hint under the search bar.
 */
public class HomeGuideOverlay extends HintOverlay {
    public HomeGuideOverlay() {
        super(R.string.guide_search, ANCHOR_BOTTOM);
    }
}
