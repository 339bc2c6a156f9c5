/*
 * Connects a pull-to-refresh XListView to a RefreshUtilHandler. The constructor finds the list,
 * the failure image and the loading ViewStub under rootView, registers itself as the list's
 * listener, and enables pull refresh, pull-up load and auto load. Pull refresh and load more
 * forward codes 1 and 2 with null views, while initObject passes the three views with code 3. The
 * handler must be set first, or these calls do nothing.
 */
package com.lannevia.webviewdemo.util.activityUtil

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.RefreshUtilHandler
import com.lannevia.webviewdemo.views.newRefreshView.XListView

class RefreshUtil: XListView.IXListViewListener {

    private var main_news_list:XListView?= null
    private var failed_bg_btn:ImageView?= null
    private var load_viewstub: ViewStub?= null



    constructor(context: Activity?, rootView: View) {
        main_news_list = rootView.findViewById(R.id.main_news_list)
        failed_bg_btn = rootView.findViewById(R.id.failed_bg_btn)
        load_viewstub = rootView.findViewById(R.id.load_viewstub)
        main_news_list?.setXListViewListener(this)
        // 启用下拉刷新
        main_news_list?.setPullRefreshEnable(true)
        // 启用上拉加载
        main_news_list?.setPullLoadEnable(true)
        // 启用自动加载
        main_news_list?.setAutoLoadEnable(true)
        // 设置刷新时间
        main_news_list?.setRefreshTime()
    }

    /**
     * Stays null until setRefreshUtilHandler is called; every callback checks it first.
     */
    private var refreshUtilHandler: RefreshUtilHandler? = null
    fun setRefreshUtilHandler(refreshUtilHandler: RefreshUtilHandler) {
        this.refreshUtilHandler = refreshUtilHandler
    }

    override fun onRefresh() {
        if (refreshUtilHandler != null) {
            refreshUtilHandler!!.refreshHandler(null, null, null, 1)
        }
    }

    override fun onLoadMore() {
        if (refreshUtilHandler != null) {
            refreshUtilHandler!!.refreshHandler(null, null, null, 2)
        }
    }

    fun initObject() {
        if (refreshUtilHandler != null) {
            refreshUtilHandler!!.refreshHandler(main_news_list, failed_bg_btn, load_viewstub, 3)
        }
    }
}
