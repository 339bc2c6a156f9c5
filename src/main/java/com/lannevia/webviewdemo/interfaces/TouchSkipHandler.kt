/*
 * Tap callback with page index, item count, position and type.
 */
package com.lannevia.webviewdemo.interfaces

interface TouchSkipHandler {


    fun onTouchSkipHandler(indexPage: Int, itemCount: Int,position:Int,type:Int)
}
