/*
 * Base for screens that hold fragments. Each resume and pause is reported to the Umeng analytics
 * agent, and orientation requests are dropped on API 26. fixOrientation lets a subclass clear the
 * orientation the activity was declared with before setup.
 */
package com.lannevia.webviewdemo.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.support.v4.app.FragmentActivity
import com.umeng.analytics.MobclickAgent

/**
 * BaseActivity's screen helpers for the screens that hold fragments.
 */
@SuppressLint("Registered")
open class BaseFragmentActivity : FragmentActivity() {
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // Orientation requests are ignored on API 26, as in BaseActivity
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // An exact match, so API 27 and later still pass requests on to super.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    // Resets the activity's declared orientation to unspecified via reflection
    @SuppressLint("PrivateApi", "SoonBlockedPrivateApi")
    fun fixOrientation(): Boolean {
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            // A missing field or a value of another type throws, which the catch turns into a
            // false result.
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            // Only the access flag is put back; the new orientation stays on the activity's
            // ActivityInfo.
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
