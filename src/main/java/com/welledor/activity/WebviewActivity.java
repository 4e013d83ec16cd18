/*
 * Loads ConnectionManager.BASE_URL into a WebView, read each time the screen is created.
 */
package com.welledor.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.technical.education.R;
import com.welledor.connection.ConnectionManager;

/**
 * The school's website, from the server's base URL.
 */
public class WebviewActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setMaterialDesign();
        setTitleForNavigation("Website");
        WebView webView = findViewById(R.id.webview);
        // With a plain WebViewClient, links open inside this WebView instead of going to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ConnectionManager.BASE_URL);
    }
}
