/*
 * Passes a web call's type, an info string and a JsBridge CallBackFunction for the reply.
 */
package com.lannevia.webviewdemo.interfaces

import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction

interface WebCallBackHandler{
    fun onWebCallBack(type: Int, info: String, function: CallBackFunction)
}
