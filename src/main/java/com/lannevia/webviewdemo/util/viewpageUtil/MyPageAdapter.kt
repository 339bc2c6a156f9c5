package com.lannevia.webviewdemo.util.viewpageUtil

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class MyPageAdapter(views: List<View>, statue: Int) : PagerAdapter() {
    private var mStatus = 0

    private var views: List<View>? = null
    override fun getCount(): Int {
        //viewpager中的组件数量
        return if (mStatus == 1 || mStatus == 3 || mStatus == 4) {
            if (views!!.size > 1) {
                Int.MAX_VALUE
            } else {
                views!!.size
            }
        } else {
            views!!.size
        }
    }

    // Every page is made anew after notifyDataSetChanged, so an update shows the new views.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /*
     * 从当前container中删除指定位置（position）的View
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Views still in the list are not removed here, because a reused view may already be
        // showing at another position. A view that an update replaced goes.
        if (mStatus == 1 || mStatus == 3 || mStatus == 4) {
            // 循环模式下页面数量被设为无限大，视图会被复用，这里只移除已不在列表中的视图
            if (`object` !in views!!) container.removeView(`object` as View)
        } else {
            container.removeView(views!![position])
        }
    }

    /*
     * 现在显示的页面都是调用的instantiateItem第i次
     * 并且返回参数中的页面，所以我们不再另外创建一个子界面
     * 只需要视图切换到我们刚刚请求的就ok，这样就可以做到无限了
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 参数 position是指我们正在请求的页面位置
        return if (mStatus == 1 || mStatus == 3 || mStatus == 4) {
            var pos = position
            // 对页面总数量进行取余数算法所得到的结果一定在当前列表范围
            pos %= views!!.size
            // 应对负数情况
            if (pos < 0) {
                pos += views!!.size
            }
            // 取得这个view并将他从之前的容器中剥离
            val v = views!![pos]
            // 检查当前的视图parent
            val vp = v.parent as ViewGroup?
            if (vp != null) {
                // 剥离操作
                vp.removeView(v)
            }
            // add到当前的container中
            container.addView(v)
            v
        } else {
            container.addView(views!![position], 0)
            views!![position]
        }
    }

    init {
        // The list reference is stored as given. Later clears and refills of it show up after
        // notifyDataSetChanged.
        this.views = views
        mStatus = statue
    }
}
