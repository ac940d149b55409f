/*
 * Built only through GuideBuilder.createGuide and reads every setting from the builder. show
 * computes the target's rectangle relative to the decor view, adds one view per hint component
 * above or below it, and then attaches itself full size to the decor view. onDraw dims everything
 * but that rectangle or a circle around it, and onTouchEvent dismisses on a finger lift.
 */
package com.xk.span.zutuan.common.ui.widget.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the activity with the target's area left clear and the hints beside it;
 * a tap dismisses it.
 */
public class GuideView extends FrameLayout {
    private final GuideBuilder builder;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private boolean checkLocationInWindow;

    GuideView(GuideBuilder builder) {
        super(builder.targetView.getContext());
        this.builder = builder;
        // FrameLayout skips onDraw by default; without this the dimmed layer would never be
        // painted.
        setWillNotDraw(false);
        paint.setColor(Color.argb(builder.alpha, 0, 0, 0));
    }

    public void setCheckLocationInWindow(boolean checkLocationInWindow) {
        this.checkLocationInWindow = checkLocationInWindow;
    }

    public void show(Activity activity) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        int[] targetLocation = new int[2];
        int[] contentLocation = new int[2];
        if (checkLocationInWindow) {
            builder.targetView.getLocationInWindow(targetLocation);
            content.getLocationInWindow(contentLocation);
        } else {
            builder.targetView.getLocationOnScreen(targetLocation);
            content.getLocationOnScreen(contentLocation);
        }
        int padding = builder.highlightPadding;
        // Both locations use the same reference, window or screen, so the difference is the
        // target's offset within the decor view. Example: a target at (100, 400), decor at (0, 0),
        // padding 10 and size 200 by 80 gives the rectangle (90, 390, 310, 490).
        float left = targetLocation[0] - contentLocation[0];
        float top = targetLocation[1] - contentLocation[1];
        targetRect.set(left - padding, top - padding,
                left + builder.targetView.getWidth() + padding, top + builder.targetView.getHeight() + padding);

        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View hint = component.getView(inflater);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (component.getAnchor() == Component.ANCHOR_TOP) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Measured from the bottom edge, so the hint's bottom sits at the rectangle's top;
                // with a decor height of 1920 and top 390 the margin is 1530.
                params.bottomMargin = (int) (content.getHeight() - targetRect.top);
            } else {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = (int) targetRect.bottom;
            }
            addView(hint, params);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        // A second call finds no parent and does nothing, so onDismissed fires once per
        // attachment.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (builder.listener != null) {
                builder.listener.onDismissed();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path dim = new Path();
        // Even-odd filling makes the shape added second a hole in the full-size rectangle, so the
        // target shows through undimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!builder.overlayTarget) {
            if (builder.highlightStyle == 1) {
                // The radius is half the longer side: the 220 by 100 rectangle above gives a
                // circle of radius 110 around (200, 440).
                dim.addCircle(targetRect.centerX(), targetRect.centerY(),
                        Math.max(targetRect.width(), targetRect.height()) / 2, Path.Direction.CW);
            } else {
                dim.addRect(targetRect, Path.Direction.CW);
            }
        }
        canvas.drawPath(dim, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches outside the target reach the views below; otherwise every
        // touch is consumed.
        if (builder.outsideTouchable && !targetRect.contains(event.getX(), event.getY())) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
