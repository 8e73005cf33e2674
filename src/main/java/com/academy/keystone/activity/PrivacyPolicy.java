/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, with JavaScript on and
 * zoom controls off. The back icon closes the screen.
 */
package com.academy.keystone.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;

public class PrivacyPolicy extends AppCompatActivity {

    ImageView iv_back;
    WebView description;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        title = findViewById(R.id.title);

        description = findViewById(R.id.description);
        WebSettings webSettings = description.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps links tapped in the page inside this WebView instead of
        // handing them to another app.
        description.setWebViewClient(new WebViewClient());

        description.loadUrl("file:///android_asset/html/privacy_policy.html");

        iv_back.setOnClickListener((view) -> finish());

    }//End onCreate
}
