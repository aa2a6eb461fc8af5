/*
 * Wraps Volley requests as RxJava Observables: request builds a StringRequest at each
 * subscription, puts it on the shared RequestQueue, and turns its success or error callback into
 * onNext plus onCompleted, or onError. Subclasses reach the queue and context through the
 * protected fields. toThrowable lets subclasses reshape errors, and appendQuery builds the query
 * string for methods that carry no body.
 */
package com.meizu.watch.lib.net;

import android.content.Context;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RequestProxy {
    protected RequestQueue requestQueue;
    protected Context context;
    
    /**
     * A null argument throws IllegalArgumentException here rather than failing on a later request.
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

    /**
     * Sends one request on the queue when subscribed and emits the raw response body. Params are
     * sent as a form body (POST) or appended to the URL (other methods). Unsubscribing cancels the
     * request. Errors go through toThrowable.
     */
    protected Observable<String> request(final int method, final String url, final Map<String, String> params) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Checked at each subscription, so a null URL arrives as onError instead of being
                // thrown.
                if (url == null) {
                    subscriber.onError(new IllegalStateException("no server base URL is set"));
                    return;
                }
                // PUT also carries params in the body, alongside POST; every other method gets
                // them in the query.
                boolean inBody = method == com.android.volley.Request.Method.POST
                        || method == com.android.volley.Request.Method.PUT;
                final StringRequest request = new StringRequest(method, inBody ? url : appendQuery(url, params),
                        new StringRequest.Listener() {
                            @Override
                            public void onResponse(String response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                subscriber.onError(toThrowable(error));
                            }
                        }) {
                    // Returns the caller's map for every method; Volley reads it when it builds a
                    // request body.
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // Each subscription reaches the network instead of being answered from Volley's
                // cache.
                request.setShouldCache(false);
                // Cancelling on unsubscribe stops Volley from delivering the response, so a
                // finished subscriber gets no callbacks.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        request.cancel();
                    }
                }));
                // Each new subscription sends a new request.
                requestQueue.add(request);
            }
        });
    }

    /**
     * A timeout becomes ConnectTimeoutException, which the screens tell apart; other errors pass
     * as they are.
     */
    protected Throwable toThrowable(VolleyError error) {
        if (error instanceof TimeoutError) {
            return new ConnectTimeoutException("request timed out");
        }
        return error;
    }

    /**
     * Keeps any query already in url and appends each entry, encoded by Uri.Builder, with null
     * values as empty strings. Example: path /list with {page: 2, q: null} yields /list?page=2&q=
     * in the map's iteration order.
     */
    protected static String appendQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build().toString();
    }
}
