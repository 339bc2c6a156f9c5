/*
 * A ListView with a pull-down header and a pull-up footer. onTouchEvent grows the header's visible
 * height or the footer's bottom margin as the finger drags at either end; on release it starts a
 * refresh or a load-more if the pull passed its threshold, then springs back through the Scroller
 * animated in computeScroll. The list is its own scroll listener, so it can also load more when a
 * scroll brings the footer into view. A refresh or load-more stays in progress until the caller
 * calls stopRefresh or stopLoadMore.
 */
package com.lannevia.webviewdemo.views.newRefreshView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.AbsListView
import android.widget.ListView
import android.widget.Scroller
import android.widget.TextView
import com.lannevia.webviewdemo.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 下拉刷新、上拉加载更多的ListView：顶部XHeaderView，底部XFooterView
 */
class XListView : ListView, AbsListView.OnScrollListener {

    /**
     * 刷新、加载更多的回调
     */
    interface IXListViewListener {
        fun onRefresh()
        fun onLoadMore()
    }

    /**
     * -1 means no previous y; the next event records its rawY, so its delta is zero.
     */
    private var mLastY = -1f
    private lateinit var mScroller: Scroller
    /**
     * Which one computeScroll animates, the header's height or the footer's margin; both share one
     * Scroller, so a new spring-back replaces a running one.
     */
    private var mScrollBack = SCROLL_BACK_HEADER
    private var mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    private var mListener: IXListViewListener? = null

    private lateinit var mHeaderView: XHeaderView
    private var mHeaderHeight = 0 // 松手即刷新的高度
    private var mEnablePullRefresh = true
    private var mPullRefreshing = false

    private lateinit var mFooterView: XFooterView
    private var mEnablePullLoad = true
    private var mEnableAutoLoad = false
    private var mPullLoading = false
    private var mIsLoadMore = true // false: 已显示全部内容，不再加载

    constructor(context: Context) : super(context) {
        initWithContext(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWithContext(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initWithContext(context)
    }

    private fun initWithContext(context: Context) {
        mScroller = Scroller(context, DecelerateInterpolator())
        // The list listens to its own scroll through super; a listener set later with
        // setOnScrollListener replaces this one.
        super.setOnScrollListener(this)

        mHeaderView = XHeaderView(context)
        // The fallback threshold is 60dp, e.g. 180px at density 3.
        mHeaderHeight = measureHeaderHeight(context)
        // Added as non-selectable rows, so position 0 is the header and count - 1 the footer.
        addHeaderView(mHeaderView, null, false)

        mFooterView = XFooterView(context)
        addFooterView(mFooterView, null, false)
        // A tap uses the same guarded start as a pull, so it does nothing while loading, disabled
        // or at the last page.
        mFooterView.setOnClickListener { startLoadMore() }
    }

    /**
     * The header's container starts at height 0, so its natural height is measured on its own.
     */
    private fun measureHeaderHeight(context: Context): Int {
        val content = if (mHeaderView.childCount > 0) mHeaderView.getChildAt(0) else null
        var height = 0
        if (content != null) {
            // UNSPECIFIED lets the content report its natural height instead of its container's
            // zero height.
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            content.measure(spec, spec)
            height = content.measuredHeight
        }
        if (height <= 0) height = (DEFAULT_HEADER_HEIGHT_DP * context.resources.displayMetrics.density).toInt()
        return height
    }

    fun setXListViewListener(listener: IXListViewListener?) {
        mListener = listener
    }

    /**
     * 启用/禁用下拉刷新
     */
    fun setPullRefreshEnable(enable: Boolean) {
        mEnablePullRefresh = enable
        // A header shown by a running refresh stays until stopRefresh collapses it.
        if (!enable && !mPullRefreshing) mHeaderView.visibleHeight = 0
    }

    /**
     * 启用/禁用上拉加载更多；禁用时隐藏底部
     */
    fun setPullLoadEnable(enable: Boolean) {
        mEnablePullLoad = enable
        if (enable) {
            mFooterView.show()
            mFooterView.setBottomMargin(0)
            mFooterView.setState(XFooterView.STATE_NORMAL)
        } else {
            // Disabling drops an in-progress load, so a later stopLoadMore does nothing.
            mPullLoading = false
            mFooterView.setBottomMargin(0)
            mFooterView.hide()
        }
    }

    /**
     * 启用/禁用滑到底部时自动加载
     */
    fun setAutoLoadEnable(enable: Boolean) {
        mEnableAutoLoad = enable
    }

    /**
     * false 表示已到最后一页：不再加载更多；true 恢复加载
     */
    fun setIsLoadMore(isLoadMore: Boolean) {
        // Only the change from last page back to more pages rewrites the footer.
        if (isLoadMore && !mIsLoadMore) {
            // Passing through READY makes the footer rewrite its normal text over the end text.
            mFooterView.setState(XFooterView.STATE_READY)
            mFooterView.setState(XFooterView.STATE_NORMAL)
        }
        mIsLoadMore = isLoadMore
    }

    /**
     * 底部显示“已显示全部内容”
     */
    fun updateText() {
        mFooterView.setTextInfo()
    }

    /**
     * 刷新完成，收起头部
     */
    fun stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false
            mHeaderView.setState(XHeaderView.STATE_NORMAL)
            resetHeaderHeight()
        }
    }

