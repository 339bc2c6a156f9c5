package com.lannevia.webviewdemo.activity

import android.os.Build
import android.os.Bundle

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.HttpsUtilHandler
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.json.HttpsUtil
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.activityUtil.WelcomeActivityUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn

/**
 * 启动页：保存屏幕、版本与设备信息，显示启动图，请求大分类，随后弹出协议或开始倒计时
 */
class WelcomeActivity : BaseActivity(), LisneterClicktHandler, HttpsUtilHandler {
    private val lisnetersBtn = LisnetersBtn()
    private val httpsUtil = HttpsUtil()
    private var welcomeActivityUtil: WelcomeActivityUtil? = null

    //JSON：type 1 为大分类
    override fun onData(data: String, status: Int, type: Int) {
        if (type == 1 && status == 1) {
            welcomeActivityUtil?.newsColumJson(this, data)
        }
    }

    /*
    点击事件处理：1 启动图，2 跳过按钮
     */
    override fun onLisneterHandler(info: String, clickType: Int) {
        welcomeActivityUtil?.clickUtil(clickType)
    }

    //OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // Same API 26 check as the other screens, before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // Every screen reads these slots, so they are stored before anything else runs.
        getDisplay_2()
        getVersionName()
        getDeviceId_2()

        // WelcomeActivityUtil closes this screen under the same name.
        PageViews.getInstance().addActivity("WelcomActivity", this)
        init()
    }

    private fun init() {
        // Handlers are set before initObject sends the column request and binds the clicks.
        httpsUtil.setHttpsUtilHandler(this)
        lisnetersBtn.setLisneterHandler(this)
        welcomeActivityUtil = WelcomeActivityUtil(this)
        welcomeActivityUtil?.initObject(lisnetersBtn, httpsUtil)
    }

    override fun onDestroy() {
        super.onDestroy()
        welcomeActivityUtil?.stopTimed()
    }

    /**********************************6.0以上动态权限*******************************************/
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial shows the permission dialog; only a full grant starts the countdown here.
        if (requestCode == 1) {
            if (PermissionUtil.permissionsResult(this, grantResults, ZswWebApp.status)) {
                welcomeActivityUtil?.startTimed()
            }
        }
    }
}
