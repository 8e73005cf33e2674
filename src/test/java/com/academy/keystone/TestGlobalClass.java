package com.academy.keystone;

import com.academy.keystone.util.GlobalClass;
import com.bumptech.glide.Glide;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under test (robolectric.properties): Robolectric makes a new application for each test,
 * so this does what the start of the app's process does on a device.
 */
public class TestGlobalClass extends GlobalClass implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
        // Glide would keep an earlier test's application; Robolectric starts no provider of the manifest.
        Glide.tearDown();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.academy.keystone.com.squareup.picasso");
    }

    @Override
    public void afterTest(Method method) {
        // The process ends with the test: replies still on their way must not land on the screens
        // of the next test.
        getRequestQueue().cancelAll(request -> true);
        Glide.tearDown();
    }
}
