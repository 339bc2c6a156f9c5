/*
 * Builds an auto-scrolling image banner: init inflates the banner layout into this LinearLayout
 * and wires up the pager, then update fills one page view per NewsInfo item, one indicator dot per
 * item, and starts the ImageHandler cycle. MyPageAdapter holds the same pageViews list, so update
 * clears and refills that list before the adapter is created or told to refresh. As pages change,
 * onPageSelected maps the raw pager position back to an item by modulo to move the red dot and the
 * caption. onPageScrollStateChanged pauses the handler while the user drags and reschedules it
 * once the pager is idle. The pages, dots, caption and auto-scroll only take effect when status is
 * 1.
 */
package com.lannevia.webviewdemo.util.viewpageUtil

import android.content.Context
import android.os.Message
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.interfaces.TouchSkipHandler
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.ImageLoadUtil

import java.util.ArrayList

class IniViewPager : LinearLayout, ViewPager.OnPageChangeListener {

    private var adViewPager: DecoratorViewPager? = null //广告栏
    private val pageViews = ArrayList<View>()//View的集合
    private var adapter: MyPageAdapter? = null
    private var group: LinearLayout? = null
    private var mContext: Context? = null
    private var root: RelativeLayout? = null
    private val imageViews = ArrayList<ImageView>()
    /**
     * Number of dots, set from the item count; auto-scroll messages are only sent when it is above
     * 1.
     */
    private var pointCount = 0
    private var imageHandler: ImageHandler? = null // Handler任务类
    private var statue: Int = 0 // 当前广告栏状态
    private var items: ArrayList<NewsInfo>? = null // 消息Bean
    private var pager_view_1: View? = null // 背景遮罩
    private var banner_layout: RelativeLayout? = null //视图总布局
    private var banner_text: TextView? = null // 切换时显示的TextView
    private var indexImg = 0 //当前显示index
    private var indexPage = 0
    private var viewpageHeight: Int = 0
    private var touchSkipHandler: TouchSkipHandler? = null
    /**
     * Pager position that update jumps to. It starts at 99, and onPageSelected sets it to the raw
     * position plus one; with three items, 99 % 3 = 0, so the first item shows first.
     */
    private var indexCurren: Int = 99 // 当前首页广告

    /**
     * Constructor for creating the banner in code.
     */
    constructor(context: Context?) : super(context)

    /**
     * Must run before update and before any page is selected, because those use items with !! and
     * the views looked up here.
     */
    fun init(context: Context?, status: Int, item: ArrayList<NewsInfo>, height: Int) {
        mContext = context
        statue = status
        items = item
        viewpageHeight = height
        val inflater = LayoutInflater.from(mContext)
        root = inflater.inflate(R.layout.banner_layout, null) as RelativeLayout
        pager_view_1 = root?.findViewById(R.id.pager_view_1)
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The banner is made 15 pixels taller than the height given, which is also the image
        // height used below.
        layoutParams.height = viewpageHeight + 15
        root?.layoutParams = layoutParams
        addView(root)
        //准备控件
        adViewPager = root?.findViewById(R.id.banner_viewpager)
        // Page selection and scroll-state changes come back to this view and drive the dots,
        // caption and auto-scroll.
        adViewPager?.setOnPageChangeListener(this)
        // 视图总容器
        banner_layout = root?.findViewById(R.id.banner_layout)
        val fontsize = AssignShared.fetchFloatShared(mContext?.applicationContext,1)
        if (statue == 1) {// 广告页面初始化
            group = root?.findViewById(R.id.banner_point)
            banner_text = root?.findViewById(R.id.banner_text)
            // The caption is drawn 2 smaller than the stored font size.
            banner_text?.setTextSize(fontsize - 2)
        }
    }

    /**
     * 页面更新
     */
    fun update() {
        if (imageHandler == null) {
            // The handler is made once and reused across updates, so later messages target the
            // same pager.
            imageHandler = ImageHandler(adViewPager)
        }
        // pageViews is the list the adapter holds, so it is emptied here and refilled in
        // initPageAdapter rather than replaced.
        pageViews.clear()
        if (statue == 1) {
            banner_layout?.setVisibility(View.VISIBLE)
            banner_text?.setText(items?.get(0)?.post_title)
            //初始化图片资源
            initPageAdapter()
            //绘制底部指示小圆点
            initCirclePoint()
            //  设置当前item
            adViewPager?.setCurrentItem(indexCurren)

            //广告轮播
            if (pointCount > 1) {
                // Queues the first auto-scroll after MSG_DELAY; after a drag,
                // onPageScrollStateChanged queues the next one.
                imageHandler?.let {
                    it.sendEmptyMessageDelayed(it.MSG_UPDATE_IMAGE, it.MSG_DELAY)
                }
            }
        }
    }


