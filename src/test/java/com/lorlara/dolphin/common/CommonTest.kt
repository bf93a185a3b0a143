package com.lorlara.dolphin.common

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.lorlara.common.transform.CropCircleWithBorderTransformation
import com.lorlara.common.widget.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The shared widget and image transformation of com.lorlara.common. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun `the border of a circle crop lies on the crop's edge when the target is wider than high`() {
        val wide = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val out = CropCircleWithBorderTransformation(4, Color.BLUE)
            .transform(app, BitmapResource.obtain(wide, BitmapPoolAdapter())!!, 100, 60).get()
        assertEquals(Color.BLUE, out.getPixel(30, 1))
    }

    @Test
    fun `title bar colours set to null fall back to black`() {
        val bar = TitleBar(app).setLeftTextColor(null).setTitleTextColor(null).setRightTextColor(null)
        (0 until bar.childCount).forEach { assertEquals(Color.BLACK, (bar.getChildAt(it) as TextView).currentTextColor) }
    }
}
