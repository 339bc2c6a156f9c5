/*
 * Converts server JSON arrays into NewsInfo objects and appends them to a list the caller owns.
 * jsonToInfo reads the first count entries as news items: it fills optional fields only when they
 * are present and not JSON null, maps listType to a numeric post_type, joins image URLs with
 * commas, and skips items whose non-empty id is already in the list. jsonToAdInfo does the same
 * for ad entries, which must carry title, url, position, type and listImgs; it fills badge
 * defaults and skips ads whose joined image string matches an existing item. Both throw
 * JSONException when a required key is missing or an index is past the end of the array.
 */
package com.lannevia.webviewdemo.util.activityUtil

import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.TimeDifference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONtoInfo {

    /**
     * json解析
     *
     * @param item 容器
     * @param jsonArrStr 对象
     * @param count 次数
     * @throws JSONException 抛出异常
     */
    @Throws(JSONException::class)
    fun jsonToInfo(item: ArrayList<NewsInfo>, jsonArrStr: JSONArray, count: Int) {
        var info: NewsInfo
        // count must not exceed jsonArrStr.length(), because get(i) throws JSONException past the
        // end; an entry that is not an object fails the cast.
        for (i in 0 until count) {
            val jsonObject = jsonArrStr.get(i) as JSONObject
            info = NewsInfo()
            // title is required: getString throws when it is missing.
            info.post_title = jsonObject.getString("title")

            if (!jsonObject.isNull("id")) {
                info.id = jsonObject.getString("id")
            }

            if (!jsonObject.isNull("img")) {
                info.item_small_pic = jsonObject.getString("img")
            }

            if (!jsonObject.isNull("url")) {
                info.post_link = jsonObject.getString("url")
            }

            // This is checked after url, so when both keys are present linkUrl wins.
            if (!jsonObject.isNull("linkUrl")) {
                info.post_link = jsonObject.getString("linkUrl")
            }
            // Marks the entry as a news item, where jsonToAdInfo uses "1" for ads.
            info.post_cart = "2"

            //判断类型
            if (!jsonObject.isNull("listType")) {
                // Example: "large" gives "2", while any unlisted value such as "text" falls back
                // to "1", as a missing listType does.
                when (jsonObject.getString("listType")) {
                    "video" -> info.post_type = "4"
                    "group" -> info.post_type = "3"
                    "large" -> info.post_type = "2"
                    else -> info.post_type = "1"
                }
            } else {
                info.post_type = "1"
            }

            //简介
            if (!jsonObject.isNull("summary")) {
                info.post_content = jsonObject.getString("summary")
            }

            //顶部标签
            if (!jsonObject.isNull("badge")) {
                info.post_badge = jsonObject.getString("badge")
            }
            if (!jsonObject.isNull("badgeColor")) {
                info.post_badgeColor = jsonObject.getString("badgeColor")
            }
            //评论数
            if (!jsonObject.isNull("hits")) {
                info.post_hits = jsonObject.getString("hits")
            } else {
                info.post_hits = "0"
            }
            if (!jsonObject.isNull("shareTitle")) {
                info.shareTitle = jsonObject.getString("shareTitle")
            }
            if (!jsonObject.isNull("shareImg")) {
                info.shareImg = jsonObject.getString("shareImg")
            }
            if (!jsonObject.isNull("shareLink")) {
                info.shareLink = jsonObject.getString("shareLink")
            }
            if (!jsonObject.isNull("shareDesc")) {
                info.shareDesc = jsonObject.getString("shareDesc")
            }

            //图集
            if (!jsonObject.isNull("listImgs")) {
                val jsonArray = jsonObject.getJSONArray("listImgs")
                val length = jsonArray.length()
                var imgs = ""
                // Joins with commas and no trailing comma: ["a.jpg","b.jpg"] gives "a.jpg,b.jpg".
                // A one-image list also replaces item_small_pic, overriding any img value.
                for (j in 0 until length) {
                    val img = jsonArray.get(j) as String
                    if (j == length - 1) {
                        imgs += img
                    } else {
                        imgs += "$img,"
                    }
                    if (length == 1) {
                        info.item_small_pic = img
                    }
                }
                info.pics = imgs
            }

            //判断时间
            if (!jsonObject.isNull("createTime")) {
                var serviceDate = ""
                // serviceDate stays empty when absent; both strings go to TimeDifference, and its
                // result becomes post_date.
                if (!jsonObject.isNull("serviceDate")) {
                    serviceDate = jsonObject.getString("serviceDate")
                }
                val difference = TimeDifference()
                info.post_date = difference.timeDifference(
                    serviceDate,
                    jsonObject.getString("createTime")
                )
            } else {
                info.post_date = "0"
            }
            var isAdd = true

            //筛选数据，ID不能重复
            if (info.id != "") {
                for (newsInfo in item) {
                    if (info.id == newsInfo.id) {
                        isAdd = false
                        break
                    }
                }

                if (isAdd) {
                    item.add(info)
                }
            } else {
                item.add(info)
            }
        }
    }

    @Throws(JSONException::class)
    fun jsonToAdInfo(item: ArrayList<NewsInfo>, jsonArrStr: JSONArray, count: Int) {
        var info: NewsInfo
        for (i in 0 until count) {
            val jsonObject = jsonArrStr.get(i) as JSONObject
            info = NewsInfo()
            info.post_title = jsonObject.getString("title")
            // url, position and type are required here, and each getter throws when its key is
            // missing.
            info.post_link = jsonObject.getString("url")
            info.post_cart = "1"
            //广告位
            info.position = i + jsonObject.getInt("position")
            info.post_type = jsonObject.getString("type")

            if (!jsonObject.isNull("badge")) {
                info.post_badge = jsonObject.getString("badge")
            } else {
                info.post_badge = "广告"
            }
            if (!jsonObject.isNull("badgeColor")) {
                info.post_badgeColor = jsonObject.getString("badgeColor")
            } else {
                info.post_badgeColor = "#888888"
            }

            if (!jsonObject.isNull("shareTitle")) {
                info.shareTitle = jsonObject.getString("shareTitle")
            }
            if (!jsonObject.isNull("shareImg")) {
                info.shareImg = jsonObject.getString("shareImg")
            }
            if (!jsonObject.isNull("shareLink")) {
                info.shareLink = jsonObject.getString("shareLink")
            }
            if (!jsonObject.isNull("shareDesc")) {
                info.shareDesc = jsonObject.getString("shareDesc")
            }

            //图集
            val jsonArray = jsonObject.getJSONArray("listImgs")
            // Unlike in jsonToInfo, listImgs is required here, because getJSONArray throws when it
            // is absent. The images are joined with commas the same way.
            val length = jsonArray.length()
            var imgs = ""
            for (j in 0 until length) {
                val img = jsonArray.get(j) as String
                if (j == length - 1) {
                    imgs += img
                } else {
                    imgs += "$img,"
                }
            }
            info.pics = imgs
            // An empty list takes the first ad directly.
            if (item.size == 0) {
                item.add(info)
            } else {
                // 只有当图集与已有的每一项都不同时才添加
                var count1 = 0
                // Counts the existing items whose pics differ. The ad is added only when that
                // count equals the list size, which means no item shares these pics. Example:
                // existing pics "a" and "b" with a new "b" give 1 of 2, so the new ad is skipped.
                for (temp in item.filter {
                    info.pics != it.pics
                }) {
                    count1++
                }
                if (count1 == item.size) {
                    item.add(info)
                }
            }
        }
    }
}
