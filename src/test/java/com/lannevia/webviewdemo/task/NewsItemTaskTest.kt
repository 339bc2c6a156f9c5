/*
 * Runs NewsItemTask on canned JSON replies and checks how it fills three shared lists: item gets
 * the news rows with ads spliced in, big gets the slides and small gets the ads. Each test seeds
 * the lists, calls run, then inspects ids, positions and titles. An ad's final position is its
 * position field plus its index in adList, counted from 1 across all pages, so a page places only
 * the ads that fall within its own rows.
 */
package com.lannevia.webviewdemo.task

import android.os.Looper
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.interfaces.NewsItemJsonHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NewsItemTaskTest {
    private val item = ArrayList<NewsInfo>()
    private val big = ArrayList<NewsInfo>()
    private val small = ArrayList<NewsInfo>()
    /**
     * Count passed to onNewsItemHandler; stays null when the task never calls it.
     */
    private var reported: Int? = null

    /**
     * Builds a JSON array of news objects; news("n1") gives [{"id":"n1","title":"tn1"}].
     */
    private fun news(vararg ids: String) = ids.joinToString(",", "[", "]") { """{"id":"$it","title":"t$it"}""" }
    /**
     * Titles become "ad" plus the image name, such as "ada.png", so ad rows can be told apart in
     * item.
     */
    private fun ad(position: Int, img: String) =
        """{"title":"ad$img","url":"http://127.0.0.1/ad","position":$position,"type":"1","listImgs":["$img"]}"""
    private fun existing(n: Int) = (1..n).map { NewsInfo().apply { id = "old$it" } }

    /**
     * get with a timeout waits for the background work, and idling the main looper then delivers
     * the result callback that sets reported.
     */
    private fun run(types: Int, page: Int, reply: String) {
        val task = NewsItemTask(item, big, small, types, page)
        task.setNewsItemJsonHandler(object : NewsItemJsonHandler {
            override fun onNewsItemHandler(count: Int) { reported = count }
        })
        task.execute(reply).get(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun firstPageReplacesAllListsAndPlacesItsAds() {
        item.addAll(existing(2)); big.addAll(existing(1)); small.addAll(existing(1))
        // Second ad: index 1 + position 24 = 25, which belongs to page 2.
        run(1, 1, """{"slideList":${news("s1", "s2")},"adList":[${ad(2, "a.png")},${ad(24, "b.png")}],"list":${news("n1", "n2", "n3")}}""")

        assertEquals(3, reported)
        assertEquals(listOf("s1", "s2"), big.map { it.id })
        assertEquals(listOf(2, 25), small.map { it.position })
        // The ad with final position 2 becomes the second row and has an empty id.
        assertEquals(listOf("n1", "", "n2", "n3"), item.map { it.id })
        assertEquals("1", item[1].post_cart)
        assertEquals("广告", item[1].post_badge)
    }

    @Test fun laterPageKeepsEarlierRowsAndSlidesAndPlacesItsAdsAfterThem() {
        item.addAll(existing(20)); big.addAll(existing(1))
        run(2, 2, """{"adList":[${ad(21, "c.png")}],"list":${news("n1", "n2")}}""")

        assertEquals(2, reported)
        // 20 earlier rows plus one ad plus two news rows.
        assertEquals(23, item.size)
        assertEquals("adc.png", item[20].post_title)
        assertEquals(listOf("old19", "old20"), item.subList(18, 20).map { it.id })
        assertEquals(listOf("n1", "n2"), item.subList(21, 23).map { it.id })
        assertEquals(listOf("old1"), big.map { it.id })
    }

    @Test fun adsAtPositionZeroOrPastTheRowsGoFirstOrLast() {
        // Positions 0 and 1 + 9 = 10 both belong to page 1, which has two rows.
        run(1, 1, """{"slideList":[],"adList":[${ad(0, "a.png")},${ad(9, "b.png")}],"list":${news("n1", "n2")}}""")
        assertEquals(listOf("ada.png", "tn1", "tn2", "adb.png"), item.map { it.post_title })
    }

    @Test fun malformedReplyIsNotReported() {
        run(1, 1, """{"slideList":[],"list":[]}""")
        assertNull(reported)
    }
}
