/*
 * Loads the partner-application page and lets the user submit an application. On create, initProxy
 * posts a request, runs the reply through ResponseDecoder, and fills the intro text, banner image
 * and one of two panels according to the returned status. submitProxyApply posts the WeChat id,
 * phone and password and switches panels by the result code. Both callbacks touch views only
 * inside runOnUiThread, and both rely on initView having bound the views first.
 */
package com.xk.span.zutuan.module.user.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;

import java.io.IOException;

import model.Proxy;
import model.ProxyApply;

import okhttp3.Call;
import okhttp3.Response;

public class ProxyApplyActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView imageBack;
    protected TextView textTitle;
    protected ImageView imageProxyApply;
    protected EditText editWechat;
    protected EditText editPhone;
    protected EditText editPass;
    protected Button btnProxyApply;
    protected LinearLayout llApply;
    protected LinearLayout llApplySuccess;
    protected TextView textApplyStatus;
    protected EditText textRemark;
    protected TextView textProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_proxy_apply);

        // initView runs first because the initProxy callback writes into the views it binds.
        initView();
        initProxy();
    }

    private void initProxy() {
        // The request bytes are passed again to ResponseDecoder together with the response.
        final byte[] request = new ItemListRequest(this).buildProxyRequest();
        HttpClient.post(this, request, "http://app.host.example/api/proxy", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A null result from the decoder means nothing is shown and the layout keeps its
                // defaults.
                byte[] bytes = ResponseDecoder.decode(ProxyApplyActivity.this, ProxyApplyActivity.this, null, response, request);
                if (bytes != null) {
                    Proxy.ProxyData proxyData = Proxy.ProxyData.parseFrom(bytes);
                    final Proxy.ProxyModel proxyModel = proxyData.getProxyModel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (proxyModel != null) {
                                textProxy.setText(proxyModel.getContent());
                                // The image load is skipped when the activity is finishing, so
                                // Glide is not asked to load into an activity being torn down.
                                if (!ProxyApplyActivity.this.isFinishing()) {
                                    Glide.with(ProxyApplyActivity.this).load(proxyModel.getPic()).placeholder(R.drawable.banner_hr).into(imageProxyApply);
                                }

                                // Status 0 shows the form; 1 shows the status panel with "申请中"; 2
                                // shows it with "申请成功" and the remark; any other value leaves both
                                // panels as they are.
                                if (proxyModel.getProxyStatus() == 0) {
                                    llApply.setVisibility(View.VISIBLE);
                                    llApplySuccess.setVisibility(View.GONE);
                                }
                                if (proxyModel.getProxyStatus() == 1) {
                                    llApply.setVisibility(View.GONE);
                                    llApplySuccess.setVisibility(View.VISIBLE);
                                    textApplyStatus.setText("申请中");
                                    textRemark.setText(proxyModel.getRemark());
                                }
                                if (proxyModel.getProxyStatus() == 2) {
                                    llApplySuccess.setVisibility(View.VISIBLE);
                                    llApply.setVisibility(View.GONE);
                                    textApplyStatus.setText("申请成功");
                                    textRemark.setText(proxyModel.getRemark());
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }


    private void submitProxyApply(final String wechat, final String phone, final String pass) {
        final byte[] request = new ItemListRequest(this).buildProxyApplyRequest(wechat, phone, pass);
        HttpClient.post(this, request, "https://app.host.example/api/proxyapply", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] bytes = ResponseDecoder.decode(ProxyApplyActivity.this, ProxyApplyActivity.this, null, response, request);
                if (bytes != null) {
                    ProxyApply.ApplyResult applyResult = ProxyApply.ProxyApplyData.parseFrom(bytes).getApplyResult();
                    // Result codes 1 and 2 switch to the same panel states as statuses 1 and 2 in
                    // initProxy, 0 only shows the message, and other values change nothing.
                    final int result = applyResult.getApplyResult();
                    final String message = applyResult.getMessage();
                    final String remark = applyResult.getRemark();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 1) {
                                Toast.makeText(ProxyApplyActivity.this, message, Toast.LENGTH_SHORT).show();
                                llApply.setVisibility(View.GONE);
                                llApplySuccess.setVisibility(View.VISIBLE);
                                textRemark.setText(remark);
                                textApplyStatus.setText("申请中");
                            } else if (result == 2) {
                                Toast.makeText(ProxyApplyActivity.this, message, Toast.LENGTH_SHORT).show();
                                llApplySuccess.setVisibility(View.VISIBLE);
                                llApply.setVisibility(View.GONE);
                                textApplyStatus.setText("申请成功");
                                textRemark.setText(remark);
                            } else if (result == 0) {
                                Toast.makeText(ProxyApplyActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_Back) {
            finish();
        } else if (v.getId() == R.id.btn_proxy_apply) {
            // Fields are checked in the order WeChat, password, phone; the first empty one stops
            // submission with its toast. Whitespace-only input passes because TextUtils.isEmpty
            // checks only length.
            if (TextUtils.isEmpty(editWechat.getText().toString())) {
                Toast.makeText(ProxyApplyActivity.this, "微信不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(editPass.getText().toString())) {
                Toast.makeText(ProxyApplyActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(editPhone.getText().toString())) {
                Toast.makeText(ProxyApplyActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Arguments go in the order WeChat, phone, password to match submitProxyApply.
                submitProxyApply(editWechat.getText().toString(), editPhone.getText().toString(), editPass.getText().toString());
            }
        }
    }

    private void initView() {
        imageBack = (ImageView) findViewById(R.id.image_Back);
        imageBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.text_title);
        imageProxyApply = (ImageView) findViewById(R.id.image_proxyApply);
        editWechat = (EditText) findViewById(R.id.edit_wechat);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPass = (EditText) findViewById(R.id.edit_pass);
        btnProxyApply = (Button) findViewById(R.id.btn_proxy_apply);
        btnProxyApply.setOnClickListener(this);
        llApply = (LinearLayout) findViewById(R.id.ll_apply);
        llApplySuccess = (LinearLayout) findViewById(R.id.ll_apply_success);

        textTitle.setText("合伙人申请");


        textApplyStatus = (TextView) findViewById(R.id.text_applyStatus);
        // textRemark is an EditText used to display the server's remark.
        textRemark = (EditText) findViewById(R.id.text_remark);
        textProxy = (TextView) findViewById(R.id.text_proxy);
    }


    /**
     * 验证手机格式
     */
    public static boolean isMobile(String phone) {
        // Empty or null input returns false before matching.
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // matches needs the whole string to fit: 11 digits, starting with 1 then one of 3 to
            // 8. Example: "13812345678" passes, "12812345678" fails on the second digit, and
            // "1381234567" fails with only 10 digits.
            return phone.matches("[1][345678]\\d{9}");
        }
    }
}
