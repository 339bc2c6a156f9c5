/*
 * Handles the host side of a BridgeWebView screen: load progress, numbered events raised by the
 * page, header button clicks, back navigation, closing the activity and tearing down the WebView.
 * The views are passed in on each call, and the instance keeps three pieces of state between
 * calls. exitTime drives the double-press exit. isHide is set by page events 2 and 4 and read when
 * event 3 redraws. isVisibility records whether the header close button is currently shown.
 * onBack, isFinish and otherListener cast the context to Activity, so callers must pass one.
 */
package com.lannevia.webviewdemo.util.webUtil

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.MainActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.FileUtils
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil
import com.lannevia.webviewdemo.util.shareOrAuth.ShareUtil
import com.lannevia.webviewdemo.views.SildingFinishLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction
import com.tencent.smtt.sdk.CookieManager

import model.zsnews.com.zsnewslibrary.zximg.CaptureActivity

/**
 * WebViewClient的操作
 */

class WebHandlerUtil {

    /**
     * Time of the last "press again" prompt, in milliseconds; starting at 0 makes the first exit
     * press always show the prompt.
     */
    private var exitTime: Long = 0               /*退出时间*/
    /**
     * Set true by page event 4 (load failure) and false by event 2; visibility() reads it to
     * decide whether the WebView is shown.
     */
    private var isHide: Boolean = false           /*是否隐藏webView*/
    /**
     * True while the close button has not yet been shown; it lets visibility() change the button
     * only once per transition instead of on every event 3.
     */
    private var isVisibility = true               /*标题栏右侧的关闭按钮的显示控制*/

    /**
     * Example: progress 30 sets the bar to 30 and keeps the loading stub; 70 hides the stub but
     * keeps updating the bar; 100 hides both.
     */
    fun progressHandler(load_viewstub: ViewStub?, progress_bar: ProgressBar?, progress: Int) {
        if (progress == 100) {
            progress_bar?.visibility = View.GONE
            load_viewstub?.visibility = View.GONE
        } else {
            if (progress > 50) {
                load_viewstub?.visibility = View.GONE
            }
            progress_bar?.progress = progress
        }

    }

