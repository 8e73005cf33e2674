package com.academy.keystone;

import com.academy.keystone.util.GlobalClass;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app under test (robolectric.properties): Robolectric makes a new application for each test,
 * so this does what the start of the app's process does on a device.
 */
public class TestGlobalClass extends GlobalClass implements TestLifecycleApplication {
    /** Requests queued and not yet answered and handled. */
    final AtomicInteger open = new AtomicInteger();

    @Override
    public void beforeTest(Method method) {
        // The stand-in portal runs, and the app is pointed at it, before a test's screens read its address.
        Objects.requireNonNull(Portal.server);
    }

    @Override
    public void prepareTest(Object test) {
        // Glide would keep an earlier test's application; Robolectric starts no provider of the manifest.
        Glide.tearDown();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.academy.keystone.com.squareup.picasso");
        getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        });
    }

    @Override
    public void afterTest(Method method) {
        // The process ends with the test: replies still on their way must not land on the screens
        // of the next test.
        getRequestQueue().cancelAll(request -> true);
        Glide.tearDown();
    }
}
