/*
 * Rebuilds the shared Contants.columnsInfoItem list from a JSON array string stored under key 13.
 * Each element must have id and name, while type and url are optional. NewsFragmentItemUtil reads
 * this list to build its tabs and pages.
 */
package com.lannevia.webviewdemo.util.newsFragmentUtil

import android.content.Context

import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.bean.ColumnsInfo
import com.lannevia.webviewdemo.util.AssignShared

import org.json.JSONArray
import org.json.JSONException

object NewsInitItem {

    fun initInfo(context: Context?) {
        // The list is cleared before parsing. On a JSONException it keeps the entries added before
        // the failing element, and it stays empty if the string does not parse at all.
        Contants.columnsInfoItem.clear()
        val column_info = AssignShared.fetchStringShared(context, 13)
        try {
            val array = JSONArray(column_info)
            for (i in 0..array.length() - 1) {
                val object_item = ColumnsInfo()
                val jsonObject = array.getJSONObject(i)
                object_item.id = jsonObject.getString("id")
                object_item.name = jsonObject.getString("name")
                if (!jsonObject.isNull("type")) {
                    object_item.type = jsonObject.getString("type")
                }
                if (!jsonObject.isNull("url")) {
                    object_item.url = jsonObject.getString("url")
                }
                // A missing isHide means the column is shown. A column whose name equals
                // Contants.columnName is always shown, so initViewPager can find it and jump to
                // it.
                if (jsonObject.isNull("isHide")) {
                    object_item.isHide = false
                } else if (jsonObject.getString("name") == Contants.columnName) {
                    object_item.isHide = false
                } else {
                    val isHide = jsonObject.getBoolean("isHide")
                    object_item.isHide = isHide
                }
                Contants.columnsInfoItem.add(object_item)
            }
        } catch (e: JSONException) {
        }

    }
}
