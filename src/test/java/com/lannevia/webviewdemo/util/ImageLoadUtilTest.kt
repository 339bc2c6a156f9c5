/*
 * Loads images served by a local NewsServer into ImageViews through ImageLoadUtil and checks what
 * each view shows before and after the download. While loading, the view holds an AsyncDrawable
 * whose base drawable is the placeholder, and settle waits until that wrapper is replaced. Results
 * are compared with the decoded placeholder resource, the colour the server derives from the file
 * name, and the requested size.
 */
package com.lannevia.webviewdemo.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.lannevia.webviewdemo.R
import newsserver.NewsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xutils.image.AsyncDrawable

@RunWith(RobolectricTestRunner::class)
class ImageLoadUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built with each test instance, so every test gets its own server, which stop shuts down.
     */
    private val server = NewsServer().start()
    private val placeholder = (app.getDrawable(R.drawable.loadicon_16_9) as BitmapDrawable).bitmap

    @After fun stop() = server.stop()

    private fun load(url: String?, size: Int = 0): ImageView {
        val view = ImageView(app)
        // size is passed as both width and height; 0 keeps the image's own size, which is 96x64
        // for the server's images.
        ImageLoadUtil(view, url, R.drawable.loadicon_16_9, size, size, 1).loadImage()
        return view
    }

    /** Lets the download run and the main looper deliver it. */
    private fun settle(view: ImageView) {
        val end = System.currentTimeMillis() + 10_000
        // Gives up after ten seconds, so a download that never arrives fails the test instead of
        // hanging it.
        while (view.drawable is AsyncDrawable && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun bitmap(view: ImageView): Bitmap = (view.drawable as BitmapDrawable).bitmap

    @Test fun showsThePlaceholderWhileLoadingThenTheImage() {
        val view = load(server.url + "/img/a1.png")
        val loading = (view.drawable as AsyncDrawable).baseDrawable as BitmapDrawable
        assertTrue(loading.bitmap.sameAs(placeholder))
        settle(view)
        // the server draws /img/NAME.png as a 96x64 PNG of a colour taken from NAME's hash
        val seed = "a1".hashCode()
        // Each channel is 128 plus seven bits of the hash, taken from bits 0, 8 and 16 for red,
        // green and blue, so every channel lies in 128..255.
        val colour = (0xFF shl 24) or ((128 + (seed and 0x7F)) shl 16) or
            ((128 + (seed shr 8 and 0x7F)) shl 8) or (128 + (seed shr 16 and 0x7F))
        assertEquals(listOf(96, 64, colour), bitmap(view).let { listOf(it.width, it.height, it.getPixel(48, 32)) })

        val sized = load(server.url + "/img/a2.png", 40)
        settle(sized)
        assertEquals(listOf(40, 40), bitmap(sized).let { listOf(it.width, it.height) })
    }

    @Test fun keepsThePlaceholderWhenThereIsNoImage() {
        // A .gif name under /img yields no image, so the placeholder is kept; a null URL ends the
        // same way.
        val missing = load(server.url + "/img/none.gif")
        settle(missing)
        assertTrue(bitmap(missing).sameAs(placeholder))
        assertTrue(bitmap(load(null)).sameAs(placeholder))
    }
}
