/*
 * Checks the default uncaught-exception handler: handing it an exception must show the crash
 * toast, finish each screen registered with PageViews and exit with status 0, which expectExit
 * returns.
 */
package com.lannevia.webviewdemo.util

import android.app.Activity
import com.lannevia.webviewdemo.expectExit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyExceptionHanlderTest {
    @Test fun uncaughtExceptionToastsFinishesScreensAndExits() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertSame(MyExceptionHanlder.getInstance(), handler) // installed by the app on start
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registered with PageViews so the test can see the handler finish it.
        PageViews.getInstance().addActivity("crashTest", screen)

        val exit = expectExit { handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }
        assertEquals(0, exit)
        assertEquals("很抱歉,应用出现异常,即将退出！", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
