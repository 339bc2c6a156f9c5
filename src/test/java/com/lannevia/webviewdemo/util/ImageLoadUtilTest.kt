package com.lannevia.webviewdemo.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.lannevia.webviewdemo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun loadsTheImageAtTheGivenSizeAndShowsThePlaceholderWhileLoading() {
        val file = File(app.cacheDir, "red.png")
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val view = ImageView(app)
        ImageLoadUtil(view, file.absolutePath, R.drawable.loadicon_16_9, 40, 20, 0).loadImage()
        assertTrue(view.drawable !is BitmapDrawable || (view.drawable as BitmapDrawable).bitmap.width != 40)

        val end = System.currentTimeMillis() + 10_000
        while ((view.drawable as? BitmapDrawable)?.bitmap?.width != 40 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val bmp = (view.drawable as BitmapDrawable).bitmap
        assertEquals(40, bmp.width)
        assertEquals(Color.RED, bmp.getPixel(20, 10))
    }
}
