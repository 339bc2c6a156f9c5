package com.lannevia.webviewdemo.util

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class MyExceptionHanlderTest {
    private class ExitCalled(val status: Int) : SecurityException()

    @Test fun uncaughtExceptionToastsFinishesScreensAndExits() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertSame(MyExceptionHanlder.getInstance(), handler) // installed by the app on start
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        PageViews.getInstance().addActivity("crashTest", screen)

        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { throw ExitCalled(status) }
        })
        val exit = try {
            handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            null
        } catch (e: ExitCalled) {
            e.status
        } finally {
            System.setSecurityManager(previous)
        }

        assertEquals(0, exit)
        assertEquals("很抱歉,应用出现异常,即将退出！", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
