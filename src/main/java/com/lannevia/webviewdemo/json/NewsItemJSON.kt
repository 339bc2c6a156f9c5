/*
 * Drives a paged news list with a carousel header. It builds the adapter and carousel once, sends
 * delayed list requests through HttpsUtil, and turns the returned JSON into three lists (stories,
 * carousel slides, ads) that the adapter and carousel read directly. A request starts from
 * firstRequest, initRefresh or the reload branch of clickBtn, each of which sets page and types
 * first; mainNewsJson reads those same fields to decide whether to replace or append and which ads
 * belong to the current page. initObject has to run first so that the adapter and header exist
 * when results arrive. The isLoad flag blocks a second refresh or load-more until changeAdapter
 * finishes a successful parse, and isHide switches between the list, the reload button and the
 * loading layout.
 */
package com.lannevia.webviewdemo.json

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Toast

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.adapter.NewsAdapter
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.interfaces.TouchSkipHandler
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.FileUtils
import com.lannevia.webviewdemo.util.activityUtil.JSONtoInfo
import com.lannevia.webviewdemo.util.activityUtil.SkipActivityInfoUtil
import com.lannevia.webviewdemo.util.viewpageUtil.IniViewPager
import com.lannevia.webviewdemo.views.newRefreshView.XListView

import org.json.JSONObject

class NewsItemJSON(context: Context?, main_news_list: XListView?, load_viewstub: ViewStub?, failed_bg_btn: ImageView?) {
    private val context: Context?
    private val main_news_list: XListView?//新闻列表
    private var newsAdapter: NewsAdapter? = null//新闻列表Adapter
    private val load_viewstub: ViewStub? //显示无网络时所覆盖的布局
    private val failed_bg_btn: ImageView?
    private var iniViewPager: IniViewPager? = null

    /**
     * This same list object is handed to NewsAdapter, so adding or clearing here changes what the
     * list shows after notifyDataSetChanged.
     */
    private val item = ArrayList<NewsInfo>()//存储新闻
    /**
     * Handed to IniViewPager in initViewPager; the carousel picks up changes when update() is
     * called.
     */
    private val item_big = ArrayList<NewsInfo>()//存储轮播图
    private val item_small = ArrayList<NewsInfo>()//存储广告

    /**
     * True while no refresh or load-more is pending; only changeAdapter sets it back to true.
     */
    private var isLoad: Boolean = true
    private var isFirst: Boolean = true
    private var page: Int = 1 //新闻列表页
    /**
     * Starts at 1 for the first load, becomes 3 after a refresh and 2 after a load-more. Values 1
     * and 3 make mainNewsJson clear the lists and replace them, while 2 appends.
     */
    private var types: Int = 1

    init {
        this.context = context
        this.main_news_list = main_news_list
        this.load_viewstub = load_viewstub
        this.failed_bg_btn = failed_bg_btn
    }


    /**********
     * 新闻界面
     * @param touchSkipHandler
     */
    fun initObject(touchSkipHandler: TouchSkipHandler) {
        if (iniViewPager == null) {
            iniViewPager = IniViewPager(context)
            initViewPager(touchSkipHandler)
        }
        if (newsAdapter == null)
            listenerView()
    }

    /********
     * 初始化广告轮播图
     */
    private fun initViewPager(touchSkipHandler: TouchSkipHandler) {
        // The carousel height is half of the integer stored under shared key 1.
        val height: Int = AssignShared.fetchIntShared(context?.applicationContext, 1) / 2
        iniViewPager?.init(context, 1, item_big, height)
        iniViewPager?.setOnTouchSkipListener(touchSkipHandler)
    }


