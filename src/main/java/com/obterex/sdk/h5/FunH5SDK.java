/*
 * Opens web pages in a dialog over the activity handed to init, so init must be called first.
 */
package com.obterex.sdk.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fun.sdk.base.log.FunLog;

/**
 * H5页面: 在初始化时给的Activity上用WebView弹窗打开链接
 */
public final class FunH5SDK {

    private static final FunH5SDK INSTANCE = new FunH5SDK();

    /**
     * Kept until init is called again, and every later dialog is built on it.
     */
    private Activity activity;

    private FunH5SDK() {
    }

    public static FunH5SDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void openUrl(String url) {
        // Before init, or after init with null, the url is only logged and nothing opens.
        if (activity == null) {
            FunLog.d("[FunH5SDK|openUrl] not init, url:{0}", url);
            return;
        }
        // Each call builds a new WebView and Dialog with JavaScript enabled, so two calls stack
        // two dialogs.
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the dialog instead of the browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // The dialog is built on the stored activity, not on the one currently shown.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(webView);
        dialog.show();
    }
}
