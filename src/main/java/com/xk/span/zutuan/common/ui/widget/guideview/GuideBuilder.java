package com.xk.span.zutuan.common.ui.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a guide's settings: the view to highlight, the dimming, the hints; createGuide makes
 * the GuideView.
 */
public class GuideBuilder {
    View targetView;
    int alpha = 150;
    int highlightStyle;
    int highlightPadding;
    boolean outsideTouchable;
    boolean overlayTarget;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<>();

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismissed();
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Opacity of the dimmed layer, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** 0 leaves a rectangle clear around the target, 1 a circle. */
    public GuideBuilder setHighlightStyle(int highlightStyle) {
        this.highlightStyle = highlightStyle;
        return this;
    }

    public GuideBuilder setHighlightPadding(int highlightPadding) {
        this.highlightPadding = highlightPadding;
        return this;
    }

    /** Whether touches outside the target pass through to the screen below. */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** Whether the dimmed layer also covers the target. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideView createGuide() {
        return new GuideView(this);
    }
}
