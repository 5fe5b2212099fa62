/*
 * Sends every request through one shared OkHttp client and turns each reply into a String handed
 * to a StringCallback on the main thread. The four static helpers and postImg differ only in
 * method, body and whether ConditionsUtils' headers are added; all of them end in deliver, which
 * shows the loading dialog and enqueues the call. On the main thread it then dismisses the dialog,
 * runs checkCode and only then calls the callback.
 */
package com.lannoria.rendara.http;

import android.os.Handler;
import android.os.Looper;

import com.lannoria.rendara.utils.ConditionsUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToolsUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. Replies reach the callbacks on the main thread, each with its raw body.
 * While a request runs, the loading dialog shows. Reply codes "1" to "8" also show ConditionsUtils' error toast; two of them end the session:
 * "5" (token_error, the token was replaced by a newer login) sends the "logout" broadcast and
 * "4" (no_token, the token is missing or expired) sends "relogin".
 */
public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String CODE_TOKEN_REPLACED = "5";
    public static final String CODE_TOKEN_MISSING = "4";

    private static OkHttpClientManager instance;
    private final OkHttpClient client;
    private final Handler handler;

    private OkHttpClientManager() {
        // Waits 15 seconds to connect and 30 for data; past either the call fails and the
        // callback's onFailure runs.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Tied to the main looper, so both callbacks run on the UI thread and may touch views.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so two threads calling at once still build only one client.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public static abstract class StringCallback {
        public abstract void onFailure(Request request, IOException e);

        public abstract void onResponse(String response);
    }

    public static void postJsonAndHeader(String url, StringCallback callback, JSONObject json) {
        getInstance().deliver(withHeaders(new Request.Builder().url(url))
                .post(RequestBody.create(JSON, json.toString())).build(), callback);
    }

    public static void postJson(String url, StringCallback callback, JSONObject json) {
        getInstance().deliver(new Request.Builder().url(url)
                .post(RequestBody.create(JSON, json.toString())).build(), callback);
    }

    public static void getAsyn(String url, StringCallback callback) {
        getInstance().deliver(new Request.Builder().url(url).build(), callback);
    }

    public static void getAsynWithHeader(String url, StringCallback callback) {
        getInstance().deliver(withHeaders(new Request.Builder().url(url)).build(), callback);
    }

    /**
     * Posts a body the caller built (multipart), with the login headers.
     */
    public void postImg(String url, RequestBody body, StringCallback callback) {
        // An instance method, unlike the others, so callers reach it through getInstance().
        deliver(withHeaders(new Request.Builder().url(url)).post(body).build(), callback);
    }

    private static Request.Builder withHeaders(Request.Builder builder) {
        for (Map.Entry<String, String> header : ConditionsUtils.getHeader().entrySet()) {
            // A header whose value is null is left out; header() replaces any earlier value with
            // the same name.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /**
     * Each request shows the screens' loading dialog until its reply or failure arrives.
     */
    private void deliver(final Request request, final StringCallback callback) {
        ConditionsUtils.showDialog();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConditionsUtils.dismissDialog();
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // string() reads the whole body into memory on OkHttp's worker thread, before
                    // anything is posted.
                    body = response.body().string();
                } catch (IOException e) {
                    // A body that fails to read is treated as a network failure: onFailure posts
                    // the dismissal and the caller's onFailure, and nothing reaches onResponse.
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs on both paths so the response is closed even when reading fails.
                    response.close();
                }
                final String reply = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConditionsUtils.dismissDialog();
                        Logger.d(TAG, request.url() + " -> " + reply);
                        // checkCode runs before the callback, so its toast and any logout dialog
                        // appear before the caller handles the reply.
                        checkCode(ToolsUtils.getReturnCode(reply));
                        callback.onResponse(reply);
                    }
                });
            }
        });
    }

    private static void checkCode(String code) {
        // Matches exactly one digit from 1 to 8: "3" passes, while "0", "9" and "10" return at
        // once.
        if (!code.matches("[1-8]")) {
            return;
        }
        // The match above makes parseInt safe. For "5" this shows error 5 and then
        // logoutAlertDialog; for "4" error 4 and then logoutDialog; for "3" only the error.
        ConditionsUtils.showErrorMsg(Integer.parseInt(code));
        if (CODE_TOKEN_REPLACED.equals(code)) {
            ConditionsUtils.logoutAlertDialog();
        } else if (CODE_TOKEN_MISSING.equals(code)) {
            ConditionsUtils.logoutDialog();
        }
    }
}
