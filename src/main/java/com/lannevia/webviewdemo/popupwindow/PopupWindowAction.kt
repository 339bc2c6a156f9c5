/*
 * Drives the file-selection popup for a web page's file chooser. The constructor stores its
 * arguments, binds and labels the popup's buttons by mType, and sets a dismiss listener that
 * answers null to both callbacks unless a button was pressed first. The cancel buttons answer null
 * themselves, while the capture and pick buttons start an activity on the Context, cast to
 * Activity, with request code 302, 101 or 102. On those paths this class does not answer the
 * callbacks, so the result reaches the Activity's onActivityResult under those codes.
 */
package com.lannevia.webviewdemo.popupwindow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.CameraActivity
import com.tencent.smtt.sdk.ValueCallback
import java.io.File

/**
 * 类：SelectPopupWindow类选择弹窗事件监听处理类。<br></br>
 * Tips：Select the callback monitor handling class of the Popup-window class selection.
 */
class PopupWindowAction(views: View, mContext: Context, popups: PopupWindow, status: Int, temps: File?, mType: Int, showFileCallback: ValueCallback<Array<Uri>>?, openFileValueCallback: ValueCallback<Uri>?) : View.OnClickListener {
    /** 上下文对象。  */
    private val mContext: Context
    /**
     * Root of the inflated popup layout that gainObject searches for the buttons.
     */
    private val views: View
    /** 窗口布局对象。  */
    private val popups: PopupWindow
    /** When 1, the crop in test() uses a fixed 1:1 aspect and 300x300 output. */
    private val status: Int
    /**
     * 1:图片2: 视频3:文件。
     * 1:Image 2:Video 3:File
     */
    private val mType: Int
    /**
     * Output file for camera capture and cropping.
     */
    private val temps: File?
    private var relative: LinearLayout? = null
    private var relative1: Button? = null
    private var relative2: Button? = null
    private var relative3: Button? = null
    private var textview: TextView? = null
    /**
     * Callbacks for multiple-file and single-file choosers; either may be null, and cancelling
     * answers null to whichever are set.
     */
    private val showFileCallback: ValueCallback<Array<Uri>>?
    private val openFileValueCallback: ValueCallback<Uri>?
    /** Set once a button is pressed; a popup closed otherwise, by the back key, answers null. */
    private var chosen = false

    /**
     * The fields must be assigned before gainObject runs, because it reads views and mType.
     */
    init {
        this.status = status
        this.views = views
        this.mContext = mContext
        this.popups = popups
        this.temps = temps
        this.mType = mType
        this.showFileCallback = showFileCallback
        this.openFileValueCallback = openFileValueCallback
        gainObject()
        // The chosen flag stops a dismiss that follows a button press from answering the callbacks
        // a second time.
        popups.setOnDismissListener { if (!chosen) cancelFilePathCallback() }
    }

    override fun onClick(v: View) {
        // Set before branching, so after relative3 answers null and dismisses, the dismiss
        // listener sees chosen and does nothing. Ids not listed below still leave chosen set.
        chosen = true
        when (v.id) {
            R.id.relative -> cancelFilePathCallback()
            R.id.relative1 -> showObject(1)
            R.id.relative2 -> showObject(2)
            R.id.relative3 -> cancelFilePathCallback()
            else -> {}
        }

    }

    /**
     * 查看文件
     * View files
     */
    private fun showObject(statues: Int) {
        // statues 1 captures new content and statues 2 picks existing content. relative1 is hidden
        // for type 3, so capture is only offered for images and video.
        when (statues) {
            1 -> if (mType == 1) {// Image
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // From Android N on, a file URI passed to another app is rejected, so the camera
                // gets a FileProvider content URI and permission to read it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val outUri = FileProvider.getUriForFile(this.mContext, "com.lannevia.webviewdemo.fileprovider", temps)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(temps))
                }
                (mContext as Activity).startActivityForResult(intent, 302)
            } else if (mType == 2) {
                // Video capture goes through CameraActivity under request code 101.
                val intent = Intent(mContext, CameraActivity::class.java)
                (mContext as Activity).startActivityForResult(intent, 101)
            }

            2 -> if (mType == 1) {// Image
                // Gallery picks use request code 302, the same code as camera capture, so both
                // results arrive under one code.
                val intent = Intent(Intent.ACTION_PICK, null)
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    (mContext as Activity).startActivityForResult(intent, 302)

                } else {
                    (mContext as Activity).startActivityForResult(intent, 302)
                }
            } else if (mType == 2) {
                // Video and any-type picks both use request code 102. Type 3, or any mType other
                // than 1 or 2, takes the any-type branch.
                val intent = Intent()
                intent.type = "video/*"
                intent.action = Intent.ACTION_GET_CONTENT
                (mContext as Activity).startActivityForResult(intent, 102)
            } else {
                val intent = Intent()
                intent.type = "*/*"
                intent.action = Intent.ACTION_GET_CONTENT
                (mContext as Activity).startActivityForResult(intent, 102)
            }
        }
        // chosen is already true here, so this dismiss does not answer null.
        popups.dismiss()
    }

    /**
     * 裁剪图片
     * Crop an image
     * @param intent
     */
    private fun test(intent: Intent, temp: File) {
        // When status is 1, the crop is fixed at 1:1 with a 300x300 output; otherwise the aspect
        // is free. With return-data false, the JPEG is written to temp instead of being returned
        // in the result intent.
        intent.putExtra("crop", "true")
        if (status == 1) {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 300)
            intent.putExtra("outputY", 300)
        }
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(temp))
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        (mContext as Activity).startActivityForResult(intent, 102)
    }

    /**
     * 获取布局对象：TextView1（查看文件）,Button（取消	）,Button（上传）。<br></br>
     * Get layout object:TextView1 (view file),Button (cancellation),Button (upload).
     */
    private fun gainObject() {
        // These lookups need the views field, which the constructor sets before calling here.
        relative = views.findViewById(R.id.relative)
        relative1 = views.findViewById(R.id.relative1)
        relative2 = views.findViewById(R.id.relative2)
        relative3 = views.findViewById(R.id.relative3)
        textview = views.findViewById(R.id.textview)
        //1:图片2: 视频3:文件
        when (mType) {
            // mType values other than 1, 2 and 3 keep the label from the layout.
            1 ->        //图片
                textview?.text = "选择图片"
            2 ->        //视频
                textview?.text = "选择视频"
            3 -> {
                //文件
                textview?.text = "选择文件"
                // Files offer no capture, so only pick and cancel remain.
                relative1?.visibility = View.GONE
            }
        }
        // One listener serves all four views and onClick dispatches on the view id.
        relative?.setOnClickListener(this)
        relative1?.setOnClickListener(this)
        relative2?.setOnClickListener(this)
        relative3?.setOnClickListener(this)
    }

    /**
     * 取消回调。
     */
    private fun cancelFilePathCallback() {
        // Both callbacks get null when present, then the popup closes.
        if (showFileCallback != null) {
            showFileCallback.onReceiveValue(null)
        }
        if (openFileValueCallback != null) {
            openFileValueCallback.onReceiveValue(null)
        }

        popups.dismiss()
    }
}