    private fun initCirclePoint() {
        group?.removeAllViews()
        //清空imageView
        imageViews.clear()
        if (statue == 1) {
            // Dots follow the real item count, not the doubled page count used for two items.
            pointCount = items!!.size
        }
        for (i in 0 until pointCount) {
            val imageView = ImageView(mContext)
            // Each dot is 30 by 30 pixels; only the first starts red.
            imageView.layoutParams = LinearLayout.LayoutParams(30, 30)
            imageViews.add(imageView)
            if (i == 0) {
                if (statue == 1) {
                    imageViews[i].setBackgroundResource(R.mipmap.red_point)
                }
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.gray_point)
            }
            group?.addView(imageViews[i])
        }
    }

    /**
     * 填充图片数据
     */
    private fun initPageAdapter() {
        if (statue == 1) {
            val pics = items!!.size
            // Two slides get a second set of views: a looping pager shows a page on each side of
            // the current one, and one view can't stand on both.
            for (index in 0 until (if (pics == 2) 4 else pics)) {
                // index % pics reuses items, so with two items the four views show items 0, 1, 0,
                // 1.
                addPageViewsINfo(items!![index % pics].item_small_pic)
            }
        }
        // The adapter is created on the first update only; later updates just notify it, and
        // because its getItemPosition returns POSITION_NONE, every page is rebuilt from the
        // refilled list.
        if (adapter == null) {
            adapter = MyPageAdapter(pageViews, statue)
            adViewPager?.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 添加下一个View
     */
    private fun addPageViewsINfo(picUrl: String) {
        val imageView = ImageView(mContext)
        //调整边界并拉伸填满显示
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // 按16:9计算宽度
        val methodWidth = viewpageHeight * 16 / 9
        val loadImageRefresh = ImageLoadUtil(
                imageView,
                picUrl,
                R.drawable.loadicon_2_1,
                methodWidth,
                viewpageHeight,
                1)
        loadImageRefresh.loadImage()
        // 添加监听器
        imageView.setOnClickListener {
            // indexImg is read when the click happens, so the callback gets the item on screen,
            // not the index this view was built for.
            touchSkipHandler?.onTouchSkipHandler(0, 0, indexImg, statue)
        }
        pageViews.add(imageView)
    }

    override fun onPageScrollStateChanged(state: Int) { //滑动状态改变时
        if (statue == 1) {
            if (pointCount > 1) {
                when (state) {
                // 开始拖动时
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        // Dragging pauses the auto-scroll with MSG_KEEP_SILENT; going idle posts a
                        // new delayed MSG_UPDATE_IMAGE, so scrolling resumes only after the user
                        // lets go.
                        imageHandler?.let {
                            // 暂停自动轮播
                            it.sendEmptyMessage(it.MSG_KEEP_SILENT)
                        }
                    }
                    ViewPager.SCROLL_STATE_SETTLING -> Unit
                // 滑动停止时，重新延迟轮播
                    ViewPager.SCROLL_STATE_IDLE -> imageHandler?.let {
                        // 发送一个继续滑动命令
                        it.sendEmptyMessageDelayed(it.MSG_UPDATE_IMAGE, it.MSG_DELAY)
                    }
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { //当滑动时调用
    }

    override fun onPageSelected(position: Int) { //当某个界面被选中时
        var pos = position
        if (items!!.size > 0) {
            // 设置当前显示的模块圆点
            if (statue == 1) {
                // Stored before the modulo, so a later update resumes at the raw pager position
                // after this one.
                indexCurren = pos + 1
                if (pointCount > 1) {
                    // A pending MSG_UPDATE_IMAGE is removed first; MSG_PAGE_CHANGED then carries
                    // the raw position in arg1.
                    imageHandler?.let {
                        // 取消待发送的轮播消息
                        if (it.hasMessages(it.MSG_UPDATE_IMAGE)) {
                            it.removeMessages(it.MSG_UPDATE_IMAGE)
                        }
                    }
                    // 通知页面已切换
                    imageHandler?.sendMessage(Message.obtain(imageHandler!!, imageHandler!!.MSG_PAGE_CHANGED, pos, 0))
                }
                // Maps the raw position to an item: with three items, position 100 gives dot and
                // caption index 1.
                pos %= pointCount
                // 设置选中
                setImageBackground(pos)
                // 设置底部文字
                banner_text?.setText(items?.get(pos)?.post_title)
            }
            // Outside status 1, pos stays the raw pager position.
            indexPage = pos
            indexImg = pos
        }
    }

    /**
     * 设置选中的tip的背景
     */
    private fun setImageBackground(selectItems: Int) {
        // Every dot is reset each time, so only the selected one is red.
        for (i in 0 until pointCount) {
            if (i == selectItems) {
                if (statue == 1) {
                    imageViews[i].setBackgroundResource(R.mipmap.red_point)
                }
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.gray_point)
            }
        }
    }

    /**
     * Used when the banner is inflated from XML; init must still be called before update.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * 设置点击事件监听
     */
    fun setOnTouchSkipListener(touchSkipHandler: TouchSkipHandler) {
        // 添加事件监听器
        this.touchSkipHandler = touchSkipHandler
    }

}
