/*
 * On launch, posts an empty default request, decodes the answer into PidData, saves it through
 * AppConfig, starts MainActivity with it and finishes. On a network failure, or an answer that
 * decodes to null, it stays open and shows a failure message instead.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;

import java.io.IOException;

import model.Pid;
import model.Request;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The launch activity: fetches the app config, stores it for AppConfig and opens MainActivity
 * with it.
 */
public class SplashActivity extends BaseActivity {

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        statusText = (TextView) findViewById(R.id.text_splash_status);
        // Kept final because the callback passes these same bytes to ResponseDecoder.decode.
        final byte[] request = Request.ApiRequest.getDefaultInstance().toByteArray();
        HttpClient.post(this, request, "http://server.example/api/pid", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A null result means the answer could not be used; the splash then keeps its
                // failure text and does not retry.
                byte[] bytes = ResponseDecoder.decode(SplashActivity.this, SplashActivity.this, null, response, request);
                if (bytes == null) {
                    showFailure();
                    return;
                }
                Pid.PidData pidData = Pid.PidData.parseFrom(bytes);
                AppConfig.save(SplashActivity.this, pidData);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("pidData", pidData);
                // tag_play is true only when the config's play content is a non-empty string.
                intent.putExtra("tag_play", !pidData.getAppSet().getPlayContent().isEmpty());
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                showFailure();
            }
        });
    }

    private void showFailure() {
        // Posted to the UI thread so that the view update is valid whichever thread the callback
        // runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.splash_failed);
            }
        });
    }
}
