/*
 * Lets a pull-to-refresh container ask, through the Pullable checks, whether the list sits at its
 * top or bottom edge, with setStatus limiting which directions may pull.
 */
package com.lannevia.webviewdemo.views.refreshView

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

import com.lannevia.webviewdemo.activity.Contants

 class PullableListView : ListView,
     Pullable {

    //刷新状态
    private var status = 1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: android.util.AttributeSet) : super(context,attrs)

    constructor(context: Context, attrs: android.util.AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Status 1 allows both pulls, 2 only down, 3 only up; any other value blocks both.
     */
    fun setStatus(status: Int) {
        this.status = status
    }

    override fun canPullDown(): Boolean {
        if (status == 1 || status == 2) {
            if (count == 0) {
                // 没有item的时候也可以下拉刷新
                return true
            } else if (firstVisiblePosition == 0 && getChildAt(0).top >= 0) {
                // 滑到ListView的顶部了
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }


    override fun canPullUp(): Boolean {
        if (status == 1 || status == 3) {
            // getChildAt indexes visible children, so the last item sits at lastVisiblePosition
            // minus firstVisiblePosition, e.g. 9 − 5 = 4.
            if (lastVisiblePosition == count - 1 && getChildAt(lastVisiblePosition - firstVisiblePosition) != null) {
                if (getChildAt(lastVisiblePosition - firstVisiblePosition).bottom <= measuredHeight) {
                    // Stores the measured height in the shared Contants.refreshHeight before
                    // allowing the pull.
                    Contants.refreshHeight = measuredHeight
                    return true
                }
                return false
            }
        } else {
            return false
        }
        return false
    }
}
