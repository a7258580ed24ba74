// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP helper: {@link #get()} and {@link #post()} start request builders, and
 * {@link #cancelTag(Object)} cancels the requests tagged with a screen. All requests go through
 * one shared OkHttpClient.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /** Starts a GET request; its params go into the query string. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** Starts a POST request; its params go into a form-encoded body. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Cancels the queued and running requests built with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
