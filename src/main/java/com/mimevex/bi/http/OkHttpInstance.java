/*
 * Sends GET requests through one shared OkHttp client, building the query string and the headers
 * from maps.
 */
package com.mimevex.bi.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.stereotype.Component;

/**
 * 共用的 HTTP 客户端
 */
@Component
public class OkHttpInstance {

    /**
     * One client per bean, so its connection pool is reused across calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * GET 请求，params 作为查询参数，headers 作为请求头；调用方负责关闭响应
     */
    public Response getToResponse(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // Both maps must be non-null. addQueryParameter percent-encodes each pair, and HttpUrl.get
        // throws IllegalArgumentException on a malformed URL.
        params.forEach(urlBuilder::addQueryParameter);
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        headers.forEach(requestBuilder::header);
        return client.newCall(requestBuilder.build()).execute();
    }
}
