/*
 * Runs one navigation per construction and keeps no state in the instance. Each constructor first
 * checks the shared timestamp ZswWebApp.skipActivityTime, and acts only if more than 500 ms have
 * passed since the last accepted jump. It then stores the new time and routes to one of several
 * targets: the app-details settings screen, the dialer, a browser chooser, or an explicit Activity
 * class. When the target name is "WebViewActivity", setNewsInfo first fills empty share fields of
 * the NewsInfo from its post_* fields and copies them into the Intent as extras.
 */
package com.lannevia.webviewdemo.util.activityUtil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.bean.NewsInfo

import java.util.ArrayList

class SkipActivityInfoUtil {

    /**
     * 状态1: 跳转系统模块
     * 状态3: 跳转电话
     * 其他：打开跳转浏览器
     */
    constructor(context: Context?, type: Int, url: String?, startActivityType: Boolean){
        // All four constructors share one timestamp, so a jump from any of them blocks the others.
        // For example, if the last jump was at 10,000 ms, a call at 10,400 ms is dropped without
        // touching the time, while a call at 10,600 ms runs.
        if (System.currentTimeMillis() - ZswWebApp.skipActivityTime  > 500) {
            ZswWebApp.skipActivityTime = System.currentTimeMillis()
            when(type){
                // Type 1 passes startActivityType on as forResult; every type other than 1 and 3,
                // including 2, opens the browser chooser.
                1 -> settingPermission(context,startActivityType)
                3 -> skipCall(context,url)
                else -> skipBrowser(context,url)
            }
        }
    }

    constructor(context: Context?, newsInfo: NewsInfo, className: Class<*>?,activityName :String,text :String){
        if (System.currentTimeMillis() - ZswWebApp.skipActivityTime > 500) {
            ZswWebApp.skipActivityTime = System.currentTimeMillis()
            skipActivity(context,className,activityName,newsInfo,text)
        }
    }

    constructor(context: Context?, newsInfo: NewsInfo?, className: Class<*>?, activityName :String?){
        if (System.currentTimeMillis() - ZswWebApp.skipActivityTime > 500) {
            ZswWebApp.skipActivityTime = System.currentTimeMillis()
            // The timestamp is already updated here, so a null className still starts a 500 ms
            // window in which other jumps are dropped.
            if(className != null) {
                skipActivity(context,className,activityName,newsInfo,null)
            }
        }
    }

    constructor(context: Context?, className: Class<*>, activityName: String, item: ArrayList<String>, url: String, type: String,newsInfo: NewsInfo) {
        if (System.currentTimeMillis() - ZswWebApp.skipActivityTime> 500) {
            ZswWebApp.skipActivityTime = System.currentTimeMillis()
            skipActivity1(context,className,activityName,item,url,type,newsInfo)
        }
    }

    private fun settingPermission(context: Context?,forResult: Boolean){
        val intent =  Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", context?.packageName, null)
        // When forResult is true, context must be an Activity, and the result comes back with
        // request code 2.
        when{forResult ->(context as Activity).startActivityForResult(intent, 2)
            else -> context?.startActivity(intent)
        }
    }
    // 打开浏览器
    private fun skipBrowser(context: Context?, url: String?){
        val intent =  Intent()
        intent.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(url)
        intent.data = content_url
        context?.startActivity(Intent.createChooser(intent, "请选择浏览器"))
    }
    // 打开电话界面
    private fun skipCall(context: Context?, phone: String?){
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // FLAG_ACTIVITY_NEW_TASK allows the dialer to be started from a Context that is not an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }
    // 跳转新的界面
    private fun skipActivity(context: Context?, className: Class<*>?, activityName : String?, newsInfo: NewsInfo?, title: String?) {
        val intent = Intent(context, className)
        // The target is chosen by the activityName string and not by className, so extras are
        // added only when the caller passes exactly "WebViewActivity".
        when(activityName){
            "WebViewActivity" -> setNewsInfo(intent,newsInfo)
        }
        // "CaptureActivity" is started for a result, which comes back under Contants.captureCode;
        // for that name, context must be an Activity.
        when(activityName){
            "CaptureActivity" -> (context as Activity).startActivityForResult(intent, Contants.captureCode)
            else -> context?.startActivity(intent)
        }
    }

    // 跳转新的界面
    private fun skipActivity1(context: Context?, className: Class<*>, activityName : String?, list: ArrayList<String>, from: String, title: String,newsInfo: NewsInfo?) {
        val intent = Intent(context, className)
        when(activityName){
            "WebViewActivity" -> setNewsInfo(intent,newsInfo)
        }
        context?.startActivity(intent)
    }

    // 设置对应的数据info
    private fun setNewsInfo(intent:Intent,newsInfo: NewsInfo?){
        // The fallbacks change the caller's NewsInfo in place, and only an exactly empty value is
        // replaced. For example, shareTitle "" with post_title "News" gives the extra "title" =
        // "News".
        if(newsInfo != null && newsInfo.shareTitle == ""){
            newsInfo.shareTitle = newsInfo.post_title
        }
        if(newsInfo != null && newsInfo.shareImg == ""){
            newsInfo.shareImg =  newsInfo.item_small_pic
        }
        if(newsInfo != null && newsInfo.shareLink == ""){
            newsInfo.shareLink  = newsInfo.post_link
        }
        if(newsInfo != null && newsInfo.shareDesc == ""){
            newsInfo.shareDesc = newsInfo.post_content
        }
        // If newsInfo is null, all five extras are put with null values; "type" carries
        // post_excerpt.
        intent.putExtra("type",newsInfo?.post_excerpt)
        intent.putExtra("title",newsInfo?.shareTitle)
        intent.putExtra("picUrl",newsInfo?.shareImg)
        intent.putExtra("webUrl",newsInfo?.shareLink)
        intent.putExtra("desc",newsInfo?.shareDesc)
    }
}
