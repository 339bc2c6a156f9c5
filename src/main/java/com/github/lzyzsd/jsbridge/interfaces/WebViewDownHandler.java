/*
 * Called by WebViewDownload with the URL of each download the browser starts.
 */
package com.github.lzyzsd.jsbridge.interfaces;

public interface WebViewDownHandler {

    /**
     * 下载监听
     */
    void downHandler(String url);
}