    /*处理网页下载文件*/
    /**
     * 使用调用系统浏览器,打开网址下载
     * 开启系统浏览器显示网页并下载文件
     */
    fun downHandler(context: Context, url: String) {
        // The URL is handed to whichever activity handles ACTION_VIEW. If no app can open it,
        // nothing is downloaded.
        val uri = Uri.parse(url)
        try {
            context.startActivity(Intent("android.intent.action.VIEW", uri))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /*处理html触发的事件*/
    fun clientHandler(context: Context, type: Int, url: String, bridgeWebView: BridgeWebView?, failed_bg_btn: ImageView?, progress_bar: ProgressBar?, header_cloase_btn: TextView?, isVisibility: Boolean) {
        // Page event codes: 2 resets the share data, 3 redraws the close button and WebView, 4
        // shows the failure image, 5 shows the progress bar, 6 saves the URL under shared key 8,
        // and 7 extracts a cookie value; any other code is ignored.
        when (type) {
            2 -> {
                //分享使用
                isHide = false
                // With picUrl cleared, headerShare uses the values passed by the page when it has
                // an image; otherwise it shares an empty title and content with this URL.
                Contants.title = ""
                Contants.content = ""
                Contants.link = url
                Contants.picUrl = ""
            }
            3 -> visibility(bridgeWebView, header_cloase_btn)

            // isHide stays true after this, so later event-3 redraws keep the WebView hidden until
            // event 2 resets it.
            4 -> {
                isHide = true
                bridgeWebView?.visibility = View.GONE
                failed_bg_btn?.visibility = View.VISIBLE
            }
            5 -> {
                //加载加载背景
                if (isVisibility && progress_bar != null) {
                    progress_bar.visibility = View.VISIBLE
                }
            }
            6 -> {
                //保存提交评论
                AssignShared.saveStringShared(context.applicationContext, url, 8)
            }
            7 -> {
                //获取"__ZSNEWS_STATS_UVID="
                val cookies = CookieManager.getInstance()
                // getCookie gives a header-style "a=1; b=2" string, so entries after splitting may
                // carry a leading space, which contains() still matches.
                val cookie = cookies.getCookie(url)
                if (cookie != null) {
                    val cookiesArray = cookie.split(";")
                    val uvidInfo = cookiesArray.firstOrNull { it.contains("__ZSNEWS_STATS_UVID") } ?: ""
                    if (uvidInfo != "") {
                        // Example: " __ZSNEWS_STATS_UVID=abc" gives index 21 and uid "abc"; with
                        // no "=", indexOf returns -1, so index is 0 and the whole entry is kept.
                        val index = uvidInfo.indexOf("=") + 1
                        val uid = uvidInfo.substring(index)
                        FileUtils.writeToXML(uid)
                        AssignShared.saveStringShared(context, uid, 19)
                    }
                }
            }
        }
    }

    /*
     * 进度条初始化
     * @param progress_bar 进度条
     * */
    @SuppressLint("RtlHardcoded")
    fun initInfo(progress_bar: ProgressBar?) {
        // A gray fill is clipped from the left, so the ProgressBar's level reveals it left to
        // right as progress grows.
        val drawableClip = ClipDrawable(ColorDrawable(android.graphics.Color.GRAY), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        progress_bar?.progressDrawable = drawableClip
    }

    /*
    * 分页使用的按钮点击事件
    *
    * */
    fun clickUtil(context: Context, affaris_web: BridgeWebView?, progress_bar: ProgressBar?, failed_bg_btn: ImageView?, load_viewstub: ViewStub?,
                  clickType: Int, type: String?, shareUtil: ShareUtil?, title: String, desc: String, picUrl: String, webUrl: String) {

        // Click codes: 1 opens capture or share, 2 exits or closes, 3 goes back, and 8 reloads;
        // type "无" switches codes 1 and 2 to their no-paging variants.
        when (clickType) {
            1 -> {
                if (type == "无") {
                    //无分页使用的拍照
                    capture(context)
                } else {
                    headerShare(context, shareUtil, title, desc, picUrl, webUrl)
                }
            }
            2 -> {
                if (type == "无") {
                    //无分页使用的退出
                    exitApp(context)
                } else {
                    isFinish(context, type)
                }
            }
            3 -> {
                onBack(context, affaris_web, type)
            }
            8 -> {
                /*重新加载*/
                progress_bar?.visibility = View.VISIBLE
                failed_bg_btn?.visibility = View.GONE
                load_viewstub?.visibility = View.VISIBLE
                affaris_web?.reload()
            }
        }
    }


    /**
     * 点击传到app方法分享成功的提示
     * @param context 上下文
     */
    fun shareSuc(context: Context, function: CallBackFunction?) {
        // The JavaScript callback receives status 1 before the toast is shown.
        function?.onCallBack("{\"status\":1}")
        //最后处理分享结果
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 退出应用
     * @param context 上下文
     */
    fun exitApp(context: Context) {
        // Example: a press at 10000 ms with exitTime 0 shows the prompt and stores 10000; a press
        // at 11500 exits, while one at 12500 prompts again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(context.applicationContext, "再按一次退出程序!", Toast.LENGTH_LONG).show()
            // 将系统当前的时间赋值给外部时间
            exitTime = System.currentTimeMillis()
        } else {
            PageViews.getInstance().exit()
        }
    }

    /**
     * 打开拍照页面
     * @param context 上下文
     */
    private fun capture(context: Context) {
        // The status is set before the check, and the capture page opens only when
        // isChectPermission returns false for code 2.
        ZswWebApp.setStatus(2)
        if (!PermissionUtil.isChectPermission(context, 2)) {
            //下面跳到二维码界面
            SkipActivityInfoUtil(context, null, CaptureActivity::class.java, "CaptureActivity")
        }
    }

 /**
     * 分享按钮
     * @param context 上下文
     */
    private fun headerShare(context: Context, mShareUtil: ShareUtil?, mTitle: String, mContent: String, mImgurl: String, mLink: String) {
       //读写存储空间，麦克风权限
       ZswWebApp.setStatus(4)
        // Page-supplied share values are used only when the page gave an image and Contants.picUrl
        // is empty; otherwise the Contants fields are shared.
        if (!PermissionUtil.isChectPermission(context, 4)) {
        //设置分享内容
             if (mImgurl != "" && Contants.picUrl == "") {
                     mShareUtil?.openShare(mTitle, mContent, mImgurl, mLink, null)
                 } else {
                     //分享
                     mShareUtil?.openShare(Contants.title as String, Contants.content as String, Contants.picUrl as String, Contants.link as String, null)
                }
        }
    }

    /**
     * 其他操作
     * @param context 上下文
     * @param activityRoot 将要操作的View
     */
    fun otherListener(context: Context, activityRoot: SildingFinishLayout?) {
        // When the swipe gesture completes, the hosting activity finishes, so the context must be
        // an Activity.
        activityRoot?.setOnSildingFinishListener(object : SildingFinishLayout.OnSildingFinishListener {
            override fun onSildingFinish() {
                // 滑动结束时关闭WebViewActivity
                (context as Activity).finish()
            }
        })
    }

    /**
     * 返回事件的处理方式
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun onBack(context: Context, bridgeWebView: BridgeWebView?, type: String?) {
        val activity = context as Activity
        // In landscape, back only restores portrait and does not navigate; otherwise web history
        // is tried first and the activity closes when there is none.
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (canGoBack(bridgeWebView) as Boolean) {
                goBack(bridgeWebView)
            } else {
                isFinish(context, type)
            }
        }
    }

    /**
     * 点击Html界面返回键事件
     */
    private fun canGoBack(affaris_web: BridgeWebView?): Boolean? {
        return affaris_web?.canGoBack()
    }

    /**
     * 点击返回键，上一个事件【标题栏中的返回箭头操作】
     * @param affaris_web 将要操作的webView
     */
    private fun goBack(affaris_web: BridgeWebView?) {
        affaris_web?.goBack()
    }

    /**
     * 关闭Activity 【标题栏中的关闭按钮操作】，必要时先启动MainActivity
     * @param context：上下文
     */
    private fun isFinish(context: Context, type: String?) {
        // "protocol" skips the task check. Any other type, including null, launches MainActivity
        // when no running task has it as base. This WebViewActivity is closed in every case.
        if (type != "protocol"){
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Returns at most 100 tasks; since API 21 it reports only the caller's own tasks.
            val tasks = manager.getRunningTasks(100)
            val runList = ArrayList<String?>()
            tasks.forEach {
                val info = it!!
                // Collects each task's base activity class name to check whether MainActivity is
                // at the root of any task.
                runList.add(info.baseActivity!!.className)
            }
            // When MainActivity roots no task, it is launched before this activity finishes.
            if (!runList.contains("com.lannevia.webviewdemo.activity.MainActivity")) {
                SkipActivityInfoUtil(context, null, MainActivity::class.java, "MainActivity")
            }
        }
        (context as Activity).finish()
    }

    /**
     * 标题栏右侧的关闭按钮的控制:
     * 1、visibility=true 是第一次加载，没有网络加载的默认隐藏
     * 2、visibility=false 是除第一次加载，存在网络的情况下点击关闭或者webView的显示
     */
    private fun visibility(mAffarisWeb: BridgeWebView?, headerCloseBtn: TextView?) {
        // Example: once the page has history and the button is hidden, it is shown and the flag
        // cleared; when history is gone, the button is hidden and the flag set again.
        if (mAffarisWeb != null) {
            if (mAffarisWeb.canGoBack()) {
                if (isVisibility && headerCloseBtn != null) {
                    headerCloseBtn.visibility = View.VISIBLE
                    isVisibility = false
                }
            } else {
                //隐藏Html界面的右关闭键
                if (!isVisibility && headerCloseBtn != null) {
                    headerCloseBtn.visibility = View.GONE
                    isVisibility = true
                }
            }
        }
        // Applied even when the close button is unchanged, so every event 3 re-applies the isHide
        // state to the WebView.
        if (isHide) {
            mAffarisWeb?.visibility = View.GONE
        } else {
            mAffarisWeb?.visibility = View.VISIBLE
        }
    }


    /**
     * 销毁webView
     * @param bridgeWebView 将要操作的webView
     */
    fun webviewDestory(bridgeWebView: BridgeWebView?) {
        // Detaching from the parent before destroy() keeps the destroyed WebView out of the
        // layout.
        if (bridgeWebView != null) {
            val parent = bridgeWebView.parent
            // 先remove，再destroy
            if (parent != null) {
                (parent as ViewGroup).removeView(bridgeWebView)
            }
            bridgeWebView.removeAllViews()
            bridgeWebView.destroy()
        }
    }

}
