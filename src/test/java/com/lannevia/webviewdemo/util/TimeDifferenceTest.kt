/*
 * Checks TimeDifference.timeDifference(now, created) on times in yyyy-MM-dd HH:mm:ss form: recent
 * past differences show a relative count, and all others show a date.
 */
package com.lannevia.webviewdemo.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class TimeDifferenceTest {
    private val now = "2024-06-20 12:00:00"
    private fun ago(created: String) = TimeDifference().timeDifference(now, created)

    @Test fun differenceIsShownInTheLargestUnitUnderFiveDays() {
        assertEquals("5分钟前", ago("2024-06-20 11:55:00"))
        assertEquals("1小时前", ago("2024-06-20 11:00:00"))
        assertEquals("4天前", ago("2024-06-16 11:00:00"))
    }

    @Test fun otherDifferencesShowTheDate() {
        // A difference under a minute, and a created time after now, both fall back to the full
        // date.
        assertEquals("2024-06-20", ago("2024-06-20 11:59:30"))
        assertEquals("2024-06-20", ago("2024-06-20 12:30:00"))
        // Exactly five days shows month and day instead.
        assertEquals("06月15日", ago("2024-06-15 12:00:00"))
    }

    @Test fun emptyNowMeansTheCurrentTimeAndBadInputGivesEmpty() {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // 600000 ms is 10 minutes before the current time.
        assertEquals("10分钟前", TimeDifference().timeDifference("", df.format(Date(System.currentTimeMillis() - 600000))))
        assertEquals("", ago("yesterday"))
    }
}
