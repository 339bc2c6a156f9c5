/*
 * Scans a QR code from the camera preview and returns its text. onResume starts a decode thread
 * and opens the camera once the surface exists; each preview frame goes to that thread unless one
 * is already being decoded. The reply comes back to a main-thread handler that either finishes
 * with the text or lets the next frame through. onPause closes the camera, stops the thread and
 * drops pending replies, so each resume builds them again.
 */
package model.zsnews.com.zsnewslibrary.zximg

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.Window
import android.widget.ImageView

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import model.zsnews.com.zsnewslibrary.R

/**
 * 扫一扫: camera preview on preview_view, every preview frame (NV21) is decoded as a QR code on a
 * decode thread; the first code found ends the screen with RESULT_OK and its text in the extra "url".
 */
class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var hasSurface = false
    private var flashOn = false
    // true while a frame is on the decode thread; frames arriving meanwhile are dropped
    private var decoding = false
    private var previewWidth = 0
    private var previewHeight = 0
    private var decodeThread: HandlerThread? = null
    private var decodeHandler: Handler? = null
    private var flashBtn: ImageView? = null

    // results of the decode thread, on the main thread
    private val resultHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The first success ends the screen; a failure only clears the busy flag, so the
                // next frame is decoded.
                R.id.decode_succeeded -> {
                    val intent = Intent()
                    intent.putExtra("url", msg.obj as String)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                R.id.decode_failed -> decoding = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.capture)
        flashBtn = findViewById(R.id.capture_flashBtn)
        flashBtn?.setOnClickListener { switchFlash() }
    }

    override fun onResume() {
        super.onResume()
        // A reply removed by onPause would otherwise leave decoding true and block every frame.
        decoding = false
        val thread = HandlerThread("decode")
        thread.start()
        decodeThread = thread
        decodeHandler = DecodeHandler(thread.looper, resultHandler)
        val holder = findViewById<SurfaceView>(R.id.preview_view).holder
        if (hasSurface) {
            openCamera(holder)
        } else {
            holder.addCallback(this)
        }
    }

    override fun onPause() {
        closeCamera()
        decodeThread?.quit()
        decodeThread = null
        decodeHandler = null
        // Keeps a decode that finished during the pause from ending the screen.
        resultHandler.removeCallbacksAndMessages(null)
        // With a surface the callback stays registered, so surfaceDestroyed can still clear
        // hasSurface and onResume doesn't add it twice.
        if (!hasSurface) {
            findViewById<SurfaceView>(R.id.preview_view).holder.removeCallback(this)
        }
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (!hasSurface) {
            hasSurface = true
            openCamera(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    private fun openCamera(holder: SurfaceHolder) {
        if (camera != null) return
        val c = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        } ?: return   // no camera, or it is in use: the screen stays without preview
        camera = c
        flashOn = false
        flashBtn?.setImageResource(R.mipmap.capture_flash_switch_off)
        try {
            // Read once and sent with every frame, since the decoder needs the frame's size.
            val size = c.parameters.previewSize
            previewWidth = size.width
            previewHeight = size.height
            c.setDisplayOrientation(90)
            c.setPreviewDisplay(holder)
            c.setPreviewCallback(this)
            c.startPreview()
        } catch (e: Exception) {
            // A setup failure releases the camera, leaving camera null so a later resume tries
            // again.
            closeCamera()
        }
    }

    private fun closeCamera() {
        val c = camera ?: return
        camera = null
        // The callback is cleared before release, so no frame arrives for a released camera.
        c.setPreviewCallback(null)
        c.stopPreview()
        c.release()
    }

    /** 闪光灯: torch on/off, and the button's image follows */
    private fun switchFlash() {
        val c = camera ?: return
        val parameters = c.parameters
        parameters.flashMode = if (flashOn) Camera.Parameters.FLASH_MODE_OFF else Camera.Parameters.FLASH_MODE_TORCH
        try {
            c.parameters = parameters
        } catch (e: RuntimeException) {
            return   // a camera without flash refuses the mode
        }
        // Flips only after the camera accepted the mode, so the button image matches the camera.
        flashOn = !flashOn
        flashBtn?.setImageResource(if (flashOn) R.mipmap.capture_flash_switch_on else R.mipmap.capture_flash_switch_off)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val handler = decodeHandler
        // Frames arriving while one is being decoded, or after onPause cleared the handler, are
        // dropped.
        if (data == null || camera == null || handler == null || decoding) return
        decoding = true
        handler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget()
    }

    /** Decodes one NV21 frame: its Y plane is the luminance zxing reads. */
    private class DecodeHandler(looper: Looper, private val resultHandler: Handler) : Handler(looper) {
        private val reader = QRCodeReader()
        private val hints = mapOf(DecodeHintType.TRY_HARDER to true)

        override fun handleMessage(msg: Message) {
            if (msg.what != R.id.decode) return
            val text = decode(msg.obj as ByteArray, msg.arg1, msg.arg2)
            if (text != null) {
                resultHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget()
            } else {
                resultHandler.obtainMessage(R.id.decode_failed).sendToTarget()
            }
        }

        private fun decode(data: ByteArray, width: Int, height: Int): String? {
            // An NV21 frame starts with its width*height Y plane, e.g. 307200 bytes for 640x480; a
            // shorter buffer can't hold it.
            if (data.size < width * height) return null
            val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
            return try {
                reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
            } catch (e: ReaderException) {
                null
            } finally {
                // Clears the reader's state after every attempt, found or not.
                reader.reset()
            }
        }
    }
}
