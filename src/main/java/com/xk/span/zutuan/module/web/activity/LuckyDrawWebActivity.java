/*
 * Shows a web page in a WebView under a fixed title. goLuckyDraw starts the activity with the
 * address as the url extra, and onCreate reads that extra back, passes it through
 * UrlUtil.processUrl and loads the result with JavaScript enabled. The back image only finishes
 * the activity.
 */
package com.xk.span.zutuan.module.web.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.UrlUtil;

/**
 * The lucky draw's web page.
 */
public class LuckyDrawWebActivity extends AppCompatActivity {

    static final String EXTRA_URL = "url";

    public static void goLuckyDraw(Context context, String url) {
        context.startActivity(new Intent(context, LuckyDrawWebActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw_web);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.lucky_draw_title);
        findViewById(R.id.image_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_draw);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(UrlUtil.processUrl(this, getIntent().getStringExtra(EXTRA_URL)));
    }
}
