/*
 * Runs the app's splash, main screen, news columns and update dialog under Robolectric against a
 * local NewsServer whose url is placed in the news.webUrl property. A companion keeps one server
 * for the whole class. Because xUtils and AsyncTask answer on other threads, tests poll with
 * waitUntil while advancing the main looper. They then check views, toasts, started intents,
 * stored AssignShared values, and the requests and device calls the server recorded.
 */
package com.lannevia.webviewdemo.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.adapter.NewsAdapter
import com.lannevia.webviewdemo.bean.NewsInfo
import com.lannevia.webviewdemo.expectExit
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.util.viewpageUtil.IniViewPager
import com.lannevia.webviewdemo.views.newRefreshView.XListView
import newsserver.NewsServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Jobs 1-4 and 12 (start, splash, main screen, news column, update dialog) run by the app's own
 * classes against the news server stand-in, which news.webUrl points Contants at.
 */
@RunWith(RobolectricTestRunner::class)
class NewsAppTest {
    companion object {
        /**
         * One server serves every test of the class. server() starts it on first use, reusing the
         * port named in news.webUrl or passing 0 when there is none, then writes the server's url
         * back to the property.
         */
        private var server: NewsServer? = null

        // Contants reads news.webUrl once per sandbox, so a later start keeps the port already named.
        fun server(): NewsServer = server ?: NewsServer()
            .start(System.getProperty("news.webUrl")?.substringAfterLast(':')?.toIntOrNull() ?: 0)
            .also { server = it; System.setProperty("news.webUrl", it.url) }

        /**
         * Stops the server after the last test and forgets it, so a later class starts its own.
         */
        @AfterClass @JvmStatic
        fun stopServer() {
            server?.stop()
            server = null
        }
    }

    /**
     * This is created per test instance, so the first test of the class starts the server.
     */
    private val srv = server()
    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun laterRun() {
        // Fails early if Contants was read before the property held this server's url.
        assertEquals("Contants loaded before news.webUrl was set", srv.url, Contants.webUrl)
        // Agreement accepted and permissions asked on an earlier run: the splash counts down at once.
        AssignShared.saveBooleanShared(app, false, 8)
        AssignShared.saveBooleanShared(app, false, 7)
        ZswWebApp.skipActivityTime = 0
    }

    /** xUtils and AsyncTask answer on their own threads and post to the main looper. */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        // The deadline is 15 seconds of wall time. Each round advances the looper's clock by 100
        // ms and sleeps 10 ms so the background threads can post their results.
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Advances the main looper's clock by ms, running every task due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Stores a column list as JSON under key 13 and a version under key 2. The default version
     * 2.0.0 is the one the server reports, so no update dialog appears.
     */
    private fun seedColumns(json: String = """[{"id":"35","name":"推荐","type":"article"}]""", version: String = "2.0.0") {
        AssignShared.saveStringShared(app, json, 13)
        AssignShared.saveStringShared(app, version, 2)
    }

    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun column(main: MainActivity, id: String): View {
        var root: View? = null
        waitUntil("page of column $id") {
            // A column's fragment carries its id under the colunmId argument. Its view is null
            // until created, so the loop waits.
            root = main.supportFragmentManager.fragments.firstOrNull { it?.arguments?.getString("colunmId") == id }?.view
            root != null
        }
        return root!!
    }

    private fun items(list: XListView): List<NewsInfo> {
        // Unwraps the header-and-footer adapter, so the list holds news rows only, starting at
        // index 0.
        val news = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        return (0 until news.count).map { news.getItem(it) as NewsInfo }
    }

    /**
     * Counts recorded article request paths that carry the given page parameter.
     */
    private fun articleRequests(page: Int) = srv.requests.count { it.startsWith("/api/Mobilenew/articles?") && it.contains("page=$page") }

