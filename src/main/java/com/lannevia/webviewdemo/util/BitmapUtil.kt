/*
 * Loads bitmaps from raw resources, an HTTP URL or files, scales them to a target width or rounds
 * their corners, and writes them as PNG. Saved images live in a "zsw" directory under the app's
 * internal files dir. Exist and creadFile instead work on a "zsw" tree on external storage.
 * saveBmpToSd empties the internal directory before each write, so earlier images there are
 * removed.
 */
package com.lannevia.webviewdemo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import android.os.StatFs

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * bitmap 相关操作
 * */
class BitmapUtil(private val context : Context?) {
    private val MB = 1024 * 1024
    private val FREE_SD_SPACE_NEEDED_TO_CACHE = 1

    /**
     * 根据资源id转换为Bitmap
     */
    fun readBitmapById(context: Context, drawableId: Int,
                              screenWidth: Int, screenHight: Int): Bitmap {
        val options: BitmapFactory.Options = BitmapFactory.Options()
        // ARGB_8888 keeps the alpha channel at four bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inInputShareable = true
        options.inPurgeable = true
        val inputStream: InputStream = context.resources
            .openRawResource(drawableId)
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }
        // decodeStream returns null for undecodable data, and the !! then throws
        // NullPointerException instead of returning.
        return getBitmap(bitmap!!, screenWidth, screenHight)
    }


    /**
     * 按屏幕宽度等比缩放图片
     */
    fun getBitmap(bitmap: Bitmap, screenWidth: Int, screenHight: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix()
        // Only the width sets the factor, which is applied to both axes to keep the aspect ratio:
        // a 540x960 bitmap with screenWidth 1080 gets scale 2.0 and becomes 1080x1920.
        val scale = screenWidth.toFloat() / w
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    /**
     * 将Bitmap 图片保存到本地路径，并保存指定image名称
     *
     * @param bm
     * @param url
     * @param quantity
     */
    fun saveBmpToSd(bm: Bitmap, url: String, quantity: Int) {
        // The directory is created on first use; otherwise all of its contents are deleted first.
        val vFile = File(context?.filesDir,"zsw")
        if (!vFile.exists()) {
            vFile.mkdir()
        } else {
            deleteAllFiles(vFile)
        }
        // If url names a subdirectory that does not exist, opening the stream throws
        // FileNotFoundException, which is only printed.
        val myCaptureFile = File(context?.filesDir, "zsw/$url")
        val bos: BufferedOutputStream
        try {
            bos = BufferedOutputStream(FileOutputStream(myCaptureFile))
            // PNG is lossless, so Android ignores quantity for this format.
            bm.compress(Bitmap.CompressFormat.PNG, quantity, bos)
            bos.flush()
            bos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Recursively empties root but keeps root itself; subdirectories are emptied before their own
     * delete, because File.delete fails on a non-empty directory.
     */
    fun deleteAllFiles(root: File) {
        val files = root.listFiles()
        if (files != null) {
            for (f in files) {
                if (f.isDirectory) { // 判断是否为文件夹
                    deleteAllFiles(f)
                    try {
                        f.delete()
                    } catch (e: Exception) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file listFiles returns null, so this call does nothing
                        // before the file is deleted.
                        deleteAllFiles(f)
                        try {
                            f.delete()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取路径图片
     * @param pathString
     * @return
     */
    fun getDiskBitmap(pathString: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // No separator follows "zsw", so pathString must start with "/": "/a.png" gives
            // filesDir/zsw/a.png. Returns null if the file is missing or cannot be decoded.
            val file = File(context?.filesDir, "zsw$pathString")
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.path)
            }
        } catch (e: Exception) {
        }
        return bitmap
    }

    /**
     * 判断SD卡是否图片是否存在
     * */
    fun Exist(url: String): Boolean {
        // Looks under zsw/powerimg on external storage, not the internal directory saveBmpToSd
        // writes to; url needs a leading "/" in the same way.
        val sdPath: String = Environment.getExternalStorageDirectory().toString() + "/zsw/powerimg"
        val path: String = "$sdPath$url"
        val file = File(path)
        return file.exists()
    }

    fun Exist_getFiles(url: String): Boolean {
        return File(context?.filesDir.toString() + "/zsw" + url).exists()
    }

    fun delete_getFiles(url: String) {
        File(context?.filesDir.toString() + "/zsw" + url).delete()
    }

    private fun freeSpaceOnSd(): Int {
        val sdcard: File = Environment.getExternalStorageDirectory()
        val stat = StatFs(sdcard.path)
        // Both factors are widened to Double so large volumes do not overflow Int: 1,000,000
        // blocks of 4096 bytes give 4,096,000,000 bytes, divided by MB that is 3906.25, truncated
        // to 3906.
        var sdFreeF = stat.availableBlocks.toDouble() * stat.blockSize.toDouble()
        sdFreeF /= MB
        return sdFreeF.toInt()
    }

    /**
     * 裁切圆角
     * @param bitmap 原bitmap
     * @param pixels 圆角像素，为1时按宽度一半裁成圆形
     * @return 圆角bitmap
     */
    fun toRoundCorner(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(src)
        val roundPx2: Float
        // A value of 1 means a radius of half the width, so a 200x200 bitmap becomes a circle of
        // radius 100; other values are the corner radius directly.
        if (pixels == 1) {
            val radius = (bitmap.width / 2)
            roundPx2 = radius.toFloat()
        } else {
            roundPx2 = pixels.toFloat()
        }
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, roundPx2, roundPx2, paint)
        // SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, so the
        // corners stay transparent; the paint colour matters only for its full alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, src, paint)
        return output
    }

    fun returnBitMap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val myFileUrl: URL = URL(url)
            // Blocks until the image is read; returns null for a malformed URL, an IOException, or
            // data that does not decode as an image.
            val conn: HttpURLConnection = myFileUrl.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val input: InputStream = conn.inputStream
            bitmap = input.use { BitmapFactory.decodeStream(it) }
            conn.disconnect()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun creadFile() {
        // mkdir creates one level only, so zsw is made before its subdirectories; uploadimg is
        // emptied when it already exists, while newsimg keeps its files.
        val file = File(Environment.getExternalStorageDirectory(), "zsw")
        val uploadPath = File(Environment.getExternalStorageDirectory(), "zsw/uploadimg")
        val newsimg  = File(Environment.getExternalStorageDirectory(), "zsw/newsimg")
        if (!file.exists()) {
            file.mkdir()
        }
        if (!newsimg.exists()) {
            newsimg.mkdir()
        }
        if (!uploadPath.exists()) {
            uploadPath.mkdir()
        } else {
            deleteAllFiles(uploadPath)
        }
    }

    fun readBitmapById(context: Context, resId: Int): Bitmap? {
        val options : BitmapFactory.Options = BitmapFactory.Options()
        // RGB_565 uses two bytes per pixel and drops alpha; unlike the other overload this one
        // does not scale and returns null when decoding fails.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inPurgeable = true
        options.inInputShareable = true
        val inputStream = context.getResources()
            .openRawResource(resId)
        return inputStream.use { BitmapFactory.decodeStream(it, null, options) }
    }

}
