package com.xk.span.zutuan.common.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid (or, with one span, list) layout manager of the goods screens.
 */
public class CusGridLayoutManager extends GridLayoutManager {

  public CusGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }
}
