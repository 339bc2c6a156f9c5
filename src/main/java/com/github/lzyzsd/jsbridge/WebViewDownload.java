/*
 * Forwards each download the browser starts to a WebViewDownHandler, passing only the URL; user
 * agent, disposition, MIME type and length are dropped. The handler must be set through
 * setDownHandler before any download begins.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;

import com.github.lzyzsd.jsbridge.interfaces.WebViewDownHandler;
import com.tencent.smtt.sdk.DownloadListener;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewDownload implements DownloadListener {
    private WebViewDownHandler webViewDownHandler;

    public void setDownHandler(WebViewDownHandler webViewHandler) {
        this.webViewDownHandler = webViewHandler;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        webViewDownHandler.downHandler(url);
    }
}
