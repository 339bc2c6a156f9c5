package com.lannevia.webviewdemo.util

import android.content.Context
import android.os.Build
import org.xutils.http.RequestParams

/**
 * 每个请求携带的头信息：平台、系统版本、机型，以及本机保存的App版本、设备号和token
 */
object HttpsAddHeader {
    fun addHeaderInfo(params: RequestParams, context: Context?) {
        // setHeader replaces a header of the same name, so a reused RequestParams keeps one copy.
        params.setHeader("platform", "android")
        params.setHeader("osVersion", Build.VERSION.RELEASE ?: "")
        params.setHeader("model", Build.MODEL ?: "")
        if (context == null) return
        params.setHeader("appVersion", AssignShared.fetchStringShared(context, 2) ?: "")
        // Slot 18 holds the device hash from getDeviceId_2; slot 11 (getVersionName) is the fallback.
        var deviceId = AssignShared.fetchStringShared(context, 18)
        if (deviceId.isNullOrEmpty()) deviceId = AssignShared.fetchStringShared(context, 11)
        params.setHeader("deviceId", deviceId ?: "")
        val token = AssignShared.fetchStringShared(context, 4)
        if (!token.isNullOrEmpty()) params.setHeader("token", token)
    }
}
