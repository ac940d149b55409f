/*
 * Supplies the guide view with a hint bubble: a subclass fixes the string and the anchor, getView
 * inflates the hint layout and fills in the text, and getAnchor tells the guide which side of the
 * target to place it on.
 */
package com.xk.span.zutuan.module.main.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.widget.guideview.Component;

/**
 * A guide hint: one line of text above or below the highlighted target.
 */
class HintOverlay implements Component {
    /**
     * A string resource id, passed to setText(int), not literal text.
     */
    private final int hint;
    private final int anchor;

    HintOverlay(int hint, int anchor) {
        this.hint = hint;
        this.anchor = anchor;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        TextView text = (TextView) inflater.inflate(R.layout.layer_guide_hint, null);
        text.setText(hint);
        return text;
    }

    @Override
    public int getAnchor() {
        return anchor;
    }
}
