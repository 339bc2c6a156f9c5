package com.github.lzyzsd.jsbridge;

import com.github.lzyzsd.jsbridge.interfaces.BridgeHandler;
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction;

/**
 * Answers a page message that names no registered handler, so the page's callback still runs and
 * can tell from the status that nothing on the app side took the call.
 */
public class DefaultHandler implements BridgeHandler {

    static final String NO_HANDLER_RESPONSE = "{\"status\":0,\"msg\":\"no handler\"}";

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(NO_HANDLER_RESPONSE);
        }
    }
}
