/*
 * Turns the results of camera, gallery, crop, video recording and file picking into files and
 * hands them to the OnClickBackActivity listener. init must run first, because startPicCut and
 * localFile cast mContext and throw while it is null. startPicCut remembers its output in
 * cropFile, and readCropImage reads that file once at request code 102, otherwise temp. Only the
 * crop path decodes a Bitmap. A missing result is thrown as FileNotFoundException instead of
 * reaching the listener.
 */
package com.lannevia.webviewdemo.util

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

/**
 * 拍照、选择、裁剪、录制后的结果转换为文件，交给 OnClickBackActivity
 */
class CropImage {

    /**
     * 结果回调：图片带解码后的 bitmap，其他只带文件。type 1:图片 2:视频 3:文件
     */
    interface OnClickBackActivity {
        /**
         * Called only from readCropImage, with the configured fileType rather than a fixed 1.
         */
        fun onClickBack(bitmap: Bitmap, type: Int, file: File?)
        fun onClickBack(type: Int, file: File?)
    }

    //拍照或裁剪输出的文件
    private var temp: File? = null
    private var mContext: Context? = null
    //1:裁剪为 1:1 的 300x300
    private var status = 1
    //1:图片 2:视频 3:文件
    private var fileType = 1
    //不为空时裁剪从此 Fragment 启动，结果回到它
    private var fragment: Fragment? = null
    //startPicCut 写入裁剪结果的文件，init 不会改变它
    private var cropFile: File? = null
    private var onClickBackActivity: OnClickBackActivity? = null

    fun init(file: File?, context: Context, status: Int, fileType: Int, fragment: Fragment?) {
        this.temp = file
        this.mContext = context
        this.status = status
        this.fileType = fileType
        this.fragment = fragment
    }

    fun setOnClickBackListener(onClickBackActivity: OnClickBackActivity) {
        this.onClickBackActivity = onClickBackActivity
    }

    /**
     * 裁剪完成（102）：读取 startPicCut 指定的输出文件
     */
    fun readCropImage() {
        // Clearing cropFile makes a second call read temp instead of the previous crop.
        val file = cropFile ?: temp
        cropFile = null
        // A null decode, for a missing or unreadable image, becomes an exception, so the listener
        // never gets a null bitmap.
        val bitmap = BitmapFactory.decodeFile(file?.path) ?: throw FileNotFoundException("no cropped image: $file")
        onClickBackActivity?.onClickBack(bitmap, fileType, file)
    }

    /**
     * 拍照或选择图片（302）：没有 uri 时是相机写入的 temp，有 uri 时是选择的图片
     */
    fun readLocalImage1(uri: Uri?) {
        val file = if (uri == null) temp else localFile(uri)
        // An empty file is rejected too, so a temp that exists but was never written does not
        // reach the listener.
        if (file == null || !file.isFile || file.length() == 0L) throw FileNotFoundException("no image: $file")
        onClickBackActivity?.onClickBack(fileType, file)
    }

    /**
     * 选择视频（102）
     */
    fun readLocalVideo(uri: Uri?) {
        // localFile throws for a null uri, so no callback runs in that case.
        onClickBackActivity?.onClickBack(2, localFile(uri))
    }

    /**
     * 选择文件（102）
     */
    fun readLocalFile(uri: Uri?) {
        onClickBackActivity?.onClickBack(3, localFile(uri))
    }

    /**
     * 录制视频界面返回的文件路径（101）
     */
    fun readRecordVideo(path: String?) {
        val file = File(path ?: throw FileNotFoundException("no recorded video"))
        if (!file.isFile) throw FileNotFoundException("no recorded video: $path")
        onClickBackActivity?.onClickBack(2, file)
    }

    /**
     * 裁剪图片，结果以 102 返回并写入 temp
     */
    fun startPicCut(uri: Uri) {
        val context = mContext as Context
        // When temp is set, it is both the crop output and the file read back later; otherwise a
        // crop_<millis>.jpg in cacheDir is used.
        val out = temp ?: File(context.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        out.parentFile?.mkdirs()
        // Stored before launching, so readCropImage reads the very file the crop app was told to
        // write.
        cropFile = out
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起不能把 file:// 交给其他应用，改用 FileProvider 并授予读写权限
            val authority = "com.lannevia.webviewdemo.fileprovider"
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths.
            val src = if ("file" == uri.scheme) FileProvider.getUriForFile(context, authority, File(uri.path)) else uri
            val outUri = FileProvider.getUriForFile(context, authority, out)
            intent.setDataAndType(src, "image/*")
            // The output uri also goes into clipData so the grant flags cover it, not just the
            // source uri.
            intent.clipData = ClipData.newRawUri(null, outUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
        } else {
            intent.setDataAndType(uri, "image/*")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
        }
        intent.putExtra("crop", "true")
        // Other status values leave aspect ratio and output size to the crop app.
        if (status == 1) {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 300)
            intent.putExtra("outputY", 300)
        }
        intent.putExtra("scale", true)
        // The crop comes back through the output file, not the result intent, which is why
        // readCropImage decodes from disk.
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        val mFragment = fragment
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, 102)
        } else {
            (context as Activity).startActivityForResult(intent, 102)
        }
    }

    /**
     * uri 对应的本地文件；取不到路径时把内容复制到 temp 所在目录
     */
    private fun localFile(uri: Uri?): File {
        val mUri = uri ?: throw FileNotFoundException("nothing chosen")
        val context = mContext as Context
        val path = FileUtils.getPath(context, mUri)
        // A known but unreadable path falls through to copying the content.
        if (path != null && File(path).canRead()) return File(path)
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(mUri))
        val dir = temp?.parentFile ?: context.cacheDir
        dir.mkdirs()
        // For example, image/png gives <millis>.png; an unknown type gives a bare <millis> name.
        val file = File(dir, System.currentTimeMillis().toString() + if (ext != null) ".$ext" else "")
        val input = context.contentResolver.openInputStream(mUri) ?: throw FileNotFoundException(mUri.toString())
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        return file
    }
}
