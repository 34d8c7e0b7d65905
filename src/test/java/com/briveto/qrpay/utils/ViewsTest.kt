/*
 * Places the app's custom views in a bare Robolectric activity themed with AppTheme and checks
 * results directly. It covers the relativeTop and relativeBottom extensions, HintOverlayLayout
 * moving middle tabs away from a hint's shape, and the gradients SegmentedCircleButton draws. The
 * main looper is idled by hand after each change, so layout and posted work have run before
 * anything is read.
 */
package com.briveto.qrpay.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.briveto.qrpay.utils.views.SegmentedCircleButton
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app's own views and view helpers that no screen places where these cases put them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aViewTwoLevelsDownHasItsPositionFromTheRoot() {
        val outer = FrameLayout(activity)
        val inner = View(activity)
        // The unnamed root gives outer a parent, which puts inner two levels down.
        FrameLayout(activity).addView(outer)
        outer.addView(inner)
        outer.layout(0, 100, 300, 400)
        inner.layout(0, 10, 50, 60)
        // From the layout calls: outer's top 100 plus inner's top 10 gives 110, and 100 plus
        // inner's bottom 60 gives 160.
        assertEquals(110, inner.relativeTop)
        assertEquals(160, inner.relativeBottom)
    }

    @Test
    fun tabsInTheMiddleMoveOutFromUnderTheHint() {
        val overlay = HintOverlayLayout(activity)
        activity.setContentView(overlay)
        overlay.initTabs(2, HintOverlayLayout.TabsPosition.MIDDLE)
        idle()
        // The overlay adds its TabLayout as a direct child; single() fails if there is none or
        // more than one.
        val tabs = (0 until overlay.childCount).map { overlay.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        // a shape right below the tabs, its hint above it
        val shape = Rect(100, tabs.bottom, 200, tabs.bottom + 50)
        overlay.displayHint(HintsHelper.HintParams(shape, "Hint", HintsHelper.HintParams.HintPosition.TOP,
            HintsHelper.HintParams.PointerPosition.CENTER), 0)
        idle()
        // The tabs must end up wholly below the shape.
        assertTrue("tabs at ${tabs.top}, the shape ends at ${shape.bottom}", tabs.top > shape.bottom)
    }

    @Test
    fun segmentColoursRunFromTheCircleWhereverTheButtonSits() {
        val button = SegmentedCircleButton(activity)
        activity.setContentView(FrameLayout(activity).apply {
            addView(button, FrameLayout.LayoutParams(200, 200).apply { leftMargin = 50; topMargin = 100 })
        })
        idle()
        val colours = listOf(Color.RED, Color.BLUE)
        val stops = listOf(0f, 1f)
        // Each segment runs from red to blue, so a pixel's blue channel shows how far along its
        // gradient that point lies.
        button.setBottomButtonContent(null, "", colours, stops)
        button.setLeftButtonContent(null, "", colours, stops)
        button.setRightButtonContent(null, "", colours, stops)
        idle()
        // Drawn into a bitmap of its own size, so the pixel coordinates are the button's own,
        // whatever margins it has in the frame.
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).also { button.draw(Canvas(it)) }
        // How far along its gradient each point is: the bottom one from the centre down half the
        // circle, the side ones from the circle's top to its bottom.
        fun along(x: Int, y: Int) = Color.blue(picture.getPixel(x, y)) / 255.0
        // Worked numbers: the centre is at y 100 and the bottom at 200, so y 150 is halfway, 0.5.
        // The side points at y 90 lie 90 of the 200 from top to bottom, 0.45.
        assertEquals("bottom", 0.5, along(100, 150), 0.05)
        assertEquals("left", 0.45, along(50, 90), 0.05)
        assertEquals("right", 0.45, along(150, 90), 0.05)
    }
}
