/*
 * Sets up an activity's top bar. The constructor stores the activity and bar, then calls
 * initObject right away. initObject looks up the title image, share and back views in the
 * activity, shows the bar with a red background and a white title image, and wires the share view
 * to the click handler. The type code then picks the icons: 1 shows a scan-style back view and a
 * settings icon, 2 uses white back and share icons, and 3 hides the share view.
 */
package com.lannevia.webviewdemo.util.activityUtil

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.util.lisneterUtil.LisnetersBtn

class HeadLayoutUtil {
    /**
     * Nullable; every use goes through a safe call, so a missing bar is skipped without error.
     */
    private val head_layout:RelativeLayout?
    private val mContext: Activity

    private var header_cloase_btn:TextView?= null

    private var header_share_btn:ImageView?= null
    private var header_back_btn:ImageView?= null
    private var header_right_btn_1:ImageView?=null
    private var header_title_text:ImageView?=null

    private var header_right_btn:Button?= null
    private var header_comment_btn:Button?=null

    /**
     * 头部布局控件，更改标题
     *
     * @param mContext 所在的Activity
     * @param lisnetersBtn 点击事件管理类
     * @param head_layout 头部布局
     */
    constructor(mContext: Activity, lisnetersBtn: LisnetersBtn, head_layout: RelativeLayout?, title:String, type: Int) {
        this.mContext = mContext
        this.head_layout = head_layout
        // initObject needs mContext and head_layout assigned first, because it looks up views
        // through the activity and shows the bar.
        initObject(lisnetersBtn, title ,"",type)
    }

    /**
     * 头部文件
     * @param lisnetersBtn
     * @param title 标题
     * @param rightText 右标题按钮
     * @param type 类型：1、主界面。2，不带收藏、有分享。3、不带收藏的内容页、
     */
    fun initObject(lisnetersBtn: LisnetersBtn, title:String, rightText:String, type: Int) {
        header_title_text = mContext.findViewById(R.id.header_title_text)
        header_share_btn = mContext.findViewById(R.id.header_share_btn)
        header_back_btn = mContext.findViewById(R.id.header_back_btn)

        head_layout?.visibility = View.VISIBLE
        header_share_btn?.visibility = View.VISIBLE
        header_share_btn?.setOnClickListener(lisnetersBtn)

        head_layout?.setBackgroundResource(R.color.red)
        header_title_text?.setImageResource(R.drawable.header_white)

        // A type other than 1, 2 or 3 leaves the back view untouched and without a listener, while
        // the share view stays visible and keeps the listener set above.
        when (type) {
            1 -> {
                header_back_btn?.visibility = View.VISIBLE
                header_back_btn?.setOnClickListener(lisnetersBtn)
                header_back_btn?.setBackgroundResource(R.mipmap.scan_white)
                header_share_btn?.setBackgroundResource(R.mipmap.set_icon)
                header_share_btn?.visibility = View.VISIBLE
            }
            2 -> {
                header_back_btn?.setBackgroundResource(R.mipmap.back_white)
                header_back_btn?.setOnClickListener(lisnetersBtn)
                header_share_btn?.setBackgroundResource(R.mipmap.share_white)
            }
            3 -> {
                header_share_btn?.visibility = View.GONE
                header_back_btn?.setBackgroundResource(R.mipmap.back_white)
                header_back_btn?.setOnClickListener(lisnetersBtn)
            }
        }
    }
}
