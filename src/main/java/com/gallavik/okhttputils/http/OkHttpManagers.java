/*
 * Sends form POST requests through one shared OkHttpClient and reports each call's outcome to a
 * MyCallback on the main thread. postAsync builds the form and enqueues it, and OkHttp's
 * background callback either reads the whole body or falls back to fail. Both paths then post to a
 * main-looper Handler, so callers may touch views directly. Each call ends in exactly one of
 * onSuccess or onFailture, unless onSuccess throws something other than JsonSyntaxException.
 */
package com.gallavik.okhttputils.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms with OkHttp and hands the answer to the caller on the main thread.
 */
public class OkHttpManagers {
    /**
     * Created on the first getInstance call; synchronized keeps two threads from building two
     * clients.
     */
    private static OkHttpManagers instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface MyCallback {
        void onSuccess(String result);

        void onFailture();
    }

    public static synchronized OkHttpManagers getInstance() {
        if (instance == null) {
            instance = new OkHttpManagers();
        }
        return instance;
    }

    /** Calls the API method {@code method}: url (ending in '?') + "method=" + method. */
    public void postAsync(String method, String url, MyCallback callback, Map<String, String> params) throws IOException {
        // Plain concatenation: a url ending in "?" and the method "login" give "...?method=login";
        // the method is not URL-encoded here.
        postAsync(url + "method=" + method, callback, params);
    }

    public void postAsync(String url, final MyCallback callback, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field, because FormBody.Builder.add rejects null.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // A non-2xx status is handled like a network failure instead of handing an
                    // error page to onSuccess.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory, and it has to run before the
                    // finally block closes the response.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(callback);
                    return;
                } finally {
                    response.close();
                }
                // Only the body string crosses threads; the response is already closed by now.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(body);
                        } catch (JsonSyntaxException e) {
                            // an answer that is not the JSON the caller reads, such as an error page, is a failed call
                            callback.onFailture();
                        }
                    }
                });
            }
        });
    }

    private void fail(final MyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailture();
            }
        });
    }
}
