/*
 * Builds xUtils image options from the constructor values and binds the url's image into the view,
 * with the placeholder shown while loading, on failure and for an empty url; a null view does
 * nothing.
 */
package com.lannevia.webviewdemo.util

import android.widget.ImageView
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * 图片加载：把 url 的图片按指定大小加载到 imageView，加载中和加载失败时显示 placeholder
 * @param width,height 目标大小(px)，0 表示按控件大小
 * @param radius 圆角(dp)
 */
class ImageLoadUtil(
    private val imageView: ImageView?,
    private val url: String?,
    private val placeholder: Int,
    private val width: Int,
    private val height: Int,
    private val radius: Int
) {
    fun loadImage() {
        val view = imageView ?: return
        // The radius is given in dp and turned into pixels here, e.g. 8dp at density 3 gives 24px.
        val builder = ImageOptions.Builder()
            .setLoadingDrawableId(placeholder)
            .setFailureDrawableId(placeholder)
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setRadius((radius * view.resources.displayMetrics.density).toInt())
        // If only one side is positive, neither size nor crop is set.
        if (width > 0 && height > 0) {
            builder.setSize(width, height).setCrop(true)
        }
        // An empty url never reaches the loader.
        if (url.isNullOrEmpty()) {
            view.setImageResource(placeholder)
            return
        }
        x.image().bind(view, url, builder.build())
    }
}
