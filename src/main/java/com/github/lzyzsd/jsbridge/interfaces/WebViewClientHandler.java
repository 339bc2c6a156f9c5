/*
 * Receives WebViewClientUtil's page events as a numeric code plus the URL concerned.
 */
package com.github.lzyzsd.jsbridge.interfaces;

public interface WebViewClientHandler {

    /** 2、onPageStarted；3、6、7、onPageFinished；
     * 4、onReceivedError；5、shouldOverrideUrlLoading
     */
    void clientHandler(int function, String url);
}
