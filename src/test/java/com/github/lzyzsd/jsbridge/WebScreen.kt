/*
 * Opens WebViewActivity through Robolectric with the extras the app puts on it. It keeps handles
 * on the bridge view, the WebView inside it and that WebView's RecordingWebView shadow, and idle
 * runs the main looper's queued tasks.
 */
package com.github.lzyzsd.jsbridge

import android.content.Intent
import android.os.Looper
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.lannevia.webviewdemo.activity.ZswWebApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** WebViewActivity opened the way the app opens it, with handles on its page view. */
class WebScreen(url: String = "http://127.0.0.1:9/page.html", type: String? = "1") {
    val controller: ActivityController<WebViewActivity>
    val activity: WebViewActivity
    val bridge: BridgeWebView
    val page: android.webkit.WebView
    val shadow: RecordingWebView

    init {
        ZswWebApp.skipActivityTime = 0
        // The recorded urls live in a companion list shared by every screen, so earlier loads are
        // dropped first.
        RecordingWebView.loads.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("type", type).putExtra("title", "Title").putExtra("webUrl", url)
            .putExtra("desc", "Desc").putExtra("picUrl", "")
        controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        activity = controller.get()
        bridge = activity.findViewById(R.id.affaris_web)
        page = bridge.view as android.webkit.WebView
        // The cast holds only when RecordingWebView is configured as the WebView shadow, as
        // WebBridgeTest does.
        shadow = shadowOf(page) as RecordingWebView
    }

    val client get() = shadow.webViewClient

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
