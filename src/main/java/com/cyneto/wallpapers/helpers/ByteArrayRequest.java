/*
 * Volley request whose parse step passes the body bytes through untouched and whose delivery hands
 * them to the listener. Network and HTTP errors go to the error listener, which the superclass
 * keeps.
 */
package com.cyneto.wallpapers.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET request that delivers the raw response body, used to download a full image.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response headers, so Volley may serve a repeat request
        // from its cache.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // With a null listener the bytes are dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
