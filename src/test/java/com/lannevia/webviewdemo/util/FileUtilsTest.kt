package com.lannevia.webviewdemo.util

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    @Test
    fun deviceFileIsEmptyUntilWrittenThenHoldsTheLastValue() {
        val path = Environment.getExternalStorageDirectory().path + "/DEVICENEWS/DEVICENEWS.txt"
        assertEquals("", FileUtils.readFromXML(path))
        FileUtils.writeToXML("uv-1")
        FileUtils.writeToXML("uv-2")
        assertEquals("uv-2", FileUtils.readFromXML(path))
    }
}
