/*
 * Builds a row of tab TextViews and a ViewPager of NewsItemFragment pages from the visible entries
 * of Contants.columnsInfoItem, in the same order, so tab j matches page j. The constructor runs
 * initViewPager before addTextView because the first finds the page for Contants.columnName and
 * the second uses that index. A tab click moves the pager through the tab's tag. Page events in
 * MyOnPageChangeListener recolour the tabs, move the single shared underline drawable and scroll
 * Contants.horizontalScrollView. clearFragment reloads the column list through NewsInitItem and
 * rebuilds both the tabs and the pages.
 */
package com.lannevia.webviewdemo.util.newsFragmentUtil

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.fragment.NewsItemFragment
import com.lannevia.webviewdemo.util.AssignShared

/**
 * mContext must be a FragmentActivity. The cast in init throws for any other context, including
 * null.
 */
class NewsFragmentItemUtil
    (private val mContext: Context?, private val category_pager: ViewPager?, private val hsv_content: LinearLayout?, column_more_btn: ImageView?) : View.OnClickListener
{
    private val fragmentManager: FragmentManager
    private val title_textsize: Float
    private val textsize_px: Int
    private val underline: Drawable
    private val fragments = ArrayList<Fragment>() // Fragement集合
    private val textList = ArrayList<TextView>() // 文本集合

    // Pixel offsets along the tab row. They are worked out from tab widths by countPosition and
    // updated while the page scrolls.
    private var beginPosition: Int = 0
    private var endPosition: Int = 0
    private var currentFragmentIndex: Int = 0
    private var currentItemIndex: Int = 0
    // Set true once the pager starts settling and false when dragging starts again. While it is
    // true, onPageScrolled stops updating the offsets.
    private var isEnd: Boolean = false

    init {
        this.fragmentManager = (mContext as FragmentActivity).supportFragmentManager
        // Both sizes are read under key 3, as a float and as an int. textsize_px drives the
        // margins and the size of the more button.
        this.title_textsize = AssignShared.fetchFloatShared(mContext?.applicationContext, 3)
        this.textsize_px = AssignShared.fetchIntShared(mContext?.applicationContext, 3)
        this.underline = mContext!!.resources.getDrawable(R.drawable.bottom_line)
        // Order matters: initViewPager sets currentItemIndex, and addTextView then shows that page
        // and scrolls to it.
        this.initViewPager()
        addTextView()
        val lp = RelativeLayout.LayoutParams(textsize_px, textsize_px)
        column_more_btn?.layoutParams = lp
    }

    override fun onClick(v: View) {
        if (category_pager != null) {
            category_pager.currentItem = v.tag as Int
        }
    }

    private fun addTextView() {
        var j = 0
        val len = Contants.columnsInfoItem.size
        // Gap between tabs. With textsize_px 35 this is 35*12/7 = 60, so tabs are 60 apart, and
        // the first and last tabs get 30 at the outer edge.
        val middle = textsize_px * 12 / 7
        for (i in 0..len - 1) {
            if (!Contants.columnsInfoItem[i].isHide) {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.rightMargin = middle
                val tv = TextView(mContext)
                tv.setTextSize(title_textsize * 0.34f)
                // These branches test the index in columnsInfoItem, not j. The first-tab styling
                // applies only when entry 0 is visible, and the last-tab margin applies only when
                // the last entry is visible.
                if (i == 0) {
                    lp.leftMargin = middle / 2
                    tv.setTextColor(Color.parseColor("#FFFFFF"))
                    // Key 6 holds tab 0's width, saved by onPageSelected. If it is 0, for example
                    // before any page was selected, the width is estimated instead: title_textsize
                    // 50 gives 50*0.34*6-10 = 92, and the underline becomes 92*9/8 = 103 px wide
                    // and 8 px tall.
                    var widthTmp = AssignShared.fetchIntShared(mContext?.applicationContext, 6)
                    if (widthTmp == 0) {
                        widthTmp = (title_textsize * 0.34f * 6 - 10).toInt()
                    }
                    underline.setBounds(0, 0, widthTmp * 9 / 8, 8)//xia划线
                    tv.setCompoundDrawables(null, null, null, underline)
                } else if (i == len - 1) {
                    lp.rightMargin = middle / 2
                    tv.setTextColor(Color.parseColor("#F1C4C2"))
                } else {
                    tv.setTextColor(Color.parseColor("#F1C4C2"))
                }
                tv.setPadding(0, 0, 0, 0)
                tv.layoutParams = lp
                // j counts only visible columns, so it equals the page index in fragments, which
                // onClick passes to the pager.
                tv.tag = j
                tv.setOnClickListener(this)
                tv.text = Contants.columnsInfoItem[i].name
                tv.gravity = Gravity.CENTER
                hsv_content?.addView(tv)
                textList.add(tv)
                j++
            }
        }
        if (category_pager != null) {
            category_pager.currentItem = currentItemIndex
        }
        if (!Contants.isSmoothScrollTo) {
            Contants.horizontalScrollView?.invalidate()
            // Uses a fixed 60 px per tab rather than measured widths: index 3 scrolls to 180.
            Contants.horizontalScrollView?.smoothScrollTo(currentItemIndex * 60, 0)// 初始化要滚动到当前页面位置
        }
        // Reset so that a later rebuild starts at page 0, unless Contants.columnName matches
        // again.
        currentItemIndex = 0
    }

    private fun initViewPager() {
        var currentItem = 0
        val len = Contants.columnsInfoItem.size
        for (i in 0..len - 1) {
            if (!Contants.columnsInfoItem[i].isHide) {
                currentItem++
                if (Contants.columnsInfoItem[i].name == Contants.columnName) {
                    currentItemIndex = currentItem - 1
                    Contants.columnName = ""
                    Contants.currentItemIndex = currentItemIndex
                }
                val bundle = Bundle()
                bundle.putString("colunmId", Contants.columnsInfoItem[i].id)
                bundle.putString("colunmName", Contants.columnsInfoItem[i].name)
                bundle.putString("colunmType", Contants.columnsInfoItem[i].type)
                val newsItemFragment = NewsItemFragment()
                newsItemFragment.arguments = bundle
                fragments.add(newsItemFragment)
            }
        }
        if (category_pager != null) {
            // Each call installs a new adapter over the freshly filled fragments list.
            category_pager.adapter = MyFragmentPagerAdapter(fragmentManager, fragments)
        }
        if (category_pager != null) {
            category_pager.setOnPageChangeListener(MyOnPageChangeListener())
        }
    }

    // underline is one shared instance, so every tab drops it here before one tab gets it
    // back.
    private fun revertColor(color: String) {
        for (textView in textList) {
            textView.setTextColor(Color.parseColor(color))
            textView.setCompoundDrawables(null, null, null, null)
        }
    }

    // Sums the widths of the tabs before position. With widths 80, 100, 90, countPosition(2) =
    // 180. Any position of 0 or below gives 0, and the widths are 0 until the tabs have been laid
    // out.
    private fun countPosition(position: Int): Int {
        var x = 0
        for (i in 0..position - 1) {
            x += textList[i].width
        }
        return x
    }

    private inner class MyFragmentPagerAdapter : FragmentStatePagerAdapter {

        private var fragments: ArrayList<Fragment>? = null
        private var fm: FragmentManager? = null

        constructor(fm: FragmentManager) : super(fm) {
            this.fm = fm
        }

        /**
         * When setFragments runs here, fragments is still null, so it skips the removal branch and
         * only stores the list and notifies.
         */
        constructor(fm: FragmentManager, fragments: ArrayList<Fragment>) : super(fm) {
            setFragments(fragments)
            this.fm = fm
            this.fragments = fragments
        }

        override fun getCount(): Int {
            return this.fragments?.size as Int
        }

        override fun getItem(position: Int): Fragment? {
            return if (this.fragments != null) this.fragments!![position] else null
        }

        fun setFragments(fragments: ArrayList<Fragment>) {
            // Only for an adapter that already has a list: it removes the fragments of the given
            // list from the manager in one transaction and executes it at once.
            if (this.fragments != null) {
                val ft = this.fm?.beginTransaction()
                for (f in fragments) {
                    ft?.remove(f)
                }
                ft?.commitAllowingStateLoss()
                this.fm?.executePendingTransactions()
            }
            this.fragments = fragments
            notifyDataSetChanged()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position)
        }

        /**
         * POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so all
         * pages are recreated.
         */
        override fun getItemPosition(`object`: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    // NewsInitItem.initInfo must run first so that initViewPager and addTextView read the reloaded
    // column list. The old tab views and fragments are dropped before the rebuild.
    fun clearFragment() {
        NewsInitItem.initInfo(mContext?.applicationContext)
        this.endPosition = 0
        this.beginPosition = 0
        this.currentFragmentIndex = 0
        this.fragments.clear()
        textList.clear()
        hsv_content?.removeAllViews()
        this.initViewPager()
        addTextView()
    }


    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Highlights the selected tab and saves tab 0's width under key 6, from which the next
         * build draws its underline. It then scrolls to the offset of the tab two places back:
         * position 5 scrolls to tab 3's offset, and positions up to 2 scroll to 0. Any exception,
         * such as a position past textList, is ignored.
         */
        override fun onPageSelected(position: Int) {
            try {
                revertColor("#F1C4C2")
                textList[position].setTextColor(Color.parseColor("#FFFFFF"))
                if (position == 0) {
                    AssignShared.saveIntShared(mContext?.applicationContext, textList[position].width, 6)
                }
                underline.setBounds(0, 0, textList[position].width * 9 / 8, 8)
                textList[position].setCompoundDrawables(null, null, null, underline)
                beginPosition = countPosition(position)
                val animation = TranslateAnimation(endPosition.toFloat(), beginPosition.toFloat(), 0f, 0f)
                currentFragmentIndex = position
                val count = countPosition(currentFragmentIndex - 2)
                animation.fillAfter = true
                animation.duration = 0
                Contants.horizontalScrollView?.smoothScrollTo(count, 0)
            } catch (ex: Exception) {
            }

        }

        /**
         * While dragging, this tracks the underline's end offset. Example with tabs 80 and 100
         * wide: dragging forward from tab 0 at offset 0.5 gives 0 + 80*0.5 = 40. Dragging back
         * from tab 1 (position 0, offset 0.75) gives 80 - 80*0.25 = 60. Any exception, such as a
         * position past textList, is ignored.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            try {
                val tabWidth = textList[position].width
                val currPosition = countPosition(currentFragmentIndex)
                var animation: TranslateAnimation? = null
                if (!isEnd) {
                    if (currentFragmentIndex == position) {
                        endPosition = (tabWidth * positionOffset).toInt() + currPosition
                    }
                    if (currentFragmentIndex == position + 1) {
                        endPosition = currPosition - (tabWidth * (1 - positionOffset)).toInt()
                    }
                    animation = TranslateAnimation(beginPosition.toFloat(), endPosition.toFloat(), 0f, 0f)
                    animation.fillAfter = true
                    animation.duration = 0
                    Contants.horizontalScrollView?.invalidate()
                    beginPosition = endPosition
                }
            } catch (e: Exception) {
            }

        }

        /**
         * Once settling starts, tracking stops and beginPosition snaps to the current tab's offset.
         */
        override fun onPageScrollStateChanged(state: Int) {
            try {
                // A new drag turns offset tracking in onPageScrolled back on.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isEnd = false
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isEnd = true
                    beginPosition = countPosition(currentFragmentIndex)
                    if (category_pager != null && category_pager.currentItem == currentFragmentIndex) {
                        val animation = TranslateAnimation(endPosition.toFloat(), beginPosition.toFloat(), 0f, 0f)
                        animation.fillAfter = true
                        animation.duration = 1
                        Contants.horizontalScrollView?.invalidate()
                    }
                }
            } catch (e: Exception) {
            }

        }
    }
}
