/*
 * Builds a pull-up footer that inflates the load_more layout into itself and switches between a
 * prompt text and a loading indicator held in a ViewStub. setState records the last state in
 * mState, inflates the stub the first time loading is requested and afterwards only toggles its
 * visibility. normal, loading, setTextInfo, hide and show change the same views directly without
 * updating mState, so a later setState with an unchanged state is still skipped.
 */
package com.lannevia.webviewdemo.views.newRefreshView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.lannevia.webviewdemo.R

class XFooterView : LinearLayout {
    private var mLayout: View? = null
    private var loadingView: ViewStub? = null
    private var loadstate_tv1: TextView? = null
    /**
     * Guards the stub: ViewStub.inflate may run only once, so the first loading state inflates it
     * and later ones only set its visibility.
     */
    private var isFirst = true

    fun setBottomMargin(margin: Int) {
        // Negative margins are ignored and leave the current margin in place.
        if (margin < 0) return
        val lp = mLayout?.getLayoutParams() as LayoutParams
        lp.bottomMargin = margin
        mLayout?.setLayoutParams(lp)
    }

    fun getBottomMargin(): Int {
        val lp = mLayout?.getLayoutParams() as LayoutParams
        return lp.bottomMargin
    }

    private var mState = STATE_NORMAL

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated without a parent, so its params are set next; setBottomMargin, hide and show
        // later cast and edit these same LinearLayout params.
        mLayout = LayoutInflater.from(context).inflate(R.layout.load_more, null)
        mLayout?.setLayoutParams(
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        addView(mLayout)
        loadingView = findViewById<ViewStub>(R.id.loading_icon)
        loadstate_tv1 = findViewById<TextView>(R.id.loadstate_tv)


    }

    fun setState(state: Int) {
        // Repeating the current state does nothing, e.g. two STATE_LOADING calls in a row leave
        // the texts and indicator untouched.
        if (state == mState) return

        if (state == STATE_LOADING && isFirst == true) {
            isFirst = false
            loadingView?.inflate()
        } else if (state == STATE_LOADING) {
            loadingView?.setVisibility(View.VISIBLE)
        } else {
            loadingView?.setVisibility(View.GONE)
        }

        if (state == STATE_NORMAL) {
            loadstate_tv1?.setText("上拉加载更多")
        } else if (state == STATE_READY) {
            if (mState != STATE_READY) {
                loadstate_tv1?.setText("上拉加载更多")
            }
        } else if (state == STATE_LOADING) {
            loadstate_tv1?.setText("正在加载...")
        }
        mState = state
    }

    fun normal() {
        loadstate_tv1?.setVisibility(View.VISIBLE)
        loadingView?.setVisibility(View.GONE)
    }

    fun loading() {
        loadstate_tv1?.setVisibility(View.GONE)
        loadingView?.setVisibility(View.VISIBLE)
    }

    fun hide() {
        val lp = mLayout?.getLayoutParams() as LayoutParams
        lp.height = 0
        mLayout?.setLayoutParams(lp)
    }

    fun show() {
        val lp = mLayout?.getLayoutParams() as LayoutParams
        lp.height = LayoutParams.WRAP_CONTENT
        mLayout?.setLayoutParams(lp)
    }

    fun setTextInfo() {
        loadingView?.setVisibility(View.GONE)
        // Shows the "all content shown" message but leaves mState as it was.
        loadstate_tv1?.setText("已显示全部内容")
    }

    companion object {
        val STATE_NORMAL: Int = 0
        val STATE_READY: Int = 1
        val STATE_LOADING: Int = 2
    }
}
