package com.gallavik.wly.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.gallavik.wly.utils.WebViewWork;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** Shows the page of the extra "URL"; its links go through WebViewWork. */
public class X5WebViewActivity extends Activity {
    private WebView webView;
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webView.reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SoftApplication) getApplication()).addActivity(this);
        webView = new WebView(this);
        setContentView(webView);
        bind(this, webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
        registerReceiver(refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /** Lets the page run its scripts and hands every link to WebViewWork. */
    static void bind(final Context context, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewWork.executive(context, url, view);
                return true;
            }
        });
    }
}
