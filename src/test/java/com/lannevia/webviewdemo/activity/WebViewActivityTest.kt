/*
 * Robolectric tests drive the settings screen and the web page screen through their views and the
 * web engine's callbacks, then check what was loaded, shown or started. Most tests open the page
 * through WebScreen from a url and reach its activity, recording shadow, web client and bridge
 * view through it. RecordingWebView is installed as a shadow, so loaded urls and reload and
 * go-back counts can be read back. ZswWebApp.skipActivityTime is cleared before each click that
 * should start an activity, so the jump is not dropped as coming too soon after the previous one.
 */
package com.lannevia.webviewdemo.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import com.github.lzyzsd.jsbridge.RecordingWebView
import com.github.lzyzsd.jsbridge.WebScreen
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.util.AssignShared
import com.lannevia.webviewdemo.views.SildingFinishLayout
import com.tencent.smtt.sdk.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebViewActivityTest {
    /**
     * A loopback address, so nothing leaves the machine; the tests call the page's client
     * callbacks by hand instead of waiting on a real load.
     */
    private val url = "http://127.0.0.1:9/page.html"

    @Test
    fun settingsRowsOpenTheirPagesWhichLoadTheLink() {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Paired index by index with urls below, so the two lists must stay in the same order.
        val rows = listOf(
            R.id.user_gy_btn to "关于我们", R.id.user_bq_btn to "版权申明", R.id.user_dn_btn to "电脑板",
            R.id.user_jb_btn to "举报入口", R.id.user_yhxy_btn to "用户协议", R.id.user_ystk_btn to "隐私条款")
        val urls = listOf(Contants.aboutUrl, Contants.copyrightUrl, Contants.pcUrl, Contants.reportUrl,
            Contants.protocolUrl, Contants.privacyUrl)
        // Held outside the loop so the page built afterwards comes from the last row's intent, the
        // privacy row.
        var last: Intent? = null
        rows.forEachIndexed { i, (id, title) ->
            ZswWebApp.skipActivityTime = 0
            settings.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent from the shadow's queue, so each pass reads
            // only the intent its own click started.
            last = shadowOf(settings).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, last!!.component!!.className)
            assertEquals(title, last!!.getStringExtra("title"))
            assertEquals(urls[i], last!!.getStringExtra("webUrl"))
        }
        // The captured intent becomes the page's getIntent(), carrying the title and webUrl
        // extras.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, last).setup().get()
        val web = page.findViewById<com.github.lzyzsd.jsbridge.BridgeWebView>(R.id.affaris_web)
        // The test expects the bridge's inner view to be a platform WebView, whose shadow reports
        // the last url passed to loadUrl.
        assertEquals(Contants.privacyUrl, shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        settings.findViewById<View>(R.id.header_back_btn).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun progressErrorViewAndReload() {
        val s = WebScreen(url)
        val bar = s.activity.findViewById<ProgressBar>(R.id.progress_bar)
        val failed = s.activity.findViewById<View>(R.id.failed_bg_btn)
        assertEquals(url, s.shadow.lastLoadedUrl)
        // At 60 the bar shows that value; at 100 it hides.
        s.shadow.webChromeClient.onProgressChanged(s.page, 60)
        assertEquals(60, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)
        s.shadow.webChromeClient.onProgressChanged(s.page, 100)
        assertEquals(View.GONE, bar.visibility)
        // A link whose url has a broken escape still starts loading.
        s.client.shouldOverrideUrlLoading(s.page, "$url?q=100%")
        assertEquals(View.VISIBLE, bar.visibility)

        // An error replaces the web view with the failure view; clicking it reloads once and goes
        // back to the loading state.
        s.client.onReceivedError(s.page, -2, "net::ERR_FAILED", url)
        assertEquals(View.VISIBLE, failed.visibility)
        assertEquals(View.GONE, s.bridge.visibility)
        failed.performClick()
        assertEquals(1, s.shadow.reloadInvocations)
        assertEquals(View.GONE, failed.visibility)
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun backGoesThroughHistoryThenClosesAndOpensMain() {
        val s = WebScreen(url)
        val back = s.activity.findViewById<View>(R.id.header_back_btn)
        // While history exists, back steps through it and leaves the screen open; once it is
        // empty, back finishes and opens MainActivity.
        s.shadow.setCanGoBack(true)
        back.performClick()
        assertEquals(1, s.shadow.goBackInvocations)
        assertFalse(s.activity.isFinishing)
        s.shadow.setCanGoBack(false)
        back.performClick()
        assertTrue(s.activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(s.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pageFinishShowsCloseButtonLoadsScriptAndSavesUrlAndUvid() {
        val s = WebScreen(url)
        val close = s.activity.findViewById<View>(R.id.header_cloase_btn)
        assertEquals(View.GONE, close.visibility)
        // Two cookies are set, so the UVID has to be picked out by name from the cookie string.
        CookieManager.getInstance().setCookie(url, "a=1")
        CookieManager.getInstance().setCookie(url, "__ZSNEWS_STATS_UVID=uv42")
        // History is set before the finish, and the close button is expected to show only after
        // it.
        s.shadow.setCanGoBack(true)
        // Cleared so that loads[0] is the first load made by onPageFinished: the bridge script,
        // sent as a javascript: url.
        RecordingWebView.loads.clear()
        s.client.onPageFinished(s.page, url)

        assertTrue(RecordingWebView.loads[0].startsWith("javascript:(function () {"))
        assertTrue(RecordingWebView.loads[0].contains("_handleMessageFromNative"))
        // AssignShared slot 8 receives the finished url and slot 19 the UVID value, which is also
        // written to a file on external storage.
        assertEquals(url, AssignShared.fetchStringShared(s.activity, 8))
        assertEquals("uv42", AssignShared.fetchStringShared(s.activity, 19))
        assertEquals("uv42", File(Environment.getExternalStorageDirectory(), "DEVICENEWS/DEVICENEWS.txt").readText())

        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun shareButtonOpensTheBoardOfFourPlatforms() {
        // Both permissions are granted up front, and the click is then expected to open the share
        // board straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val s = WebScreen(url)
        s.activity.findViewById<View>(R.id.header_share_btn).performClick()
        val board = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(4, board.listView.adapter.count)
    }

    @Test
    fun shortSwipeSlidesBackAndLongSwipeRightCloses() {
        val s = WebScreen(url)
        val root = s.activity.findViewById<SildingFinishLayout>(R.id.activity_root)
        // Touches run along a line two-thirds of the way down the layout.
        val y = root.height * 2f / 3
        // Sends a down at xs[0], one move per further x at 100 ms steps and an up 100 ms after the
        // last move, then advances time by 400 ms so any scroll animation ends.
        fun swipe(vararg xs: Float) {
            val t = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0))
            for (i in 1 until xs.size) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100L, MotionEvent.ACTION_MOVE, xs[i], y, 0))
            }
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + xs.size * 100L, MotionEvent.ACTION_UP, xs.last(), y, 0))
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        val w = root.width.toFloat()
        // Total travel is a sixth of the width, and the last move repeats the x before the up, so
        // release velocity is zero and the layout springs back to scrollX 0.
        swipe(10f, 10f + w / 8, 10f + w / 6, 10f + w / 6) // held before letting go: no fling
        assertEquals(0, root.scrollX)
        assertFalse(s.activity.isFinishing)
        // This swipe travels 0.8 of the width and is still moving at release, so the activity
        // closes.
        swipe(10f, 10f + w / 8, 10f + w / 2, 10f + w * 0.8f)
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun downloadOpensActionView() {
        val s = WebScreen(url)
        // A download hands its url to an ACTION_VIEW intent, not to the web view.
        s.shadow.downloadListener.onDownloadStart("http://127.0.0.1:9/f.apk", "ua", "", "application/octet-stream", 10)
        val view = shadowOf(s.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:9/f.apk", view.dataString)
        // A link that no app on the device opens starts nothing, and the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        s.shadow.downloadListener.onDownloadStart("market://details?id=f", "ua", "", "application/octet-stream", 10)
        assertFalse(s.activity.isFinishing)
    }
}
