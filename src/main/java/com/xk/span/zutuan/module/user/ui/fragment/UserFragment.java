/*
 * Shows the user tab: a sign-in label and two entries. While the user is not signed in, a click on
 * any of the three asks for sign-in first. onResume reads the sign-in flag from prefs and updates
 * the label. When signed in, it loads the partner status from the server into the "proxyLogin"
 * prefs; when signed out, it resets the partner flag there. A successful sign-in stores the flag
 * and the open id, then calls onResume to refresh the same way.
 */
package com.xk.span.zutuan.module.user.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.constants.PrefKeys;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.SharedPrefUtil;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.user.ui.activity.JifenActivity;
import com.xk.span.zutuan.module.user.ui.activity.ProxyApplyActivity;

import java.io.IOException;

import model.Proxy;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The user tab: sign-in, the points screen and the partner application. Each time it is shown
 * (MainActivity calls onResume when it shows the tab again) it reloads the partner status into
 * prefs "proxyLogin" ("isLoginProxy", "proxyRate"), which the goods lists read for the commission.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    private TextView textLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user, container, false);
        textLogin = (TextView) root.findViewById(R.id.text_login);
        textLogin.setOnClickListener(this);
        root.findViewById(R.id.entry_jifen).setOnClickListener(this);
        root.findViewById(R.id.entry_proxy).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read on each showing because login can change it between visits.
        boolean login = isLogin();
        textLogin.setText(login ? R.string.user_signed_in : R.string.user_sign_in);
        if (login) {
            loadProxy();
        } else {
            // Signed out, the partner flag is reset so a partner status from an earlier sign-in is
            // not kept.
            new PrefsHelper(getActivity(), "proxyLogin").put("isLoginProxy", false);
        }
    }

    private boolean isLogin() {
        // Defaults to false when the key has never been written.
        return (boolean) SharedPrefUtil.get(getActivity(), PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.key, false,
                PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.prefName);
    }

    private void login() {
        AlibcLogin.getInstance().showLogin(getActivity(), new AlibcLoginCallback() {
            @Override
            public void onSuccess(int result, String openId, String userNick) {
                // Both values go under the sign-in prefs name, the same one isLogin reads.
                PrefsHelper prefs = new PrefsHelper(getActivity(), PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.prefName);
                prefs.put(PrefKeys.LoginKey.BOOLEAN_IS_LOGIN.key, true);
                prefs.put(PrefKeys.LoginKey.STRING_OPENID.key, openId);
                // Calling onResume directly refreshes the label and starts the partner load
                // without waiting for the fragment to resume again.
                onResume();
            }
        });
    }

    private void loadProxy() {
        final Activity activity = getActivity();
        // The application context is kept for the callback, which writes prefs after the request
        // ends.
        final Context context = activity.getApplicationContext();
        final byte[] request = new ItemListRequest(activity).buildProxyRequest();
        HttpClient.post(activity, request, "http://app.host.example/api/proxy", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] bytes = ResponseDecoder.decode(context, activity, null, response, request);
                if (bytes != null) {
                    Proxy.ProxyModel proxyModel = Proxy.ProxyData.parseFrom(bytes).getProxyModel();
                    PrefsHelper prefs = new PrefsHelper(context, "proxyLogin");
                    // Only status 2 stores true; any other status stores false. The rate is stored
                    // whatever the status.
                    prefs.put("isLoginProxy", proxyModel.getProxyStatus() == 2);
                    prefs.put("proxyRate", proxyModel.getProxyRate());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click while signed out, including on either entry, opens sign-in instead.
        if (!isLogin()) {
            login();
        } else if (v.getId() == R.id.entry_jifen) {
            startActivity(new Intent(getActivity(), JifenActivity.class));
        } else if (v.getId() == R.id.entry_proxy) {
            startActivity(new Intent(getActivity(), ProxyApplyActivity.class));
        }
    }
}
