package com.xk.span.zutuan.module.main.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.widget.guideview.Component;

/**
 * First guide step: the hint under the search bar.
 */
public class HomeGuideOverlay implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        TextView hint = (TextView) inflater.inflate(R.layout.layer_guide_hint, null);
        hint.setText(R.string.guide_search);
        return hint;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }
}
