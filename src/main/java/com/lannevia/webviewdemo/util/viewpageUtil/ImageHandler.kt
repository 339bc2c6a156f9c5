/*
 * Auto-scrolls a DecoratorViewPager through this handler's message queue. Each MSG_UPDATE_IMAGE
 * increments currentItem, shows that page and schedules the next tick after 5000 ms.
 * MSG_KEEP_SILENT cancels pending ticks and MSG_BREAK_SILENT schedules one again. MSG_PAGE_CHANGED
 * sets currentItem from arg1, so scrolling continues from the page the user reached.
 */
package com.lannevia.webviewdemo.util.viewpageUtil

import android.os.Handler
import android.os.Message

class ImageHandler(private val adViewPager: DecoratorViewPager?) : Handler() {
    val MSG_UPDATE_IMAGE = 1
    val MSG_KEEP_SILENT = 2
    val MSG_BREAK_SILENT = 3
    val MSG_PAGE_CHANGED = 4

    val MSG_DELAY :Long = 5000
    private var currentItem = 0

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_UPDATE_IMAGE -> {
                // currentItem only counts up and never wraps here; for example, 3 becomes 4.
                currentItem++
                adViewPager?.setCurrentItem(currentItem)
                this.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY)}

            MSG_KEEP_SILENT ->{
                // 拖动时取消待发送的轮播
                removeMessages(MSG_UPDATE_IMAGE)
            }

            MSG_BREAK_SILENT ->{
                this.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY)

            }

            MSG_PAGE_CHANGED->{
                // 记录当前的页号
                currentItem = msg.arg1
            }
        }
    }
}
