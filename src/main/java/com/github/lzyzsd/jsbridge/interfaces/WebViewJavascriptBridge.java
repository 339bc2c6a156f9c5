/*
 * Sends string data, with or without a CallBackFunction to receive the reply.
 */
package com.github.lzyzsd.jsbridge.interfaces;

public interface WebViewJavascriptBridge {
    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
