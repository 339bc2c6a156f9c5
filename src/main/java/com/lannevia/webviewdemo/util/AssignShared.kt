/*
 * Persists and reads small app settings in SharedPreferences, where an integer status code chosen
 * by the caller selects which preferences file and key a value goes to. Each value type has a save
 * method and a fetch method that share one numbering, so a value saved with a code must be read
 * back with the same code through the fetch method of the same type. The numbers overlap between
 * types but address different keys. Five files are used: most keys live in "otherInfo", while
 * "zxingInfoItem", "newsInfo", "isFirst2" and "isFirst3" each hold one key, and every file is
 * opened with MODE_PRIVATE.
 */
package com.lannevia.webviewdemo.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("NewApi")
object AssignShared {

    /**
     * 保存字符型内容
     */
    fun saveStringShared(activity: Context?, info: String?, status: Int) {
        // A status with no branch here (5, 6, 7, 9, 14 or 15, for example) writes nothing, and a
        // null context skips the write through the safe calls. Each branch commits with apply,
        // which updates the in-memory values at once and writes to disk in the background, so a
        // fetch right after the save sees the new value. Passing null as info removes the key, so
        // a later fetch with the same code returns "".
        when (status) {
            // Code 1 goes to its own file, zxingInfoItem, and code 13 goes to newsInfo; every
            // other string code uses otherInfo.
            1 -> activity
                ?.getSharedPreferences("zxingInfoItem", Context.MODE_PRIVATE)?.edit()
                ?.putString("zxingInfo", info)?.apply()
            2 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("appVerson", info)?.apply()
            3 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("newVersonInfo", info)?.apply()
            4 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("token", info)?.apply()
            8 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("webLink", info)?.apply()
            10 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("deviceIdXG", info)?.apply()
            // Codes 11 and 18 both write the deviceId key in otherInfo, so either one overwrites
            // what the other stored, and fetching with 11 or 18 returns the same value.
            11 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("deviceId", info)?.apply()
            12 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("appNames", info)?.apply()
            13 -> activity
                ?.getSharedPreferences("newsInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("newsColumn", info)?.apply()
            16 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("versionCode", info)?.apply()
            17 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("picUrl", info)?.apply()
            18 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("deviceId", info)?.apply()
            19 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("deviceNews", info)?.apply()
            20 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putString("welcomeUrl", info)?.apply()
        }
    }

    /**
     * 保存Boolean型数据
     */
    fun saveBooleanShared(activity: Context?, info: Boolean, status: Int) {
        // Same pattern for booleans: unmatched codes such as 4, 5 or 6, or a null context, write
        // nothing.
        when (status) {
            1 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("isRightScroll", info)?.apply()
            2 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("Test", info)?.apply()
            3 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("isLoad", info)?.apply()
            // Codes 7 and 8 each keep their flag in a file named after the key, separate from
            // otherInfo.
            7 -> activity
                ?.getSharedPreferences("isFirst2", Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("isFirst2", info)?.apply()
            8 -> activity
                ?.getSharedPreferences("isFirst3", Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("isFirst3", info)?.apply()
        }
    }

    /**
     * 保存Float型数据
     */
    fun saveFloatShared(activity: Context?, info: Float, status: Int) {
        // Wrapping the branches in let skips them all for a null context, the same effect the
        // other save methods get from chaining safe calls.
        activity?.let {
            when (status) {
                1 -> it.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)
                    ?.edit()?.putFloat("titleTextsize", info)?.apply()
                2 -> it.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)
                    ?.edit()?.putFloat("descTextsize", info)?.apply()
                3 -> it.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)
                    ?.edit()?.putFloat("titleTextsize1", info)?.apply()
            }
        }
    }

    /**
     * 保存Int型数据
     */
    fun saveIntShared(activity: Context?, info: Int, status: Int) {
        // Int codes 1 to 4, 6 and 7 have branches; code 5 and any other value are ignored.
        when (status) {
            1 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("screenWidth", info)?.apply()
            2 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("screenHeight", info)?.apply()
            3 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("textSizePx", info)?.apply()
            4 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("imageMarginsDp", info)?.apply()
            6 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("menuWidth", info)?.apply()
            7 -> activity
                ?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.edit()
                ?.putInt("countdown", info)?.apply()
        }
    }

    /**
     * 获取String型内容
     */
    fun fetchStringShared(activity: Context?, status: Int): String? {
        // Returns the stored string, or "" when the key was never written or was removed. A null
        // context makes a matched branch return null, so callers must handle both null and "".
        when (status) {
            1 -> return activity?.getSharedPreferences("zxingInfoItem", Context.MODE_PRIVATE)?.getString("zxingInfo", "")
            2 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("appVerson", "")
            3 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("newVersonInfo", "")
            4 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("token", "")
            8 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("webLink", "")
            10 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("deviceIdXG", "")
            11 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("deviceId", "")
            12 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("appNames", "")
            13 -> return activity?.getSharedPreferences("newsInfo", Context.MODE_PRIVATE)?.getString("newsColumn", "")
            16 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("versionCode", "")
            17 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("picUrl", "")
            // Reads the same deviceId key as code 11.
            18 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("deviceId", "")
            19 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("deviceNews", "")
            20 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getString("welcomeUrl", "")
        }
        // Unmatched codes return "" without touching preferences, even when the context is null.
        return ""
    }

    /**
     * 获取Boolean型内容
     */
    fun fetchBooleanShared(activity: Context?, status: Int): Boolean {
        // An unset key reads as true, so a flag such as isFirst2 stays true until code 7 saves
        // false. For a matched code, a null context makes the safe-call chain yield null, and the
        // cast to Boolean then throws, so callers need a non-null context. An unmatched code
        // returns true without using the context.
        when (status) {
            1 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getBoolean("isRightScroll", true) as Boolean
            2 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getBoolean("Test", true) as Boolean
            3 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getBoolean("isLoad", true) as Boolean
            7 -> return activity?.getSharedPreferences("isFirst2", Context.MODE_PRIVATE)?.getBoolean("isFirst2", true) as Boolean
            8 -> return activity?.getSharedPreferences("isFirst3", Context.MODE_PRIVATE)?.getBoolean("isFirst3", true) as Boolean
        }
        // Unmatched codes share the true default that the stored keys use when unset.
        return true
    }

    /**
     * 获取Float型内容
     */
    fun fetchFloatShared(activity: Context?, status: Int): Float {
        // Unset keys read as 0f, so a titleTextsize of 0f means nothing was saved. As with
        // booleans, a matched code with a null context throws at the cast to Float, while an
        // unmatched code returns 0f.
        when (status) {
            1 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getFloat("titleTextsize", 0f) as Float
            2 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getFloat("descTextsize", 0f) as Float
            3 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getFloat("titleTextsize1", 0f) as Float
        }
        return 0f
    }

    /**
     * 获取Int型数据
     */
    fun fetchIntShared(activity: Context?, status: Int): Int {
        // Unset keys read as 0, so a screenWidth of 0 means nothing was saved yet. A matched code
        // with a null context throws at the cast to Int.
        when (status) {
            1 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("screenWidth", 0) as Int
            2 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("screenHeight", 0) as Int
            3 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("textSizePx", 0) as Int
            4 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("imageMarginsDp", 0) as Int
            6 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("menuWidth", 0) as Int
            7 -> return activity?.getSharedPreferences("otherInfo", Context.MODE_PRIVATE)?.getInt("countdown", 0) as Int
        }
        // Unmatched codes such as 5 fall through to this 0 without touching preferences.
        return 0
    }
}
