/*
 * Clicks the main screen's scan button twice, once to trigger the permission request and once
 * after granting it, to capture the intent that starts CaptureActivity for a result. The scanner
 * is then built from that intent, its preview surface is created by hand, and synthetic NV21
 * frames are pushed through the shadow camera in wall-clock time while decoding runs off the main
 * thread. One test checks the decoded text coming back as the url extra and being passed on to
 * WebViewActivity as webUrl. The other checks the flash toggle and a cancelled result.
 * openFromMain must run before startScanner, and ZswWebApp.skipActivityTime is zeroed before every
 * click and every result delivery.
 */
package model.zsnews.com.zsnewslibrary.zximg

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.MainActivity
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import model.zsnews.com.zsnewslibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The main screen's scan button opens the QR scanner, whose decoded url the main screen opens. */
@RunWith(RobolectricTestRunner::class)
class CaptureActivityTest {
    private val w = 640   // Robolectric's camera preview size
    private val h = 480

    /** Main screen, scan tapped with the camera granted: the scanner asked for result 106. */
    private fun openFromMain(): Pair<MainActivity, Intent> {
        // setup plus an idle finishes start-up work; clearing started activities afterwards leaves
        // only what the scan button starts.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(main).clearNextStartedActivities()
        // Zeroed again before each later click and each receiveResult, so no step runs with a
        // value left over from the one before.
        ZswWebApp.skipActivityTime = 0
        val scan = main.findViewById<android.view.View>(com.lannevia.webviewdemo.R.id.header_back_btn)
        scan.performClick()
        // The scan set: storage, camera and phone state.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Without the permissions, the first click only asks for them. Robolectric records that
        // request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        // Grants exactly the permissions that were asked for, so the second click takes the path
        // that starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*shadowOf(main).lastRequestedPermission.requestedPermissions)
        ZswWebApp.skipActivityTime = 0
        scan.performClick()
        // Must be a start-for-result, and its request code must equal Contants.captureCode.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        assertEquals(Contants.captureCode, started.requestCode)
        // Cleared so that nextStartedActivity later sees only the start caused by the scan result.
        shadowOf(main).clearNextStartedActivities()
        return main to started.intent
    }

    /** Scanner started with its surface created, as the window does it; returns its camera. */
    private fun startScanner(intent: Intent): Pair<ActivityController<CaptureActivity>, Camera> {
        val controller = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup()
        val holder = controller.get().findViewById<SurfaceView>(R.id.preview_view).holder
        // setup() alone leaves the fake holder's callbacks uncalled. Each one gets surfaceCreated
        // here, and only then is the preview asserted to be running.
        shadowOf(controller.get().findViewById<SurfaceView>(R.id.preview_view)).fakeSurfaceHolder.callbacks
            .toList().forEach { it.surfaceCreated(holder) }
        // Reads the activity's private camera field by reflection so frames can be fed through its
        // shadow.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }
            .get(controller.get()) as Camera
        assertTrue(shadowOf(camera).isPreviewing)
        return controller to camera
    }

    /** Like a running camera: the frame keeps arriving while the decode thread works, for up to [millis]
     *  of real time or until the activity finishes. */
    private fun feed(camera: Camera, frame: ByteArray, activity: Activity, millis: Long) {
        // A real-time deadline, because the decode thread advances on its own and idling the main
        // looper does not move it.
        val deadline = System.nanoTime() + millis * 1_000_000
        while (System.nanoTime() < deadline) {
            // Each pass delivers one frame, runs whatever the decode thread posted back, then
            // sleeps 10 ms, so 200 ms of feeding gives about twenty frames.
            shadowOf(camera).invokePreviewCallback(frame)
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return
            Thread.sleep(10)
        }
    }

    /** NV21 frame: grey Y plane with the QR code of [text] drawn in (or none), neutral chroma. */
    private fun frame(text: String?): ByteArray {
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes: 307200 + 153600 =
        // 460800 here. Luma starts at 200 and chroma at 128.
        val data = ByteArray(w * h * 3 / 2) { if (it < w * h) 200.toByte() else 128.toByte() }
        if (text != null) {
            // A 360 by 360 module matrix centred in 640 by 480 starts at x0 = 140 and y0 = 60.
            // Dark modules get luma 20 and light ones 235; only the Y plane changes.
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360)
            val x0 = (w - m.width) / 2
            val y0 = (h - m.height) / 2
            for (y in 0 until m.height) for (x in 0 until m.width)
                data[(y0 + y) * w + x0 + x] = if (m[x, y]) 20 else 235.toByte()
        }
        return data
    }

    @Test
    fun scannedUrlClosesScannerAndOpensInWebView() {
        val (main, request) = openFromMain()
        val (controller, camera) = startScanner(request)
        val capture = controller.get()
        val url = "http://127.0.0.1/news/42.html"

        // A blank frame for 200 ms: nothing decodes, so the scanner must still be open.
        feed(camera, frame(null), capture, 200)
        assertFalse(capture.isFinishing)   // no code: still scanning
        // Allows up to 20 s, and feed returns as soon as the scanner finishes after a successful
        // decode.
        feed(camera, frame(url), capture, 20_000)
        assertTrue(capture.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(capture).resultCode)
        val result = shadowOf(capture).resultIntent
        assertEquals(url, result.getStringExtra("url"))

        ZswWebApp.skipActivityTime = 0
        // Delivers the scanner's own result intent back to the main screen under the original
        // request.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(url, web.getStringExtra("webUrl"))

        // Pausing the scanner must release the camera.
        controller.pause()
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun flashTogglesTorchAndBackReturnsNothing() {
        val (main, request) = openFromMain()
        val (controller, camera) = startScanner(request)
        val capture = controller.get()
        val flash = capture.findViewById<ImageView>(R.id.capture_flashBtn)

        flash.performClick()
        // Each click flips the camera's flash mode and swaps the button image to match, from off
        // to torch and back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        assertEquals(R.mipmap.capture_flash_switch_on, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        assertEquals(R.mipmap.capture_flash_switch_off, shadowOf(flash.drawable).createdFromResId)

        // Back finishes with RESULT_CANCELED and no result intent, and the main screen then starts
        // nothing.
        capture.onBackPressed()
        assertTrue(capture.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).resultCode)
        assertNull(shadowOf(capture).resultIntent)
        ZswWebApp.skipActivityTime = 0
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
