package com.lannevia.webviewdemo.views.refreshView

/**
 * A view that a pull-to-refresh layout can drag: down at its top, up at its end.
 */
interface Pullable {
    /**
     * @return true when the view is at its top and may be pulled down
     */
    fun canPullDown(): Boolean

    /**
     * @return true when the view is at its end and may be pulled up
     */
    fun canPullUp(): Boolean
}
