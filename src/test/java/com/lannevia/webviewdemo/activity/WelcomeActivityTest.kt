/*
 * Robolectric tests walk the welcome screen through its paths: first run with splash, agreement
 * dialog, permission request and countdown to the main screen; denied permissions; declining the
 * agreement; later runs; and backing out mid-countdown. Delayed steps are reached by advancing the
 * main looper by fixed amounts, and started activities are read from the activity shadow's queue.
 * Saved first-run flags decide which path a test takes. The last test runs ColumnTask directly to
 * check how saved and server columns merge.
 */
package com.lannevia.webviewdemo.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.expectExit
import com.lannevia.webviewdemo.task.ColumnTask
import com.lannevia.webviewdemo.util.AssignShared
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @Before
    fun resetDebounce() {
        // SkipActivityInfoUtil ignores jumps within 500 ms of the last one; the clock restarts per test.
        ZswWebApp.skipActivityTime = 0
    }

    @Test
    fun firstRunShowsSplashAgreementThenPermissionsThenCountdownToMain() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val image = activity.findViewById<ImageView>(R.id.welcome_image)
        assertEquals(360, (image.drawable as BitmapDrawable).bitmap.width) // the bundled splash image
        val skip = activity.findViewById<Button>(R.id.welcome_time_btn)
        assertEquals(View.GONE, skip.visibility)

        // The agreement dialog is expected only after the looper has run for 100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("用户协议和隐私条款", dialog.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("暂不使用", dialog.findViewById<Button>(R.id.cancel_btn).text.toString())
        // The two links open the agreement pages and leave the dialog up.
        for ((link, url) in listOf(R.id.protocol_text to Contants.protocolUrl, R.id.privacy_text to Contants.privacyUrl)) {
            ZswWebApp.skipActivityTime = 0
            dialog.findViewById<TextView>(link).performClick()
            assertEquals(url, shadowOf(activity).nextStartedActivity.getStringExtra("webUrl"))
        }
        assertTrue(dialog.isShowing)
        ZswWebApp.skipActivityTime = 0
        // update_btn is the agree button; pressing it moves on to the permission request.
        dialog.findViewById<Button>(R.id.update_btn).performClick()

        // First run: the start-up permission set is requested before any countdown.
        val request = shadowOf(activity).lastRequestedPermission
        // Request code 1, and the skip button stays hidden until the result comes back.
        assertEquals(1, request.requestCode)
        assertEquals(View.GONE, skip.visibility)
        // Granted in the shadow app as well, so later permission checks agree with the result
        // passed in below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // A full grant starts the countdown. After 1 s the button shows the remaining count, and 5
        // s later the countdown has opened the main screen.
        assertEquals(View.VISIBLE, skip.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(skip.text.toString().startsWith("跳过("))
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun denyingThePermissionsShowsThePermissionDialogAndNoCountdown() {
        val activity = agreeOnFirstRun()
        val request = shadowOf(activity).lastRequestedPermission
        // Every permission is denied, so the permission dialog appears, naming storage and
        // location, and no countdown starts.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_style_text).text.toString()
        assertTrue(text.contains("存储和位置信息权限"))
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.welcome_time_btn).visibility)

        // Its buttons: the app's settings page, or go on to the main screen.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_btn_ok).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.action)
        assertEquals(2, settings.requestCode)
        // The denial is reported again, and the debounce is cleared, so the cancel press on the
        // latest dialog is not ignored when it opens the main screen.
        ZswWebApp.skipActivityTime = 0
        activity.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_btn_cancel).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun decliningTheAgreementExits() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Declining finishes the activity, and the test expects expectExit to return 0 for this
        // click.
        assertEquals(0, expectExit { ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cancel_btn).performClick() })
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds the screen, waits for the agreement dialog and agrees, returning the activity with
     * its permission request pending.
     */
    private fun agreeOnFirstRun(): WelcomeActivity {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.update_btn).performClick()
        return activity
    }

    @Test
    fun laterRunCountsDownAtOnceAndSkipOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        // Both first-run preferences set to false make this a later run: no dialog, and the
        // countdown button shows at once.
        app.getSharedPreferences("isFirst2", Context.MODE_PRIVATE).edit().putBoolean("isFirst2", false).commit()
        app.getSharedPreferences("isFirst3", Context.MODE_PRIVATE).edit().putBoolean("isFirst3", false).commit()
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // idle() runs work already posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(null, ShadowDialog.getLatestDialog())
        val skip = activity.findViewById<Button>(R.id.welcome_time_btn)
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backingOutOfTheCountdownOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Boolean slots 8 and 7 are set to false, and the test then treats the screen as counting
        // down after 1 s.
        AssignShared.saveBooleanShared(app, false, 8)
        AssignShared.saveBooleanShared(app, false, 7)
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After back and destroy, 6 s more of looper time must start nothing, so the pending
        // countdown must not fire once the screen is gone.
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }

    /**
     * Saved columns are 推荐 and 汽车; the server sends 推荐 twice (ids 35 and 36) and 本地 (37). The
     * result keeps 推荐 with id 35, drops 汽车, adds no second 推荐 and appends 本地.
     */
    @Test
    fun columnMergeWithARepeatedServerNameAddsANewColumnAfterTheKeptOnes() {
        val app = RuntimeEnvironment.getApplication()
        AssignShared.saveStringShared(app, """[{"name":"推荐"},{"name":"汽车"}]""", 13)
        // get() blocks for up to 5 s until the task's result is ready, so slot 13 is read only
        // after the merge.
        ColumnTask(app).execute("""{"code":"0","data":[{"name":"推荐","id":"35"},{"name":"推荐","id":"36"},{"name":"本地","id":"37"}]}""")
            .get(5, TimeUnit.SECONDS)
        val merged = JSONArray(AssignShared.fetchStringShared(app, 13))
        assertEquals(listOf("推荐" to "35", "本地" to "37"), (0 until merged.length()).map { merged.getJSONObject(it).let { c -> c.getString("name") to c.getString("id") } })
    }
}
