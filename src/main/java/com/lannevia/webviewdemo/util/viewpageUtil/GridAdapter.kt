/*
 * Supplies one page of a paged picture grid. The constructor copies at most eight items for the
 * given page out of the full list. getView shows each item's small picture in an ImageView whose
 * height is half the given height. Views are reused through a ViewHolder kept in the view tag.
 */
package com.lannevia.webviewdemo.util.viewpageUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.ImageLoadUtil

class GridAdapter(c: Context?,
                           appList: ArrayList<NewsInfo>?, height: Int, page: Int) : BaseAdapter() {
    private val mAppList = ArrayList<NewsInfo>()
    private val mInflater: LayoutInflater
    /**
     * A single shared field, reassigned on every getView call to the holder of the view being
     * bound.
     */
    private var holder: ViewHolder? = null
    /**
     * Half the given height; for example, 300 gives 150. It is used as the image view's height and
     * for both load size arguments.
     */
    private val width: Int

    /** 每页展示的图标数量  */
    private val onePageNUm: Int = 8

    init {
        mInflater = c?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        width = height/2
        // 取当前页数数据
        var i = page * onePageNUm
        val end = (page + 1) * onePageNUm
        while (i < appList?.size as Int && i < end) {
            mAppList.add(appList?.get(i) as NewsInfo)
            i++
        }

    }

    override fun getCount(): Int {
        return mAppList.size
    }

    override fun getItem(position: Int): Any {
        return mAppList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView != null) {
            // A reused view already carries its holder and resized image, so only the binding
            // below runs again.
            holder = convertView.tag as ViewHolder
        } else {
            convertView = mInflater.inflate(R.layout.gridview_item, null)
            holder = ViewHolder()
            holder?.image = convertView?.findViewById(R.id.image) as ImageView
            // The cast requires R.id.image to sit directly inside a RelativeLayout in
            // gridview_item; only its height is changed.
            val params = holder?.image?.getLayoutParams() as RelativeLayout.LayoutParams
            params.height = width
            holder?.image?.setLayoutParams(params)
            convertView.tag = holder
        }
        if (mAppList[position] != null) {
            // Loading runs on every call, so a reused view is given the picture of the item now at
            // this position.
            val util = ImageLoadUtil(holder?.image, mAppList[position].item_small_pic, R.drawable.loadicon_16_9, width, width, 1)
            util.loadImage()
        }
        return convertView
    }

    private inner class ViewHolder{
        var image: ImageView? = null
    }
}
