package com.xk.span.zutuan.common.util.http;

import android.content.Context;

import com.xk.span.zutuan.common.util.ResponseCallback;

import java.util.Collections;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts protobuf request bytes. The addresses the code writes have placeholder hosts: every
 * request goes to the server that the system property {@value #SERVER} names (default
 * {@value #DEFAULT_SERVER}), keeping the address's path and query.
 */
public class HttpClient {

    public static final String SERVER = "zutuan.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    public static void post(Context context, byte[] body, String url, ResponseCallback callback) {
        send(body, url, Collections.<String, String>emptyMap(), callback);
    }

    /**
     * The header "url" is the address; the other entries are sent as headers.
     */
    public static void postWithHeaders(byte[] body, Map<String, String> headers, ResponseCallback callback) {
        send(body, headers.get("url"), headers, callback);
    }

    /**
     * The address on the server that the setting names, keeping url's path and query.
     */
    public static HttpUrl address(String url) {
        HttpUrl server = HttpUrl.get(System.getProperty(SERVER, DEFAULT_SERVER));
        return HttpUrl.get(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    private static void send(byte[] body, String url, Map<String, String> headers, ResponseCallback callback) {
        Request.Builder request = new Request.Builder().url(address(url)).post(RequestBody.create(PROTOBUF, body));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!header.getKey().equals("url")) {
                request.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(callback);
    }
}
