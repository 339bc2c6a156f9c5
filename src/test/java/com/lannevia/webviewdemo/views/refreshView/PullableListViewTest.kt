package com.lannevia.webviewdemo.views.refreshView

import android.view.View
import android.widget.ArrayAdapter
import com.lannevia.webviewdemo.activity.Contants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PullableListViewTest {
    private fun list(rows: Int) = PullableListView(RuntimeEnvironment.getApplication()).apply {
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, (1..rows).map { "row $it" })
        measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 320, 400)
    }

    @Test
    fun pullsFollowTheStatusAndTheScrollPosition() {
        val empty = list(0)
        assertTrue(empty.canPullDown())
        empty.setStatus(3)
        assertFalse(empty.canPullDown())

        // A short list shows its top and its last row: both pulls, and the height is kept for the refresh.
        val short = list(3)
        Contants.refreshHeight = 0
        assertTrue(short.canPullDown())
        assertTrue(short.canPullUp())
        assertEquals(400, Contants.refreshHeight)
        short.setStatus(2)
        assertFalse(short.canPullUp())

        // A long list at its top can be pulled down but not up; scrolled down, not down either.
        val long = list(100)
        assertTrue(long.canPullDown())
        assertFalse(long.canPullUp())
        long.scrollListBy(2000)
        assertFalse(long.canPullDown())
        // A row mid-list that ends right at the bottom is not the end of the list.
        long.scrollListBy(long.getChildAt(long.childCount - 1).bottom - 400)
        assertEquals(400, long.getChildAt(long.childCount - 1).bottom)
        assertFalse(long.canPullUp())
    }
}
