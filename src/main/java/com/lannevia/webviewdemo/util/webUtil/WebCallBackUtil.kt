/*
 * Acts on messages from the web page, each picked by a numeric type. The page's JSON text is
 * parsed into one NewsInfo and a few fields kept for the object's whole life. From them the code
 * writes share data into Contants, opens a screen, or starts a share after a permission check. It
 * also sets up shake detection that answers the page's callback. otherUtil is the entry point;
 * stringToJson fills the state that saveInfo and setShareInfo then read. The NewsInfo is never
 * reset, so a field missing from a later message keeps its earlier value. stopShake must be called
 * when the page closes.
 */
package com.lannevia.webviewdemo.util.webUtil

import android.content.Context
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil
import com.lannevia.webviewdemo.util.shareOrAuth.ShareUtil
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction
import model.zsnews.com.zsnewslibrary.zximg.CaptureActivity
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNREACHABLE_CODE")
class WebCallBackUtil(mContext: Context, shareUtil: ShareUtil?) {
    private val mContext: Context
    /**
     * One instance is reused for every message, so values from earlier messages carry over.
     */
    private val newsInfo: NewsInfo
    private var picList: Array<String>? = null
    /**
     * picList, index, appId, sign and nonce are written only by stringToJson.
     */
    private var index = 0

    private val shareUtil: ShareUtil?
    private var appId = ""
    private var sign = ""
    private var nonce = ""
    // Shake listeners made for the page, released when the page closes.
    private val shakeUtilsList = ArrayList<ShakeUtils>()

    /**
     * A type with no branch here, such as 5, 9, 10 or 11, does nothing.
     */
    fun otherUtil(type: Int, info: String, webUrl: String, function: CallBackFunction) {
        val content: String?
        when (type) {
            1 //jsViewInfo
            -> {
                stringToJson(info)
                // Passing "1" makes setShareInfo open WebViewActivity with the parsed newsInfo.
                saveInfo(type.toString(), function, type)
            }
            2 //jsHeaderTitle
            -> {
                // The string stored under key 8 is used as both the share content and the link.
                content = AssignShared.fetchStringShared(mContext, 8)
                stringToJson(info)
                Contants.title = newsInfo.post_title
                Contants.content = content
                Contants.link = content
                Contants.picUrl = Contants.iconPath
            }
            3 //jsHeaderTitleOrLink
            -> {
                content = AssignShared.fetchStringShared(mContext, 8)
                // Share data is updated only when the stored string differs from the current page
                // URL.
                if (!content.equals(webUrl)) {
                    stringToJson(info)
                    Contants.title = newsInfo.post_title
                    Contants.content = content
                    Contants.link = content
                    Contants.picUrl = Contants.iconPath
                }
            }
            // 4 is the permission type checked by PermissionUtil, and it leads to the share path.
            6  //jsShare 自定义分享
            -> permission(function, info, 4, type)
            // Scanning needs neither a callback nor page data.
            7  //扫一扫
            -> permission(null, "", 2, type)
            // Each call creates a new ShakeUtils that is already registered. It unregisters after
            // a shake is detected, or in stopShake when the page closes.
            8  //摇动手机
            -> initShake(ShakeUtils(mContext).also { shakeUtilsList.add(it) }, function)
            12 //jsWechatMinShare 分享微信小程序
            -> permission(function, info, 4, type)
            13 //uploadFileType 上传文件类型
            -> stringToJson(info)
        }
    }

    private fun permission(function: CallBackFunction?, info: String, type: Int, callBackType: Int) {
        // ZswWebApp.status is set to the permission type before the check, whatever the result.
        ZswWebApp.status = type
        val lacks = PermissionUtil.isChectPermission(mContext, type)
        // The code goes on only when the check returns false. Type 2 opens CaptureActivity, and
        // type 4 parses the data and shares it. A true result does nothing more here.
        if (!lacks && type == 2) {
            SkipActivityInfoUtil(mContext, null, CaptureActivity::class.java, "CaptureActivity")
        } else if (!lacks && type == 4) {
            stringToJson(info)
            // "6" is always passed, so both type 6 and type 12 reach openShare. setShareInfo does
            // not use callBackType.
            saveInfo("6", function, callBackType)
        }
    }

