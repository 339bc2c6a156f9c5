/*
 * Draws a rectangular border in borderColor around the TextView, on top of the text drawn by
 * TextView.
 */
package com.lannevia.webviewdemo.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import com.lannevia.webviewdemo.R

/**
 * 带边框的TextView，边框颜色由 borderColor 设置（xml属性 app:borderColor）
 */
class TextViewBorder : TextView {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 边框颜色；未设置时与文字颜色相同
     */
    var borderColor: Int = 0
        set(color) {
            // Setting the colour redraws the view, so a change from code shows at once.
            field = color
            invalidate()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewBorder, defStyle, 0)
        // Without the XML attribute the border takes the text colour current at construction;
        // later text-colour changes don't update it.
        borderColor = a.getColor(R.styleable.TextViewBorder_borderColor, currentTextColor)
        a.recycle()
        paint.style = Paint.Style.STROKE
        // The stroke is one dp but at least one pixel: density 3 gives 3px, inset 1.5px on each
        // side in onDraw.
        paint.strokeWidth = Math.max(1f, resources.displayMetrics.density)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = borderColor
        // The stroke is centred on the path, so inset by half its width to keep it inside the view.
        val half = paint.strokeWidth / 2
        canvas.drawRect(half, half, width - half, height - half, paint)
    }
}
