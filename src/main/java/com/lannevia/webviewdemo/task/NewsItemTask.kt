/*
 * Parses one page of a news response on a worker thread into three lists owned by the caller, then
 * reports the row count through NewsItemJsonHandler. Slides fill item_big, ads fill item_small,
 * and the main rows fill item. Ads whose position falls on this page are spliced into item. The
 * lists are changed on the worker thread, and the handler is called on the main thread only after
 * a successful parse, so setNewsItemJsonHandler must be called before the task finishes.
 */
package com.lannevia.webviewdemo.task

import android.os.AsyncTask

import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.interfaces.NewsItemJsonHandler
import com.lannevia.webviewdemo.util.activityUtil.JSONtoInfo

import org.json.JSONException
import org.json.JSONObject

class NewsItemTask(item: ArrayList<NewsInfo>, item_big: ArrayList<NewsInfo>, item_small: ArrayList<NewsInfo>, types: Int, page: Int):AsyncTask<String,Void,String>() {
    private val item:ArrayList<NewsInfo>
    private val item_big:ArrayList<NewsInfo>
    private val item_small:ArrayList<NewsInfo>
    private val types:Int
    private val page:Int
    /**
     * Holds the number of rows in "list". It is set only when parsing reaches that array, and it
     * is the value passed to the handler.
     */
    private var count:Int?=0
    private var newsItemJsonHandler:NewsItemJsonHandler?=null

    init {
        this.item=item
        this.item_big=item_big
        this.item_small=item_small
        this.types=types
        this.page=page
    }

    fun setNewsItemJsonHandler(newsItemJsonHandler: NewsItemJsonHandler){
        this.newsItemJsonHandler=newsItemJsonHandler
    }

    override fun doInBackground(vararg params: String): String {
       return dataAnalysis(params[0])
    }

    override fun onPostExecute(result: String) {
        if ("success"==result && null!=newsItemJsonHandler){
            newsItemJsonHandler?.onNewsItemHandler(count!!)
        }
    }

    private fun dataAnalysis(data:String):String{
        try {
            val jsonObject:JSONObject=JSONObject(data)
            // Types 1 and 3 clear all three lists and reload the slides. Other types keep the
            // lists' existing contents and never read "slideList".
            if (types==1 || types==3){
                item.clear()
                item_big.clear()
                item_small.clear()
                var jsonArrayBig=jsonObject.getJSONArray("slideList")
                var mLimit=jsonArrayBig.length()
                JSONtoInfo().jsonToInfo(item_big,jsonArrayBig,mLimit)
            }
            val jsonArraySmall=jsonObject.getJSONArray("adList")
            JSONtoInfo().jsonToAdInfo(item_small,jsonArraySmall,jsonArraySmall.length())
            var jsonArray=jsonObject.getJSONArray("list")
            count=jsonArray.length()
            JSONtoInfo().jsonToInfo(item,jsonArray,count!!)
            // Ad positions count from 1, and each page holds 20 entries. Positions 1–19 map to
            // page 1 and 20–39 to page 2. An ad at position 5 goes to index 4; one past the rows
            // goes last.
            if (item_small.size>0){
                item_small.forEach {
                    // An ad with a null position gives a null page and is skipped.
                    var positionTemp=it.position?.let { it1->(it1+20)/20 }
                    if (null!=positionTemp && positionTemp.equals(page)){
                        val k= it.position!!
                        // Ads are inserted in item_small order, and each insert shifts the later
                        // rows. Ads at positions 3 and then 5 end up at indices 2 and 4 of the
                        // final list.
                        item.add((k-1).coerceIn(0,item.size),it)
                    }
                }
            }
            return "success"
        }catch (e:JSONException){

        }
        // A JSONException, such as a missing "adList" or "list", returns "error", so the handler
        // is not called. Any lists cleared before the failure stay cleared.
        return "error"
    }


}
