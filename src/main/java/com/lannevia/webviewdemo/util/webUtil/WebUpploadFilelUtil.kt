/*
 * Serves web file-chooser requests by keeping the page's pending ValueCallback, showing a picker
 * popup and handing the result back. Results are routed through CropImage, which reports the
 * finished file via CropImage.OnClickBackActivity. The required order is initObject, then
 * clickUploadFile; the host then forwards activity results to fileResult, and CropImage later
 * calls onClickBack. A pending callback is answered once and then cleared, with the picked file's
 * Uri or, by cancelFilePathCallback, with null.
 */
package com.lannevia.webviewdemo.util.webUtil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.popupwindow.SelectPopupWindow
import com.lannevia.webviewdemo.util.CropImage
import com.lannevia.webviewdemo.util.FileUtils
import com.lannevia.webviewdemo.util.PermissionUtil
import com.lannevia.webviewdemo.views.SildingFinishLayout
import com.tencent.smtt.sdk.ValueCallback

import java.io.File

/**
 * 上传文件
 */
class WebUpploadFilelUtil: CropImage.OnClickBackActivity {

    //上下文
    private var mContext: Context? = null

    //弹窗依附的根布局
    private var mView: SildingFinishLayout? = null

    //拍照或选择后的临时文件
    private var temp: File? = null

    /*创建公共引用对象*/
    private var mShowFileCallback: ValueCallback<Array<Uri>>? = null

    /*创建公共对象引用->兼容android 3.0 以下版本*/
    private var mOpenFileValueCallback: ValueCallback<Uri>? = null

    //创建CropImage实例
    private var cropImage: CropImage = CropImage()


    /**
     * Must run before clickUploadFile and fileResult, which cast mContext to a non-null Context.
     */
    fun initObject(context: Context, view: SildingFinishLayout?) {
        mContext = context
        mView = view
        // Registers this object so that CropImage's finished results reach imgClickBack.
        cropImage.setOnClickBackListener(this)

    }

    /**
     * 选择上传文件
     * @property mShowFileCallback 设置回调数据
     */
    fun clickUploadFile(showFileCallback: ValueCallback<Array<Uri>>?, openFileValueCallback: ValueCallback<Uri>?) {
        /*兼容android 5.0 以上版本调用*/
        mShowFileCallback = showFileCallback
        /*兼容android 3.0 以下版本调用*/
        mOpenFileValueCallback = openFileValueCallback
        //存储权限，拍照权限
        ZswWebApp.setStatus(1)
        // When isChectPermission returns true for code 1, the pending request is answered with
        // null at once instead of showing the picker.
        if (!PermissionUtil.isChectPermission(mContext, 1)) {
            //创建文件
            temp = File(Environment.getExternalStorageDirectory().toString() + "/zsnews/uploadimg/" + System.currentTimeMillis() + ".jpg")
            //相机只能写入已存在的目录
            temp?.parentFile?.mkdirs()
            // The popup receives the camera target file, the current fileType and both callbacks,
            // so it can answer the request itself.
            SelectPopupWindow().showFavWindow(mContext as Context, mView, 2, temp, Contants.fileType, mShowFileCallback, mOpenFileValueCallback)
        } else {
            cancelFilePathCallback()
        }
    }

    /**
     * Both overloads lead to imgClickBack; this one also passes the bitmap so it can be recycled.
     */
    override fun onClickBack(bitmap: Bitmap, type: Int, file: File?) {
        imgClickBack(bitmap, type, file)
    }

    override fun onClickBack(type: Int, file: File?) {
        imgClickBack(null, type, file)
    }

    /**
     * 对图片处理的回调
     */
    private fun imgClickBack(bitmap: Bitmap?, mType: Int, file: File?) {
        val uri = Uri.fromFile(file)
            // When both callbacks are set, only the array form is answered; each is cleared after
            // use so it is never answered twice.
            if (mShowFileCallback != null) {
                //兼容android 5.0 及以上版本
                val uris = arrayOf(uri)
                mShowFileCallback?.onReceiveValue(uris)
                mShowFileCallback = null
            } else {
                //兼容android 3.0 以下版本
                mOpenFileValueCallback?.onReceiveValue(uri)
                mOpenFileValueCallback = null
            }
        //释放图片
        bitmap?.recycle()
    }

    /**
     * 执行拍照或从相册选择操作
     * @param requestCode 请求码
     */
    fun fileResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // CropImage is re-initialised with the current temp file and fileType on every result,
        // even before the early return.
        cropImage.init(temp, mContext as Context, 1, Contants.fileType, null)
        try {
            // With no pending callback, there is nothing to deliver the result to.
            if (mShowFileCallback == null && mOpenFileValueCallback == null) {
                return
            }
            // Request codes: 102 is the crop or picker result, 302 a local image, 402 a local pick
            // that still needs cropping, and 101 the video recorder.
            when (requestCode) {
                102 -> {
                    //裁图操作后返回结果
                    if (resultCode == Activity.RESULT_OK) {
                        // fileType 1 reads the cropped image, 2 a video Uri, and any other value a
                        // generic file Uri.
                        if (Contants.fileType == 1) {
                            cropImage.readCropImage()
                        } else if (Contants.fileType == 2) {
                            //返回选择文件的uri路径
                            cropImage.readLocalVideo(data?.data)
                        } else {
                            cropImage.readLocalFile(data?.data)
                        }
                    } else {
                        Toast.makeText(mContext?.applicationContext, "取消", Toast.LENGTH_SHORT).show()
                        temp?.delete()
                        //兼容android 5.0 及以上版本
                        cancelFilePathCallback()
                    }
                }

                302 -> {
                    //选择本地文件
                    cropImage.readLocalImage1(data?.data)
                }

                402 -> {
                    //选择本地文件后裁剪
                    val realPathFromUri = FileUtils.getPath(mContext, data?.data)
                    // temp now points at the picked file, and the crop started next reports back
                    // under code 102.
                    temp = File(realPathFromUri)
                    cropImage.startPicCut(Uri.fromFile(temp))
                }

                101 -> {
                    //录制视频界面返回时的操作
                    val path = data?.getStringExtra("path")
                    // The recorder reports "error" in its path extra when nothing was recorded,
                    // and then nothing is read.
                    if (path != "error") {
                        cropImage.readRecordVideo(path)
                    }
                }
            }
        } catch (e: Exception) {
            //兼容Android 7.0 以下版本
            if (temp != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // On any failure, the temp file is deleted only below API 24, and the pending
                // request is then answered with null.
                temp?.delete()
            }
            //兼容android 5.0 及以上版本
            cancelFilePathCallback()
        }
    }

    /**
     * 当失败时兼容android 5.0 及以上版本，弹出没有选择任何文件
     */
    private fun cancelFilePathCallback() {
        // A null value tells the WebView that no file was chosen.
        mShowFileCallback?.onReceiveValue(null)
        mOpenFileValueCallback?.onReceiveValue(null)
        // The request has its answer; a later result has nothing to answer.
        mShowFileCallback = null
        mOpenFileValueCallback = null
    }
}
