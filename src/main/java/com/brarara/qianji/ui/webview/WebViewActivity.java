package com.brarara.qianji.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page (guides, policies, change log) under the toolbar. Without a title the page's
 * own title is shown; a toolbar colour of -404 (or none) keeps the theme's. Extra params go on the
 * url's query.
 */
public class WebViewActivity extends BaseActivity2 {

    private static final int NO_COLOR = -404;
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_COLOR = "extra_color";
    private static final String EXTRA_PARAMS = "extra_params";

    private WebView webView;
    private boolean fixedTitle;

    public static void start(Context context, String url) {
        start(context, url, null, NO_COLOR, null);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, NO_COLOR, null);
    }

    public static void start(Context context, String url, String title, int toolbarColor) {
        start(context, url, title, toolbarColor, null);
    }

    public static void start(Context context, String url, String title, int toolbarColor, Map<String, String> params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COLOR, toolbarColor);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, (Serializable) new HashMap<>(params));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The url with each param appended to its query.
     */
    static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        fixedTitle = !TextUtils.isEmpty(title);
        if (fixedTitle) {
            setTitle(title);
        }
        int color = intent.getIntExtra(EXTRA_COLOR, NO_COLOR);
        if (color != NO_COLOR) {
            changeThemeColor(color);
        }
        webView = fview(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!fixedTitle && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
        webView.loadUrl(buildUrl(intent.getStringExtra(EXTRA_URL), params));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
