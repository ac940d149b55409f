/*
 * Stand-in for the AutoLayout library's AutoLinearLayout (not served by any registry here):
 * a plain LinearLayout, without the library's scaling to a design size.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
