/*
 * Shows one web page in a BridgeWebView, taking its URL, title, description, image and type from
 * the starting intent. The view reports load events, downloads, progress and file-chooser requests
 * through WebViewHandler, while page-to-native calls arrive in onWebCallBack through WebGetinfo.
 * The work is delegated to WebHandlerUtil, WebCallBackUtil and WebUpploadFilelUtil. onCreate must
 * run init first, because init finds the views and reads the extras the later setup uses. A WeChat
 * share flag in ZswWebApp is cleared in onResume, which then reports success to the callback the
 * page stored.
 */
package com.lannevia.webviewdemo.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.interfaces.WebCallBackHandler
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.activityUtil.HeadLayoutUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.lannevia.webviewdemo.util.shareOrAuth.ShareUtil
import com.lannevia.webviewdemo.util.webUtil.WebCallBackUtil
import com.lannevia.webviewdemo.util.webUtil.WebGetinfo
import com.lannevia.webviewdemo.util.webUtil.WebHandlerUtil
import com.lannevia.webviewdemo.util.webUtil.WebUpploadFilelUtil
import com.lannevia.webviewdemo.views.SildingFinishLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction
import com.github.lzyzsd.jsbridge.interfaces.WebViewHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

/**
1.安卓与H5交互对象：BridgeWebView
2.DefaultHandler处理H5回调
3.加上了分享接口
4.加上了滑动返回功能
 */
class WebViewActivity : BaseActivity(),LisneterClicktHandler,WebViewHandler,WebCallBackHandler{

    private var webHandlerUtil : WebHandlerUtil? = null

    private var failed_bg_btn : ImageView? = null
    private var progress_bar : ProgressBar? = null
    private var header_cloase_btn : TextView? = null
    private var bridgeWebView : BridgeWebView? = null
    private var activityRoot : SildingFinishLayout? = null
    private var myView : View? = null
    private var loadViewstub : ViewStub? = null
    private var head_layout : RelativeLayout?= null

    /*
    接口Web页面回掉函数
     */
    override fun webClientHandler(type:Int, url:String){
        // Hands over the views a load event changes: the web view, the failure image, the progress
        // bar and the close button.
        webHandlerUtil?.clientHandler(this,type,url,bridgeWebView, failed_bg_btn, progress_bar, header_cloase_btn,true)
    }
    override fun webDownHandler(url:String){
        webHandlerUtil?.downHandler(this,url)
    }
    override fun webProgressHandler(progress:Int){
        // loadViewstub was already inflated in init, so the util receives the stub together with
        // the progress bar.
        webHandlerUtil?.progressHandler(loadViewstub, progress_bar, progress)
    }

    override fun fileCallbackHandler(showFileCallback: ValueCallback<Array<Uri>>?, openFileValueCallback: ValueCallback<Uri>?){
        // webUpploadFilelUtil is set by its initializer at construction and wired to the activity
        // in onCreate, so it is ready when the page asks to choose files.
        webUpploadFilelUtil.clickUploadFile(showFileCallback,openFileValueCallback)
    }
    /**
     * 申明Web页面回调函数
     * */
    private var webCallBackUtil : WebCallBackUtil? = null
    /**
     * Web页面回調函数
     */
    override fun onWebCallBack(type:Int, info:String, function: CallBackFunction){
        // Only type 12 stores the callback, so that onResume can later pass it to shareSuc after a
        // WeChat share.
        if(type == 12){
            this.function = function
        }
        // Every call, type 12 included, also goes to WebCallBackUtil together with the current
        // page URL.
        webCallBackUtil?.otherUtil(type, info, webUrl, function)
    }
    /**
     * 页面点击处理事件
     */
    private val lisnetersBtn = LisnetersBtn()
    override fun onLisneterHandler(info: String, clickType: Int) {
        // Gives the click handler the share fields read from the intent; shareUtil is created in
        // onCreate right after init.
        webHandlerUtil?.clickUtil(this,bridgeWebView, progress_bar, failed_bg_btn, loadViewstub, clickType, type, shareUtil, title, desc, picUrl, webUrl)
    }
    /**
     * Read from the intent in init and also passed to onBack when the back key is pressed.
     */
    private var type : String ? = null
    private var shareUtil : ShareUtil? = null
    private var title : String = ""
    private var desc : String = ""
    private var webUrl : String = ""
    private var picUrl : String = ""
    /**
     * Holds the callback from the most recent type-12 call; it stays null until such a call
     * arrives.
     */
    private var function : CallBackFunction ? = null

    //OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // fixOrientation runs only on API 26 exactly, before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        setContentView(R.layout.activity_webview_layout)

