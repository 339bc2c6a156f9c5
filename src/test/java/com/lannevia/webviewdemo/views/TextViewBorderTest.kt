/*
 * Builds a TextViewBorder from an attribute set whose border colour is red, renders it into a 60
 * by 30 bitmap and checks that edge pixels take the border colour while the middle stays
 * transparent, then sets borderColor to blue and checks that the next render repaints the edge in
 * blue.
 */
package com.lannevia.webviewdemo.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.lannevia.webviewdemo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextViewBorderTest {
    /**
     * EXACTLY specs force the view to exactly 60 by 30 whatever its text. It is laid out at the
     * origin and drawn into a bitmap of the same size, so bitmap coordinates are view coordinates.
     */
    private fun render(view: View): Bitmap {
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        view.measure(exactly(60), exactly(30))
        view.layout(0, 0, 60, 30)
        return Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test fun bordersInTheXmlColourThenInTheColourSetLater() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.borderColor, "#FF0000").build()
        val label = TextViewBorder(activity, attrs)

        var bmp = render(label)
        // (0, 15) is the left edge halfway down, and (30, 29) is the bottom row at mid-width, so
        // both must be border pixels.
        assertEquals(Color.RED, bmp.getPixel(0, 15))
        assertEquals(Color.RED, bmp.getPixel(30, 29))
        assertEquals(0, Color.alpha(bmp.getPixel(30, 15))) // inside stays clear

        label.borderColor = Color.BLUE // as NewsAdapterUtil sets the badge colour
        bmp = render(label)
        assertEquals(Color.BLUE, bmp.getPixel(59, 15))
    }
}
