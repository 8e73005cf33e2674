package com.academy.keystone;

import android.webkit.ValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import im.delight.android.webview.AdvancedWebView;

/**
 * Plays the school's sign-in page, a service that is not rebuilt: answers the app's JavaScript
 * reads of the page's form fields with the values a test gives.
 */
@Implements(AdvancedWebView.class)
public class SignInPage extends ShadowWebView {
    public static final Map<String, String> fields = new HashMap<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        String id = script.replaceAll(".*getElementById\\('([^']*)'\\).*", "$1");
        callback.onReceiveValue(fields.containsKey(id) ? "\"" + fields.get(id) + "\"" : "null");
    }
}
