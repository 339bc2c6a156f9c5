/*
 * Tests GridAdapter paging over 20 items: eight items per page, a short last page, empty pages
 * past the end, cell sizing from the width argument and reuse of a passed-in cell.
 */
package com.lannevia.webviewdemo.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.viewpageUtil.GridAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GridAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ids 0 to 19, with loopback image urls so no picture can be fetched from outside.
     */
    private val items = ArrayList((0 until 20).map { n -> NewsInfo().apply { id = "$n"; item_small_pic = "http://127.0.0.1:1/$n.png" } })

    @Test fun eachPageHoldsEightItemsAndCellsAreSquare() {
        val page = GridAdapter(app, items, 301, 0)
        // Page 0 of 20 items is full at 8, and width 301 is expected to give an image height of
        // 150.
        assertEquals(8, page.count)
        val cell = page.getView(0, null, FrameLayout(app))
        assertEquals(150, cell.findViewById<ImageView>(R.id.image).layoutParams.height)
        // Passing a cell as convertView returns that same cell rather than inflating a new one.
        assertSame(cell, page.getView(1, cell, FrameLayout(app)))
    }

    @Test fun lastPageHoldsTheRestAndPagesPastTheEndAreEmpty() {
        // Page 2 starts at index 16, so it holds the 4 items left (20 − 16); page 3 would start at
        // 24, past the end, so it is empty.
        val last = GridAdapter(app, items, 300, 2)
        assertEquals(listOf("16", "17", "18", "19"), (0 until last.count).map { (last.getItem(it) as NewsInfo).id })
        assertEquals(0, GridAdapter(app, items, 300, 3).count)
    }
}
