/*
 * Stand-in for the AutoLayout library's AutoRelativeLayout (not served by any registry here):
 * a plain RelativeLayout, without the library's scaling to a design size.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {
    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
