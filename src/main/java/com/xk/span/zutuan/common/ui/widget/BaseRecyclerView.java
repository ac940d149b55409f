/*
 * Adds no behaviour to RecyclerView; the (Context, AttributeSet) constructor is the one used when
 * a layout file inflates it.
 */
package com.xk.span.zutuan.common.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's RecyclerView, as layouts name it.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
