/*
 * Binds one NewsInfo from a list into a news-list row whose views are passed in already found, and
 * picks one of three row layouts by post_type: a single thumbnail, a picture block (one big image
 * or a three-thumbnail strip), or a video cover. listInfoInit calls newsListInfo. That method
 * first hides every layout, then shows the one that matches, sets the title, fills the footer
 * through bottom_layout and starts ImageLoadUtil loads. A screen width and a text size are read
 * from AssignShared when the object is built, and they size the images. View setters check for
 * null, so a row may omit views it lacks.
 */
package com.lannevia.webviewdemo.util.adapterutils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.ImageLoadUtil
import com.lannevia.webviewdemo.util.PixelConversionUtil
import com.lannevia.webviewdemo.views.TextViewBorder

/**
 * Holds the views of one row together with the shared item list. There are two footer sets: the
 * unsuffixed label, comment and time views serve type 1, and the _1 views serve types 2 and 3.
 */
class NewsAdapterUtil(
    private val mContext:Context?,private val item:ArrayList<NewsInfo> ,private val news_item_layout:RelativeLayout?,
    private val  news_item_img:ImageView?,private val news_item_title:TextView?,
    private var news_video_item_layout:LinearLayout?,
    private var video_convene_bg:ImageView?,private var video_convene_text:TextView?,
    private val news_pic_item_three_layout:LinearLayout?, private val news_pic_item_layout:RelativeLayout?,
    private val news_pic_item_title:TextView?, private val news_pic_item_big_img:ImageView?,
    private val news_item_small_img1:ImageView?, private val news_item_small_img2:ImageView?,
    private val news_item_small_img3:ImageView?, private val news_item_label:TextViewBorder?, private val news_item_comment:TextView?, private val news_item_time:TextView?,
    private val news_item_label_1:TextViewBorder?, private val news_item_comment_1:TextView?, private val news_item_time_1:TextView?
) {
    /**
     * Read once per instance. It is the full width of the big picture and the base for the
     * thumbnail sizes in types 2 and 3.
     */
    private val phoneWidth = AssignShared.fetchIntShared(
            mContext?.applicationContext,1)
    /**
     * Sizes the type 1 thumbnail as six by four times this value, so 40 gives a 240x160 request.
     */
    private val textSize_px = AssignShared.fetchIntShared(
            mContext?.applicationContext,3)


    /**
     * position must be a valid index into item, or item.get throws before any view is touched.
     */
    fun listInfoInit(position:Int) {

        newsListInfo(position)


    }


    private fun newsListInfo(position: Int){
        // All three row layouts are hidden first, so a reused row drops its previous type before
        // one layout is shown again.
        newsViewHide(View.GONE,View.GONE,View.GONE,View.GONE)

        // Hides the big image and the picture title. Types 2 and 3 turn the title back on.
        threeBigImageHide(View.GONE,View.GONE)
        // Splits the comma list and drops trailing empty pieces, so "a.jpg,b.jpg," yields 2
        // entries and "" yields none. With no entries, getOrNull(0) passes null to the loader.
        var list_post_small_pic= item.get(position).pics.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Type 1 uses the single-thumbnail layout with the unsuffixed footer views.
        if (item.get(position).post_type == "1"){
            newsViewHide(View.GONE,View.VISIBLE,View.GONE,View.GONE)

            if (news_item_title != null) {
                news_item_title!!.setText(item.get(position).post_title)
            }

            bottom_layout(item.get(position),news_item_label,news_item_comment,news_item_time)

            try {
                // An empty small picture sets the placeholder as the background instead of
                // starting a load.
                if (item.get(position).item_small_pic == "") {
                    if (news_item_img != null) {
                        news_item_img!!.setBackgroundResource(R.drawable.loadicon_16_9)
                    }
                } else {
                  val  imageLoadUtil = ImageLoadUtil(news_item_img, item.get(position).item_small_pic,
                        R.drawable.loadicon_16_9,
                        textSize_px * 6, textSize_px * 4,
                       1
                    )
                    imageLoadUtil.loadImage()
                }
            }catch (e: Exception){

            }
        }else if (item.get(position).post_type == "2"){
            // Type 2 shows the picture layout with one big image.
            newsViewHide(View.GONE,View.GONE,View.VISIBLE,View.GONE)
            if (news_pic_item_title != null) {
                news_pic_item_title!!.text = item.get(position).post_title
            }

            bottom_layout(item.get(position),news_item_label_1,news_item_comment_1,news_item_time_1)
            threeSmallImageHide(View.GONE)
            threeBigImageHide(View.VISIBLE,View.VISIBLE)
            // The height is half the screen width, or a third when post_cart is "1". For example,
            // 1080 gives 540 or 360, matching the 2:1 and 3:1 placeholders used below.
            var item_img_width = phoneWidth.div(2)
            if (item.get(position).post_cart == "1") {
                item_img_width = phoneWidth.div(3)
            }
            // The side margins are 10dp and the top margin is half that; the width is phoneWidth
            // itself.
            var margin_left_right = PixelConversionUtil.dip2px(mContext?.applicationContext,10.0f)
            var layoutParams = RelativeLayout.LayoutParams(phoneWidth,item_img_width)
            layoutParams.setMargins(margin_left_right,margin_left_right.div(2),margin_left_right,0)
            // The new LayoutParams replace those from the layout file, so the rule that keeps the
            // image under the title has to be added again here.
            layoutParams.addRule(RelativeLayout.BELOW,R.id.news_pic_item_title)
            news_pic_item_big_img?.setLayoutParams(layoutParams)
            if (item.get(position).post_cart == "1") {
                var imageLoadUtil=ImageLoadUtil(  news_pic_item_big_img,list_post_small_pic.getOrNull(0),R.drawable.loadicon_3_1, 0,
                    0,5)
                imageLoadUtil.loadImage()
            }else{
                ImageLoadUtil(
                    news_pic_item_big_img,list_post_small_pic.getOrNull(0),R.drawable.loadicon_2_1, 0,
                    0,5
                ).loadImage()
            }

        }else if (item.get(position).post_type == "3"){
                // Type 3 reuses the picture layout but hides the big image and shows the
                // three-thumbnail strip.
                newsViewHide(View.GONE,View.GONE,View.VISIBLE,View.GONE)
                if (news_pic_item_title != null) {
                    news_pic_item_title!!.text = item.get(position).post_title
                }

            bottom_layout(item.get(position),news_item_label_1,news_item_comment_1,news_item_time_1)
            threeSmallImageHide(View.VISIBLE)
            threeBigImageHide(View.GONE,View.VISIBLE)
            // Each thumbnail is 3/10 of the screen width at 16:9, so 1080 gives 324 wide and
            // 324*9/16 = 182 high after integer division.
            var img_small_width = phoneWidth.times(3).div(10)
            var img_small_height = img_small_width.times(9).div(16)
            // Each count fills exactly that many slots; counts outside 1..3 load no thumbnail. Every
            // slot starts from the placeholder, so a reused row shows no earlier post's pictures.
            for (slot in arrayOf(news_item_small_img1, news_item_small_img2, news_item_small_img3)) {
                slot?.setImageResource(R.drawable.loadicon_16_9)
            }
            if (list_post_small_pic.size == 1) {
                ImageLoadUtil(news_item_small_img1, list_post_small_pic[0], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
            }
            if (list_post_small_pic.size == 2) {
                ImageLoadUtil(news_item_small_img1, list_post_small_pic[0], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
                ImageLoadUtil(news_item_small_img2, list_post_small_pic[1], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
            }
            if (list_post_small_pic.size == 3) {
                ImageLoadUtil(news_item_small_img1, list_post_small_pic[0], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
                ImageLoadUtil(news_item_small_img2, list_post_small_pic[1], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
                ImageLoadUtil(news_item_small_img3, list_post_small_pic[2], R.drawable.loadicon_16_9,
                    img_small_width, img_small_height,1
                ).loadImage()
            }

        }else if (item.get(position).post_type == "4"){
                // Type 4 shows only the video layout. Its title goes into video_convene_text, and
                // the first picture becomes the cover with a 2:1 placeholder. A post_type outside
                // "1" to "4" leaves all three layouts hidden.
                newsViewHide(View.GONE,View.GONE,View.GONE,View.VISIBLE)

                if (video_convene_text != null) {
                    video_convene_text!!.text = item.get(position).post_title
                }
            ImageLoadUtil(video_convene_bg, list_post_small_pic.getOrNull(0),R.drawable.loadicon_2_1,0,
                0,5
            ).loadImage()

        }

    }

    /**
     * The second, third and fourth arguments set the single-thumbnail, picture and video layouts,
     * in that order.
     */
    private fun newsViewHide(visibility_1:Int, visibility_2:Int, visibility_3:Int, visibility_4:Int){
        if (news_item_layout != null) {
            news_item_layout!!.visibility = visibility_2
        }
        if (news_pic_item_layout != null) {
            news_pic_item_layout!!.visibility = visibility_3
        }
        if (news_video_item_layout != null) {
            news_video_item_layout!!.visibility = visibility_4
        }
    }

    /**
     * The first argument sets the big image and the second sets the picture title.
     */
    private fun threeBigImageHide(visibility_1:Int, visibility_2:Int){

        if (news_pic_item_big_img != null) {
            news_pic_item_big_img!!.visibility = visibility_1
        }

        if (news_pic_item_title != null) {
            news_pic_item_title!!.visibility = visibility_2
        }

    }

    /**
     * Fills the badge, date and hit count into whichever footer set the caller passes, so types 1,
     * 2 and 3 share this logic.
     */
    private fun bottom_layout(
        newsInfo: NewsInfo,
        label_1: TextViewBorder?,
        commentNum: TextView?,
        time: TextView?
                    ) {
        // An empty badge hides the label. Otherwise post_badgeColor goes through Color.parseColor,
        // which throws IllegalArgumentException for a colour string it cannot parse. No try
        // surrounds this call.
        if (newsInfo.post_badge == "") {
            if (label_1 != null) {
                label_1.visibility = View.GONE
            }
        } else {
            if (label_1 != null) {
                label_1.visibility = View.VISIBLE
            }

            if (label_1 != null) {
                label_1.setText(newsInfo.post_badge)
            }

            if (label_1 != null) {
                label_1.borderColor = Color.parseColor(newsInfo.post_badgeColor)
            }
            if (label_1 != null) {
                label_1.setTextColor(Color.parseColor(newsInfo.post_badgeColor))
            }
        }
        // A null or "0" date hides the time view, so a reused row does not keep an older date.
        if (newsInfo.post_date == null || newsInfo.post_date == "0") {

            if (time != null) {
                time.visibility = View.GONE
            }

        } else {
            if (time != null) {
                time.visibility = View.VISIBLE
            }
            if (time != null) {
                time.text = newsInfo.post_date
            }
        }

        // The hit count is shown in the view named commentNum. A null or "0" value hides that
        // view.
        if (newsInfo.post_hits == null || newsInfo.post_hits == "0") {

            if (commentNum != null) {
                commentNum.visibility = View.GONE
            }
        } else {

            if (commentNum != null) {
                commentNum.visibility = View.VISIBLE
            }
            if (commentNum != null) {
                commentNum.text = newsInfo.post_hits
            }
        }
    }

    /**
     * Only type 3 makes this strip visible. Type 2 passes GONE.
     */
    private fun threeSmallImageHide(visibility:Int){

        if (news_pic_item_three_layout != null) {
            news_pic_item_three_layout!!.visibility = visibility
        }
    }

}
