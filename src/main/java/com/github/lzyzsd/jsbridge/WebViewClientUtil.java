/*
 * Routes the X5 browser's navigation events into a JS bridge and a WebViewClientHandler.
 * Bridge-scheme URLs become calls on the BridgeWebView. Other URLs, page start, page finish and
 * load errors reach the handler as numeric codes: 2 for start, 5 for an override, 4 for an error,
 * and 6, 3 and 7 for finish. On each finish it loads the bridge script, may add a title reporter,
 * and sends any queued startup messages. setClienHandler must be called before the first page
 * event, since every path uses the handler.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.github.lzyzsd.jsbridge.interfaces.WebViewClientHandler;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewClientUtil extends WebViewClient {

    /**
     * Set by the constructor; with 3, this client absorbs every non-bridge, non-map URL instead of
     * using the default handling.
     */
    private int type = 2;

    private WebViewClientHandler webViewClientHandler;

    private BridgeWebView bridgeWebView;

    public void setClienHandler(WebViewClientHandler webViewClientHandler) {
        this.webViewClientHandler = webViewClientHandler;
    }

    public WebViewClientUtil(BridgeWebView bridgeWebView, int type) {
        this.bridgeWebView = bridgeWebView;
        this.type = type;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        try {
            // URLs are decoded before the prefix checks. A URL with a broken escape such as "%zz"
            // is checked as it came.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (url.startsWith("yy://return/")) { // 如果是返回数据
            bridgeWebView.handlerReturnData(url);
            return true;
        } else if (url.startsWith("yy://")) {
            bridgeWebView.flushMessageQueue();
            return true;
        } else if (url.indexOf("mtmv://") != -1 || url.indexOf("baidumap://") != -1) {
            //map
            return false;
        }

        //other
        webViewClientHandler.clientHandler(5, url);
        if (type == 3) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }


    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        BridgeUtil.webViewLoadLocalJs(webView, "WebViewJavascriptBridge.js");

        webViewClientHandler.clientHandler(6, url); //banner
        // Pages whose URL lacks that domain get one load that defines headerTitlejs and a second
        // load that runs it, passing document.title to the page's 'headerTitle' bridge handler.
        if (url.indexOf("zsnews.cn") == -1) {
            String urlName = "javascript:function headerTitlejs(){\n" +
                    "var info = document.title;\n" +
                    "window.WebViewJavascriptBridge.callHandler(\n" +
                    "                'headerTitle'\n" +
                    "                , {'title': info}\n" +
                    "                , function(responseData) {\n" +
                    "                }\n" +
                    "            );\n" +
                    "        }";
            webView.loadUrl(urlName);
            webView.loadUrl("javascript:headerTitlejs()");
        }
        webViewClientHandler.clientHandler(3, url);
        webViewClientHandler.clientHandler(7, url);
        // Startup messages are sent once and the list is then nulled, so later page loads skip
        // this block.
        if (bridgeWebView.getStartupMessage() != null) {
            for (Message m : bridgeWebView.getStartupMessage()) {
                bridgeWebView.dispatchMessage(m);
            }
            bridgeWebView.setStartupMessage(null);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        webViewClientHandler.clientHandler(2, url);

        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        webViewClientHandler.clientHandler(4, failingUrl);
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any SSL error cancels the load, so no page with a certificate error is shown.
        sslErrorHandler.cancel();
    }
}
