/*
 * Runs the main screen's startup and button logic. initFragment stores the context and HttpsUtil,
 * creates the shared news fragment helper in Contants, and starts a request chain. The caller
 * feeds each response into resultJson. A type 2 response (update check) triggers request(2), the
 * launch-image request. A type 4 response then triggers request(3), the device request with type
 * 5. resultJson has no case for type 5, so the chain ends there. Launch-image files are downloaded
 * in the background by WelcomeImgAsyncTask, and their names are kept in shared-preference slots 17
 * and 20.
 */
package com.lannevia.webviewdemo.json

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.SettingActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.BitmapUtil
import com.lannevia.webviewdemo.util.FileUtils
import com.lannevia.webviewdemo.util.PageViews
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.util.UpdateManager
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil
import com.lannevia.webviewdemo.util.newsFragmentUtil.NewsFragmentItemUtil
import com.lannevia.webviewdemo.util.newsFragmentUtil.NewsInitItem

import model.zsnews.com.zsnewslibrary.zximg.CaptureActivity

import org.json.JSONObject

class MainActivityJSON {
    /**
     * Null until initFragment runs; later calls then pass a null context to the helpers.
     */
    private var mContext : Context?=null
    private var httpsUtil:HttpsUtil?=null
    fun initFragment(context : Context?, httpsUtil:HttpsUtil, category_pager:ViewPager?, hsv_content:LinearLayout?,column_more_btn:ImageView?){
        mContext=context
        this.httpsUtil=httpsUtil
        NewsInitItem.initInfo(context?.applicationContext)
        Contants.newsFragmentItemUtil=NewsFragmentItemUtil(context,category_pager,hsv_content,column_more_btn)
        request(1)
    }
    fun clickBtn(clicName: String, clickType: Int){
        when(clickType){
            //掃一掃按鈕
            3->{
                ZswWebApp.setStatus(2)
                // CaptureActivity is opened only when isChectPermission returns false for code 2.
                if(!PermissionUtil.isChectPermission(mContext,2)) {
                    SkipActivityInfoUtil(mContext, null, CaptureActivity::class.java, "CaptureActivity")
                }
            }
            //調轉到設置界面
            1->{
                SkipActivityInfoUtil(mContext, null, SettingActivity::class.java, "SettingActivity")
            }
            9->{
                Toast.makeText(mContext?.applicationContext, "暂未开发此功能", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * The fixed excerpt, title and icon fields are what the target activity receives along with
     * url; a null mClass also gives a null name.
     */
    fun skipOtherActivity(mClass:Class<*>?, url : String){
        val newsInfo=NewsInfo()
        newsInfo.post_excerpt="6"
        newsInfo.post_link=url
        newsInfo.post_title="示例资讯站"
        newsInfo.item_small_pic=Contants.iconPath
        SkipActivityInfoUtil(mContext,newsInfo,mClass,mClass?.simpleName)
    }
    private fun request(status: Int) {
        when (status) {
            1 -> {
                httpsUtil?.asynGet(mContext,Contants.updateAppUrl,2)
            }
            2 -> {
                httpsUtil?.asynGet(mContext,Contants.launchPath,4)
            }
            3->{
               // When slot 19 is empty, the uvid is read from a file on external storage and sent
               // as the single type-5 body value.
               val uvid= AssignShared.fetchStringShared(mContext, 19)
                httpsUtil?.setAjaxParams(arrayOf(if (uvid.equals("")) (FileUtils.readFromXML(Environment.getExternalStorageDirectory().path + "/DEVICENEWS/DEVICENEWS.txt")) else uvid),5)
                httpsUtil?.asynGet(mContext,Contants.deviceUrl,5)
            }
        }
    }

    /**
     * Only status 1 is parsed, so error messages with status 2 or 3 stop the chain. Any JSON or
     * other exception is caught and ignored, which also skips the follow-up request.
     */
    fun resultJson( data: String, status: Int,type:Int) {
        if (status == 1) {
            try {
                val jsonObject = JSONObject(data)
                when (type) {
                    2 -> {
                        // 系统版本低于appVersion时，忽略版本升级
                        if (Build.VERSION.SDK_INT >= jsonObject.getInt("appVersion")) {
                            // The raw response and its "info" text are saved in slots 3 and 12
                            // before the stored code in slot 2 is compared with versionCode.
                            val newVersionCode=AssignShared.fetchStringShared(mContext, 2)
                            AssignShared.saveStringShared(mContext?.applicationContext,data,3)
                            AssignShared.saveStringShared(mContext?.applicationContext,jsonObject.getString("info"),12)
                            if (newVersionCode!=jsonObject.getString("versionCode")) {
                                val mUpdateManager = UpdateManager(mContext)
                                mUpdateManager.checkUpdateInfo(jsonObject)
                            }
                        }
                        // This runs whether or not the SDK check passes, so the launch-image
                        // request always follows a parsed update response.
                        request(2)
                    }
                    4 -> {
                        val oldPath =AssignShared.fetchStringShared(mContext?.applicationContext,17)
                        var newPath=jsonObject.getString("url")
                        // The server's literal text "null" is stored as an empty link.
                        if(newPath.equals("null")){
                            newPath=""
                        }
                        val countdown = jsonObject.getInt("countdown")
                        AssignShared.saveIntShared(mContext,countdown,7)
                        val mBitmapUtil=BitmapUtil(mContext?.applicationContext)
                        val object640 = jsonObject.getJSONObject("size")
                        // When the key is missing or empty, the saved name in slot 17 is cleared
                        // and the old file is deleted; for example, oldPath "a.jpg" deletes
                        // "/a.jpg".
                        if(object640.isNull("640*1136")||object640.getString("640*1136") == ""){
                            AssignShared.saveStringShared(mContext,"",17)
                            mBitmapUtil.delete_getFiles("/$oldPath")//刪除指定文件
                        }else{
                            val imgUrl = object640.getString("640*1136")
                            // For "x/y/w.png", lastIndexOf gives 3, so lastIndex is 4 and the file
                            // name is "w.png". A URL with no slash gives 0, which keeps the whole
                            // string.
                            val lastIndex = imgUrl.lastIndexOf("/") + 1
                            if (!mBitmapUtil.Exist_getFiles("/" + imgUrl.substring(lastIndex, imgUrl.length))) {//是否存在該文件
                                WelcomeImgAsyncTask(mBitmapUtil,imgUrl,imgUrl.substring(lastIndex, imgUrl.length), newPath).execute()
                            }else{
                                AssignShared.saveStringShared(mContext?.applicationContext,newPath,20)
                            }
                        }
                        // This runs right after the download starts, not after it ends, so the
                        // device request can finish before the image is saved.
                        request(3)
                    }
                }
            } catch (e : Exception) {

            }

        }
    }
    /**
     * Starts at 0, so the first press always shows the hint. A second press within 2000 ms of the
     * hint calls exit().
     */
    private var exitTime : Long = 0
    fun exitApp(){
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(mContext, "再按一次退出程序!", Toast.LENGTH_LONG).show()
            exitTime = System.currentTimeMillis()
        } else {
            PageViews.getInstance().exit()
        }
    }
    /**
     * Declared inner so that onPostExecute can read the outer mContext.
     */
    inner class WelcomeImgAsyncTask(private val mBitmapUtil: BitmapUtil, private val mUrl : String,private val mPath:String,private val webUrl:String) : AsyncTask<Void, Void, Bitmap>() {
        override fun doInBackground(vararg voids : Void) : Bitmap? {
            return mBitmapUtil.returnBitMap(mUrl)
        }

        /**
         * Slots 17 and 20 change only when the download returned a bitmap; a null result leaves
         * both as they were.
         */
        override fun onPostExecute(bm : Bitmap?) {
            if (bm != null) {
                mBitmapUtil.saveBmpToSd(bm, mPath, 50)
                AssignShared.saveStringShared(mContext?.applicationContext,mPath,17)
                AssignShared.saveStringShared(mContext?.applicationContext,webUrl,20)
            }
        }
    }
}
