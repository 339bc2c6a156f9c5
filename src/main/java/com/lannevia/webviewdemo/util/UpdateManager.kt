/*
 * Shows an update notice from a JSON object and can download, store and install a new APK in the
 * background. showNoticeDialog fills a custom dialog and keeps the download URL and version code
 * in fields. permissionsApply sets the save path, then either installs an existing file whose
 * stored version matches or calls notifityInit. notifityInit posts notification 0 and starts
 * downloadApk, whose callbacks update that notification, save the version and call installApk.
 * installApk opens the package installer and then ends the process, so permissionsApply must run
 * before any step that reads saveFileName.
 */
package com.lannevia.webviewdemo.util

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * 版本更新管理类(后台下载)
 */
class UpdateManager(private val mContext: Context?) {
    /**
     * Set only in permissionsApply; downloadApk, onError and the pre-N branch of installApk all
     * read it.
     */
    private var saveFileName: String? = null
    private var mAlertDialog: AlertDialog? = null
    private var apkUrl: String? = null
    /**
     * Read from the JSON; it appears in the notification title, is saved after a successful
     * download and is compared in permissionsApply.
     */
    private var versionCode: String? = null
    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Throttles notification refreshes: it grows by 10 per refresh and is never reset on this
     * instance.
     */
    private var downloadCount: Int = 0


    //检查版本更新
    fun checkUpdateInfo(updateInfo: JSONObject) {
        // 显示提示对话框
        showNoticeDialog(updateInfo)
    }

    private fun showNoticeDialog(updateInfo: JSONObject) {
        mAlertDialog = AlertDialog.Builder(mContext).create()
        mAlertDialog?.setCanceledOnTouchOutside(false)
        // The content view is set after show(), because AlertDialog installs its own layout when
        // shown and would replace one set earlier.
        mAlertDialog?.show()
        val window = mAlertDialog?.window
        window?.setContentView(R.layout.update_verson)
        val cancelBtn = window?.findViewById(R.id.cancel_btn) as Button
        val updateBtn = window?.findViewById(R.id.update_btn) as Button
        val content = window!!.findViewById(R.id.verson_content) as TextView
        val verson_intent = window.findViewById(R.id.text1) as TextView
        val title = window.findViewById(R.id.text) as TextView
        //读取保存的字号
        val initTextSize = AssignShared.fetchFloatShared(mContext, 1)
        title.textSize = initTextSize
        // The body text is four fifths of the saved size, so 20 becomes 16.
        content.textSize = initTextSize * 4 / 5
        cancelBtn.textSize = initTextSize
        updateBtn.textSize = initTextSize


        // A missing key throws JSONException, which is ignored; fields set before that key keep
        // their values and the rest stay unset.
        try {
            apkUrl = updateInfo.getString("versionUrl")
            versionCode = updateInfo.getString("versionCode")
            content.text = updateInfo.getString("versionInfo")
            // The extra line is shown only when "info" has more than five characters; otherwise
            // its visibility comes from the layout.
            if (updateInfo.getString("info").length > 5) {
                verson_intent.visibility = View.VISIBLE
                verson_intent.text = updateInfo.getString("info")
            }
        } catch (ignored: JSONException) {
        }

        cancelBtn.setOnClickListener { mAlertDialog?.dismiss() }
        updateBtn.setOnClickListener {
            // The button passes apkUrl to SkipActivityInfoUtil with 2 and false and leaves the
            // dialog open.
            SkipActivityInfoUtil(mContext, 2, apkUrl, false)
        }
    }

    /**
     * 初始化通知栏
     */
    private fun notifityInit() {
        mNotificationManager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mBuilder = NotificationCompat.Builder(mContext)
        mBuilder?.setContentText("正在更新" + Contants.appName + "程序 0%")
        mBuilder?.setContentTitle(Contants.appName + " " + versionCode)
        mBuilder?.setTicker("正在下载" + Contants.appName + "!")
        mBuilder?.setContentIntent(null)
        mBuilder?.setWhen(System.currentTimeMillis())
        mBuilder?.priority = NotificationCompat.PRIORITY_DEFAULT
        mBuilder?.setAutoCancel(true)
        // Ongoing, so the user cannot swipe it away while the download runs; id 0 is reused by
        // every progress update.
        mBuilder?.setOngoing(true)
        mBuilder?.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder?.setProgress(100, 0, false)  //设置进度条
        mNotificationManager?.notify(0, mBuilder?.build())
        downloadApk()
    }

    /**
     * 下载apk
     */
    private fun downloadApk() {
        val params = RequestParams(apkUrl)
        params.saveFilePath = saveFileName
        x.http().get(params, object : Callback.ProgressCallback<File> {
            override fun onStarted() {}

            override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                // A finished transfer counts as 100; 3 of 12 bytes gives 25.
                val progress = if (current != total) {
                    (current.toFloat() / total.toFloat() * 100).toInt()
                } else {
                    100
                }
                // Refresh on the first call, then only when progress exceeds the counter by more
                // than 10. Calls at 0, 15 and 21 refresh at 0 and 21, with the counter at 10 and
                // then 20. A jump from 25 to 90 refreshes once and leaves the counter at 30, so 91
                // refreshes again.
                if (downloadCount == 0 || progress - 10 > downloadCount) {
                    downloadCount += 10
                    mBuilder?.setContentText("正在更新中   $progress%")
                    mBuilder?.setProgress(100, progress, false)
                    mNotificationManager?.notify(0, mBuilder?.build())
                }
            }

            // The saved version under key 16 lets permissionsApply reuse this file later;
            // cancelAll clears every notification of the app, not only id 0.
            override fun onSuccess(result: File) {
                //保存最新的版本号，避免重复下载apk
                AssignShared.saveStringShared(mContext, versionCode, 16)
                //下载成功取消通知
                mNotificationManager?.cancelAll()
                installApk(result)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show()
                mAlertDialog?.dismiss()
                // Deleting the partial file makes the next permissionsApply download again.
                val file = File(saveFileName)
                if (file.exists()) {
                    file.delete()
                }
            }

            override fun onCancelled(cex: Callback.CancelledException) {}

            override fun onFinished() {}

            override fun onWaiting() {}
        })
    }

    /**
     * 安装apk
     */
    private fun installApk(apkfile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uri = FileProvider.getUriForFile(
                    mContext,
                    "com.lannevia.webviewdemo.fileprovider",
                    apkfile
            )
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            // Permissions are opened so that the installer can read the file through a plain file
            // path.
            chmod("777", saveFileName)
            intent.setDataAndType(
                    Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive"
            )
        }
        // The process is killed right after the installer activity is started.
        mContext?.startActivity(intent)
        //实现完全关闭程序
        android.os.Process.killProcess(android.os.Process.myPid())
        PageViews.getInstance().exit()
    }

    private fun permissionsApply() {
        BitmapUtil(mContext).creadFile()
        mAlertDialog?.dismiss()
        // The path is fixed, so each download overwrites the same file.
        saveFileName = Environment.getExternalStorageDirectory().toString() + "/zsw/zswUpdateDemo.apk"
        val file = File(saveFileName!!)
        if (file.exists()) {
            // An existing file is installed only if its saved version equals the offered one; an
            // unknown or different version triggers a fresh download.
            if (AssignShared.fetchStringShared(mContext, 16) == versionCode) {
                installApk(file)
            } else {
                notifityInit()
            }
        } else {
            notifityInit()
        }

    }

    private fun chmod(permission: String, path: String?) {
        try {
            // Errors are only printed, and the install continues either way.
            val command = "chmod $permission $path"
            val runtime = Runtime.getRuntime()
            runtime.exec(command)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
