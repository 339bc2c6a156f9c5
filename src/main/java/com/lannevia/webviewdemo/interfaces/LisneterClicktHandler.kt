/*
 * Click callback through which LisnetersBtn reports taps with info and type.
 */
package com.lannevia.webviewdemo.interfaces

interface LisneterClicktHandler {
    fun onLisneterHandler(info:String,clickType:Int)
}
