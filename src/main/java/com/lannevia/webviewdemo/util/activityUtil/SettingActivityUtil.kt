/*
 * Routes settings-screen clicks by a numeric code. Code 3 exits through PageViews with the name
 * "SettingActivity"; codes 4 to 7, 10 and 11 open WebViewActivity with a fixed title and a URL
 * from Contants; any other code does nothing. skipOtherActivity packs the title, URL, type code
 * and app icon path into a NewsInfo and passes it, with the target class and its simple name, to
 * SkipActivityInfoUtil.
 */
package com.lannevia.webviewdemo.util.activityUtil

import android.content.Context
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.PageViews

class SettingActivityUtil {
    fun clickBtn(
        context: Context,
        clicName: String,
        clickType: Int
    ) {

        when (clickType) {
            3 -> PageViews.getInstance().exit("SettingActivity")
            4 -> skipOtherActivity(context,WebViewActivity::class.java,2,"关于我们",Contants.aboutUrl,"6")
            5-> skipOtherActivity(context,WebViewActivity::class.java,2,"版权申明",Contants.copyrightUrl,"6")
            6-> skipOtherActivity(context,WebViewActivity::class.java,2,"电脑板",Contants.pcUrl,"6")
            7->skipOtherActivity(context,WebViewActivity::class.java,2,"举报入口",Contants.reportUrl,"6")
            10->skipOtherActivity(context,WebViewActivity::class.java,2,"用户协议",Contants.protocolUrl,"6")
            11->skipOtherActivity(context,WebViewActivity::class.java,2,"隐私条款",Contants.privacyUrl,"6")
            else -> {

            }
        }
    }

    fun skipOtherActivity(context: Context?, mClass: Class<*>?,status: Int,info: String,url: String,type: String) {
        val newsInfo = NewsInfo()
        // The type string, "6" for every caller in clickBtn, travels in post_excerpt.
        newsInfo.post_excerpt = type
        newsInfo.post_link = url
        newsInfo.post_title = info
        newsInfo.item_small_pic = Contants.iconPath
        SkipActivityInfoUtil(context, newsInfo, mClass, mClass?.simpleName)
    }
}
