package com.lannevia.webviewdemo.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import com.tencent.smtt.sdk.WebView

/**
 * Root layout of the web screen: a rightward swipe that starts on the page drags the whole screen
 * to the right, and letting go past a third of the width (or flinging right) slides it out and
 * tells the listener, which closes the screen. A shorter swipe slides back.
 */
class SildingFinishLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    interface OnSildingFinishListener {
        fun onSildingFinish()
    }

    private var onSildingFinishListener: OnSildingFinishListener? = null
    private var webView: View? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 4
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var isSilding = false
    private var isFinishing = false
    private var velocityTracker: VelocityTracker? = null
    private var animator: ValueAnimator? = null

    fun setOnSildingFinishListener(listener: OnSildingFinishListener) {
        onSildingFinishListener = listener
    }

    /**
     * The page view: swipes start on it, and none is taken while the page itself can still scroll
     * to the left.
     */
    fun setWebView(webView: View?) {
        this.webView = webView
    }

    private fun down(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        lastX = ev.x
        trackVelocity(ev, true)
    }

    // A mostly rightward drag past the touch slop, begun on the page, while the page can't scroll left
    private fun swipeStarts(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        return dx > touchSlop && dx > Math.abs(ev.y - downY) * 2 && startsOnPage() && !pageCanScrollLeft()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isFinishing) return true
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down(ev)
                isSilding = false
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(ev, false)
                if (swipeStarts(ev)) {
                    isSilding = true
                    lastX = ev.x
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> recycleTracker()
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isFinishing) return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Reached only when no child took the touch.
                down(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(event, false)
                if (!isSilding && swipeStarts(event)) {
                    isSilding = true
                }
                if (isSilding) {
                    // Content follows the finger, never left of its resting place.
                    val target = Math.min(0, scrollX - (event.x - lastX).toInt())
                    scrollTo(target, 0)
                }
                lastX = event.x
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                trackVelocity(event, false)
                var velocity = 0f
                velocityTracker?.let {
                    it.computeCurrentVelocity(1000)
                    velocity = it.xVelocity
                }
                recycleTracker()
                if (isSilding) {
                    isSilding = false
                    val dragged = -scrollX
                    if (event.actionMasked == MotionEvent.ACTION_UP &&
                        (dragged > width / 3 || (velocity > minFlingVelocity && dragged > touchSlop))) {
                        slideOut()
                    } else {
                        slideBack()
                    }
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun startsOnPage(): Boolean {
        val page = webView ?: return true
        if (page.visibility != View.VISIBLE) return false
        val rect = Rect()
        page.getHitRect(rect)
        // The hit rect is in this layout's coordinates only for a direct child; for deeper views
        // the page's place is found through its offsets.
        if (page.parent !== this) {
            rect.set(0, 0, page.width, page.height)
            offsetDescendantRectToMyCoords(page, rect)
        }
        return rect.contains(downX.toInt(), downY.toInt())
    }

    private fun pageCanScrollLeft(): Boolean {
        val page = webView ?: return false
        val inner = (page as? WebView)?.view ?: page
        return inner.canScrollHorizontally(-1)
    }

    private fun trackVelocity(ev: MotionEvent, reset: Boolean) {
        if (reset) recycleTracker()
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
    }

    private fun recycleTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun slideOut() {
        isFinishing = true
        animateTo(-width) {
            onSildingFinishListener?.onSildingFinish()
        }
    }

    private fun slideBack() {
        animateTo(0, null)
    }

    private fun animateTo(targetX: Int, end: (() -> Unit)?) {
        animator?.cancel()
        val anim = ValueAnimator.ofInt(scrollX, targetX)
        anim.duration = 250
        anim.addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scrollTo(targetX, 0)
                end?.invoke()
            }
        })
        animator = anim
        anim.start()
    }
}
