/*
 * Builds a pull-down header whose inflated refresh_head container starts at height 0 and is grown
 * through visibleHeight as the user drags, with gravity BOTTOM keeping the container at the
 * header's lower edge. setState switches the label between the normal, ready and refreshing
 * strings and shows the refreshing indicator from a ViewStub, inflating it on the first refreshing
 * state and only toggling its visibility after that. mState keeps the previous state so the ready
 * text is set only when the header first enters STATE_READY.
 */
package com.lannevia.webviewdemo.views.newRefreshView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.lannevia.webviewdemo.R

/**
 * @ClassName 下拉刷新头部View
 */
class XHeaderView : LinearLayout {
    private var mIsFirst = false

    /**
     * 获取当前的头部View的高度
     * @return
     */
    /**
     * 设置头部View当前的显示高度
     * @param height
     */
    var visibleHeight: Int
        get() = mContainer?.layoutParams?.height as Int
        set(height) {
            var height = height
            // Heights below zero are clamped, e.g. a drag that yields -15 sets the height to 0.
            if (height < 0) height = 0
            // Edits the LinearLayout params the container was added with in initView, which start
            // with height 0.
            val lp = mContainer?.layoutParams as LayoutParams
            lp.height = height
            mContainer?.layoutParams = lp
        }
    private var mContainer // 容器
            : LinearLayout? = null
    private var refreshingView: ViewStub? = null
    private var refreshStateTextView // 下拉刷新文本描述
            : TextView? = null
    /**
     * Marks whether the ViewStub is still uninflated; inflate may run only once, so later
     * refreshing states just change its visibility.
     */
    private var isFirst = true

    private var mState = STATE_NORMAL

    /**
     * 设置该刷新header的状态
     * @param state
     */
    fun setState(state: Int) {
        if (state == mState && mIsFirst) {
            mIsFirst = true
            return
        }
        if (state == STATE_REFRESHING && isFirst == true) {
            isFirst = false
            refreshingView?.inflate()
        } else if (state == STATE_REFRESHING) {
            refreshingView?.visibility = View.VISIBLE
        } else {
            refreshingView?.visibility = View.GONE
        }
        if (state == STATE_NORMAL) {
            refreshStateTextView?.setText(R.string.refresh_text_2)
        } else if (state == STATE_READY) {
            // Sets the text only on entering READY from another state, so repeated READY calls
            // during a drag do not reset it.
            if ((mState != STATE_READY)) {
                refreshStateTextView?.setText(R.string.refresh_text_5)
            }
        } else if (state == STATE_REFRESHING) {
            refreshStateTextView?.setText(R.string.refresh_text_6)
        }
        mState = state
    }

    /**
     * 构造方法
     *
     * @param context
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    /**
     * 初始化
     *
     * @param context
     */
    private fun initView(context: Context) {
        // 初始情况，设置高度为0
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0
        )
        // 下拉刷新布局
        mContainer = LayoutInflater.from(context).inflate(R.layout.refresh_head, null) as LinearLayout
        addView(mContainer, lp) // 添加头部刷新布局
        // Aligns the container to the bottom of the header.
        gravity = Gravity.BOTTOM
        // 控件关联
        refreshingView = findViewById<ViewStub>(R.id.refreshing_icon)
        refreshStateTextView = findViewById<TextView>(R.id.state_tv)
    }

    companion object {
        val STATE_NORMAL: Int = 0 // 没有刷新操作,下拉拖动但未超过指定高度的状态
        val STATE_READY: Int = 1 // 下拉拖动超过指定高度后，松手后的状态
        val STATE_REFRESHING: Int = 2 // 正在刷新操作的状态
    }
}
