package com.meizu.watch.lib.net;

import android.content.Context;

import com.android.volley.RequestQueue;

public class RequestProxy {
    protected RequestQueue requestQueue;
    protected Context context;
    
    /**
     * Both arguments are required. A null queue is rejected first, then a null context, each with
     * IllegalArgumentException.
     */
    public RequestProxy(Context context, RequestQueue queue) {
        if (queue == null) {
            throw new IllegalArgumentException("new RequestProxy, queue == null.");
        }
        if (context == null) {
            throw new IllegalArgumentException("new RequestProxy, context == null.");
        }
        
        this.context = context;
        this.requestQueue = queue;
    }
}
