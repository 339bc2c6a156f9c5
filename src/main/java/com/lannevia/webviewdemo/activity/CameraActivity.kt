/*
 * Full-screen camera activity that hands nearly all of its behaviour to a CameraJSON helper.
 * Clicks routed through lisnetersBtn arrive in onLisneterHandler, and recorder results arrive in
 * onRecordFinish. These, along with teardown in onDestroy, are forwarded to the helper together
 * with this activity. onCreate must set the window features before setContentView, and it attaches
 * this activity to lisnetersBtn before HeadLayoutUtil and cameraJSON.initObject receive that
 * button helper.
 */
package com.lannevia.webviewdemo.activity

import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.json.CameraJSON
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.activityUtil.HeadLayoutUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.lannevia.webviewdemo.views.CameraRecorderView

class CameraActivity : BaseActivity(), LisneterClicktHandler, CameraRecorderView.OnRecordFinishListener {
    private var head_layout: RelativeLayout? = null
    private val cameraJSON = CameraJSON()
    private val lisnetersBtn = LisnetersBtn()

    override fun onLisneterHandler(clickName: String, clickType: Int) {
        cameraJSON.clickUtil(this, clickName, clickType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 the declared orientation is reset through fixOrientation before super.onCreate
        // runs; BaseActivity also drops orientation requests on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        // No title, fullscreen and translucent. All must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_camera)
        // Hands this instance to PageViews under the name "CameraActivity".
        PageViews.getInstance().addActivity("CameraActivity", this)
        head_layout = findViewById(R.id.head_layout)
        lisnetersBtn.setLisneterHandler(this)
        HeadLayoutUtil(this, lisnetersBtn, head_layout, "视频录制", 3)
        cameraJSON.initObject(this, lisnetersBtn, this)
    }

    override fun onRecordFinish(info: String?, type: Int) {
        cameraJSON.onRecordFinishUtil(this, info, type)
    }

    override fun onDestroy() {
        // super.onDestroy runs first, then the helper's cleanup.
        super.onDestroy()
        cameraJSON.destroyUtil()
    }
}