    /**
     * Unregisters every shake listener that is still waiting for a shake.
     */
    fun stopShake() {
        // Listeners stay in the list after being stopped, so one that already fired is
        // unregistered again.
        shakeUtilsList.forEach { it.stop() }
    }

    /**
     * 摇一摇
     *
     * @param shakeUtils
     * @param function
     */
    private fun initShake(shakeUtils: ShakeUtils, function: CallBackFunction) {
        // The listener unregisters before it answers. Once unregistered it receives no more
        // readings, so each shake request answers the page once.
        shakeUtils.setOnShakeListener(object : ShakeUtils.OnShakeListener {
            override fun onShake() {
                shakeUtils.stop()
                function.onCallBack("")
            }
        })
    }


    /**
     * A missing or null key leaves its field unchanged. On a JSONException, fields set before the
     * error keep their new values; the error is printed and swallowed.
     */
    private fun stringToJson(data: String) {
        try {
            val json = JSONObject(data)
            if (!json.isNull("id")) {
                newsInfo.id = json.getString("id")
                Contants.newsId = newsInfo.id
            }
            if (!json.isNull("type")) {
                newsInfo.post_cart = json.getString("type")
            }
            if (!json.isNull("title")) {
                newsInfo.post_title = json.getString("title")
            }
            if (!json.isNull("img")) {
                newsInfo.item_small_pic = json.getString("img")
            }
            if (!json.isNull("summary")) {
                newsInfo.post_content = json.getString("summary")
            }
            // When both "summary" and "desc" are present, "desc" wins because it is written last.
            if (!json.isNull("desc")) {
                newsInfo.post_content = json.getString("desc")
            }
            if (!json.isNull("url")) {
                newsInfo.post_link = json.getString("url")
            }
            if (!json.isNull("photos")) {
                // If "photos" is present, "currentIndex" must be too. Without it getInt throws,
                // and appId, sign, nonce and fileType are skipped.
                index = json.getInt("currentIndex")
                val photo = json.getJSONArray("photos")
                val size = photo.length()
                var pics = ""
                for (i in 0 until size) {
                    val pic = photo.get(i) as String
                    if (i == size - 1) {
                        pics += pic
                    } else {
                        pics += "$pic,"
                    }
                }
                // Entries are joined with commas and split again. ["a.jpg", "b.jpg"] becomes
                // "a.jpg,b.jpg" and then [a.jpg, b.jpg]. Trailing empty pieces are dropped.
                picList = pics.split((",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            if (!json.isNull("appId")) {
                appId = json.getString("appId")
            }
            if (!json.isNull("sign")) {
                sign = json.getString("sign")
            }
            if (!json.isNull("nonce")) {
                nonce = json.getString("nonce")
            }
            if (!json.isNull("fileType")) {
                Contants.fileType = json.getInt("fileType")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 保存重要信息
     *
     * @param type
     */
    private fun saveInfo(type: String, function: CallBackFunction?, callBackType: Int) {
        val mPost: String?
        if (newsInfo.post_link == "") {
            mPost = AssignShared.fetchStringShared(mContext, 8)
        } else {
            mPost = newsInfo.post_link
        }
        setShareInfo(newsInfo.post_title, newsInfo.item_small_pic, newsInfo.post_content, mPost, type, function, callBackType)
    }


    /**
     * 分享或跳转
     *
     * @param title
     * @param picurl
     * @param info
     * @param linkurl
     * @param type
     */
    private fun setShareInfo(title: String, picurl: String, info: String, linkurl: String?, type: String, function: CallBackFunction?, callBackType: Int) {
        // Only "6" (share) and "1" (open page) are acted on; any other value does nothing.
        if (type == "6") {
            shareUtil?.openShare(title, info, picurl, linkurl as String, function)
        }else if (type == "1") {
            // post_excerpt is set to "1" on the shared newsInfo before it is handed to the
            // activity launcher.
            newsInfo.post_excerpt = "1"
            SkipActivityInfoUtil(mContext, newsInfo, WebViewActivity::class.java, "WebViewActivity")
        }
    }

    /**
     * Runs after the property initializers above it, in declaration order.
     */
    init {
        this.mContext = mContext
        this.newsInfo = NewsInfo()
        this.shareUtil = shareUtil
    }
}
