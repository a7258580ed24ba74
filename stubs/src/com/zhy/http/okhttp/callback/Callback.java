// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the outcome of a request. {@link #parseNetworkResponse} turns a successful response
 * into the result on the background thread; {@link #onResponse} and {@link #onError} then run on
 * the main thread.
 */
public abstract class Callback<T> {

    /** Reads the body of a 2xx response into the result. Runs on the background thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** The request failed, was answered with a non-2xx code, or its body could not be read. */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
