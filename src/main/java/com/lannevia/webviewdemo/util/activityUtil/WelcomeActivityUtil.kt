/*
 * Drives a splash screen for the given Activity. initObject binds the views, stores a default
 * category list if none is saved, loads the splash image and starts the category request. It then
 * either shows the agreement dialog or starts the countdown. One Runnable is posted to a Handler
 * and chooses its action from runnableType when it fires: 1 opens MainActivity and closes
 * "WelcomActivity" through PageViews, and 2 shows the dialog. Dialog clicks come back through
 * onSortHandler, and taps on the image or button go to clickUtil; both remove the pending Runnable
 * before navigating, so it cannot fire later. stopTimed cancels the Runnable and the MyCount
 * timer.
 */
package com.lannevia.webviewdemo.util.activityUtil

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.MainActivity
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.interfaces.BigCastSortHandler
import com.lannevia.webviewdemo.json.HttpsUtil
import com.lannevia.webviewdemo.popupwindow.DialogUtil
import com.lannevia.webviewdemo.task.ColumnTask
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.BitmapUtil
import com.lannevia.webviewdemo.util.MyCount
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.tencent.smtt.sdk.QbSdk

class WelcomeActivityUtil(private val mContext: Activity) : BigCastSortHandler {
    private var welcome_image: ImageView? = null
    private var welcome_time_btn: Button? = null

    private var myCount : MyCount? = null
    /**
     * Handler() is bound to the looper of the thread that creates this object, and the Runnable
     * runs on that thread.
     */
    private val handler = Handler()

    override fun onSortHandler(type: String) {
        // "2" stores false under boolean key 8, so the next initObject skips the dialog and goes
        // straight to the countdown.
        when (type) {
            "1" -> {
                ZswWebApp.exits()
            }
            "2" -> {
                runnableType = 1
                AssignShared.saveBooleanShared(mContext.applicationContext,false, 8)
                startRunnable()
            }
            "3" -> skipOtherActivity(mContext,WebViewActivity::class.java,2, "用户协议",Contants.protocolUrl,"protocol")
            "4" -> skipOtherActivity(mContext,WebViewActivity::class.java,2, "隐私条款",Contants.privacyUrl,"protocol")
        }
    }
    /**
     * Stays 0 until the first startRunnable call, so the permission branch there runs at most once
     * per instance.
     */
    private var status = 0
    // 计时结束后的操作  1-跳转主界面  2-协议弹窗
    private var runnableType = 1
    /**
     * runnableType is read when the Runnable fires, not when it is posted, so changing it
     * beforehand changes what runs.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            when (runnableType) {
                1 -> {
                    SkipActivityInfoUtil(mContext, null, MainActivity::class.java, "MainActivity")
                    PageViews.getInstance().exit("WelcomActivity")
                }
            // 弹出同意书弹窗
                2 -> {
                    val dialogUtil = DialogUtil(mContext)
                    // Button clicks in the dialog are sent back to onSortHandler.
                    dialogUtil.setOnClickHandler(this@WelcomeActivityUtil)
                    dialogUtil.getProtocol()?.visibility = View.VISIBLE
                    dialogUtil.getPrivacy()?.visibility = View.VISIBLE
                    dialogUtil.text?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    dialogUtil.text?.text = "用户协议和隐私条款"
                    dialogUtil.getCancelBtn()?.text = "暂不使用"
                    dialogUtil.getUpdateBtn()?.text = "同 意"
                    dialogUtil.getProtocol()?.text= "1. 《用户协议》"
                    dialogUtil.getPrivacy()?.text = "2. 《隐私条款》"
                    dialogUtil.getVersonContent()?.text = "为了更好的为您提供阅读新闻、发布评论等相关服务，我们会根据您使用服务的具体功能需要，收集必要的用户信息。您可通过阅读下方的《用户协议》和《隐私条款》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。"

                }
            }
        }
    }

    fun initObject(lisnetersBtn: LisnetersBtn, httpsUtil: HttpsUtil){
        welcome_image = mContext.findViewById(R.id.welcome_image)
        welcome_time_btn = mContext.findViewById(R.id.welcome_time_btn)
        welcome_time_btn?.setOnClickListener(lisnetersBtn)
        welcome_image?.setOnClickListener(lisnetersBtn)
        // 存储默认分类
        if(AssignShared.fetchStringShared(mContext.applicationContext,13) == ""){
            AssignShared.saveStringShared(mContext.applicationContext, "[{\"id\":35,\"name\":\"推荐\",\"type\":\"article\"},{\"id\":41,\"name\":\"部门\",\"type\":\"article\"},{\"id\":36,\"name\":\"镇区\",\"type\":\"article\"},{\"id\":42,\"name\":\"视频\",\"type\":\"video\"},{\"id\":42,\"name\":\"汽车\",\"type\":\"car\"},{\"id\":42,\"name\":\"楼市\",\"type\":\"house\"},{\"id\":42,\"name\":\"专题\",\"type\":\"zt\"}]", 13)
        }
        initImage()
        // 请求大分类
        request(httpsUtil)
        // 判断显示协议弹窗还是开始计时
        if(AssignShared.fetchBooleanShared(mContext.applicationContext, 8)){
            runnableType = 2
            handler.postDelayed(runnable, 100)
        }else{
            runnableType = 1
            startRunnable()
        }
    }
    fun clickUtil(type: Int){
        when(type){
                1 -> {
                    val adUrl = AssignShared.fetchStringShared( mContext.applicationContext,20)
                    // If no ad URL is stored, the tap is ignored and the countdown keeps running.
                    if(adUrl != ""){
                        handler.removeCallbacks(runnable)
                        val newsInfo = NewsInfo()
                        newsInfo.shareLink = adUrl as String
                        SkipActivityInfoUtil(mContext, newsInfo, WebViewActivity::class.java, "WebViewActivity")
                        PageViews.getInstance().exit("WelcomActivity")

                     }
                }

                2 ->{
                    handler.removeCallbacks(runnable)
                    SkipActivityInfoUtil(mContext, null,MainActivity::class.java , "MainActivity")
                    PageViews.getInstance().exit("WelcomActivity")

                }
        }
    }

    // 请求大分类
    private fun request(httpsUtil: HttpsUtil) {
        httpsUtil.asynGet(mContext, Contants.categoryItemUrl,1)
    }
    /**
     * Hands the raw category data to a new ColumnTask and executes it.
     */
    fun newsColumJson(context: Context, data: String){
        ColumnTask(context).execute(data)
    }

