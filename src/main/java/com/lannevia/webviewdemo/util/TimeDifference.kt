/*
 * Formats the gap between two yyyy-MM-dd HH:mm:ss timestamps as a relative label: minutes, hours
 * or days ago for recent times, and a plain date otherwise.
 */
package com.lannevia.webviewdemo.util

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class TimeDifference {
    @SuppressLint("SimpleDateFormat")
    private val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    fun timeDifference(newsData1: String, newsData2: String) : String {
        var returnNewsData = ""
        try {
            // An empty first argument means now, passed through format and parse so it drops
            // milliseconds just as the parsed input does.
            val now = if (newsData1 == "") {
                df.parse(df.format(Date(System.currentTimeMillis())))
            } else {
                df.parse(newsData1)
            }
            val data = df.parse(newsData2)
            val diff = now.time - data.time
            val days = diff / (1000 * 60 * 60 * 24)
            val hours = diff / (1000 * 60 * 60)
            val minutes = diff / (1000 * 60)
            // For example, a 90-minute gap of 5400000 ms skips this branch and yields 1小时前; gaps
            // under a minute or negative ones fall through to the yyyy-MM-dd date.
            if (diff < 3600000){
                if (minutes <= 0) {
                    returnNewsData = df.format(data).substring(0,10)
                } else {
                    returnNewsData = "$minutes" + "分钟前"
                }
            } else if (diff < 86400000) {
                returnNewsData = "$hours" + "小时前"
            } else if (diff < 432000000){
                returnNewsData = "$days" + "天前"
            } else {
                returnNewsData = df.format(data).substring(5,10).replace("-", "月") + "日"
            }

        } catch (e: ParseException) {
            // A parse failure returns the empty string.
            e.printStackTrace()
        }
        return returnNewsData
    }
}
