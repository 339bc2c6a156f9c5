/*
 * A ViewPager that switches whether a given parent may intercept its touches. A touch that starts
 * within 50 px of the pager's left edge lets the parent intercept. Lifting the finger blocks
 * parent interception again. If setNestedpParent is never called, it behaves as a plain ViewPager.
 */
package com.lannevia.webviewdemo.util.viewpageUtil

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

class DecoratorViewPager : ViewPager {
    private var mContext: Context? = null
    //父窗口
    private var nestedParent: ViewGroup? = null
    private var mPosition: Int = 0
    constructor(context: Context) : super(context) {
        mContext = context

    }
    constructor(context:Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    fun setNestedpParent(parent: ViewGroup) {
        nestedParent = parent
    }

    /**
     * Both overrides pass straight to ViewPager; the edge handling is only in onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    private var start_x: Float = 0f
    private var end_x: Float = 0f
    private var start_y: Float = 0f
    private var end__y: Float = 0f
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN ->{
                start_x = ev.getX();
                start_y = ev.getY();
                // getX is in pixels relative to this view, so 50 means 50 px from the pager's own
                // left edge, not 50 dp.
                if (start_x < 50) {
                    // 按下位置靠近左边缘时，允许父控件拦截事件
                    setDisallow(false);
                }
            }
            MotionEvent.ACTION_UP ->{
                // Once the finger lifts, the parent is again asked not to intercept.
                setDisallow(true)
            }
        }
        return super.onTouchEvent(ev)
    }
    /**
     * 设置父容器的拦截事件
     *
     * @param isScroll
     * 是否禁止父容器拦截
     */
    private fun setDisallow(isScroll: Boolean) {
        // true asks the parent not to intercept; false allows it.
        if (null != nestedParent) {

            nestedParent!!.requestDisallowInterceptTouchEvent(isScroll)
        }
    }
    /**
     * Stores the given position in mPosition and returns nothing.
     */
    fun getPosition(position: Int){
        this.mPosition = position
    }
}
