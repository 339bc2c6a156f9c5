/*
 * Exercises the pull-to-refresh list as the news column builds it: the layout is inflated, handed
 * to RefreshUtil, and a handler records every type passed to refreshHandler in calls. Each drag is
 * a synthetic down, ten moves and an up sent to the list, followed by 600 ms of main-looper time
 * so that posted work and animations finish. The tests expect type 1 once per pull-down until
 * stopRefresh and type 2 once per pull-up until stopLoadMore. They also expect
 * setIsLoadMore(false) to block loading until it is turned back on, and scrolling to the last row
 * to load on its own. setUp must run first in each test, because list is assigned there.
 */
package com.lannevia.webviewdemo.views.newRefreshView

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.RefreshUtilHandler
import com.lannevia.webviewdemo.util.activityUtil.RefreshUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class XListViewTest {
    private lateinit var list: XListView
    /**
     * Types received by refreshHandler, in arrival order. The tests expect 1 for a pull-down
     * refresh and 2 for a load-more.
     */
    private val calls = ArrayList<Int>()

    /** The news column's list as the app wires it: activity_main_fragment through RefreshUtil. */
    private fun setUp(rows: Int) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.activity_main_fragment, null)
        activity.setContentView(root)
        val refreshUtil = RefreshUtil(activity, root)
        refreshUtil.setRefreshUtilHandler(object : RefreshUtilHandler {
            override fun refreshHandler(main_news_list: XListView?, failed_bg_btn: ImageView?, load_viewstub: ViewStub?, type: Int) {
                calls.add(type)
            }
        })
        list = root.findViewById(R.id.main_news_list)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..rows).map { "row $it" })
        // Lets layout and any work posted during wiring settle before the first drag.
        idle()
    }

    /**
     * Runs before each test and ahead of its setUp call, so every test starts with an empty
     * record.
     */
    @Before fun clear() = calls.clear()

    /**
     * Advances the main looper clock by 600 ms, running whatever is due by then, including the
     * list's spring-back.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Drags from y=150 by dy (raw pixels) in ten moves, then lets go. */
    private fun drag(dy: Int) {
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
        // Move i sits at 150 + dy * i / 10. With dy = 60 the finger passes 156, 162 and so on,
        // ending at 210, and the up event is sent there too.
        for (i in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, 150f + dy * i / 10f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, 150f + dy, 0))
        idle()
    }

    /**
     * Casts child 0 to XHeaderView, so this only holds while the list is at its top with the
     * header as its first child.
     */
    private fun headerHeight() = (list.getChildAt(0) as XHeaderView).visibleHeight
    private fun text(id: Int) = list.findViewById<TextView>(id).text.toString()

    @Test fun pullDownPastTheHeaderRefreshesOnceUntilStopped() {
        setUp(3)
        drag(60) // 60 / 1.8 = 33 px, short of the 50 px header
        assertEquals(listOf<Int>(), calls)

        drag(200)
        assertEquals(listOf(1), calls)
        assertEquals("正在刷新…", text(R.id.state_tv))
        drag(200)
        assertEquals(listOf(1), calls) // still refreshing

        list.stopRefresh()
        assertEquals("下拉刷新", text(R.id.state_tv))
        // Runs the spring-back scheduled by stopRefresh before a frame is forced.
        idle()
        list.computeScroll() // a frame after the 400 ms spring-back
        assertEquals(0, headerHeight())
        drag(200)
        assertEquals(listOf(1, 1), calls)
    }

    @Test fun pullUpAtTheEndLoadsMoreOnceUntilStopped() {
        setUp(3)
        drag(-200)
        assertEquals(listOf(2), calls)
        drag(-200)
        assertEquals(listOf(2), calls) // still loading
        list.stopLoadMore()
        drag(-200)
        assertEquals(listOf(2, 2), calls)
    }

    @Test fun lastPageShowsTheEndTextAndLoadsNoMoreUntilReenabled() {
        setUp(3)
        list.updateText()
        list.setIsLoadMore(false)
        assertEquals("已显示全部内容", text(R.id.loadstate_tv))
        drag(-200)
        assertEquals(listOf<Int>(), calls)

        list.setIsLoadMore(true)
        assertEquals("上拉加载更多", text(R.id.loadstate_tv))
        drag(-200)
        assertEquals(listOf(2), calls)
    }

    @Test fun scrollingToTheEndLoadsMoreByItself() {
        // Sixty rows are more than the list shows at once, so the end is reached only by
        // scrolling.
        setUp(60)
        // Short drags up (80 / 1.8 = 44 px of footer at most, short of a pull-up load) scroll to the end.
        while (list.lastVisiblePosition < list.count - 1) {
            // Checked before every drag, so any load that fires before the last row is visible
            // fails here.
            assertEquals(listOf<Int>(), calls)
            drag(-80)
        }
        assertEquals(listOf(2), calls)
    }
}
