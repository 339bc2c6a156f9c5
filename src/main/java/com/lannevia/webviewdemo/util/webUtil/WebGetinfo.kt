/*
 * Registers twelve named handlers on the bridge WebView. Each handler forwards the page's data and
 * callback to one WebCallBackHandler, tagged with a fixed number. The numbers run from 1 to 13
 * without 4, and they are the values that WebCallBackUtil.otherUtil switches on. Handlers are
 * registered in init, but the listener is set afterwards. A message that arrives before
 * setWebCallBackListener is dropped by the safe call. A null WebView leaves nothing registered.
 */
package com.lannevia.webviewdemo.util.webUtil

import com.lannevia.webviewdemo.interfaces.WebCallBackHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.interfaces.BridgeHandler
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction


class WebGetinfo(bridgeWebView: BridgeWebView?) {
    /**
     * Null until setWebCallBackListener is called; every handler reads it when a message arrives,
     * not when it is registered.
     */
    private var webCallBackHandler: WebCallBackHandler? = null


    /**
     * Replaces any earlier listener, so only one receives messages.
     */
    fun setWebCallBackListener(webCallBackHandler: WebCallBackHandler) {
        this.webCallBackHandler = webCallBackHandler
    }

    init {
        bridgeWebView?.registerHandler("viewInfo", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // A message without data reaches the listener as "". The bridge always hands a
                // callback, one that answers nothing when the page asked for no answer.
                webCallBackHandler?.onWebCallBack(1, data ?: "", function!!)
            }
        })
        // The tag number is the only thing that tells the handlers apart to the listener.
        bridgeWebView?.registerHandler("headerTitle", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(2, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("headerTitleOrLink", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(3, data ?: "", function!!)
            }
        })
        // Gallery messages carry type 5.
        bridgeWebView?.registerHandler("gallery", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(5, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("share", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(6, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("scan", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(7, data ?: "", function!!)
            }
        })
        // Type 8 makes WebCallBackUtil start a new shake listener that answers through this
        // callback.
        bridgeWebView?.registerHandler("shake", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(8, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("refresh", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(9, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("userInfo", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(10, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("audioPlay", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(11, data ?: "", function!!)
            }
        })
        bridgeWebView?.registerHandler("wechatMinShare", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(12, data ?: "", function!!)
            }
        })
        // Type 13 only parses the data, which sets Contants.fileType when "fileType" is present.
        bridgeWebView?.registerHandler("uploadFileType", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                webCallBackHandler?.onWebCallBack(13, data ?: "", function!!)
            }
        })

    }


}
