/*
 * Process-wide singleton that holds server endpoints and mutable state shared between screens.
 * webUrl is read from the news.webUrl system property, with a default. Each endpoint built from
 * webUrl is fixed when the object initializes, so reassigning webUrl later leaves those URLs
 * unchanged.
 */
package com.lannevia.webviewdemo.activity

import android.annotation.SuppressLint
import android.widget.HorizontalScrollView
import com.lannevia.webviewdemo.bean.ColumnsInfo
import com.lannevia.webviewdemo.util.newsFragmentUtil.NewsFragmentItemUtil
import java.util.ArrayList

@SuppressLint("StaticFieldLeak")
object Contants {
    val appName = "示例新闻"
        var webUrl = System.getProperty("news.webUrl", "http://news.example") // news.webUrl: another server, e.g. the local stand-in
        val updateAppUrl = "$webUrl/api/Mobilenew/checkUpdate"  //App版本更新
       val categoryItemUrl = "$webUrl/api/Mobilenew/categorys"// 新闻分类
        val newsItemUrl = "$webUrl/api/Mobilenew/articles"// 新闻文档
      val aboutUrl = "$webUrl/zhuanti/zsnews/about/"// 关于页面
        val copyrightUrl = "$webUrl/news/page/index/id/10.html"// 版权申明
        val pcUrl = "http://www.news.example/?pc"// PC版网址
        val reportUrl = "http://report.12377.cn:13225/toreportinputNormal_anis.do"// 举报网址
        val deviceUrl = "$webUrl/api/appfavoriteapi/analyse"// 设备信息
        val protocolUrl = "$webUrl/zhuanti/2020/appupdatenotice/protocol.html"// 用户协议
        val privacyUrl = "$webUrl/zhuanti/2020/appupdatenotice/privacy.html"// 网站隐私
        val launchPath = "$webUrl/api/Mobilenew/launchImages"
        val iconPath = "$webUrl/appicon.png"

        /**
         * HMAC key used by BaseActivity.getVersionName when it hashes the device identifier.
         */
        val md5Keys = "YOUR_MD5_KEY"
        val captureCode = 106
    /**
     * The fields from here down are plain mutable vars with no synchronization, written and read
     * directly by callers.
     */
    var columnsInfoItem: ArrayList<ColumnsInfo> = ArrayList()
    var columnName = ""
    var currentItemIndex = 0
    var isSmoothScrollTo = false
    var horizontalScrollView: HorizontalScrollView? = null
    var newsFragmentItemUtil: NewsFragmentItemUtil? = null
    var fileType = 2
    var content: String? = null
    var newsId: String? = null
    var title: String? = null
    var picUrl: String? = null
    var link: String? = null
    var refreshHeight = 0
}
