/*
 * Checks that GlideUtils.setImage decodes an image file into an ImageView, by writing an 8 by 8
 * PNG and waiting for the drawable to appear.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import com.norbelia.total.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GlideUtilsTest {
    @Test
    fun setImageLoadsAPictureFileIntoTheView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.cacheDir, "cover.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(activity)
        // A fixed 8 by 8 size, since Glide waits for a view's measured size before loading into
        // it.
        activity.setContentView(view, ViewGroup.LayoutParams(8, 8))
        GlideUtils.setImage(activity, file, view, false)

        // Glide loads off the main thread and posts the result, so the test polls for it.
        TestSupport.until { view.drawable != null }
        assertEquals(8, view.drawable.intrinsicWidth)
    }
}
