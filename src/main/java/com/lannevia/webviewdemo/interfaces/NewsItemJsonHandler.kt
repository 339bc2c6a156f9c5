/*
 * Callback that hands its implementer a single integer count.
 */
package com.lannevia.webviewdemo.interfaces

interface NewsItemJsonHandler{

    fun onNewsItemHandler(count: Int)

}
