// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** Builder of a POST request; the params are sent as a form-encoded body. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return builder.url(url).post(form.build()).build();
    }
}
