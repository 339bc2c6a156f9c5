/*
 * Checks and requests groups of Android runtime permissions chosen by an integer type, then reacts
 * to what the user decides. isChectPermission gates on the API level and hands off to
 * ispermission. That method picks the permission array and stores it in the shared permissionItems
 * field. It then asks lacksPermissions whether any permission is missing and, if so, requests the
 * whole group with request code 1. The caller then passes the resulting grantResults and the same
 * type to permissionsResult, which shows a settings prompt when anything was denied.
 */
package com.lannevia.webviewdemo.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.MainActivity
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil

/**
 * 权限申请工具类
 */
object PermissionUtil {
    /**
     * Shared between calls: an unmatched type leaves the array from the previous call in place,
     * and the field stays null until a known type is first given.
     */
    private var permissionItems: Array<String>? = null

    /**
     * 检测版本号
     *
     * @return
     */
    fun isChectPermission(context: Context?, type: Int): Boolean {
        // Below API 23 permissions are granted at install, so false is returned and nothing is
        // checked or requested.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ispermission(context, type)
        } else false
    }

    /**
     * 权限集合
     *
     * @param context
     * @param type    1 启动；2 签到，3 其他界面，默认全部权限 其他具体看详情
     * @return true 表示有权限被禁止
     */
    private fun ispermission(context: Context?, type: Int): Boolean {
        // Each type from 1 to 6 replaces the array; for example, type 4 checks only storage and
        // phone state.
        when (type) {
            1 ->
                //启动
                permissionItems = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
                )
            2 ->
                //签到界面
                permissionItems = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE
                )
            3 ->
                //其他界面
                permissionItems = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            4 -> permissionItems = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
            5 -> permissionItems = arrayOf(Manifest.permission.READ_PHONE_STATE)
            6 -> permissionItems = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            else -> {
            }
        }
        // If permissionItems is still null, this is false and no request is made.
        val lacks = lacksPermissions(context, permissionItems)
        if (lacks) {//有需要被同意的权限
            // Requests the whole group, already granted ones included, so the grantResults later
            // handed to permissionsResult cover the entire array; the context must be an Activity
            // or the cast throws.
            ActivityCompat.requestPermissions(
                context as Activity,
                permissionItems as Array<String>, 1
            )
        }
        return lacks
    }

    /**
     * 判断是否缺少权限
     */
    private fun lacksPermissions(
        context: Context?,
        permissions: Array<String>?
    ): Boolean {
        if (permissions == null) return false

        // Returns at the first missing permission, without checking the rest.
        permissions.forEach {
            if (lacksPermission(context, it)) {
                //只要有一个权限没有被授予, 则直接返回 true
                return true
            }
        }
        return false
    }

    /**
     * 判断是否缺少某个权限
     */
    private fun lacksPermission(context: Context?, permission: String): Boolean {
        // A null context makes this cast throw.
        return ContextCompat.checkSelfPermission(
            context as Context,
            permission
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * 权限状态回调 只要拒绝了权限，都会弹出对话框
     *
     * @param grantResults
     * @return true 代表同意此次申请的所有权限
     */
    fun permissionsResult(
        context: Context,
        grantResults: IntArray,
        type: Int
    ): Boolean {
        var hasAllGranted = true
        // An empty result array leaves hasAllGranted true, so no dialog is shown.
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = false
            }
        }
        if (!hasAllGranted) {//权限被拒绝了，或者跳弹框了
            displayViewDialog(context, type)
        }
        return hasAllGranted
    }

    /**
     * 提示信息
     */
    private fun displayViewDialog(context: Context, type: Int) {
        val mBuilder = AlertDialog.Builder(context)
        val alertDialog = mBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        val window = alertDialog.window
        // Set after show(), once the dialog has built its own window content, so this layout
        // replaces it.
        window!!.setContentView(R.layout.dialog_perssion)
        // All four views use this stored size minus 3; for example, a stored 18 gives 15.
        val mValue = AssignShared.fetchFloatShared(context.applicationContext, 1)
        val dialogTitle = window.findViewById<TextView>(R.id.title_text)
        val dialogStyle = window.findViewById<TextView>(R.id.dialog_style_text)
        val dialogOk = window.findViewById<Button>(R.id.dialog_btn_ok)
        val dialogNo = window.findViewById<Button>(R.id.dialog_btn_cancel)
        dialogTitle.textSize = mValue - 3
        dialogStyle.textSize = mValue - 3
        dialogOk.textSize = mValue - 3
        dialogNo.textSize = mValue - 3

        // The message names the permissions to enable in settings for each type; any other type
        // keeps the layout's own text.
        when (type) {
            1 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启存储和位置信息权限，以正常使用相关功能"
            2 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启存储和相机权限，以正常使用相关功能"
            3 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启存储、相机和麦克风权限，以正常使用相关功能"
            4 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启存储权限，以正常使用相关功能"
            5 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启电话权限，以正常使用相关功能"
            6 -> dialogStyle.text = "中山网App需要您在设置-应用-中山网-权限中开启位置信息权限，以正常使用相关功能"
            else -> {
            }
        }
        dialogOk.setOnClickListener {
            alertDialog.dismiss()
            // Both branches build SkipActivityInfoUtil with the same arguments except the final
            // flag, which is true only for the startup group, type 1.
            if (type == 1) {
                SkipActivityInfoUtil(context, 1, null, true)
            } else {
                SkipActivityInfoUtil(context, 1, null, false)
            }
        }
        // Declining on type 1 builds SkipActivityInfoUtil with MainActivity and then finishes the
        // current Activity; for other types declining only closes the dialog.
        dialogNo.setOnClickListener {
            alertDialog.cancel()
            if (type == 1) {
                SkipActivityInfoUtil(context, null, MainActivity::class.java, "MainActivity")
                (context as Activity).finish()
            }
        }
    }
}
