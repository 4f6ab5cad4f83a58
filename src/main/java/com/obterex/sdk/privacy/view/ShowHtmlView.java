/*
 * Shows a web page in a titled dialog. The page's deleteResult call dismisses the dialog and
 * forwards the result to DeleteCallbackManager, which hands it to whatever callback is registered
 * there.
 */
package com.obterex.sdk.privacy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

/**
 * 带标题的网页弹窗; 页面通过 window.fpPrivacy.deleteResult(code, msg) 回报注销结果
 */
public final class ShowHtmlView {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void show(Activity activity, String title, String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .create();
        // The bridge needs the dialog in order to close it, so the dialog is created first. The
        // interface is added before loadUrl so the page finds window.fpPrivacy when it loads.
        webView.addJavascriptInterface(new PrivacyBridge(dialog), "fpPrivacy");
        webView.loadUrl(url);
        dialog.show();
    }

    private static final class PrivacyBridge {
        private final AlertDialog dialog;

        PrivacyBridge(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /** Called by the page on the WebView's own thread, so the result is handed to the main thread. */
        @JavascriptInterface
        public void deleteResult(int code, String msg) {
            FunLog.d("[ShowHtmlView|deleteResult] code:{0}, msg:{1}", code, msg);
            ThreadUtil.runOnUI(() -> {
                // The dialog is gone before the registered callback runs.
                dialog.dismiss();
                DeleteCallbackManager.getInstance().onDeleteResult(code, msg);
            });
        }
    }
}
