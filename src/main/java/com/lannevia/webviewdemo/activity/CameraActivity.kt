package com.lannevia.webviewdemo.activity

import android.os.Build
import android.os.Bundle
import android.view.View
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
        // This must run before super.onCreate, which is where Android 8.0 checks the declared
        // orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            this.fixOrientation()
        }
        super.onCreate(savedInstanceState)
        // No title, fullscreen flag (1024) and translucent format (-3). All must be set before
        // setContentView.
        this.requestWindowFeature(1)
        this.window.setFlags(1024, 1024)
        this.window.setFormat(-3)
        setContentView(R.layout.activity_camera)
        PageViews.getInstance().addActivity("CameraActivity", this)
        this.head_layout = this.findViewById<View>(R.id.head_layout) as RelativeLayout?
        lisnetersBtn.setLisneterHandler(this)
        HeadLayoutUtil(this, lisnetersBtn, head_layout, "视频录制", 3)
        cameraJSON.initObject(this, lisnetersBtn, this)
    }

    override fun onRecordFinish(info: String?, type: Int) {
        cameraJSON.onRecordFinishUtil(this, info, type)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraJSON.destroyUtil()
    }
}
