package com.gallavik.wly.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.gallavik.wly.utils.WebViewWork;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** Shows the page of the extra "URL"; its links go through WebViewWork. */
public class X5WebViewActivity extends AbsMainActivity {
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        bind(this, webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
        refreshReceiver = new RefreshReceiver(webView);
        registerReceiver(refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /** Reloads the page on a "refresh" broadcast, or loads the broadcast's "url" when it has one. */
    static class RefreshReceiver extends BroadcastReceiver {
        private final WebView webView;

        RefreshReceiver(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if (url == null) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
        }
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