    /*
     *倒计时开始
     */
    private fun startRunnable() {
        // 判断是否第一次进入
        if (status == 0) {
            status = 1
            var lacks = false
            // When boolean key 7 is true, it sets ZswWebApp.status to 1 and clears the flag, so
            // this branch runs on only one launch. If PermissionUtil reports true, the countdown
            // is not started here.
            when {AssignShared.fetchBooleanShared(mContext.applicationContext, 7) -> {
                ZswWebApp.status = 1
                AssignShared.saveBooleanShared(mContext.applicationContext, false, 7)
                lacks = PermissionUtil.isChectPermission(mContext,1)
            }
            }
            when {!lacks -> startTimed()}
        }else {
            // Every call after the first goes straight to the countdown.
            startTimed()
        }
    }

    /*
     * 开启计时
     */
    fun startTimed(){
        startX5()
        // The delay in seconds comes from int key 7, and 0 means 5. For example, time = 3 posts
        // the Runnable at 3000 ms and starts MyCount with 4000 ms in 1000 ms steps.
        var time = AssignShared.fetchIntShared( mContext.applicationContext,7)
            if (time == 0) time = 5
        welcome_time_btn?.visibility = View.VISIBLE
        handler.postDelayed(runnable, 1000 * time.toLong())
        myCount = MyCount((time+1)*1000.toLong(), 1000, welcome_time_btn, null, 2)
        myCount?.start()
    }
    /*
     * Stops the countdown and the jump to MainActivity when the splash closes.
     */
    fun stopTimed(){
        handler.removeCallbacks(runnable)
        myCount?.cancel()
    }
    // 初始化图片
    private fun initImage(){
        var bitmap: Bitmap?
        val bitmapUtil = BitmapUtil(mContext.applicationContext)
        val mFileName =
            AssignShared.fetchStringShared( mContext.applicationContext,17)
        // The saved file name under key 17 is used only if it is non-empty and the file exists;
        // otherwise the bundled openapp_img drawable is shown.
        val exists = bitmapUtil.Exist_getFiles("/$mFileName")
        bitmap = if ("" != mFileName && exists) {
            bitmapUtil.getDiskBitmap("/$mFileName")
        }else{
            bitmapUtil.readBitmapById( mContext.applicationContext,R.drawable.openapp_img)
        }
        welcome_image?.setImageBitmap(bitmap)
    }
    // 使用X5
    private fun startX5(){
        val preInitCallback: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {
                // x5內核初始化完成的回调
            }
            override fun onCoreInitFinished() {
            }
        }
        //x5内核初始化接口
        val map: HashMap<String, Any> =
            HashMap()
        // The settings map is passed to initTbsSettings before initX5Environment is called;
        // setDownloadWithoutWifi(true) allows the core download without Wi-Fi.
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.initX5Environment(mContext.applicationContext, preInitCallback)
    }

    /**
     * The NewsInfo gets only post_* fields, so setNewsInfo then fills any empty share fields from
     * them; status is not used on this path.
     */
    fun skipOtherActivity(context: Context?, mClass: Class<*>?, status: Int, info: String, url: String, type: String){
        val newsInfo = NewsInfo()
        newsInfo.post_excerpt = type
        newsInfo.post_link = url
        newsInfo.post_title = info
        newsInfo.item_small_pic = Contants.iconPath
        SkipActivityInfoUtil(context, newsInfo, mClass,
            mClass?.simpleName)
    }
}
