/*
 * Drives CameraActivity through Robolectric. It covers the record button's text across start, stop
 * and countdown, the result returned when no video was recorded, the header back button, and the
 * toast and close when the video folder cannot be made.
 */
package com.lannevia.webviewdemo.activity

import android.os.Environment
import android.view.View
import android.widget.Button
import com.lannevia.webviewdemo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own freshly set-up activity.
     */
    private val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
    private val button = camera.findViewById<Button>(R.id.camera_btn)

    @Test
    fun buttonStopsRecordingAndCountdownEnds() {
        assertEquals("开始录制", button.text)
        button.performClick()
        // Advances the main looper's clock by three seconds so the countdown text has moved on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("停止录制（12秒）", button.text)
        button.performClick()
        assertEquals("重新录制", button.text)
        // Idling well past the countdown after stopping leaves both the text and the activity as
        // they were.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertEquals("重新录制", button.text)
        assertFalse(camera.isFinishing)
    }

    @Test
    fun useWithoutRecordingReturnsError() {
        camera.findViewById<View>(R.id.camera_send_btn).performClick()
        // Sending without a recording answers result code 101 with path set to error.
        assertEquals(101, shadowOf(camera).resultCode)
        assertEquals("error", shadowOf(camera).resultIntent.getStringExtra("path"))
    }

    @Test
    fun headerBackCloses() {
        camera.findViewById<View>(R.id.header_back_btn).performClick()
        assertTrue(camera.isFinishing)
    }

    @Test
    fun recordingErrorToastsAndCloses() {
        // the folder the video goes to cannot be made: a file stands in its place
        val dir = File(Environment.getExternalStorageDirectory(), "zsw/uploadimg")
        dir.deleteRecursively()
        dir.writeText("")
        button.performClick()
        assertEquals("出现未知错误，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(camera.isFinishing)
    }
}
