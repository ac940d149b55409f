/*
 * Builds a dialog around a WebView. create inflates the layout, loads the address and wires the
 * close text to dismiss; the caller still has to show the returned dialog.
 */
package com.xk.span.zutuan.module.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xk.span.zutuan.R;

/**
 * The prize popup: the page at the given address, with a close button.
 */
public class PopupDialog extends Dialog {

    /**
     * Private, so every instance comes from create, which sets the content view.
     */
    private PopupDialog(Context context) {
        super(context);
    }

    public static PopupDialog create(Context context, String url) {
        final PopupDialog dialog = new PopupDialog(context);
        dialog.setContentView(R.layout.dialog_popup);
        WebView webView = (WebView) dialog.findViewById(R.id.web_popup);
        // Without a WebViewClient, links followed in the page would leave the dialog for another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.findViewById(R.id.text_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
