/*
 * Sends GET or POST requests through xUtils using one RequestParams object that is shared by all
 * calls, and reports each outcome to an optional HttpsUtilHandler as onData(text, status, type).
 * Status 1 carries the response body, 2 comes from the error callback, and 3 means an exception
 * was thrown before the request was queued. Call setAjaxParams before asynGet or asynPost, because
 * both send whatever body the shared params currently hold.
 */
package com.lannevia.webviewdemo.json

import android.content.Context

import com.lannevia.webviewdemo.interfaces.HttpsUtilHandler
import com.lannevia.webviewdemo.util.HttpsAddHeader

import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class HttpsUtil {
    /**
     * When no handler is set, every result and error message is dropped.
     */
    private var httpsUtilHandler: HttpsUtilHandler?=null
    private val params = RequestParams()
    fun setHttpsUtilHandler(httpsUtilHandler: HttpsUtilHandler){
        this.httpsUtilHandler=httpsUtilHandler
    }
    /**
     * The old body is always cleared first. Type 3 needs at least four entries in info, and type 5
     * needs one; any other type leaves the body empty.
     */
    fun setAjaxParams(info: Array<String?>, type: Int) {
        params.clearParams()
        when (type) {
            3 -> {
                params.addBodyParameter("categoryId", info[0])
                // A null info[1] becomes the text "null" here, while other null entries are passed
                // on unchanged.
                params.addBodyParameter("type", info[1].toString())
                params.addBodyParameter("page", info[2])
                params.addBodyParameter("uvid", info[3])
            }
            5->{
                params.addBodyParameter("uvid", info[0])
            }
        }
    }

    /**
     * type is not used to build the request; it is only echoed back to the handler so the receiver
     * can tell responses apart.
     */
    fun asynGet(context:Context?,url : String, type : Int){
        try{
            // Headers and the URI are written into the shared params on each call, so a later call
            // overwrites these values for this object.
            HttpsAddHeader.addHeaderInfo(params, context?.applicationContext)
            params.uri = url
            x.http().get<String>(params, object : Callback.CommonCallback<String> {
                override fun onSuccess(result : String) {
                    httpsUtilHandler?.onData(result,1,type)
                }

                override fun onError(ex : Throwable, isOnCallback : Boolean) {
                    // Only the fixed message reaches the handler; the exception itself is only
                    // printed.
                    System.out.println(ex)
                    httpsUtilHandler?.onData("网络异常，请检查网络是否通畅！", 2,type)
                }

                override fun onCancelled(cex : Callback.CancelledException) {

                }

                override fun onFinished() {

                }
            })
        }catch (e : Exception){
            httpsUtilHandler?.onData("请求失败，请重试！", 3,type)
        }
    }
    fun asynPost(context:Context?, url : String, type : Int){
        try{
            HttpsAddHeader.addHeaderInfo(params, context?.applicationContext)
            params.uri = url
            x.http().post<String>(params, object : Callback.CommonCallback<String> {
                override fun onSuccess(result : String) {
                    httpsUtilHandler?.onData(result,1,type)
                }

                override fun onError(ex : Throwable, isOnCallback : Boolean) {
                    httpsUtilHandler?.onData("请求失败，请重试！", 2,type)
                }

                override fun onCancelled(cex : Callback.CancelledException) {

                }

                override fun onFinished() {

                }
            })
        }catch (e : Exception){
            httpsUtilHandler?.onData("请求失败，请重试！", 3,type)
        }
    }
}