        PageViews.getInstance().addActivity("WebViewActivity",this)
        webHandlerUtil = WebHandlerUtil()
        init()
        HeadLayoutUtil(this,lisnetersBtn,head_layout,"中山网",2)
        webHandlerUtil?.initInfo(progress_bar)
        // Created before WebCallBackUtil, which takes this instance.
        shareUtil = ShareUtil(this)
        val cookieManager = CookieManager.getInstance()
        // Uses the CookieManager from com.tencent.smtt.sdk, the same package that supplies the
        // ValueCallback type used here.
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie control exists only from API 21.
            cookieManager.setAcceptThirdPartyCookies(bridgeWebView,true)
        }
        // webUrl is read from the intent in init, so loading the page must come after init.
        bridgeWebView?.initWebView(this.applicationContext,myView,webUrl,2)
        // Registers this activity so page calls arrive in onWebCallBack.
        WebGetinfo(bridgeWebView).setWebCallBackListener(this)
        webUpploadFilelUtil.initObject(this,activityRoot)
        webCallBackUtil = WebCallBackUtil(this,shareUtil)
        // Runs after webUpploadFilelUtil and webCallBackUtil are set up, and gets the same sliding
        // root.
        webHandlerUtil?.otherListener(this,activityRoot)
    }

    /**
     * 定义与获取控件，设置监听事件
     */
    private fun init(){
        activityRoot = findViewById(R.id.activity_root)
        head_layout = findViewById(R.id.head_layout)
        failed_bg_btn = findViewById(R.id.failed_bg_btn)
        progress_bar = findViewById(R.id.progress_bar)
        header_cloase_btn = findViewById(R.id.header_cloase_btn)
        //加载页面
        bridgeWebView = findViewById(R.id.affaris_web)
        bridgeWebView?.setWebViewHandler(this)
        bridgeWebView?.setDefaultHandler(DefaultHandler())
        loadViewstub = findViewById(R.id.load_viewstub)
        loadViewstub?.inflate()
        lisnetersBtn.setLisneterHandler(this)
        failed_bg_btn?.setOnClickListener(lisnetersBtn)
        header_cloase_btn?.setOnClickListener(lisnetersBtn)
        header_cloase_btn?.setTextColor(Color.parseColor("#FFFFFF"))
        // Gives the slide-to-finish root the web view it works with.
        activityRoot?.setWebView(bridgeWebView)

        // The extras are read here, before onCreate loads webUrl and creates the share utilities.
        type = intent.getStringExtra("type")
        title = intent.getStringExtra("title")
        webUrl = intent.getStringExtra("webUrl")
        desc = intent.getStringExtra("desc")
        picUrl = intent.getStringExtra("picUrl")
        window.setFormat(PixelFormat.TRANSLUCENT)
        // 微信分享参数
        Contants.title = title
        Contants.content = desc
        Contants.picUrl = picUrl
        Contants.link = webUrl
    }
    override fun onBackPressed() {
        // A back press reaches super only while myView is null.
        if (myView == null){
            super.onBackPressed()
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the views' and the web view's state in the bundle the system keeps.
        super.onSaveInstanceState(outState)
        bridgeWebView?.saveState(outState)
    }
    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray){
        if (requestCode == 1) {
            PermissionUtil.permissionsResult(this,grantResults,ZswWebApp.status)
        }
    }
    //微信分享与QQ分享回调UMTool
    private var webUpploadFilelUtil = WebUpploadFilelUtil()
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?){
        // Every result goes both to the share SDK and to the upload util; the order is super, then
        // UMShareAPI, then file results.
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        /*****文件上传时回调*****/
        webUpploadFilelUtil.fileResult(requestCode, resultCode, data)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Back is handled only by onBack, not through onBackPressed.
            webHandlerUtil?.onBack(this,bridgeWebView,type)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onResume() {
        super.onResume()
        //统计页面
        MobclickAgent.onPageStart("WebViewActivity")
        //统计时长
        MobclickAgent.onResume(this)
        // The flag is cleared before shareSuc runs, so one share is reported once even if onResume
        // fires again.
        if(ZswWebApp.wechatShareType){
            ZswWebApp.wechatShareType = false
            webHandlerUtil?.shareSuc(this.applicationContext, function)
        }
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("WebViewActivity")
        MobclickAgent.onPause(this)
    }
    public override fun onDestroy(){
        super.onDestroy()
        // Releases the share SDK first, then tears down the web view, then stops the shake
        // handling in WebCallBackUtil.
        UMShareAPI.get(this).release()
        webHandlerUtil?.webviewDestory(bridgeWebView)
        webCallBackUtil?.stopShake()
    }
}
