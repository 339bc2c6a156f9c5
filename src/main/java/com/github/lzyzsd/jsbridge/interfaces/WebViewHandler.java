/*
 * Combines in one callback set what WebViewClientHandler, WebViewDownHandler and
 * WebViewChromeHandler declare separately, with matching parameters.
 */
package com.github.lzyzsd.jsbridge.interfaces;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

public interface WebViewHandler {


    void webClientHandler(int type, String url);

    void webDownHandler(String url);

    void webProgressHandler(int progress);

    void fileCallbackHandler(ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg);
}
