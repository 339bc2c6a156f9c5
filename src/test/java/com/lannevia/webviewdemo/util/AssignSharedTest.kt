/*
 * Saves a URL string through AssignShared under key 1 and expects fetchStringShared to return the
 * same string for that key.
 */
package com.lannevia.webviewdemo.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssignSharedTest {
    @Test fun scanInfoIsSavedAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        AssignShared.saveStringShared(app, "http://127.0.0.1/s", 1)
        assertEquals("http://127.0.0.1/s", AssignShared.fetchStringShared(app, 1))
    }
}
