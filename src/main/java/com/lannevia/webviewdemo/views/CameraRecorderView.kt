/*
 * Shows a portrait camera preview and records it to an MP4 file under external storage, with a
 * one-second countdown that stops recording when it runs out. The surface callbacks open the
 * camera when the surface appears and release everything when it goes. startOrstopUtil toggles
 * recording, and start, countdown, stop and errors all report to the one listener by type code.
 * The camera stays open between recordings and is locked back after each one, while the recorder
 * and its output file live for one recording only.
 */
package com.lannevia.webviewdemo.views

import android.content.Context
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.LinearLayout
import com.lannevia.webviewdemo.R
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * 相机预览与视频录制。结果通过 OnRecordFinishListener 返回：
 * 1 完成（文件路径）2 录制中的按钮文字（倒计时）3 停止后的按钮文字 4 出错
 */
@Suppress("DEPRECATION")
class CameraRecorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    interface OnRecordFinishListener {
        fun onRecordFinish(info: String?, type: Int)
    }

    private val surfaceView: SurfaceView
    private var camera: Camera? = null
    private var mediaRecorder: MediaRecorder? = null
    //录制输出，录制期间保持打开
    private var output: RandomAccessFile? = null
    //最近一次录制完成的文件
    private var recordFile: File? = null
    private var onRecordFinishListener: OnRecordFinishListener? = null
    private var isRecording = false
    //剩余秒数
    private var timeLeft = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper once a second while recording: each run reports the remaining
     * seconds as type 2, and the run that brings timeLeft to zero or below stops instead of
     * rescheduling.
     */
    private val ticker = object : Runnable {
        override fun run() {
            timeLeft--
            if (timeLeft <= 0) {
                stopRecord()
            } else {
                onRecordFinishListener?.onRecordFinish(context.getString(R.string.camera_text2, timeLeft), 2)
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.camera_recorder_view, this, true)
        surfaceView = findViewById(R.id.surfaceview)
        surfaceView.holder.addCallback(this)
    }

    fun setOnRecordFinishListener(onRecordFinishListener: OnRecordFinishListener) {
        this.onRecordFinishListener = onRecordFinishListener
    }

    /**
     * 未录制时开始录制（最长 maxMillis 毫秒，到时自动停止），录制中则停止
     */
    fun startOrstopUtil(width: Int, height: Int, maxMillis: Int) {
        if (isRecording) {
            stopRecord()
        } else {
            startRecord(width, height, maxMillis)
        }
    }

    /**
     * 使用视频：停止录制，把文件路径（没有录制时为 info）交给监听
     */
    fun lisneterSend(info: String, type: Int) {
        // If stopping fails, fail() has already cleared recordFile and reported type 4, so info is
        // sent instead of a path.
        if (isRecording) stopRecord()
        onRecordFinishListener?.onRecordFinish(recordFile?.path ?: info, type)
    }

    /**
     * 界面销毁：停止录制，释放录制器与相机
     */
    fun finished() {
        // Unlike stopRecord, no listener call is made here, and a failed stop is ignored because
        // the recorder and camera are released anyway.
        handler.removeCallbacks(ticker)
        if (isRecording) {
            isRecording = false
            try {
                mediaRecorder?.stop()
            } catch (e: RuntimeException) {
            }
        }
        releaseRecorder()
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun startRecord(width: Int, height: Int, maxMillis: Int) {
        try {
            // Reuses the camera opened by surfaceCreated; a failure anywhere below goes to fail()
            // and reports type 4.
            val mCamera = openCamera()
            val dir = File(Environment.getExternalStorageDirectory(), "zsw/uploadimg")
            dir.mkdirs()
            val file = File(dir, "VID_" + System.currentTimeMillis() + ".mp4")
            // Only the latest recording is kept: the previous file is deleted before the new one
            // is set.
            recordFile?.delete()
            recordFile = file
            output = RandomAccessFile(file, "rw")
            val recorder = MediaRecorder()
            mediaRecorder = recorder
            // The camera must be unlocked before MediaRecorder can take it; releaseRecorder locks
            // it back.
            mCamera.unlock()
            recorder.setCamera(mCamera)
            recorder.setOnErrorListener(this)
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setVideoSize(width, height)
            recorder.setVideoEncodingBitRate(4 * 1024 * 1024)
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOrientationHint(90)
            // Writes through the RandomAccessFile's descriptor, so that file stays open until
            // releaseRecorder closes it.
            recorder.setOutputFile(output?.fd)
            recorder.setPreviewDisplay(surfaceView.holder.surface)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            fail()
            return
        }
        isRecording = true
        // Whole seconds, truncated: maxMillis 15500 gives 15, reported at once, then 14, 13 and so
        // on, and the fifteenth tick reaches 0 and stops.
        timeLeft = maxMillis / 1000
        onRecordFinishListener?.onRecordFinish(context.getString(R.string.camera_text2, timeLeft), 2)
        handler.postDelayed(ticker, 1000)
    }

    private fun stopRecord() {
        handler.removeCallbacks(ticker)
        if (!isRecording) return
        isRecording = false
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            // stop 在没有录到数据时抛出，文件不可用
            fail()
            return
        }
        // On success the file stays in recordFile for lisneterSend; type 3 carries the stopped
        // button text.
        releaseRecorder()
        onRecordFinishListener?.onRecordFinish(context.getString(R.string.camera_text3), 3)
    }

    /**
     * 出错：释放录制器，删除文件，通知监听
     */
    private fun fail() {
        handler.removeCallbacks(ticker)
        isRecording = false
        releaseRecorder()
        recordFile?.delete()
        recordFile = null
        onRecordFinishListener?.onRecordFinish("", 4)
    }

    /**
     * Resets and releases the recorder, closes the output file and relocks the camera, ignoring
     * failures so it can run after partial setup or more than once.
     */
    private fun releaseRecorder() {
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
        try {
            output?.close()
        } catch (e: IOException) {
        }
        output = null
        try {
            camera?.lock()
        } catch (e: RuntimeException) {
        }
    }

    private fun openCamera(): Camera {
        // An existing camera is returned without restarting its preview.
        camera?.let { return it }
        val mCamera = Camera.open() ?: throw IOException("no camera")
        camera = mCamera
        mCamera.setDisplayOrientation(90)
        mCamera.setPreviewDisplay(surfaceView.holder)
        mCamera.startPreview()
        return mCamera
    }

    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        fail()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            openCamera()
        } catch (e: Exception) {
            onRecordFinishListener?.onRecordFinish("", 4)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        finished()
    }
}
