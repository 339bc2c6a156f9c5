/*
 * Callback without arguments that runs once a share action calls back.
 */
package com.lannevia.webviewdemo.interfaces

interface ShareCallBackHandler {
    fun onShareCallBack()
}
