/*
 * Runs the JS bridge end to end. setUp grants permissions, opens a WebScreen, starts Rhino with
 * pageJs and finishes the page load, and each test then calls bridge handlers from script through
 * call(). pump carries traffic both ways: javascript: urls the app loads are decoded and
 * evaluated, and frame urls the script sets are handed to the WebViewClient. It repeats until a
 * round moves nothing. The tests check the intents, dialogs, toasts, sensor listeners and Contants
 * fields each handler leaves, and the answers stored back in the page.
 */
package com.github.lzyzsd.jsbridge

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.KeyEvent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.ListView
import com.lannevia.webviewdemo.activity.Contants
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.util.AssignShared
import model.zsnews.com.zsnewslibrary.zximg.CaptureActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/**
 * The bridge as a page uses it: the real assets/WebViewJavascriptBridge.js runs in Rhino with a
 * minimal window and document; the "yy://" urls its hidden frames get are fed to the view's
 * WebViewClient, and every javascript: url the app loads is run in the engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebBridgeTest {
    private lateinit var screen: WebScreen
    private lateinit var cx: Context
    /**
     * There is one Rhino context and scope per test, entered in setUp and left in tearDown. Every
     * script, the app's included, shares this global scope.
     */
    private lateinit var scope: Scriptable

    /**
     * window is the global object. A created element's src setter only pushes the url onto
     * frameUrls, so nothing loads. call stores each handler's reply in answers under its name, and
     * a later reply overwrites an earlier one.
     */
    private val pageJs = """
        var window = this; var frameUrls = []; var answers = {};
        var document = { title: 'Bridge page', documentElement: { appendChild: function () {} },
          createElement: function () { var f = { style: {} };
            Object.defineProperty(f, 'src', { set: function (u) { frameUrls.push(u); }, get: function () { return ''; } });
            return f; } };
        function call(name, data) {
          WebViewJavascriptBridge.callHandler(name, data, function (r) { answers[name] = r; });
        }
    """

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
        screen = WebScreen()
        cx = Context.enter()
        // Optimization level -1 makes Rhino interpret scripts rather than compile them to classes.
        cx.optimizationLevel = -1
        cx.languageVersion = Context.VERSION_ES6
        scope = cx.initStandardObjects()
        // This runs before the page-finish step below, so window and document already exist when
        // pump evaluates the bridge script the app loads.
        js(pageJs)
        // Page finish: the app loads the bridge script and its headerTitle call into the page.
        screen.client.onPageFinished(screen.page, "http://127.0.0.1:9/page.html")
        pump()
    }

    @After
    fun tearDown() = Context.exit()

    private fun js(code: String): Any? = cx.evaluateString(scope, code, "page", 1, null)

    /** Plays the browser until neither side has anything left to hand over. */
    private fun pump() {
        var busy = true
        while (busy) {
            busy = false
            // Runs queued main-looper tasks first, so loads they make are recorded before the list
            // is drained.
            screen.idle()
            while (RecordingWebView.loads.isNotEmpty()) {
                val url = RecordingWebView.loads.removeAt(0)
                if (url.startsWith("javascript:")) {
                    // A browser percent-decodes a javascript: url before running it.
                    js(URLDecoder.decode(url.substring(11).replace("+", "%2B"), "UTF-8"))
                    busy = true
                }
            }
            // Reading and clearing frameUrls in one script hands each frame url over exactly once.
            val frames = JSONArray(js("var t = frameUrls; frameUrls = []; JSON.stringify(t)") as String)
            for (i in 0 until frames.length()) {
                // Each frame url must be taken by shouldOverrideUrlLoading. busy stays set because
                // handling it can load more script. Loads that are not javascript: urls are
                // dropped without setting busy.
                assertTrue(screen.client.shouldOverrideUrlLoading(screen.page, frames.getString(i)))
                busy = true
            }
        }
    }

    private fun call(name: String, data: String): String? {
        ZswWebApp.skipActivityTime = 0
        js("call('$name', $data)")
        pump()
        // Anything but a string, such as undefined while no reply has come, becomes null.
        return js("answers['$name']").let { if (it is String) it else null }
    }

    private fun pickPlatform(index: Int) {
        val board = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = board.listView
        // The share board lists four platforms, and index picks one by its adapter position.
        assertEquals(4, list.adapter.count)
        list.performItemClick(list.adapter.getView(index, null, list), index, 0)
        pump()
    }

    /** Puts a platform's app on the device: an activity of its package that takes ACTION_SEND. */
    private fun install(packageName: String) {
        val component = ComponentName(packageName, "$packageName.ShareActivity")
        val pm = shadowOf(screen.activity.packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun shareRoundTripAnswersThePageCallback() {
        // The page's headerTitle call on page finish already reached its handler.
        assertEquals("Bridge page", Contants.title)
        install("com.tencent.mm")
        val answer = call("share", "{title: 'Shared', desc: '50% off + more', img: 'http://127.0.0.1:9/i.png', url: 'http://127.0.0.1:9/a?x=1&y=2'}")
        // The share call stays unanswered until a platform is picked from the board.
        assertEquals(null, answer)
        pickPlatform(2) // WeChat: the page's title, description, image and link as a web card
        val sent = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.tencent.mm", sent.`package`)
        assertEquals("Shared", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // Description and link are joined by a newline. The percent sign and plus survive the
        // round trip through javascript: urls.
        assertEquals("50% off + more\nhttp://127.0.0.1:9/a?x=1&y=2", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Uri.parse("http://127.0.0.1:9/i.png"), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("{\"status\":1}", js("answers['share']"))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun weiboSharesImageAndTextOnlyWithItsApp() {
        call("share", "{title: 'T', img: 'http://127.0.0.1:9/i.png', url: 'http://127.0.0.1:9/w'}")
        pickPlatform(0)
        // Without that package installed, nothing starts and the page gets status 2.
        assertNull(shadowOf(screen.activity).nextStartedActivity)
        assertEquals("{\"status\":2}", js("answers['share']"))
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())

        install("com.sina.weibo")
        call("share", "{title: 'T', img: 'http://127.0.0.1:9/i.png', url: 'http://127.0.0.1:9/w'}")
        pickPlatform(0)
        val sent = shadowOf(screen.activity).nextStartedActivity
        assertEquals("com.sina.weibo", sent.`package`)
        // For this platform the text is the title followed directly by the link, with no
        // separator.
        assertEquals("Thttp://127.0.0.1:9/w", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Uri.parse("http://127.0.0.1:9/i.png"), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("{\"status\":1}", js("answers['share']"))
    }

    @Test
    fun appSendReachesPageDefaultHandlerAndComesBack() {
        js("WebViewJavascriptBridge.init(function (data, respond) { respond('got ' + data); });")
        var reply: String? = null
        // The apostrophe, double quotes and newline check that the message survives escaping into
        // the page and back.
        screen.bridge.send("it's \"quoted\"\n") { reply = it }
        pump()
        assertEquals("got it's \"quoted\"\n", reply)
        // A call naming no registered handler is answered by DefaultHandler.
        assertEquals(DefaultHandler.NO_HANDLER_RESPONSE, call("nothing", "{}"))
    }

    @Test
    fun viewInfoOpensAPageThatClosesItself() {
        call("viewInfo", "{title: 'Next', url: 'http://127.0.0.1:9/next'}")
        val next = shadowOf(screen.activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1:9/next", next.getStringExtra("webUrl"))
        assertEquals("Next", next.getStringExtra("title"))
        // Back on the page it opened closes that page; back on the first page then closes the first.
        val second = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        second.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(second.isFinishing)
        assertFalse(screen.activity.isFinishing)
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun headerTitleOrLinkSetsShareFieldsWhenLinkDiffers() {
        // Key 8 holds a link other than the page's own url, so the handler copies the title and
        // that stored link into Contants.
        AssignShared.saveStringShared(screen.activity, "http://127.0.0.1:9/other", 8)
        call("headerTitleOrLink", "{title: 'Other'}")
        assertEquals("Other", Contants.title)
        assertEquals("http://127.0.0.1:9/other", Contants.link)
        // With key 8 equal to the page url, the handler leaves Contants.title as it was.
        AssignShared.saveStringShared(screen.activity, "http://127.0.0.1:9/page.html", 8)
        call("headerTitleOrLink", "{title: 'Ignored'}")
        assertEquals("Other", Contants.title)
    }

    @Test
    fun scanOpensTheScanner() {
        call("scan", "undefined") // no data, as a page naturally calls it
        val next = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, next.intent.component!!.className)
        // The scanner is started for a result, with Contants.captureCode as the request code.
        assertEquals(Contants.captureCode, next.requestCode)
    }

    @Test
    fun shakeAnswersOnAShake() {
        val sensors = screen.activity.getSystemService(SensorManager::class.java)
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // An accelerometer must exist for the shake handler to listen on.
        shadowOf(sensors).addSensor(accel)
        call("shake", "{}")
        fun move(x: Float) {
            Thread.sleep(60) // ShakeUtils reads the wall clock and skips events under 50 ms apart
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(floatArrayOf(x, 0f, 0f)).build())
            pump()
        }
        // A reading of 0 on the x axis counts as no shake, so no answer comes.
        move(0f)
        assertEquals(null, js("answers['shake']").let { it as? String })
        // A reading of 300 answers the first call with an empty string.
        move(300f)
        assertEquals("", js("answers['shake']"))
        // Calls that no shake answers stay registered until the page closes.
        call("shake", "{}")
        call("shake", "{}")
        // The answered call's listener is gone; only the two new, unanswered ones remain.
        assertEquals(2, shadowOf(sensors).listeners.size)
        screen.controller.pause().stop().destroy()
        assertEquals(0, shadowOf(sensors).listeners.size)
    }

    @Test
    fun wechatMinShareAnswersWhenTheScreenComesBack() {
        call("wechatMinShare", "{title: 'Mini', url: 'http://127.0.0.1:9/m'}")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The flag is set before the screen is paused and resumed, and the resume then answers
        // status 1.
        ZswWebApp.wechatShareType = true
        screen.controller.pause().resume()
        pump()
        assertEquals("{\"status\":1}", js("answers['wechatMinShare']"))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uploadFileTypeSetsTheType() {
        call("uploadFileType", "{fileType: 3}")
        assertEquals(3, Contants.fileType)
    }
}
