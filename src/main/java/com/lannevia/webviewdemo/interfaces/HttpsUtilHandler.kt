/*
 * Receives response data, status and type, and HttpsUtil reports through it.
 */
package com.lannevia.webviewdemo.interfaces

interface HttpsUtilHandler {


    fun onData(data: String, status: Int, type: Int)

}
