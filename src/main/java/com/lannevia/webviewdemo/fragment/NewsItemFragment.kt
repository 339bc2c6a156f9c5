/*
 * Shows one news column as a refreshable list, reading the column's id, name and type from the
 * fragment arguments. RefreshUtil is built once over the inflated view and calls refreshHandler
 * with a type. Type 3 creates the NewsItemJSON helper and points HttpsUtil and LisnetersBtn back
 * at this fragment, which then forwards responses, button clicks and pager taps to that helper.
 * Until type 3 runs, mainNewsJSON is null and those forwards do nothing. The view is kept across
 * onCreateView calls and detached from any old parent before it is returned.
 */
package com.lannevia.webviewdemo.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.HttpsUtilHandler
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler
import com.lannevia.webviewdemo.interfaces.RefreshUtilHandler
import com.lannevia.webviewdemo.interfaces.TouchSkipHandler
import com.lannevia.webviewdemo.json.HttpsUtil
import com.lannevia.webviewdemo.json.NewsItemJSON
import com.lannevia.webviewdemo.util.activityUtil.RefreshUtil
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn
import com.lannevia.webviewdemo.views.newRefreshView.XListView
import com.umeng.analytics.MobclickAgent

class NewsItemFragment : Fragment(), RefreshUtilHandler, TouchSkipHandler, LisneterClicktHandler, HttpsUtilHandler {
    private var colunmName: String? = null
    private var colunmId: String? = null
    private var colunmType: String? = null
    private var root: View? = null
    private val lisnetersBtn = LisnetersBtn()
    private var mainNewsJSON: NewsItemJSON? = null
    private val httpsUtil = HttpsUtil()
    private var mContext: Context? = null

    //viewpager点击跳转
    override fun onTouchSkipHandler(indexPage: Int, itemCount: Int, position: Int, type: Int) {
        // Only position is passed on, and indexPage, itemCount and type are ignored.
        mainNewsJSON?.clickViewPage(position)
    }


    // 点击按钮
    override fun onLisneterHandler(info: String, clickType: Int) {
        mainNewsJSON?.clickBtn(httpsUtil, colunmId, colunmType, info, clickType)
    }


    override fun onData(data: String, status: Int, type: Int) {

        mainNewsJSON?.mainNewsJson(data, status)
    }

    override fun refreshHandler(main_news_list: XListView?, failed_bg_btn: ImageView?, load_viewstub: ViewStub?, type: Int) {
        requestInfo(main_news_list, failed_bg_btn, load_viewstub, type)
    }


    // 根据不同情况刷新处理
    // type 1：下拉刷新; type 2：上拉加载 ;  type 3：首次加载
    private fun requestInfo(main_news_list: XListView?, failed_bg_btn: ImageView?, load_viewstub: ViewStub?, type: Int) {
        when (type) {

            // Pull-down and pull-up both reuse the helper built in case 3, passing 1 or 2 as the
            // refresh mode.
            1 -> {
                mainNewsJSON?.initRefresh(httpsUtil, colunmId, colunmType, 1)
            }

            2 -> {
                mainNewsJSON?.initRefresh(httpsUtil, colunmId, colunmType, 2)
            }

            3 -> {
                // Registering these listeners before the first request makes the response reach
                // onData and failed_bg_btn taps reach onLisneterHandler.
                httpsUtil.setHttpsUtilHandler(this)
                lisnetersBtn.setLisneterHandler(this)
                failed_bg_btn?.setOnClickListener(lisnetersBtn)
                mainNewsJSON = NewsItemJSON(mContext, main_news_list, load_viewstub, failed_bg_btn)
                mainNewsJSON?.initObject(this)






                // colunmId and colunmType must be non-null here or the casts throw, and onCreate
                // falls back to an empty string only when there are no arguments at all.
                mainNewsJSON?.firstRequest(httpsUtil, colunmId as String, colunmType as String)


            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        colunmId = if (arguments != null) arguments.getString("colunmId") else ""
        colunmName = if (arguments != null) arguments.getString("colunmName") else ""
        colunmType = if (arguments != null) arguments.getString("colunmType") else ""
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (root == null) {
            root = inflater?.inflate(R.layout.activity_main_fragment, null)
            mContext = activity
            val refreshUtil = RefreshUtil(null, root as View)
            refreshUtil.setRefreshUtilHandler(this) // 设置接口
            refreshUtil.initObject()

        }
        val mGroup = root?.parent
        // A retained root may still be attached to the previous container, and removing it keeps
        // one view from being added under two parents.
        if (mGroup is ViewGroup) {
            mGroup.removeView(root)
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("NewsItemFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("NewsItemFragment")
    }

}
