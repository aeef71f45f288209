/*
 * Each public method names one endpoint path. The varargs post pairs its strings into a map, and
 * the map post builds a url-encoded form body, puts the stored WeChat token first unless the map
 * has its own, sends it and reads back the whole body. A failure to connect or read reaches the
 * caller as an exception, while an error status comes back as text.
 */
package com.dream.era.global.cn.network;

import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls to the account server; run them off the main thread. Each posts a form with the
 * stored token and returns the answer's body text, also for an error status (e.g. 403).
 */
public class NetWorKManager {
    private static final String TAG = "NetWorKManager";

    /**
     * The server's address; null reads the account_server_url setting. Tests point it at their
     * own server.
     */
    public static volatile String baseUrl;

    public static String requestWXLogin(String code) throws Exception {
        return post("wx/login", "code", code);
    }

    public static String requestSettings() throws Exception {
        return post("settings");
    }

    public static String getVipList() throws Exception {
        return post("vip/list");
    }

    /**
     * The map goes into the body as given; a "token" key in it replaces the stored token.
     */
    public static String createWxOrder(Map params) throws Exception {
        return post("order/create", params);
    }

    public static String getOrderState(String outTradeNo) throws Exception {
        return post("order/state", "outTradeNo", outTradeNo);
    }

    public static String fetchRecords() throws Exception {
        return post("recharge/records");
    }

    public static String deleteAccount() throws Exception {
        return post("account/delete");
    }

    private static String post(String path, String... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Pairs each key with the string after it; with an odd count the last string is dropped,
        // e.g. ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return post(path, params);
    }

    private static String post(String path, Map params) throws Exception {
        StringBuilder body = new StringBuilder();
        // The stored token is sent first unless the params already carry one.
        if (!params.containsKey("token")) {
            body.append("token=").append(URLEncoder.encode(SharePrefHelper.getInstance().getString("key_weixin_token"), "UTF-8"));
        }
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            // A '&' is added only when something is already in the body, so a body without the
            // stored token doesn't start with '&'.
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, and a null value is sent as an empty one,
            // e.g. "key=".
            body.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        // A null or empty baseUrl falls back to the account_server_url string resource.
        String base = TextUtils.isEmpty(baseUrl) ? UIUtils.getString(R.string.account_server_url) : baseUrl;
        // Exactly one slash joins base and path: ".../api" and ".../api/" both give
        // ".../api/settings" for the path "settings".
        URL url = new URL(base.endsWith("/") ? base + path : base + "/" + path);
        Logger.d(TAG, "post() " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Ten seconds each to connect and to read; a timeout throws to the caller.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status of 400 or more reads the error stream, so the server's error body is
            // returned instead of getInputStream throwing.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when there is no body, and then the result is "".
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read signals the end; the bytes are decoded only once they are all
            // collected, so a multi-byte character split across two buffers stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released whether the request succeeds or throws.
            connection.disconnect();
        }
    }
}
