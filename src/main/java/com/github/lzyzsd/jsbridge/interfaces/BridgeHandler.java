/*
 * Receives a string of data and may reply by calling function.onCallBack.
 */
package com.github.lzyzsd.jsbridge.interfaces;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
