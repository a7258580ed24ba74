// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Common part of the GET and POST builders: url, headers, params and tag. Subclasses turn the
 * params into a query string or a form body.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T addHeader(String name, String value) {
        headers.add(name, value);
        return self();
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return self();
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().headers(headers.build()).tag(tag);
        return new RequestCall(buildRequest(builder));
    }

    /** Sets the url, method and params on the builder and builds the request. */
    protected abstract Request buildRequest(Request.Builder builder);
}
