package com.xk.span.zutuan.module.main.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.widget.guideview.Component;

/**
 * Second guide step: the hint to the bottom tabs, above the 爆款 section.
 */
public class BottomGuideOverlay implements Component {
    private final Activity activity;

    public BottomGuideOverlay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        TextView hint = (TextView) inflater.inflate(R.layout.layer_guide_hint, null);
        hint.setText(activity.getString(R.string.guide_bottom));
        return hint;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }
}
