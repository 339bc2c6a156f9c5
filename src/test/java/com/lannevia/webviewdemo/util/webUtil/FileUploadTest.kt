/*
 * Exercises WebViewActivity's upload flow under Robolectric: a bridge message sets the file type,
 * onShowFileChooser opens a popup, a popup button starts an activity for a result, and
 * callOnActivityResult delivers that result back. The callback handed to onShowFileChooser records
 * that it ran and the Uri array it got, so every path must answer it, with a file Uri or with
 * null. Files serves test files under two content authorities, stored writes a file to external
 * storage and maps a content Uri to it, and answeredFile turns the answer back into a File.
 */
package com.lannevia.webviewdemo.util.webUtil

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.CameraActivity
import com.lannevia.webviewdemo.activity.WebViewActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The page's file input, raised by the web engine through MyChromeClient, answered by the camera,
 * gallery, picker, crop app or CameraActivity through WebViewActivity.onActivityResult.
 */
@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebViewActivity
    private lateinit var web: android.webkit.WebView
    /**
     * Set by the chooser callback; answer stays null when the callback gets null.
     */
    private var answered = false
    private var answer: Array<Uri>? = null

    /** The gallery ("media": answers the file path) and a document picker ("picker": content only). */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * The media authority returns a _data column holding the file path, while the picker
         * authority returns only _display_name, so a picker result can only be read as content.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            // getValue throws for a Uri the test never stored.
            val file = files.getValue(uri)
            return if (uri.authority == "media") MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file.path)) }
            else MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(file.name)) }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Every Uri reports video/mp4, whatever the file.
         */
        override fun getType(uri: Uri) = "video/mp4"
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Static so the provider instances Robolectric creates reach the files the test stores.
         */
        val files = HashMap<Uri, File>()
    }

    @Before
    fun setUp() {
        // Granted up front so the activity's checks for these permissions succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO)
        // FileProvider keeps its roots in a static cache; each test has its own storage folder
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // One provider class is registered under both authorities, and query tells them apart by
        // uri.authority.
        Robolectric.setupContentProvider(Files::class.java, "media")
        Robolectric.setupContentProvider(Files::class.java, "picker")
        val intent = Intent(app, WebViewActivity::class.java).putExtra("title", "t")
            .putExtra("webUrl", "http://127.0.0.1/page").putExtra("desc", "").putExtra("picUrl", "")
        activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The BridgeWebView's inner view is cast to the platform WebView so its shadow exposes the
        // clients the activity set.
        web = activity.findViewById<BridgeWebView>(R.id.affaris_web).view as android.webkit.WebView
    }

    /** The page calls uploadFileType over the bridge, then its file input opens the chooser. */
    private fun openChooser(fileType: Int): View {
        // Replays the bridge's URL protocol: the first URL announces a queued message, and the
        // second carries the URL-encoded queue, one uploadFileType call whose data is a JSON
        // string with fileType.
        val client = shadowOf(web).webViewClient
        val msg = JSONArray().put(JSONObject().put("handlerName", "uploadFileType")
            .put("data", JSONObject().put("fileType", fileType).toString()).put("callbackId", "cb_1"))
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(msg.toString(), "UTF-8"))
        // true means the activity kept the callback and will answer it later.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, { answered = true; answer = it }, null))
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView
    }

    /**
     * Clicks a popup row, checks that the popup closed, and returns the intent the activity
     * started for a result.
     */
    private fun click(popup: View, id: Int): Intent {
        popup.findViewById<View>(id).performClick()
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun reply(code: Int, result: Int, data: Intent?) = shadowOf(activity).callOnActivityResult(code, result, data)

    private fun stored(name: String, bytes: ByteArray, uri: String): Uri {
        val file = File(Environment.getExternalStorageDirectory(), name)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        // The Uri is the key Files looks up, so query and openFile reach this file.
        return Uri.parse(uri).also { files[it] = file }
    }

    /**
     * Expects a file-scheme Uri as the first answer entry.
     */
    private fun answeredFile(): File {
        assertEquals("file", answer!![0].scheme)
        return File(answer!![0].path!!)
    }

    @Test
    fun takePhotoAnswersThePhotoTheCameraWrote() {
        // fileType 1 opens the image chooser; relative1 starts the camera and relative2 the
        // gallery.
        val popup = openChooser(1)
        assertEquals("选择图片", popup.findViewById<TextView>(R.id.textview).text)
        val capture = click(popup, R.id.relative1)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera is told to write through the app's FileProvider.
        assertEquals("com.lannevia.webviewdemo.fileprovider", out.authority)
        // Writes where the camera would, since the result carries no data.
        activity.contentResolver.openOutputStream(out)!!.use { it.write("photo".toByteArray()) }
        // Request code 302 with null data, so the answer must come from the output Uri chosen
        // before the capture.
        reply(302, Activity.RESULT_OK, null)
        assertEquals("photo", answeredFile().readText())
    }

    @Test
    fun cameraClosedWithoutPhotoAnswersNull() {
        click(openChooser(1), R.id.relative1)
        // A cancelled capture still answers, with null.
        reply(302, Activity.RESULT_CANCELED, null)
        assertTrue(answered)
        assertNull(answer)
    }

    @Test
    fun cancelAnswersNull() {
        // fileType 3 hides the camera row, and relative3 answers null and closes the popup.
        val popup = openChooser(3)
        assertEquals("选择文件", popup.findViewById<TextView>(R.id.textview).text)
        assertEquals(View.GONE, popup.findViewById<Button>(R.id.relative1).visibility)
        popup.findViewById<View>(R.id.relative3).performClick()
        assertTrue(answered)
        assertNull(answer)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun backKeyOnTheChooserAnswersNull() {
        openChooser(1)
        shadowOf(app).latestPopupWindow.dismiss() // what the back key does to a focusable popup
        // The popup's dismiss handling answers null.
        assertTrue(answered)
        assertNull(answer)
    }

    @Test
    fun pickedImageAnswersItsFile() {
        val pick = click(openChooser(1), R.id.relative2)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val uri = stored("DCIM/a.jpg", byteArrayOf(1, 2, 3), "content://media/external/images/media/7")
        // The media authority gives a path, so the answer is the stored file itself.
        reply(302, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(files[uri], answeredFile())
    }

    @Test
    fun pickedVideoWithoutPathIsCopiedAndAnswered() {
        val popup = openChooser(2)
        assertEquals("选择视频", popup.findViewById<TextView>(R.id.textview).text)
        val pick = click(popup, R.id.relative2)
        assertEquals("video/*", pick.type)
        val uri = stored("Movies/v.mp4", byteArrayOf(9, 8, 7), "content://picker/document/video%3A9")
        // The picker authority gives no path, so the content has to be copied, and only the bytes
        // can be compared.
        reply(102, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(byteArrayOf(9, 8, 7), answeredFile().readBytes())
    }

    @Test
    fun pickedFileAnswersItsFile() {
        // fileType 3 picks any type.
        val pick = click(openChooser(3), R.id.relative2)
        assertEquals("*/*", pick.type)
        val uri = stored("Download/doc.pdf", byteArrayOf(5), "content://media/external/file/3")
        reply(102, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(files[uri], answeredFile())
    }

    @Test
    fun pickerCancelledAnswersNull() {
        click(openChooser(3), R.id.relative2)
        reply(102, Activity.RESULT_CANCELED, null)
        // A cancelled pick shows a toast and answers null.
        assertEquals("取消", ShadowToast.getTextOfLatestToast())
        assertTrue(answered)
        assertNull(answer)
    }

    @Test
    fun pickedThenCroppedImageComesBackCropped() {
        openChooser(1)
        val big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        val bytes = java.io.ByteArrayOutputStream().also { big.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val uri = stored("DCIM/big.jpg", bytes, "content://media/external/images/media/8")
        // Request code 402 carries the picked image and leads to a crop request with code 102
        // instead of an answer.
        reply(402, Activity.RESULT_OK, Intent().setData(uri))
        // the crop app: reads the picked image, writes the 300x300 crop where it is told
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, crop.requestCode)
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(300, crop.intent.getIntExtra("outputX", 0))
        // The crop input must be the full 800x600 image, readable through the resolver.
        val src = activity.contentResolver.openInputStream(crop.intent.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(800, src.width)
        val out = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(out)!!.use {
            Bitmap.createScaledBitmap(src, 300, 300, true).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The crop result has no data, so the answer comes from the output Uri the crop request
        // named.
        reply(102, Activity.RESULT_OK, null)
        val cropped = BitmapFactory.decodeFile(answeredFile().path)
        assertEquals(300, cropped.width)
        assertEquals(300, cropped.height)
    }

    @Test
    fun recordedVideoIsAnswered() {
        // fileType 2 with relative1 starts CameraActivity instead of a system app.
        val start = click(openChooser(2), R.id.relative1)
        assertEquals(CameraActivity::class.java.name, start.component?.className)
        val camera = Robolectric.buildActivity(CameraActivity::class.java, start).setup().get()
        val button = camera.findViewById<Button>(R.id.camera_btn)
        // Starts recording; the label counts down from 15 seconds, one step per second of looper
        // time.
        button.performClick()
        assertEquals("停止录制（15秒）", button.text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("停止录制（14秒）", button.text)
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        // After the full 15 seconds the button switches to its re-record label.
        assertEquals("重新录制", button.text)
        camera.findViewById<View>(R.id.camera_send_btn).performClick()
        assertTrue(camera.isFinishing)
        // CameraActivity finishes with result code 101 and a path extra naming the recorded file.
        assertEquals(101, shadowOf(camera).resultCode)
        val path = shadowOf(camera).resultIntent.getStringExtra("path")!!
        assertTrue(File(path).isFile)
        // That result intent is fed to the activity under request code 101.
        reply(101, 101, shadowOf(camera).resultIntent)
        assertEquals(File(path), answeredFile())
    }
}
