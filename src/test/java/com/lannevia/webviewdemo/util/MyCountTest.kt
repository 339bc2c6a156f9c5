/*
 * Runs MyCount countdowns on Robolectric's main looper and checks the button label and the enabled
 * state of the button and phone field. With last argument 1, both views are disabled while
 * counting and restored when it ends. With 2, only the label changes, and it keeps the last tick.
 */
package com.lannevia.webviewdemo.util

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MyCountTest {
    private val app = RuntimeEnvironment.getApplication()
    private val button = Button(app)
    private val phone = EditText(app)

    @Test fun codeCountdownLocksButtonAndPhoneThenRestoresThem() {
        MyCount(3000, 1000, button, phone, 1).start()
        // Idling runs the first tick at 3000 ms left, shown as 3.
        ShadowLooper.idleMainLooper()
        assertEquals("3秒后重发", button.text.toString())
        assertFalse(button.isEnabled)
        assertFalse(phone.isEnabled)

        // Advancing 3000 ms of looper time reaches the finish.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals("获取验证码", button.text.toString())
        assertTrue(button.isEnabled)
        assertTrue(phone.isEnabled)
    }

    @Test fun skipCountdownOnlyRelabelsAndKeepsTheLastLabel() {
        MyCount(3000, 1000, button, null, 2).start()
        ShadowLooper.idleMainLooper()
        assertEquals("跳过(3)", button.text.toString())
        assertTrue(button.isEnabled)

        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The last tick shows 1, and finishing does not relabel the button.
        assertEquals("跳过(1)", button.text.toString())
        assertTrue(button.isEnabled)
    }
}
