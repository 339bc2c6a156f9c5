/*
 * Checks which intercept requests DecoratorViewPager sends to the parent set with
 * setNestedpParent; the parent records each requestDisallowInterceptTouchEvent argument in
 * requests.
 */
package com.lannevia.webviewdemo.util

import android.view.MotionEvent
import android.widget.FrameLayout
import com.lannevia.webviewdemo.util.viewpageUtil.DecoratorViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DecoratorViewPagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val requests = ArrayList<Boolean>()
    private val parent = object : FrameLayout(app) {
        override fun requestDisallowInterceptTouchEvent(disallow: Boolean) { requests.add(disallow) }
    }

    private fun touch(pager: DecoratorViewPager, action: Int, x: Float) {
        // Down and event times are 0, y is fixed at 10 and there is no meta state; only the action
        // and x vary.
        val ev = MotionEvent.obtain(0, 0, action, x, 10f, 0)
        pager.onTouchEvent(ev)
        ev.recycle()
    }

    @Test fun leftEdgeDownLetsParentInterceptAndReleaseBlocksItAgain() {
        val pager = DecoratorViewPager(app)
        pager.setNestedpParent(parent)
        touch(pager, MotionEvent.ACTION_DOWN, 100f)
        // A down at x=100 sends nothing.
        assertEquals(emptyList<Boolean>(), requests)
        touch(pager, MotionEvent.ACTION_DOWN, 10f)
        touch(pager, MotionEvent.ACTION_UP, 10f)
        // A down at x=10 lets the parent intercept (false), and the following up takes that back
        // (true).
        assertEquals(listOf(false, true), requests)
    }
}
