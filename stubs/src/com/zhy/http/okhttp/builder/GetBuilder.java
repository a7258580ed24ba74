// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Builder of a GET request; the params are appended to the url's query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
