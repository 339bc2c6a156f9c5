/*
 * Checks BitmapUtil's disk storage, corner rounding and scaling on solid red bitmaps. Reads
 * address files as "/" plus the saved name, and each save replaces the previously saved file
 * rather than adding to it.
 */
package com.lannevia.webviewdemo.util

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class BitmapUtilTest {
    private val util = BitmapUtil(RuntimeEnvironment.getApplication())
    private fun solid(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    @Test fun savedImageIsReadBackAndReplacedByTheNextSave() {
        util.saveBmpToSd(solid(20, 10), "a.png", 50)
        assertTrue(util.Exist_getFiles("/a.png"))
        val read = util.getDiskBitmap("/a.png")!!
        assertEquals(20, read.width)
        assertEquals(10, read.height)

        util.saveBmpToSd(solid(4, 4), "b.png", 50)
        assertFalse(util.Exist_getFiles("/a.png"))
        assertNull(util.getDiskBitmap("/a.png"))

        util.delete_getFiles("/b.png")
        assertFalse(util.Exist_getFiles("/b.png"))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels; file decoding needs the default mode
    fun roundCornerClearsCornersAndOneMeansCircle() {
        val rounded = util.toRoundCorner(solid(100, 60), 10)
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)))
        assertEquals(Color.RED, rounded.getPixel(50, 30))
        // x=12 lies past the 10 px corner radius along the top edge, so the edge itself stays
        // filled.
        assertEquals(Color.RED, rounded.getPixel(12, 1))

        // With 1 as the radius argument a square becomes a circle of radius 50 centred at (50,50):
        // (10,10) is about 56.6 away and cleared, while (50,2) is 48 away and kept.
        val circle = util.toRoundCorner(solid(100, 100), 1)
        assertEquals(0, Color.alpha(circle.getPixel(10, 10)))
        assertEquals(Color.RED, circle.getPixel(50, 50))
        assertEquals(Color.RED, circle.getPixel(50, 2))
    }

    @Test fun scaleFollowsScreenWidthAndKeepsAspect() {
        // 540 wide scaled to the 1080 width is a factor of 2, so the height goes from 100 to 200.
        val scaled = util.getBitmap(solid(540, 100), 1080, 50)
        assertEquals(1080, scaled.width)
        assertEquals(200, scaled.height)
    }
}
