package com.lannevia.webviewdemo.bean

/**
 * One news row, ad or slide as JSONtoInfo fills it; the share fields fall back to the post fields
 * when they stay "" (SkipActivityInfoUtil.setNewsInfo).
 */
class NewsInfo {
    var id = ""
    var post_title = ""
    var post_link = ""
    var post_content = ""
    var post_excerpt = ""
    var post_date = ""
    var post_hits = ""
    var post_badge = ""
    var post_badgeColor = ""
    // 1 ad, 2 news
    var post_cart = ""
    // 1 text and image, 2 large image, 3 three images, 4 video
    var post_type = ""
    var item_small_pic = ""
    var pics = ""
    var position: Int? = null
    var shareTitle = ""
    var shareImg = ""
    var shareLink = ""
    var shareDesc = ""
}
