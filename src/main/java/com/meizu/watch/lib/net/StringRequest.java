/*
 * Adapts Volley's raw Request to one Listener that receives either the response body decoded as
 * UTF-8 or the VolleyError.
 */
package com.meizu.watch.lib.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request {
    protected Listener listener;
    
    public StringRequest(int method, String url, Listener listener) {
        // Uses the constructor argument captured here, not the field, so errors reach the listener
        // passed in even if the field is later reassigned.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        
        this.listener = listener;
    }
    
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String strData;
        
        try {
            // Always decodes as UTF-8, whatever charset the response headers name.
            strData = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        
        // Cache headers are still parsed so Volley can cache the response when caching is enabled
        // on the request.
        return Response.success(strData, HttpHeaderParser.parseCacheHeaders(response));
    }
    
    @Override
    protected void deliverResponse(Object o) {
        // The raw Request type passes an Object here; it is the String produced by
        // parseNetworkResponse.
        deliverResult((String) o);
    }
    
    protected void deliverResult(String t) {
        if (listener != null) {
            listener.onResponse(t);
        }
    }
    
    public interface Listener {
        void onResponse(String response);
        
        void onErrorResponse(VolleyError error);
    }
}
