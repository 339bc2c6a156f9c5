/*
 * Shows the settings screen: it builds the shared header in mode 3 and sends taps on six setting
 * rows to SettingActivityUtil. All rows share one LisnetersBtn, which calls back
 * onLisneterHandler. For that reason init sets the handler before attaching the rows.
 */
package com.lannevia.webviewdemo.activity

import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.activityUtil.HeadLayoutUtil
import com.lannevia.webviewdemo.util.activityUtil.SettingActivityUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn

/**
 * 设置页面
 * */
class SettingActivity : BaseActivity(),LisneterClicktHandler{
    /**
     * Null until init finds it; HeadLayoutUtil is constructed after init so it gets the view.
     */
    private var head_layout : RelativeLayout?= null
    private val lisnetersBtn = LisnetersBtn()
    private val settingActivityUtil = SettingActivityUtil()

    /**
     * 页面点击处理事件
     */
    override fun onLisneterHandler(info: String, clickType: Int) {
        // Passes this activity along with the click data, so SettingActivityUtil acts in this
        // context.
        settingActivityUtil.clickBtn(this,info,clickType)
    }
    //OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // fixOrientation runs only on API 26 exactly, before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        PageViews.getInstance().addActivity("SettingActivity",this)
        init()
        // Must follow init, which fills head_layout and sets the listener handler.
        HeadLayoutUtil(this,lisnetersBtn,head_layout,"中山网",3)
    }
    /**
     * 定义与获取控件，设置监听事件
     */
    private fun init(){
        head_layout = findViewById(R.id.head_layout)
        lisnetersBtn.setLisneterHandler(this)
        val userGnbtn = findViewById <RelativeLayout>(R.id.user_gy_btn)
        val userBqbtn = findViewById <RelativeLayout>(R.id.user_bq_btn)
        // One listener serves all six rows; which row was tapped reaches onLisneterHandler only
        // through the info and clickType that LisnetersBtn reports.
        userGnbtn.setOnClickListener (lisnetersBtn)
        userBqbtn.setOnClickListener (lisnetersBtn)
        val userDnBtn = findViewById <RelativeLayout>(R.id.user_dn_btn)
        val userJbBtn = findViewById <RelativeLayout>(R.id.user_jb_btn)
        userDnBtn.setOnClickListener(lisnetersBtn)
        userJbBtn.setOnClickListener(lisnetersBtn)
        val userYhxyBtn = findViewById <RelativeLayout>(R.id.user_yhxy_btn)
        val userYstkBtn = findViewById <RelativeLayout>(R.id.user_ystk_btn)
        userYhxyBtn.setOnClickListener(lisnetersBtn)
        userYstkBtn.setOnClickListener(lisnetersBtn)
    }
}
