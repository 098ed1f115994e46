package com.dalnoren.redpacket.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.view.TopBarView;

/**
 * H5 页面：the page of the "url" extra under a top bar.
 */
public class WebActivity extends BaseActivity {

    /** A WebView that keeps links inside the app and loads url, if there is one. */
    public static WebView newWebView(Context context, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new TopBarView(this, null), ViewGroup.LayoutParams.MATCH_PARENT, Global.dipTopx(this, 48));
        root.addView(newWebView(this, getIntent().getStringExtra("url")), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }
}
