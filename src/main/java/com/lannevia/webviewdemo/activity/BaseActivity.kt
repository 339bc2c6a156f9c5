/*
 * Adds analytics page tracking and device-setup helpers to an Activity base class. onResume and
 * onPause bracket each visible period with MobclickAgent page start and end calls. getDisplay_2,
 * getDeviceId_2 and getVersionName each read display, telephony or package data, derive values
 * from it and save them in numbered AssignShared slots. It also drops orientation requests on API
 * 26, offers fixOrientation for that version, and finishes the activity when back is pressed.
 */
package com.lannevia.webviewdemo.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.KeyEvent
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.MD5
import com.lannevia.webviewdemo.util.PixelConversionUtil
import com.umeng.analytics.MobclickAgent
import java.util.Date
import java.util.UUID

@SuppressLint("Registered")
open class BaseActivity : Activity() {
    override fun onResume() {
        super.onResume()
        // The page name is a literal, so every subclass is reported under this same name.
        MobclickAgent.onPageStart("BaseActivity")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("BaseActivity")
        MobclickAgent.onPause(this)
    }

    /**
     * Saves width, height and a 10dp margin in int slots 1, 2 and 4, then sizes text from the
     * shorter side. For 1080x1920 portrait, fontSize = 1080/25 = 43 by integer division, the theme
     * size converts 1080/30 = 36, and the height size converts 143.9964. These go to int slot 3
     * and float slots 1 to 3.
     */
    fun getDisplay_2() {
        val wm = this.windowManager
        val width = wm.defaultDisplay.width
        val height = wm.defaultDisplay.height
        val margin = PixelConversionUtil.dip2px(applicationContext, 10f)
        AssignShared.saveIntShared(applicationContext, width, 1)
        AssignShared.saveIntShared(applicationContext, height, 2)
        AssignShared.saveIntShared(applicationContext, margin, 4)

        var textSize = 0f
        var textSizeTheme = 0f
        var textHeightSize = 0f
        val fontSize: Int
        if (width > height) {
            fontSize = height / 25
            textSize = PixelConversionUtil.px2sp(applicationContext, fontSize.toFloat())
            textSizeTheme = PixelConversionUtil.px2sp(applicationContext, (height / 30).toFloat())
            textHeightSize = PixelConversionUtil.px2sp(applicationContext, (height * 13.333 / 100).toFloat())
        } else {
            fontSize = width / 25
            textSize = PixelConversionUtil.px2sp(applicationContext, fontSize.toFloat())
            textSizeTheme = PixelConversionUtil.px2sp(applicationContext, (width / 30).toFloat())
            textHeightSize = PixelConversionUtil.px2sp(applicationContext, (width * 13.333 / 100).toFloat())
        }

        AssignShared.saveIntShared(applicationContext, fontSize, 3)
        AssignShared.saveFloatShared(applicationContext, textSize, 1)
        AssignShared.saveFloatShared(applicationContext, textSizeTheme, 2)
        AssignShared.saveFloatShared(applicationContext, textHeightSize, 3)
    }


    /**
     * Saves in string slot 18 an HMAC-MD5 of a UUID built from hashes of ANDROID_ID, the device id
     * and the SIM serial. Any exception ends the method without saving.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceId_2() {
        try {
            val telephonyManager = baseContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val tmDevice = telephonyManager.deviceId
            // String concatenation turns a null serial into the text "null" here instead of
            // failing.
            val tmSerial = "" + telephonyManager.simSerialNumber
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            // The ANDROID_ID hash fills the high 64 bits. The device-id hash fills the upper half
            // of the low 64 bits, and the serial hash is ORed into the lower half.
            val deviceUuid = UUID(androidId.hashCode().toLong(), tmDevice.hashCode().toLong() shl 32 or tmSerial.hashCode().toLong())

            val uniqueId = MD5.stringToHMACMD5(deviceUuid.toString(), "newsapp" + deviceUuid.toString() + "dailyApp" + deviceUuid.toString())
            AssignShared.saveStringShared(applicationContext, uniqueId, 18)
        } catch (e: Exception) {
        }
    }


    /**
     * Saves an HMAC-MD5 of the salted device id, keyed by Contants.md5Keys, in string slot 11,
     * then saves the package versionName in string slot 2.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getVersionName() {
        try {
            val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val imei = try {
                MD5.stringToHMACMD5("newsapp" + tm.deviceId + "appsalt", Contants.md5Keys)
            } catch (e: Exception) {
                // If the device id cannot be read, the current time in milliseconds is hashed
                // instead, so the stored value changes between calls.
                val ts = Date().time
                MD5.stringToHMACMD5("newsapp" + ts + "appsalt", Contants.md5Keys)
            }
            AssignShared.saveStringShared(applicationContext, imei, 11)

            // The outer catch handles only NameNotFoundException, and it skips just the version
            // write, because slot 11 has already been saved by then.
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packInfo.versionName

            AssignShared.saveStringShared(applicationContext, version, 2)
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

    // Orientation requests are ignored on API 26
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    // Resets the activity's declared orientation to unspecified via reflection
    @SuppressLint("PrivateApi", "SoonBlockedPrivateApi")
    fun fixOrientation(): Boolean {
        // Returns true only if the field is found, read and updated on this instance; otherwise
        // the stack trace is printed and false is returned.
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed on key-down by finishing at once, so super never handles it; other keys
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onDestroy() {
        super.onDestroy()
    }
}
