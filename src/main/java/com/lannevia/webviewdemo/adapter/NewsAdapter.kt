/*
 * Adapts a list of NewsInfo items into rows of a ListView-style widget built from the news_item
 * layout. Each new row view is inflated once, has its child views cached in a ViewHolder stored as
 * the view's tag, and is sized from values read through AssignShared and converted with
 * PixelConversionUtil. On every getView call, new or recycled, a fresh NewsAdapterUtil is built
 * from the holder's views and told to fill them for the requested position. The holder field is
 * shared state that each getView call reassigns before it is used.
 */
package com.lannevia.webviewdemo.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.PixelConversionUtil
import com.lannevia.webviewdemo.util.adapterutils.NewsAdapterUtil
import com.lannevia.webviewdemo.views.TextViewBorder

/**
 * Row count, items and ids all come straight from mAppList, so the item id of a row is just its
 * position.
 */
class NewsAdapter(
    private val mContext: Context?,
    private val mAppList: ArrayList<NewsInfo>
) : BaseAdapter() {

    /**
     * mContext must be non-null here, because casting a null service lookup to the non-null
     * LayoutInflater type throws during construction.
     */
    private val mInflater: LayoutInflater =  mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Reassigned at the start of every getView call, either from the recycled view's tag or as a
     * new holder.
     */
    private var holder: ViewHolder? = null

    private var newsAdapterUtil: NewsAdapterUtil? = null
    private var screenWidth: Int = 0
    //定义小图的高度
    private var small_height: Int = 0

    init {
        // Screen size values are read once per adapter, so a change after construction is not seen
        // by rows built later.
        screenWidth = AssignShared.fetchIntShared(mContext?.applicationContext, 1)
        val screenHeight = AssignShared.fetchIntShared(mContext?.applicationContext, 2)
        // Takes the shorter side divided by seven with integer division, so a 1080 by 1920 screen
        // gives 1080 / 7 = 154.
        if (screenWidth > screenHeight) {
            small_height = screenHeight / 7
        } else {
            small_height = screenWidth / 7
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

    /**
     * Only the inflate branch does the lookups and sizing, while binding of content happens for
     * every call.
     */
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var view = convertView
        if (view != null) {
            // A recycled view always carries the holder set on it when it was first inflated.
            holder = view.tag as ViewHolder
        } else {
            view = mInflater.inflate(R.layout.news_item, null)
            holder = ViewHolder()
            holder?.news_item_layout = view.findViewById(R.id.news_item_layout)

            holder?.news_lable_layout = view.findViewById(R.id.news_lable_layout)

            //新闻图片
            holder?.news_item_img = view.findViewById(R.id.news_item_img)

            //新闻标题
            holder?.news_item_title = view.findViewById(R.id.news_item_title)

            //视频新闻
            holder?.news_video_item_layout = view.findViewById(R.id.news_video_item_layout)
            holder?.video_lucencycolor = view.findViewById(R.id.video_lucencycolor)
            holder?.video_convene_bg = view.findViewById(R.id.video_convene_bg)
            holder?.video_icon = view.findViewById(R.id.video_icon)
            holder?.video_convene_text = view.findViewById(R.id.video_convene_text)

            //图集新闻
            holder?.news_pic_item_layout = view.findViewById(R.id.news_pic_item_layout)
            holder?.news_pic_item_title = view.findViewById(R.id.news_pic_item_title)
            holder?.news_pic_item_big_img = view.findViewById(R.id.news_pic_item_big_img)
            holder?.news_pic_item_three_layout =
                view.findViewById(R.id.news_pic_item_three_layout)
            holder?.news_item_small_img1 = view.findViewById(R.id.news_item_small_img1)
            holder?.news_item_small_img2 = view.findViewById(R.id.news_item_small_img2)
            holder?.news_item_small_img3 = view.findViewById(R.id.news_item_small_img3)

            //文字新闻1
            holder?.news_item_label = view.findViewById(R.id.news_item_label)
            holder?.news_item_comment = view.findViewById(R.id.news_item_comment)
            holder?.news_item_time = view.findViewById(R.id.news_item_time)

            //文字新闻2
            holder?.news_item_label_1 = view.findViewById(R.id.news_item_label_1)
            holder?.news_item_comment_1 = view.findViewById(R.id.news_item_comment_1)
            holder?.news_item_time_1 = view.findViewById(R.id.news_item_time_1)

            // The padding and text size are fetched once for each newly inflated row. Title and
            // label sizes are fixed fractions of the text size, so a text size of 50 gives 17 and
            // 12.
            val mode_padding = AssignShared.fetchIntShared(mContext?.applicationContext, 4)
            val text_size = AssignShared.fetchFloatShared(mContext?.applicationContext, 3)
            //标题字号
            val title_size = 0.34f * text_size
            //文字新闻字号
            val label_size = 0.24f * text_size

            //设置标题文字字号
            holder?.news_item_title?.textSize = title_size
            holder?.news_pic_item_title?.textSize = title_size
            holder?.video_convene_text?.textSize = title_size

            //设置文字新闻字号
            holder?.news_item_label?.textSize = label_size
            holder?.news_item_comment?.textSize = label_size
            holder?.news_item_time?.textSize = label_size
            holder?.news_item_label_1?.textSize = label_size
            holder?.news_item_comment_1?.textSize = label_size
            holder?.news_item_time_1?.textSize = label_size

            //动态改变评论小图标的大小
            val title_px = PixelConversionUtil.sp2px(mContext, title_size)
            val bmp = mContext?.resources?.getDrawable(R.drawable.browse) as Drawable

            // The comment icon is two thirds of the title height in pixels with integer division,
            // so 51 px gives 34 px.
            val icon_size = title_px * 2 / 3
            bmp.setBounds(0, 0, icon_size, icon_size)

            // Both comment views share the same Drawable object, so its bounds apply to both.
            holder?.news_item_comment?.setCompoundDrawables(bmp, null, null, null)
            holder?.news_item_comment_1?.setCompoundDrawables(bmp, null, null, null)

            // The main image box scales with the text size. A value of 50 gives 93 by 70 in sp
            // before conversion to pixels.
            val change_width = PixelConversionUtil.sp2px(mContext, 1.86f * text_size)
            val change_height = PixelConversionUtil.sp2px(mContext, 1.4f * text_size)
            var relativeLayout_params = RelativeLayout.LayoutParams(
                change_width, change_height
            )
            relativeLayout_params.setMargins(mode_padding, mode_padding, 0, 0)
            holder?.news_item_img?.layoutParams = relativeLayout_params

            //定义小图的布局大小
            val change_small_height = PixelConversionUtil.sp2px(mContext, 1.55f * text_size)

            // A width of 0 with weight 1 makes the three thumbnails split the row width equally.
            var linearLayout_params = LinearLayout.LayoutParams(0, change_small_height)

            linearLayout_params.weight = 1.0f

            linearLayout_params.setMargins(mode_padding, 0, 0, 0)
            holder?.news_item_small_img1?.layoutParams = linearLayout_params
            // Each thumbnail gets its own copy of the params, so later changes to one do not
            // affect the others.
            holder?.news_item_small_img2?.layoutParams = LinearLayout.LayoutParams(linearLayout_params)
            holder?.news_item_small_img3?.layoutParams = LinearLayout.LayoutParams(linearLayout_params)

            //视频图标大小
            val video_icon_size = title_px * 4 / 3
            relativeLayout_params = RelativeLayout.LayoutParams(video_icon_size, video_icon_size)
            relativeLayout_params.setMargins(0, 0, 0, 0)
            relativeLayout_params.addRule(RelativeLayout.CENTER_VERTICAL)
            holder?.video_icon?.layoutParams = relativeLayout_params
            holder?.video_icon?.setImageResource(R.drawable.video)

            // The video overlay spans the screen width at half that height, for example 1080 by
            // 540, and sits at the bottom of its parent.
            relativeLayout_params = RelativeLayout.LayoutParams(
                screenWidth,
                screenWidth / 2
            )
            relativeLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            holder?.video_lucencycolor?.layoutParams = relativeLayout_params
            holder?.video_lucencycolor?.setBackgroundResource(R.drawable.bg_color_change)

            // 10 dp converted to pixels, used as the start margin of the label block.
            val padding = PixelConversionUtil.dip2px(mContext?.applicationContext, 10f)

            relativeLayout_params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The label block sits below the title, after the image, and at the bottom, offset
            // from the top by the comment icon size.
            relativeLayout_params.setMargins(padding, icon_size, 0, 0)
            relativeLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            relativeLayout_params.addRule(RelativeLayout.BELOW, R.id.news_item_title)
            relativeLayout_params.addRule(RelativeLayout.END_OF, R.id.news_item_img)

            holder?.news_lable_layout?.layoutParams = relativeLayout_params
            // Storing the holder as the tag lets recycled views skip every findViewById and sizing
            // step above.
            view!!.tag = holder


        }

        if (mAppList[position] != null) {
            // A new NewsAdapterUtil is built on each call with the full list and the current
            // holder's views.
            newsAdapterUtil = NewsAdapterUtil(
                mContext, mAppList, holder?.news_item_layout,
                holder?.news_item_img, holder?.news_item_title,
                holder?.news_video_item_layout,
                holder?.video_convene_bg, holder?.video_convene_text,
                holder?.news_pic_item_three_layout, holder?.news_pic_item_layout,
                holder?.news_pic_item_title, holder?.news_pic_item_big_img, holder?.news_item_small_img1,
                holder?.news_item_small_img2, holder?.news_item_small_img3, holder?.news_item_label, holder?.news_item_comment,
                holder?.news_item_time, holder?.news_item_label_1, holder?.news_item_comment_1, holder?.news_item_time_1
            )

            // Fills the cached views with the content for this position.
            newsAdapterUtil?.listInfoInit(position)
        }

        return view
    }

    /**
     * Caches every child view of one row. The three groups of fields match the video, picture set
     * and text layouts inside the same row view.
     */
    private inner class ViewHolder() {
        var news_item_layout: RelativeLayout? = null

        var news_lable_layout: RelativeLayout? = null

        //新闻图片
        var news_item_img: ImageView? = null
        //新闻标题
        var news_item_title: TextView? = null

        //视频新闻
        var news_video_item_layout: LinearLayout? = null
        var video_lucencycolor: View? = null
        var video_convene_bg: ImageView? = null
        var video_icon: ImageView? = null
        var video_convene_text: TextView? = null

        //图集新闻
        var news_pic_item_layout: RelativeLayout? = null
        var news_pic_item_title: TextView? = null
        var news_pic_item_big_img: ImageView? = null
        var news_pic_item_three_layout: LinearLayout? = null
        var news_item_small_img1: ImageView? = null
        var news_item_small_img2: ImageView? = null
        var news_item_small_img3: ImageView? = null

        //文字新闻1
        var news_item_label: TextViewBorder? = null//专题
        var news_item_comment: TextView? = null//评论
        var news_item_time: TextView? = null//时间

        //文字新闻2
        var news_item_label_1: TextViewBorder? = null//专题
        var news_item_comment_1: TextView? = null//评论
        var news_item_time_1: TextView? = null//时间
    }

}
