/*
 * Callback that passes a sort type string to its implementer.
 */
package com.lannevia.webviewdemo.interfaces

interface BigCastSortHandler {
    fun onSortHandler(type:String)
}