    /*********
     * 新闻界面事件监听
     */
    private fun listenerView() {
        newsAdapter = NewsAdapter(context, item)
        main_news_list?.addHeaderView(iniViewPager)
        main_news_list?.adapter = newsAdapter

        //activity页面跳转
        main_news_list?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //获得跳转所需数据
                val headerCount = main_news_list?.headerViewsCount as Int
                // List positions include header views, so with two headers position 2 maps to
                // item[0]; header taps are ignored by the check below.
                val index = position - headerCount
                if (position >= headerCount) {
                    // Links of 10 characters or fewer do nothing. post_excerpt is set on the
                    // stored item itself, so the change stays in the list.
                    if (item[index].post_link.length > 10) {//url链接长度大于10，跳转webview
                        item[index].post_excerpt = "1"
                        SkipActivityInfoUtil(context, item[index], WebViewActivity::class.java, "WebViewActivity")
                    }
                }
            }
        })
    }

    /*******
     * 点击部分
     * @param clickType 点击事件种类
     */
    fun clickBtn(httpsUtil: HttpsUtil, colunmId: String?, columnType: String?, clicName: String, clickType: Int) {
        when (clickType) {
            8//点击重新加载，更改重新加载界面布局
            -> {
                // Reload hides the list and the failure button and shows the loading layout while
                // the request is pending.
                isHide(View.GONE, View.GONE, View.VISIBLE)
                mainNews(httpsUtil, colunmId, columnType, 3)
            }
        }
    }


    /***********
     * 第一次进入频道时的请求处理
     */
    fun firstRequest(httpsUtil: HttpsUtil, colunmId: String, columnType: String) {
        if (isFirst) {
            isFirst = false
            main_news_list?.setVisibility(View.GONE)
            // The isFirst guard makes sure inflate runs only once.
            load_viewstub?.inflate()//实例化listview无数据显示时的布局

            //获取数据
            mainNews(httpsUtil, colunmId, columnType, 3)
        }
    }

    /*******
     * 刷新时或加载更多时初始化数据
     * @param status 刷新为1，加载更多为2
     */
    fun initRefresh(httpsUtil: HttpsUtil, colunmId: String?, columnType: String?, status: Int) {
        if (isLoad) {
            isLoad = false

            // A status other than 1 or 2 leaves types and page unchanged but still sends a
            // request.
            when (status) {
                1//刷新
                -> {
                    this.types = 3
                    page = 1
                }

                2//加载更多
                -> {
                    this.types = 2
                    page += 1
                }
            }
            mainNews(httpsUtil, colunmId, columnType, 3)
        }
    }

    /*********
     * 针对viewpage的点击事件
     * @param position item数的url或标题
     */
    fun clickViewPage(position: Int) {
        item_big[position].post_excerpt = "1"
        SkipActivityInfoUtil(context, item_big[position], WebViewActivity::class.java, "WebViewActivity")
    }

    /************
     * 网络请求处理

     * @param type 请求方式
     */
    @SuppressLint("HandlerLeak")
    private fun mainNews(httpsUtil: HttpsUtil, channelsId: String?, columnType: String?, type: Int) {
        // The no-argument Handler binds to the calling thread's looper, so the request is sent on
        // that thread one second later.
        object : Handler() {
            override fun handleMessage(msg: Message) {
                var citycode = AssignShared.fetchStringShared(context, 19)
                // When nothing is stored under shared key 19, the city code is read from a file on
                // external storage instead.
                if (citycode.equals(""))
                    citycode = FileUtils.readFromXML(Environment.getExternalStorageDirectory().getPath() + "/DEVICENEWS/DEVICENEWS" + ".txt")

                // Parameter order is channel id, column type, page, city code.
                val param: Array<String?> = arrayOf(channelsId, columnType, page.toString(), citycode); //将参数传进去
                // The type passed to HttpsUtil is always 3 from the callers shown; the types field
                // is not sent and only steers parsing.
                httpsUtil.setAjaxParams(param, type);
                httpsUtil.asynGet(context, Contants.newsItemUrl, type)
            }
        }.sendEmptyMessageDelayed(0, 1000)
    }

    /********
     * 解析新闻列表请求所返回的json数据
     * @param datas 模块的json数据
     * @param status 此处为1，表示约定的成功
     */
    fun mainNewsJson(datas: String, status: Int) {
        when (status) {
            1//请求成功
            -> {
                try {
                    //加载新闻条目
                    val jsons = JSONObject(datas)
                    if (jsons.getString("code") == "0") {
                        val jsonname = jsons.getJSONObject("data")
                        // On load-more (types 2) the slides are kept and only new stories are
                        // appended.
                        if (types == 1 || types == 3) {//刷新或第一次添加
                            item.clear()
                            item_big.clear()
                            item_small.clear()
                            val slideList = jsonname.getJSONArray("slideList")
                            JSONtoInfo().jsonToInfo(item_big, slideList, slideList.length())

                        }
                        // item_small is cleared only on refresh or first load, so after a
                        // load-more it still holds earlier pages' ads along with the new ones; the
                        // page check below keeps old ads from being inserted again.
                        val jsonad = jsonname.getJSONArray("adList")
                        JSONtoInfo().jsonToAdInfo(item_small, jsonad, jsonad.length())

                        val list = jsonname.getJSONArray("list")
                        JSONtoInfo().jsonToInfo(item, list, list.length())

                        if (item_small.size > 0) {
                            for (itemCS in item_small) {
                                // Integer division maps an ad's position to a page of 20: position
                                // 5 gives 25/20 = 1, position 25 gives 45/20 = 2, and position 40
                                // gives 60/20 = 3.
                                val tempPos = itemCS.position?.plus(20)?.div(20)
                                if (page == tempPos)
                                    // The index counts from the start of item, which holds every
                                    // page loaded so far. An index past item's size puts the ad
                                    // last.
                                    item.add(minOf(itemCS.position!!, item.size), itemCS)

                            }
                        }

                        if (types == 1 || types == 3) {
                            if (item_big.size > 0) {
                                // Removing and re-adding the header brings it back after an
                                // earlier response with no slides removed it; this only runs on
                                // API levels above JELLY_BEAN_MR2.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    main_news_list?.removeHeaderView(iniViewPager)
                                    main_news_list?.addHeaderView(iniViewPager)
                                }
                                iniViewPager?.update()
                            } else
                                main_news_list?.removeHeaderView(iniViewPager)
                        }


                        // The loading layout is made visible here, and changeAdapter hides it
                        // right after.
                        isHide(View.VISIBLE, View.GONE, View.VISIBLE)
                        changeAdapter(newsAdapter, list.length())
                    } else {
                        // When code is not "0", the server's error text is shown and the reload
                        // button replaces the list.
                        val temp = jsons.getString("error")
                        Toast.makeText(context?.applicationContext, temp, Toast.LENGTH_SHORT).show()
                        isHide(View.GONE, View.VISIBLE, View.GONE)
                    }

                } catch (ex: Exception) {
                    isHide(View.GONE, View.VISIBLE, View.GONE)
                }
            }

            // For these statuses datas holds the failure text, not JSON.
            2, 3//请求失败
            -> {
                isHide(View.GONE, View.VISIBLE, View.GONE)
                Toast.makeText(context, datas, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**********
     * 对请求返回Json数据完成后的UI状态改变
     * @param newsAdapter 新闻展示
     * @param feeds 请求新闻个数
     */
    private fun changeAdapter(newsAdapter: NewsAdapter?, feeds: Int) {
        main_news_list?.stopRefresh()
        main_news_list?.stopLoadMore()
        main_news_list?.setRefreshTime()
        // A page with fewer than 20 stories counts as the last one: 12 items disables load-more,
        // while 20 keeps it enabled.
        if (feeds < 20) {
            main_news_list?.updateText()
            main_news_list?.setIsLoadMore(false)
        } else
            main_news_list?.setIsLoadMore(true)

        load_viewstub?.setVisibility(View.GONE)
        newsAdapter?.notifyDataSetChanged()
        // This is the only place isLoad is reset, so failed or unparsable responses leave further
        // refreshes and load-mores blocked.
        isLoad = true
    }

    /********
     * 隐藏接口
     * @param isList 设置可见
     * @param isReload,设置可见
     * @param isLoad 设置可见
     */
    private fun isHide(isList: Int, isReload: Int, isLoad: Int) {
        // Inside this method isLoad is the parameter, which shadows the field, so the field is not
        // changed. On the ViewStub, setting VISIBLE inflates it if it has not been inflated yet.
        main_news_list?.visibility = isList
        failed_bg_btn?.visibility = isReload
        load_viewstub?.visibility = isLoad
    }
}
