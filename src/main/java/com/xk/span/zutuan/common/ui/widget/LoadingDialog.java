package com.xk.span.zutuan.common.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner with a message, shown while a screen's first page loads.
 */
public class LoadingDialog extends ProgressDialog {

  public LoadingDialog(Context context, String message) {
    super(context);
    setMessage(message);
  }

  public void showLoading() {
    show();
  }

  public void hideLoading() {
    dismiss();
  }
}
