package com.briveto.qrpay.ui.scanner.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.Utils
import com.briveto.qrpay.utils.convertDpToPx
import kotlin.math.max

/**
 * Lies over the camera preview: fades all but the reticle box where a QR code is to be held, and
 * maps points of the upright camera frame onto itself. It must cover the same area as the
 * preview, which fills it the same way (centred, cropped to fill).
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var imageWidth = 0
    private var imageHeight = 0

    private val fadePaint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.colorBlackFaded, null)
    }
    private val reticlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourcesCompat.getColor(resources, R.color.white, null)
        style = Paint.Style.STROKE
        strokeWidth = context.convertDpToPx(3f)
    }
    private val reticleCornerRadius = context.convertDpToPx(12f)

    /** Size of the upright camera frame whose points translateX/translateY map. */
    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        postInvalidate()
    }

    private fun scale(): Float =
        if (imageWidth == 0 || imageHeight == 0) 1f
        else max(width.toFloat() / imageWidth, height.toFloat() / imageHeight)

    fun translateX(x: Float): Float = x * scale() - (imageWidth * scale() - width) / 2

    fun translateY(y: Float): Float = y * scale() - (imageHeight * scale() - height) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val box = Utils.getBarcodeReticleBox(this)
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, box.top, fadePaint)
        canvas.drawRect(0f, box.bottom, w, h, fadePaint)
        canvas.drawRect(0f, box.top, box.left, box.bottom, fadePaint)
        canvas.drawRect(box.right, box.top, w, box.bottom, fadePaint)
        canvas.drawRoundRect(box, reticleCornerRadius, reticleCornerRadius, reticlePaint)
    }
}
