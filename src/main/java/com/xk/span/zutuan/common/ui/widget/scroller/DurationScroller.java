/*
 * A Scroller whose startScroll multiplies each requested duration by a settable scale and
 * truncates the product to int; the scale starts at 1, which leaves durations unchanged.
 */
package com.xk.span.zutuan.common.ui.widget.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private double durationScale = 1;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDurationScale(double scale) {
		this.durationScale = scale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Scale the requested duration
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
	}
}
