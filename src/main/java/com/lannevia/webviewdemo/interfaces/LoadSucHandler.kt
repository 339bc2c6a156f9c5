/*
 * Callback without arguments that signals a finished load to its implementer.
 */
package com.lannevia.webviewdemo.interfaces

interface LoadSucHandler {
    fun onLoadSucHandler()
}
