/*
 * Sends push broadcasts to the app's own package and checks the notifications posted, activities
 * started and toasts shown. The push helper builds each intent with typed extras and then drains
 * the main looper, so the receiver has run before any assertion. Tests cover text messages with
 * and without a url, clicked and dismissed notifications, and tag and unregister results.
 */
package com.lannevia.webviewdemo.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lannevia.webviewdemo.activity.WebViewActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Push broadcasts reach the app's manifest-declared MessageReceiver as the push service sends them. */
@RunWith(RobolectricTestRunner::class)
class MessageReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use looks the service up again.
     */
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun push(action: String, vararg extras: Pair<String, Any>) {
        val intent = Intent(action).setPackage(app.packageName)
        // Int and Long values are put with their own types, so the receiver can read error codes
        // as numbers; everything else goes in as a string.
        for ((k, v) in extras) when (v) {
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            else -> intent.putExtra(k, v.toString())
        }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachTextMessageWithUrlPostsANotificationOpeningItsPage() {
        // Each title maps to its own url, so every posted notification can be matched back through
        // its title extra.
        val urls = mapOf("Breaking" to "http://127.0.0.1/n/1", "Later" to "http://127.0.0.1/n/2")
        for ((title, url) in urls) {
            push(XGPushBaseReceiver.ACTION_TEXT_MESSAGE,
                XGPushBaseReceiver.EXTRA_TITLE to title, XGPushBaseReceiver.EXTRA_CONTENT to "Body text",
                XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT to "{\"url\":\"$url\"}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2)) // notification ids are the post time
        }

        // Two notifications are expected, one per message, each on channel "1", with the body as
        // text and a content intent that opens WebViewActivity with the message url and type "1".
        val posted = shadowOf(nm).allNotifications
        assertEquals(2, posted.size)
        assertTrue(nm.getNotificationChannel("1") != null)
        for (n: Notification in posted) {
            assertEquals("1", n.channelId)
            assertEquals("Body text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            val open = shadowOf(n.contentIntent).savedIntent
            assertEquals(WebViewActivity::class.java.name, open.component!!.className)
            assertEquals(urls[n.extras.getString(Notification.EXTRA_TITLE)], open.getStringExtra("webUrl"))
            assertEquals("1", open.getStringExtra("type"))
        }
    }

    @Test
    fun textMessageWithoutCustomContentPostsNothing() {
        // Without custom content there is no url, so no notification is posted.
        push(XGPushBaseReceiver.ACTION_TEXT_MESSAGE,
            XGPushBaseReceiver.EXTRA_TITLE to "t", XGPushBaseReceiver.EXTRA_CONTENT to "c")
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test
    fun clickedNotificationOpensThePageWithItsExtras() {
        // A click opens the page directly, copying url, title and image from the custom content
        // and the body as desc, with type "2"; NEW_TASK is needed because it is started from a
        // non-activity context.
        push(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED,
            XGPushBaseReceiver.EXTRA_CONTENT to "Body",
            XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT to
                "{\"url\":\"http://127.0.0.1/n/2\",\"title\":\"Head\",\"image\":\"http://127.0.0.1/p.png\"}")

        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("http://127.0.0.1/n/2", started.getStringExtra("webUrl"))
        assertEquals("Head", started.getStringExtra("title"))
        assertEquals("http://127.0.0.1/p.png", started.getStringExtra("picUrl"))
        assertEquals("Body", started.getStringExtra("desc"))
        assertEquals("2", started.getStringExtra("type"))
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun dismissedNotificationOpensNothing() {
        // This action type marks the notification as dismissed rather than clicked, so nothing is
        // started.
        push(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED,
            XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT to "{\"url\":\"http://127.0.0.1/n/3\"}",
            XGPushBaseReceiver.EXTRA_ACTION_TYPE to XGPushClickedResult.NOTIFACTION_DELETED_TYPE)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tagAndUnregisterResultsToast() {
        val code = XGPushBaseReceiver.EXTRA_ERROR_CODE
        val tag = XGPushBaseReceiver.EXTRA_TAG_NAME
        // Error code 0 gives the success text; any other code gives the failure text with the code
        // appended.
        val cases = listOf(
            Triple(XGPushBaseReceiver.ACTION_SET_TAG, 0, "\"news\"设置成功"),
            Triple(XGPushBaseReceiver.ACTION_SET_TAG, 5, "\"news\"设置失败,错误码：5"),
            Triple(XGPushBaseReceiver.ACTION_DELETE_TAG, 0, "\"news\"删除成功"),
            Triple(XGPushBaseReceiver.ACTION_DELETE_TAG, 7, "\"news\"删除失败,错误码：7"),
            Triple(XGPushBaseReceiver.ACTION_UNREGISTER, 0, "反注册成功"),
            Triple(XGPushBaseReceiver.ACTION_UNREGISTER, 3, "反注册失败3"))
        for ((action, err, text) in cases) {
            push(action, code to err, tag to "news")
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }
}
