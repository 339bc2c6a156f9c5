/*
 * Receives one string result, as the response callback of WebViewJavascriptBridge.send.
 */
package com.github.lzyzsd.jsbridge.interfaces;

public interface CallBackFunction {
    void onCallBack(String data);
}
