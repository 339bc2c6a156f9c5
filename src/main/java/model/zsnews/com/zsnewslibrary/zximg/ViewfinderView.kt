/*
 * Draws a scan viewfinder. Each onDraw recomputes a centred square from the view's size, shades
 * the four bands around it, paints two bars at each corner and draws a laser line. It then
 * schedules the next frame 30 ms later. laserY is the only state kept from one frame to the next.
 */
package model.zsnews.com.zsnewslibrary.zximg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import model.zsnews.com.zsnewslibrary.R

/**
 * 扫描框: darkens the preview around a centred square and draws its corners and a moving laser line.
 */
class ViewfinderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskColor = ContextCompat.getColor(context, R.color.viewfinder_mask)
    private val frameColor = ContextCompat.getColor(context, R.color.viewfinder_frame)
    private val laserColor = ContextCompat.getColor(context, R.color.viewfinder_laser)
    private val frame = Rect()
    private var laserY = 0

    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height
        if (w == 0 || h == 0) return
        // The square's side is three fifths of the shorter dimension. For a 1080 by 1920 view that
        // is 648, which puts the frame at left 216, top 636, right 864 and bottom 1284.
        val side = minOf(w, h) * 3 / 5
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        paint.color = maskColor
        canvas.drawRect(0f, 0f, w.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), w.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(0f, frame.bottom.toFloat(), w.toFloat(), h.toFloat(), paint)

        paint.color = frameColor
        val len = side / 8f
        val t = side / 60f + 2f
        val l = frame.left.toFloat()
        val r = frame.right.toFloat()
        val tp = frame.top.toFloat()
        val b = frame.bottom.toFloat()
        canvas.drawRect(l, tp, l + len, tp + t, paint)
        canvas.drawRect(l, tp, l + t, tp + len, paint)
        canvas.drawRect(r - len, tp, r, tp + t, paint)
        canvas.drawRect(r - t, tp, r, tp + len, paint)
        canvas.drawRect(l, b - t, l + len, b, paint)
        canvas.drawRect(l, b - len, l + t, b, paint)
        canvas.drawRect(r - len, b - t, r, b, paint)
        canvas.drawRect(r - t, b - len, r, b, paint)

        paint.color = laserColor
        // The laser starts at the frame's top and moves 6 pixels a frame. It restarts once it is
        // past bottom minus 4. With top 636 and bottom 1284 it reaches 1284 after 108 steps, about
        // 3.2 seconds of frames, and the next frame resets it.
        laserY = if (laserY < frame.top || laserY > frame.bottom - 4) frame.top else laserY + 6
        canvas.drawRect(l + t, laserY.toFloat(), r - t, laserY + 3f, paint)
        postInvalidateDelayed(30L, frame.left, frame.top, frame.right, frame.bottom)
    }
}