    private fun drag(list: XListView, dy: Float) {
        // Simulates a finger: down at y 200, ten moves 16 ms apart covering dy in tenths, and up
        // at 200 ms. A positive dy pulls down to refresh and a negative one pushes up to load
        // more; dy 600 ends at y 800.
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        for (i in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50f, 200f + dy * i / 10, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50f, 200f + dy, 0))
    }

    @Test
    fun splashMergesServerColumnsThenMainShowsThemAsTabs() {
        // Stats id left on the card by an earlier install; none stored in the app yet.
        File(Environment.getExternalStorageDirectory(), "DEVICENEWS").apply { mkdirs() }.resolve("DEVICENEWS.txt").writeText("uv-card")
        // The splash fetches the server's columns and merges them into the list under key 13.
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil("column list merged") { AssignShared.fetchStringShared(app, 13)!!.contains("本地") }
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.welcome_time_btn).visibility)
        // When the countdown ends, the splash starts MainActivity and finishes.
        waitUntil("countdown to end") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val main = startMain()
        val tabs = main.findViewById<LinearLayout>(R.id.hsv_content)
        // Stored defaults 汽车/楼市 dropped, new 本地 inserted at its index, hidden 直播 left out.
        assertEquals(listOf("推荐", "本地", "部门", "镇区", "视频", "专题"),
            (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        val pager = main.findViewById<ViewPager>(R.id.category_pager)
        tabs.getChildAt(2).performClick()
        assertEquals(2, pager.currentItem)
        // After a page change, the selected tab turns white and the one left behind turns #F1C4C2.
        pager.currentItem = 4
        idle(100)
        assertEquals(Color.WHITE, (tabs.getChildAt(4) as TextView).currentTextColor)
        assertEquals(Color.parseColor("#F1C4C2"), (tabs.getChildAt(2) as TextView).currentTextColor)
        main.findViewById<View>(R.id.column_more_layout).performClick()
        assertEquals("暂未开发此功能", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The device call sends the id read from the card, with the version and device id the splash stored.
        waitUntil("device call with the card's id") { srv.devices.any { it["uvid"] == "uv-card" } }
        val device = srv.devices.first { it["uvid"] == "uv-card" }
        assertEquals(listOf(AssignShared.fetchStringShared(app, 2), AssignShared.fetchStringShared(app, 11)), listOf(device["appversion"], device["deviceid"]))
    }

    @Test
    fun updateDialogWhenServerVersionDiffers() {
        // The stored version 1.0 differs from the server's 2.0.0, so the main screen offers the
        // update.
        seedColumns(version = "1.0")
        startMain()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 新闻栏目改版\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.verson_content).text.toString())
        assertEquals("新版本 2.0.0 已发布，建议更新", dialog.findViewById<TextView>(R.id.text1).text.toString())
        dialog.findViewById<View>(R.id.cancel_btn).performClick()
        assertFalse(dialog.isShowing)

        val main = startMain()
        // Cancelling does not silence the prompt: a new main screen shows a second dialog.
        waitUntil("second update dialog") { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_btn).performClick()
        // Update opens a chooser that wraps an ACTION_VIEW of the apk url on the server.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val browse = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(srv.url + "/download/news-2.0.0.apk", browse.dataString)
    }

    @Test
    fun noUpdateDialogWhenVersionsMatch() {
        seedColumns(version = "2.0.0")
        startMain()
        // The launchImages request follows the version check, so once it is seen the check is over
        // and no dialog was shown.
        waitUntil("launch data asked after the version check") { srv.requests.any { it.startsWith("/api/Mobilenew/launchImages") } }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun launchImageCachedAndShownOnNextSplashWhoseTapOpensTheAd() {
        seedColumns()
        // The id stored under key 19 comes back as the uvid of the device call.
        AssignShared.saveStringShared(app, "uv-42", 19)
        startMain()
        waitUntil("launch image cached") { AssignShared.fetchStringShared(app, 17) == "launch.png" }
        assertTrue(File(app.filesDir, "zsw/launch.png").isFile)
        assertEquals(srv.url + "/ad/launch.html", AssignShared.fetchStringShared(app, 20))
        assertEquals(3, AssignShared.fetchIntShared(app, 7))
        waitUntil("device call") { srv.devices.any { it["uvid"] == "uv-42" } }
        assertEquals("android", srv.devices.first { it["uvid"] == "uv-42" }["platform"])

        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val image = splash.findViewById<ImageView>(R.id.welcome_image)
        // The next splash shows the cached picture, and tapping it opens the ad link stored under
        // key 20 in WebViewActivity.
        assertEquals(114, (image.drawable as BitmapDrawable).bitmap.height)
        image.performClick()
        val web = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(srv.url + "/ad/launch.html", web.getStringExtra("webUrl"))
    }

    @Test
    fun firstColumnShowsRowsSlidesAdsRefreshesAndLoadsMorePages() {
        seedColumns()
        val main = startMain()
        val root = column(main, "35")
        val list = root.findViewById<XListView>(R.id.main_news_list)
        assertEquals(View.GONE, list.visibility)
        waitUntil("page 1") { list.visibility == View.VISIBLE }

        var news = items(list)
        assertEquals(21, news.size) // 20 articles + the ad at position 3
        assertEquals("本地银行信用卡优惠", news[3].post_title)
        assertEquals("1", news[3].post_cart)
        // The articles, with post_cart 2, cover post types 1 to 4; the ad row has post_cart 1.
        assertEquals(setOf("1", "2", "3", "4"), news.filter { it.post_cart == "2" }.map { it.post_type }.toSet())
        val at = news.indexOfFirst { it.id == "35005" }
        // Adapter positions count the header views first, so row positions are offset by
        // headerViewsCount.
        val row = list.adapter.getView(list.headerViewsCount + at, null, list)
        assertEquals("独家", row.findViewById<TextView>(R.id.news_item_label).text.toString())
        assertEquals("1天前", row.findViewById<TextView>(R.id.news_item_time).text.toString())
        assertEquals("148", row.findViewById<TextView>(R.id.news_item_comment).text.toString())

        // Slides: the banner header with one dot per slide, advancing by itself.
        val banner = (0 until list.headerViewsCount).map { list.adapter.getView(it, null, list) }
            .first { it.findViewById<View>(R.id.banner_point) != null } as ViewGroup
        // Three slides give three dots. After 5.1 seconds of looper time the caption has moved on
        // to the second slide.
        assertEquals(3, banner.findViewById<LinearLayout>(R.id.banner_point).childCount)
        val caption = banner.findViewById<TextView>(R.id.banner_text)
        assertEquals("城区道路改造完工（1）", caption.text.toString())
        idle(5100)
        assertEquals("社区文化节开幕（2）", caption.text.toString())
        (banner.findViewById<ViewGroup>(R.id.banner_viewpager)).getChildAt(0).performClick()
        // Tapping the pager's first child opens the page of article 35002.
        assertEquals(srv.url + "/news/35002.html", shadowOf(main).nextStartedActivity.getStringExtra("webUrl"))

        ZswWebApp.skipActivityTime = 0
        // Position headerViewsCount is the first news row, article 35001.
        list.performItemClick(null, list.headerViewsCount, 0)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(srv.url + "/news/35001.html", web.getStringExtra("webUrl"))

        val firstPages = articleRequests(1)
        val state = list.findViewById<TextView>(R.id.state_tv)
        // A 600 px pull starts a refresh. The wait ends when another page 1 request has gone out
        // and the state text is back; the row count stays 21 rather than growing.
        drag(list, 600f)
        assertEquals("正在刷新…", state.text.toString())
        waitUntil("refresh of page 1") { articleRequests(1) > firstPages && state.text.toString() == "下拉刷新" }
        assertEquals(21, items(list).size)

        // Page 2 adds 21 rows, 20 articles and its ad, to reach 42. Page 3 adds 5 rows, to reach
        // 47.
        for ((page, size) in listOf(2 to 42, 3 to 47)) {
            list.setSelection(list.count - 2) // the last row; the footer itself is not selectable
            idle(100)
            drag(list, -300f)
            waitUntil("page $page") { items(list).size == size }
        }
        news = items(list)
        assertEquals("家居博览会门票", news[25].post_title) // second ad, on page 2
        assertEquals("35045", news.last().id)
        // Page 3 had fewer than 20 rows: the footer says so and a further pull asks for nothing.
        val footer = list.adapter.getView(list.count - 1, null, list).findViewById<TextView>(R.id.loadstate_tv)
        assertEquals("已显示全部内容", footer.text.toString())
        list.setSelection(list.count - 2) // the last row; the footer itself is not selectable
        idle(100)
        drag(list, -300f)
        idle(1500)
        Thread.sleep(1000) // a request would go out from an xUtils thread in real time
        idle(100)
        assertEquals("已显示全部内容", footer.text.toString())
        assertEquals(0, articleRequests(4))
    }

    @Test
    fun shortColumnShowsItsAdAfterTheLastRow() {
        // Column 41 has four articles, and its ad, with an empty id, follows the last one.
        seedColumns("""[{"id":"41","name":"部门","type":"article"}]""")
        val list = column(startMain(), "41").findViewById<XListView>(R.id.main_news_list)
        waitUntil("page 1") { list.visibility == View.VISIBLE }
        assertEquals(listOf("41001", "41002", "41003", "41004", ""), items(list).map { it.id })
        assertEquals("公交卡充值优惠", items(list).last().post_title)
    }

    @Test
    fun rowsBindWithoutPicturesAndSizeAndClearEveryThumbnail() {
        fun post(type: String, pics: String) = NewsInfo().apply { post_type = type; this.pics = pics }
        // Posts with no pictures, a lone comma, three pictures and one picture. The first two rows
        // are only bound, so an empty or comma-only pics string must not throw.
        val adapter = NewsAdapter(app, arrayListOf(post("2", ""), post("4", ","), post("3", "a.png,b.png,c.png"), post("3", "d.png")))
        val parent = LinearLayout(app)
        adapter.getView(0, null, parent)
        adapter.getView(1, null, parent)
        val row = adapter.getView(2, null, parent)!!
        val slots = listOf(R.id.news_item_small_img1, R.id.news_item_small_img2, R.id.news_item_small_img3).map { row.findViewById<ImageView>(it) }
        // All three thumbnail slots share one height and one weight.
        assertEquals(1, slots.map { it.layoutParams.height to (it.layoutParams as LinearLayout.LayoutParams).weight }.toSet().size)
        // The row reused for a post with one picture drops the pictures it showed in slots 2 and 3.
        val earlier = ColorDrawable(Color.RED)
        slots[1].setImageDrawable(earlier)
        adapter.getView(3, row, parent)
        assertNotSame(earlier, slots[1].drawable)
    }

    @Test
    fun bannerOfTwoSlidesHasAPageEachSideAndAnUpdateReplacesItsPages() {
        val slides = arrayListOf(NewsInfo().apply { post_title = "一" }, NewsInfo().apply { post_title = "二" })
        val banner = IniViewPager(app).apply { init(app, 1, slides, 200) }
        // The banner is attached to an activity's window so it gets laid out and measured.
        Robolectric.buildActivity(android.app.Activity::class.java).setup().get().setContentView(banner)
        val pager = banner.findViewById<ViewPager>(R.id.banner_viewpager)
        fun pages(): List<View> {
            idle(100)
            return (0 until pager.childCount).map { pager.getChildAt(it) }
        }
        banner.update()
        // The current page and one on each side stand where the pager shows them.
        val first = pages()
        // Relative to the scroll position, the children sit one pager width to the left, in place,
        // and one width to the right.
        assertTrue(first.map { it.left - pager.scrollX }.containsAll(listOf(-pager.width, 0, pager.width)))
        // A second update shows its own pages in place of the first ones.
        banner.update()
        val second = pages()
        assertTrue(second.size >= 3)
        assertTrue(second.none { it in first })
    }

    @Test
    fun stoppedServerShowsReloadButtonThatRetries() {
        seedColumns()
        // Stopping the server before the main screen starts makes the first column's request fail.
        srv.stop()
        val list: XListView
        val reload: View
        try {
            val root = column(startMain(), "35")
            list = root.findViewById(R.id.main_news_list)
            reload = root.findViewById(R.id.failed_bg_btn)
            waitUntil("reload button") { reload.visibility == View.VISIBLE }
            assertEquals(View.GONE, list.visibility)
            assertEquals("网络异常，请检查网络是否通畅！", ShadowToast.getTextOfLatestToast())
        } finally {
            // The server restarts on the same port, since Contants keeps the url it read once.
            srv.start(srv.port)
        }
        // After the restart, the reload button fetches page 1 again and the list takes the
        // button's place.
        reload.performClick()
        waitUntil("reloaded list") { list.visibility == View.VISIBLE }
        assertEquals(View.GONE, reload.visibility)
        assertEquals(21, items(list).size)
    }

    @Test
    fun unknownColumnShowsTheServerErrorAndReloadButton() {
        // Column 99 is unknown to the server, and the server's error message becomes the toast.
        seedColumns("""[{"id":"99","name":"旧栏目","type":"article"}]""")
        val reload = column(startMain(), "99").findViewById<View>(R.id.failed_bg_btn)
        waitUntil("reload button") { reload.visibility == View.VISIBLE }
        assertEquals("栏目不存在: 99", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsAndOtherKeysPassOn() {
        seedColumns()
        val main = startMain()
        // Keys other than back return false, so the system handles them.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序!", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // A second back within two seconds exits with status 0, which expectExit catches, and the
        // activity finishes.
        assertEquals(0, expectExit { main.onKeyDown(KeyEvent.KEYCODE_BACK, back) })
        assertTrue(main.isFinishing)
    }
}
