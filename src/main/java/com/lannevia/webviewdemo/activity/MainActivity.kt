/*
 * Runs the main screen: it builds the header and the category pager, then sends every network
 * result and every click to one MainActivityJSON instance. HttpsUtil and LisnetersBtn report back
 * into this activity through the handler interfaces it implements. For that reason init registers
 * both handlers before initFragment is given httpsUtil. The activity also registers itself with
 * PageViews and reports page start, page end and session time to MobclickAgent.
 */
package com.lannevia.webviewdemo.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.RelativeLayout

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.HttpsUtilHandler
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.json.HttpsUtil
import com.lannevia.webviewdemo.json.MainActivityJSON
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.activityUtil.HeadLayoutUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseFragmentActivity(), LisneterClicktHandler,HttpsUtilHandler{

    /**
     * Stays null until init runs; HeadLayoutUtil is built after init, so it receives the found
     * view.
     */
    private var head_layout : RelativeLayout?= null
    private val lisnetersBtn = LisnetersBtn()
    private val httpsUtil = HttpsUtil()
    private val mainActivityJSON = MainActivityJSON()
    //JSON
    override fun onData(data:String,status:Int,type:Int){
        // Passes the raw response string, its status and its type through unchanged; all parsing
        // happens in MainActivityJSON.
        mainActivityJSON.resultJson(data,status,type)
    }
    /*
    点击事件处理
     */
    override fun onLisneterHandler(info:String, clickType:Int){
        // info and clickType come from LisnetersBtn, which init sets as the listener of the
        // more-columns layout and which is also handed to HeadLayoutUtil.
        mainActivityJSON.clickBtn(info,clickType)
    }
    //OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // fixOrientation runs only on API 26 exactly, and it runs before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both flags are set before setContentView so the layout can draw under translucent
            // status and navigation bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        setContentView(R.layout.activity_main)

        PageViews.getInstance().addActivity("MainActivity",this)
        init()
        HeadLayoutUtil(this,lisnetersBtn,head_layout,"中山网",1)
        // Passes the pager, the scrolling content container and the more button from
        // activity_main; the parameter types of initFragment determine each findViewById type.
        mainActivityJSON.initFragment(this,httpsUtil,findViewById(R.id.category_pager),findViewById(R.id.hsv_content),findViewById(R.id.column_more_btn))
    }

    private fun init(){
        head_layout = findViewById(R.id.head_layout)
        httpsUtil.setHttpsUtilHandler(this)
        lisnetersBtn.setLisneterHandler(this)
        val categoryLayoutMore = findViewById <RelativeLayout>(R.id.column_more_layout)
        categoryLayoutMore?.setOnClickListener (lisnetersBtn)
        // Stores the scroll view in a shared Contants field so code outside this activity can
        // reach it.
        Contants.horizontalScrollView = findViewById(R.id.hsv_view)
    }

    //Activity回掉结果
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?){
        // Only a result for Contants.captureCode that carries an intent is used, whatever the
        // result code is; the intent's "url" extra opens WebViewActivity.
        if(requestCode == Contants.captureCode && data != null){
            val url = data.getStringExtra("url")
            mainActivityJSON.skipOtherActivity(WebViewActivity::class.java,url)
        }
    }
    /**********************************6.0以上动态权限*******************************************/
    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray){
        // Only request code 1 is handled, and its grant results are checked against the app-wide
        // ZswWebApp.status.
        if (requestCode == 1) {
            PermissionUtil.permissionsResult(this,grantResults,ZswWebApp.status)
        }
    }
    /**
     * Back goes only through exitApp; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true keeps the key from reaching super, so the activity is not finished by
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            mainActivityJSON.exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onResume() {
        super.onResume()
        //统计页面
        MobclickAgent.onPageStart("MainActivity")
        //统计时长
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        super.onPause()
        // Ends the page and the session under the same name used in onResume, so each visit is
        // paired.
        MobclickAgent.onPageEnd("MainActivity")
        MobclickAgent.onPause(this)
    }
}
