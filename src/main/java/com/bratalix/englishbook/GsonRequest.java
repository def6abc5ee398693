/*
 * A Volley request that decodes the response body with fastjson into the class given at
 * construction and passes the object to a listener. The second constructor defaults to GET.
 */
package com.bratalix.englishbook;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    private Class<T> mClass;
    public GsonRequest(int method, String url, Class<T> clazz,Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
    }
	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,Response.ErrorListener errorListener) {
		this(Method.GET, url, clazz, listener, errorListener);
	}
    
	@Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
            // Decodes the body with the charset named in the response headers; Volley supplies its
            // default when none is given.
            String json = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            Log.d("GsonRequest", json);
            // Fastjson builds the object, and the cache entry is derived from the response
            // headers.
            return Response.success(JSON.parseObject(json, mClass),HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
	
	@Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread with the parsed object.
        mListener.onResponse(response);
    }
}