    /**
     * 加载更多完成，恢复底部
     */
    fun stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false
            mFooterView.setBottomMargin(0)
            mFooterView.setState(XFooterView.STATE_NORMAL)
        }
    }

    /**
     * 头部显示最近一次刷新的时间
     */
    fun setRefreshTime() {
        val time = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date())
        mHeaderView.findViewById<TextView>(R.id.head_last_time)?.text = time
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (mLastY == -1f) mLastY = ev.rawY

        // ev.action is compared unmasked, so every action other than DOWN and MOVE, including UP
        // and CANCEL, goes to the release branch.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> mLastY = ev.rawY

            MotionEvent.ACTION_MOVE -> {
                // The pull is damped: a 90px drag moves the header or footer by 90 / 1.8 = 50px.
                val deltaY = ev.rawY - mLastY
                mLastY = ev.rawY
                // Once the header is out, dragging up shrinks it instead of scrolling; the footer
                // works the same way at the bottom.
                if (firstVisiblePosition == 0 && (mHeaderView.visibleHeight > 0 || deltaY > 0)) {
                    // 顶部：拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO)
                } else if (lastVisiblePosition == count - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 底部：拉出底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO)
                }
            }

            else -> {
                // 松手
                mLastY = -1f
                // The refresh starts before the reset, so resetHeaderHeight sees mPullRefreshing
                // and stops at mHeaderHeight instead of 0.
                if (firstVisiblePosition == 0) {
                    if (mEnablePullRefresh && mHeaderView.visibleHeight > mHeaderHeight) {
                        startRefresh()
                    }
                    resetHeaderHeight()
                }
                if (lastVisiblePosition == count - 1) {
                    // A footer margin over 50px starts loading; either way the margin then springs
                    // back to 0.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore()
                    }
                    resetFooterHeight()
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun updateHeaderHeight(delta: Float) {
        if (!mEnablePullRefresh) return
        mHeaderView.visibleHeight = delta.toInt() + mHeaderView.visibleHeight
        if (!mPullRefreshing) {
            // Outside a refresh the header shows ready only above the threshold, e.g. 101px over
            // 100px.
            if (mHeaderView.visibleHeight > mHeaderHeight) {
                mHeaderView.setState(XHeaderView.STATE_READY)
            } else {
                mHeaderView.setState(XHeaderView.STATE_NORMAL)
            }
        }
        // Keeps the list on its first row while the header grows, so the pull doesn't also scroll
        // the content.
        setSelection(0)
    }

    private fun updateFooterHeight(delta: Float) {
        if (!mEnablePullLoad) return
        val height = mFooterView.getBottomMargin() + delta.toInt()
        // The margin moves even at the last page or while loading; only the state text is held
        // back.
        if (mIsLoadMore && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XFooterView.STATE_READY)
            } else {
                mFooterView.setState(XFooterView.STATE_NORMAL)
            }
        }
        mFooterView.setBottomMargin(height)
    }

    /**
     * 头部回弹：刷新中停在头部高度，否则收起
     */
    private fun resetHeaderHeight() {
        val height = mHeaderView.visibleHeight
        if (height == 0) return
        // A refreshing header at or below its full height stays; above it, e.g. 150px over 100px,
        // it springs back by -50 to 100.
        if (mPullRefreshing && height <= mHeaderHeight) return
        val finalHeight = if (mPullRefreshing) mHeaderHeight else 0
        mScrollBack = SCROLL_BACK_HEADER
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION)
        invalidate()
    }

    private fun resetFooterHeight() {
        val bottomMargin = mFooterView.getBottomMargin()
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION)
            invalidate()
        }
    }

    private fun startRefresh() {
        if (mPullRefreshing) return
        mPullRefreshing = true
        mHeaderView.setState(XHeaderView.STATE_REFRESHING)
        mListener?.onRefresh()
    }

    private fun startLoadMore() {
        // These guards turn repeated triggers from taps, releases and scroll callbacks into one
        // onLoadMore until stopLoadMore.
        if (!mEnablePullLoad || !mIsLoadMore || mPullLoading) return
        mPullLoading = true
        mFooterView.setState(XFooterView.STATE_LOADING)
        mListener?.onLoadMore()
    }

    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeaderView.visibleHeight = mScroller.currY
            } else {
                mFooterView.setBottomMargin(mScroller.currY)
            }
            // Each frame posts another redraw until computeScrollOffset returns false.
            postInvalidate()
        }
        super.computeScroll()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        mScrollState = scrollState
        // Reaching idle checks once more, covering a fling that stops with the footer in view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) autoLoad()
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Layout passes also report here; only a scroll by the user (or its fling) loads.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) autoLoad()
    }

    /**
     * 自动加载：列表有内容、已离开顶部且底部已出现时加载更多
     */
    private fun autoLoad() {
        // Not while the header is pulled out: that drag is a pull to refresh.
        if (!mEnableAutoLoad || mHeaderView.visibleHeight > 0) return
        // count includes the header and footer rows, so a count of 2 means no items.
        val hasItems = count > headerViewsCount + footerViewsCount
        // A list shorter than the screen shows its footer at the top; a drag there is not a scroll to the end.
        if (hasItems && lastVisiblePosition == count - 1 && canScrollVertically(-1)) startLoadMore()
    }

    companion object {
        private const val SCROLL_BACK_HEADER = 0
        private const val SCROLL_BACK_FOOTER = 1
        private const val SCROLL_DURATION = 400 // 回弹时间 ms
        private const val PULL_LOAD_MORE_DELTA = 50 // 上拉超过该距离(px)松手加载更多
        private const val OFFSET_RADIO = 1.8f // 拖动阻尼
        private const val DEFAULT_HEADER_HEIGHT_DP = 60
    }
}
