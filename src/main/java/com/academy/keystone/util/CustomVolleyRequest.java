/*
 * Lazily builds one Volley queue for the whole process on the first call to getInstance. An
 * ImageLoader sits on top of that queue and caches bitmaps in memory by URL. Requests added
 * through addToRequestQueue and images fetched through getImageLoader share the same queue.
 */
package com.academy.keystone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * A second Volley queue, for the home feed and the images of the banner slider, with an image
 * loader that keeps recent bitmaps in memory.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    /**
     * Uses the application context, so the singleton does not keep the first caller's activity
     * alive.
     */
    private CustomVolleyRequest(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1. The cache therefore holds up to 20
            // bitmaps whatever their byte size, dropping the least recently used one first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so two threads cannot both see null and build two queues. Any context passed
     * after the first call is ignored.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
