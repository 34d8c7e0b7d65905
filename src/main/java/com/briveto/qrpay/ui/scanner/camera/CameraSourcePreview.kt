/*
 * Two flags decide when the camera source receives the SurfaceView's holder: one is set by start
 * and stop, the other by the surface callback. start() and surfaceCreated both go through
 * startIfReady, so the two may arrive in either order. After starting, requestLayout makes
 * onLayout run again and read the source's previewSize. onLayout gives every child the preview's
 * aspect ratio, scaled up until it covers the view and centred, so the overflow falls outside the
 * view's bounds.
 */
package com.briveto.qrpay.ui.scanner.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.briveto.qrpay.utils.Utils
import java.io.IOException
import kotlin.math.max

/**
 * Shows the camera preview, centred and cropped to fill the view. The camera starts once both a
 * start was asked for and the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startRequested = true
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
        cameraSource = null
        startRequested = false
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            cameraSource?.start(surfaceView.holder)
            // Cleared only after start returns. If start throws, the request stays pending and the
            // next surfaceCreated tries again.
            startRequested = false
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val layoutWidth = right - left
        val layoutHeight = bottom - top
        var previewWidth = layoutWidth.toFloat()
        var previewHeight = layoutHeight.toFloat()
        cameraSource?.previewSize?.let {
            // The camera's frames are landscape; on a portrait screen they are shown turned.
            if (Utils.isPortraitMode(context)) {
                previewWidth = it.height.toFloat()
                previewHeight = it.width.toFloat()
            } else {
                previewWidth = it.width.toFloat()
                previewHeight = it.height.toFloat()
            }
        }
        // Taking the larger factor makes the preview cover both dimensions. For example, a
        // 1080x2160 view with a turned 720x1280 preview gives max(1.5, 1.6875) = 1.6875, a
        // 1215x2160 child and childLeft = -67, cropping about 67 px on each side. With no preview
        // size yet, the scale is 1 and the child fills the view.
        val scale = max(layoutWidth / previewWidth, layoutHeight / previewHeight)
        val childWidth = (previewWidth * scale).toInt()
        val childHeight = (previewHeight * scale).toInt()
        val childLeft = (layoutWidth - childWidth) / 2
        val childTop = (layoutHeight - childHeight) / 2
        for (i in 0 until childCount) {
            getChildAt(i).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(TAG, "Could not start the camera source.", e)
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
