/*
 * Merges a server column list into the column list stored through AssignShared under key 13, off
 * the main thread. doInBackground parses the response. When nothing is stored, it saves the server
 * data as is. Otherwise it keeps the stored columns that still exist on the server, in their
 * stored order, refreshes their id, type and url, inserts new server columns, and saves the
 * result. onPostExecute does nothing with the returned text.
 */
package com.lannevia.webviewdemo.task

import android.content.Context
import android.os.AsyncTask

import com.lannevia.webviewdemo.util.AssignShared

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ColumnTask(context: Context?):AsyncTask<String,Void,String>() {
    protected var context=context
    /**
     * params[0] must hold the response text, because a call with no argument throws outside the
     * JSONException catch.
     */
    override fun doInBackground(vararg params: String): String {
        try {
            val infoJSON=JSONObject(params[0])
            // Only a response whose code is "0" is merged, and any other code leaves the stored
            // list untouched.
            if ("0"==infoJSON.getString("code")){
                val data=infoJSON.getJSONArray("data")
                val limit=data.length()
                val result=AssignShared.fetchStringShared(context?.applicationContext,13)
                if (""==result){
                    AssignShared.saveStringShared(context?.applicationContext,data.toString(),13)
                    return "success"
                }else{
                    val resultObj=JSONArray(result)
                    val resultLimit=resultObj.length()
                    var listTemp=ArrayList<JSONObject>();
                    for (i in 0 until resultLimit){
                        // isNoOp lets each stored column take fields from its first server match
                        // only, so it enters listTemp at most once even if the server repeats its
                        // name. A stored column with no server match is dropped.
                        var isNoOp:Boolean=true
                        for (j in 0 until limit){
                            val resultName=resultObj.getJSONObject(i).getString("name")
                            val dataName=data.getJSONObject(j).getString("name")
                            if (isNoOp.equals(true) && resultName.equals(dataName)){
                                // Only non-null server values overwrite. The stored object itself
                                // is updated and reused, so any other keys it holds are kept.
                                if (!data.getJSONObject(j).isNull("id")){
                                    val dataId=data.getJSONObject(j).getString("id")
                                    resultObj.getJSONObject(i).put("id",dataId)
                                }
                                if (!data.getJSONObject(j).isNull("type")){
                                    val dataType=data.getJSONObject(j).getString("type")
                                    resultObj.getJSONObject(i).put("type",dataType)
                                }
                                if (!data.getJSONObject(j).isNull("url")){
                                    val dataUrl=data.getJSONObject(j).getString("url")
                                    resultObj.getJSONObject(i).put("url",dataUrl)
                                }
                                listTemp.add(resultObj.getJSONObject(i))
                                isNoOp=false
                            }
                        }
                    }
                    // A server column matching no stored name is inserted at its own index, or at
                    // the end when fewer columns were kept. Example: stored [A,B] and data [C,A,B]
                    // give [C,A,B].
                    for (k in 0 until limit){
                        var countNum:Int=0
                        for (l in 0 until resultLimit){
                            if (data.getJSONObject(k).getString("name")!=resultObj.getJSONObject(l).getString("name")){
                                countNum++
                            }
                        }
                        // An empty stored array makes resultLimit 0, so every server column counts
                        // as new and is added in server order.
                        if (countNum.equals(resultLimit)){
                            listTemp.add(minOf(k,listTemp.size),data.getJSONObject(k))
                        }
                    }
                    val array=JSONArray()
                    listTemp.forEach { array.put(it) }
                    AssignShared.saveStringShared(context?.applicationContext,array.toString(),13)
                }
            }
        }catch (e:JSONException){
            // An exception before a save leaves the stored list as it was. In the merge branch,
            // this includes any column, stored or from the server, that lacks "name".
            e.printStackTrace()
        }
        return "success"
    }

    override fun onPostExecute(result: String) {
    }
}
