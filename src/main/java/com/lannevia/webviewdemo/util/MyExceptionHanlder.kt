/*
 * A process-wide crash handler kept as a single eagerly created instance. init stores the context,
 * remembers the previous default handler and installs this one. On an uncaught exception it shows
 * a toast from a fresh looper thread, waits three seconds, then has PageViews finish every
 * registered activity and end the process. collectDeviceInfo fills the shared infos map with
 * package version and Build fields, and getCrashInfo formats that map together with a stack trace.
 */
package com.lannevia.webviewdemo.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.widget.Toast

import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap

class MyExceptionHanlder private constructor() : Thread.UncaughtExceptionHandler{
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mContext: Context? = null
    private val infos = HashMap<String, String>()

    /**
     * Must run before a crash for this handler to receive it; the previous handler is kept so
     * exceptions this one declines can still be passed on.
     */
    fun init(context: Context) {
        mContext = context
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        var handleException = handleException(ex)
        // handleException returns false only for a null throwable; only then does the previous
        // handler get the exception, otherwise the app shows its toast and exits.
        if (handleException == false && mDefaultHandler != null) {
            if (mDefaultHandler != null) {
                mDefaultHandler!!.uncaughtException(thread, ex)
            }
        } else {
            try {
                // The pause gives the toast thread time to display before the process ends.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
            }

           PageViews.getInstance().exit()
           android.os.Process.killProcess(android.os.Process.myPid())

        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // The crashing thread may be the main thread, whose looper can no longer run, so the toast
        // gets its own thread with a prepared Looper; Looper.loop does not return, keeping that
        // thread alive until the process ends.
        object:Thread(){
            override fun run()
            {
                Looper.prepare()
                Toast.makeText(mContext, "很抱歉,应用出现异常,即将退出！", Toast.LENGTH_SHORT).show()
                Looper.loop()
            }

        }.start()
        return true

    }

    /**
     * A null ctx skips the version entries; a null versionName is stored as the text "null". Any
     * Build field whose read fails is skipped, and the others are still recorded.
     */
    fun collectDeviceInfo(ctx: Context?) {
        try {
            val pm = ctx?.getPackageManager()
            // pm is only non-null when ctx is non-null
            val pi = pm?.getPackageInfo(ctx!!.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString()
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val fields = Build::class.java.getDeclaredFields()
        for (field in fields) {
            try {
                field.isAccessible = true
                // The receiver is null because Build's fields are static.
                infos[field.name] = field.get(null).toString()
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Writes one "key=value" line per infos entry, in HashMap order, then the stack trace of ex
     * followed by the trace of each cause in turn.
     */
    private fun getCrashInfo(ex: Throwable):String {
        val sb = StringBuffer()
        with(infos.entries){
            for (entry in this) {
                val key = entry.key
                val value = entry.value
                sb.append(key + "=" + value + "\n")
            }
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)

        return sb.toString()
    }

    companion object
    {
        // 创建this class具体 单例对象
        @SuppressLint("StaticFieldLeak")
        private val instance = MyExceptionHanlder()
        fun getInstance(): MyExceptionHanlder {
            return instance

        }

    }
}
