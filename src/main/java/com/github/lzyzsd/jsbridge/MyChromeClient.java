/*
 * Adapts the X5 browser's chrome callbacks to a WebViewChromeHandler. Page progress and both forms
 * of file-chooser request go to the handler set through setProgressHandler. Fullscreen custom
 * views are tracked so that only one is held at a time. The handler must be set before any
 * progress or chooser callback arrives.
 */
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.view.View;

import com.github.lzyzsd.jsbridge.interfaces.WebViewChromeHandler;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyChromeClient extends WebChromeClient {
    private View myView = null;
    private IX5WebChromeClient.CustomViewCallback myCallBack = null;

    private WebViewChromeHandler chromeClientHandler;


    public void setProgressHandler(WebViewChromeHandler chromeClientHandler) {
        this.chromeClientHandler = chromeClientHandler;
    }

    public MyChromeClient(View videoView) {
        this.myView = videoView;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // While a view is already held, a new one is refused by telling its callback at once that
        // it is hidden.
        if (myView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        myView = view;
        myCallBack = customViewCallback;

    }

    @Override
    public void onHideCustomView() {

        if (myView == null)
            return;

        myView = null;

        // The callback saved in onShowCustomView is told the view is gone only after the field is
        // cleared, so a repeat call returns early.
        myCallBack.onCustomViewHidden();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        return super.onConsoleMessage(consoleMessage);
    }


    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        chromeClientHandler.progressHandler(newProgress);
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

        chromeClientHandler.fileCallbackHandler(null, valueCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the browser that the chooser is handled and that filePathCallback
        // will be answered by the handler; the single-Uri slot is null so the handler can tell
        // this path from openFileChooser.
        chromeClientHandler.fileCallbackHandler(filePathCallback, null);
        return true;
    }
}
