/*
 * Shares content to social platforms through the Umeng share SDK. openShare and openSharePic store
 * the content in fields and set status to 1 (web link) or 2 (image). They then open a share board
 * limited to Sina, QQ, WeChat and WeChat Moments. When the user taps a platform, onclick calls
 * shareInfo, which builds the share from those stored fields. openShareMin skips the board and
 * sends a mini program card straight to WeChat. Each share reports through umShareListener, which
 * shows a toast and passes a JSON status to the stored bridge callback.
 */
package com.lannevia.webviewdemo.util.shareOrAuth

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.interfaces.ShareCallBackHandler
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

/**
 * Implements ShareBoardlistener so that the board opened in listenerShareBtn calls onclick on this
 * same instance, which still holds the stored content.
 */
class ShareUtil(private val mContext: Context?): ShareBoardlistener {

    //创建分享链接
    private lateinit var title:String
    private lateinit var desc:String
    private lateinit var linkUrl:String
    private lateinit var imgUrl:String
    /**
     * Built from imgUrl in listenerShareBtn, or from the url in openShareMin; shareInfo reads
     * whatever was built last.
     */
    private var image:UMImage? =null
    /**
     * Mode set by the last open call: 1 shares linkUrl as a web card, and any other value shares
     * the image with text.
     */
    private var status:Int
    /**
     * Bridge callback stored by openShare; openShareMin does not replace it, so its result goes to
     * the last stored callback.
     */
    private var function: CallBackFunction?=null
    private var shareCallBackHandler: ShareCallBackHandler? = null

    /**
     * The lateinit fields start as empty strings, so shareInfo can read title and linkUrl even
     * after openSharePic, which never sets them.
     */
    init {
        title =""
        desc = ""
        linkUrl =""
        imgUrl = ""
        status =1

    }

    fun setShareCallBackListener(shareCallBackHandler: ShareCallBackHandler) {
        this.shareCallBackHandler = shareCallBackHandler
    }
    //分享网页内容
    //标题，内容，图片链接，链接，回调函数
    fun openShare(title_1: String, content: String, picUrl: String,link: String,function:CallBackFunction?) {
        title = title_1
        desc = content
        linkUrl = link
        imgUrl = picUrl
        this.function = function
        // An empty title, description or image falls back to a default; an empty link has no
        // fallback and stays empty.
        if (title == "") {
            title = Contants.appName
        }
        if (desc == "") {
            desc = "点击查看更多"
        }

        if (imgUrl == "") {
            imgUrl = Contants.iconPath//图片
        }
        // Resets to link mode, because an earlier openSharePic may have left status at 2.
        status = 1
        //实现点击分享按钮的接口回调
        listenerShareBtn()
    }

    //分享微信小程序
    fun openShareMin(url: String?,title:String,desc: String,linkUrl: String) {
        // The parameters shadow the fields of the same names, so this share leaves the stored
        // title, desc and linkUrl unchanged and overwrites only image.
        image = UMImage(mContext,url)
        val min =  UMMin(linkUrl)
        min.setThumb(image)
        min.setTitle(title)
        min.setDescription(desc)
        min.setPath("page/home/home?id=\"+Contants.newsId+\"&pic=\"+imgUrl")
        min.setUserName("YOUR_MINI_PROGRAM_ID")
        // Shares directly to WeChat without the board, so onclick and status play no part here.
        ShareAction(mContext as Activity)
                .withMedia(min)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .share()
    }

    //分享图片
    fun openSharePic(url: String,title:String,desc: String,linkUrl: String) {
        // Only the image URL is used; shareInfo's image branch reads the title and linkUrl fields
        // left by init or by an earlier openShare.
        imgUrl = url //图片
        if (imgUrl == "") {
            imgUrl = Contants.iconPath
        }
        status = 2
        listenerShareBtn()

    }

    /**
     * Maps each outcome to a code for callBackJs: 1 for success, 2 for error and 0 for cancel;
     * onStart does nothing.
     */
    private var umShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {

        }
        override fun onResult(platform: SHARE_MEDIA) {
            // The handler is notified only on success, not on error or cancel.
            if (shareCallBackHandler != null) {
                shareCallBackHandler?.onShareCallBack()
            }
            callBackJs(1)

            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            callBackJs(2)
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            callBackJs(0)
            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show()
        }

    }
//实现点击分享按钮的接口回调方法
    private fun listenerShareBtn() {
        // The image is built before the board opens, so shareInfo already has it when the user
        // picks a platform.
        image = UMImage(mContext,imgUrl)
        val platform:Array<SHARE_MEDIA> = arrayOf(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
        ShareAction(mContext as Activity).setDisplayList(*platform)
                .setShareboardclickCallback(this).open()
    }

    //分享链接//分享图片
    private fun shareInfo(share_media: SHARE_MEDIA?,type:Int) {
        // In the else branch the text is the title followed directly by linkUrl, with no
        // separator; for example, title "A" and link "B" give "AB".
        when(type){
            1->{
                val web = UMWeb(linkUrl)
                web.setTitle(title)//标题
                web.setThumb(image)  //缩略图
                web.setDescription(desc)//描述
                ShareAction(mContext as Activity).setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share()
            }
            else->{
                ShareAction(mContext as Activity).setPlatform(share_media)
                        .withMedia(image)
                        .withText(title+(linkUrl))
                        .setCallback(umShareListener)
                        .share()
            }
        }
    }

    private fun callBackJs(status: Int) {
        // Builds the JSON by hand, so status 1 gives {"status":1}; with no stored callback,
        // nothing is sent.
        val json = "{\"status\":"+status+"}"
        if (null != function) function!!.onCallBack(json)
    }

    override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
        // A keyword outside these four, or a null snsPlatform, matches no branch, and no share
        // happens.
        when(snsPlatform?.mKeyword){
            "wxcircle"->{
                shareInfo(share_media,status)
            }
            "qq"->{
                shareInfo(share_media,status)
            }
            "wechat"->
            {
                shareInfo(share_media,status)
            }
            "sina"->{
                // 新浪微博固定以图文方式分享
                shareInfo(share_media,2)
            }
        }
    }
}
