/*
 * Converts dp and sp to whole pixels, and pixels to sp, using the density or font-scaled density
 * of a context that must not be null.
 */
package com.lannevia.webviewdemo.util

import android.content.Context

/**
 * Converts between dp, sp and pixels with the context's display metrics.
 */
object PixelConversionUtil {
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = context!!.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, so 28px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2sp(context: Context?, pxValue: Float): Float {
        val fontScale = context!!.resources.displayMetrics.scaledDensity
        return pxValue / fontScale + 0.5f
    }

    fun sp2px(context: Context?, spValue: Float): Int {
        val fontScale = context!!.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }
}
