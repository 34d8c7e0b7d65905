/*
 * Opens the first back camera and sets its display orientation, preview size, NV21 format and
 * focus. It feeds preview frames, through two reused callback buffers, to a BarcodeProcessor on a
 * HandlerThread. start, stop and returnBuffer share the object's lock around the camera field.
 * onPreviewFrame lets only one frame at a time through the volatile isProcessing flag. Frames are
 * skipped until setFrameProcessor has supplied a processor. release stops the camera and closes
 * the processor.
 */
package com.briveto.qrpay.ui.scanner.camera

import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import com.briveto.qrpay.ui.scanner.barcodedetection.BarcodeProcessor
import com.briveto.qrpay.utils.Utils
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * Runs the back camera's preview and hands its frames, one at a time, to the frame processor on a
 * thread of their own. Frames that come while one is being processed are dropped.
 */
@Suppress("DEPRECATION")
class CameraSource(private val graphicOverlay: GraphicOverlay, private val activity: Activity) {

    private var camera: Camera? = null
    private var frameProcessor: BarcodeProcessor? = null
    private var processingThread: HandlerThread? = null
    private var processingHandler: Handler? = null
    /**
     * Set in onPreviewFrame and cleared on the processing thread, hence volatile.
     */
    @Volatile private var isProcessing = false

    /** Quarter turns clockwise that make a frame upright. */
    private var rotation = 0

    /** The preview frame size as the camera delivers it (landscape on a phone). */
    var previewSize: Size? = null
        private set

    @Synchronized
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        // A second start keeps the camera already open; stop must run before the camera can be
        // reopened.
        if (camera != null) return
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: throw IOException("No back camera")
        // Open fails with a RuntimeException when another app holds the camera.
        val camera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            throw IOException("Could not open the camera", e)
        } ?: throw IOException("Could not open the camera")
        try {
            val info = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
            val displayDegrees = activity.windowManager.defaultDisplay.rotation * 90
            // Example: a back camera mounted at 90 with the display at rotation 0 gives angle 90
            // and rotation 1. With the display at ROTATION_90 (90 degrees), (90 - 90 + 360) % 360
            // = 0.
            val angle = (info.orientation - displayDegrees + 360) % 360
            camera.setDisplayOrientation(angle)
            rotation = angle / 90

            // Takes the candidate whose preview area is nearest 1280×720 = 921600 pixels. For
            // example, 1280×960 (1228800, off by 307200) beats 1920×1080 (2073600, off by
            // 1152000).
            val sizePair = Utils.generateValidPreviewSizeList(camera)
                .minByOrNull { abs(it.preview.width * it.preview.height - PREFERRED_PREVIEW_AREA) }
                ?: throw IOException("No preview size")
            val parameters = camera.parameters
            parameters.setPreviewSize(sizePair.preview.width, sizePair.preview.height)
            sizePair.picture?.let { parameters.setPictureSize(it.width, it.height) }
            parameters.previewFormat = ImageFormat.NV21
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera.parameters = parameters
            previewSize = sizePair.preview

            // NV21 uses 12 bits per pixel, so a 1280×720 frame needs 1280*720*12/8 = 1382400
            // bytes.
            val bufferSize = sizePair.preview.width * sizePair.preview.height *
                ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8
            // The camera only delivers frames into queued buffers, so with two, one can be filled
            // while the other is processed.
            repeat(2) { camera.addCallbackBuffer(ByteArray(bufferSize)) }
            processingThread = HandlerThread("CameraSource").apply { start() }
            processingHandler = Handler(processingThread!!.looper)
            camera.setPreviewCallbackWithBuffer { data, _ -> onPreviewFrame(data) }
            camera.setPreviewDisplay(surfaceHolder)
            camera.startPreview()

            // The overlay maps detections from the upright frame onto the screen.
            if (Utils.isPortraitMode(activity)) graphicOverlay.setImageSize(sizePair.preview.height, sizePair.preview.width)
            else graphicOverlay.setImageSize(sizePair.preview.width, sizePair.preview.height)
        } catch (e: Exception) {
            // On failure the camera and thread are freed and the camera field stays null, so a
            // later start can try again.
            camera.release()
            processingThread?.quitSafely()
            processingThread = null
            processingHandler = null
            throw e as? IOException ?: IOException("Could not start the camera", e)
        }
        // Stored only after setup succeeded, so a non-null camera means a running preview.
        this.camera = camera
    }

    /**
     * Stops the preview and frees the camera; start can open it again.
     */
    @Synchronized
    fun stop() {
        camera?.apply {
            // The callback is cleared first, so no frame reaches onPreviewFrame for a camera being
            // released.
            setPreviewCallbackWithBuffer(null)
            stopPreview()
            try {
                setPreviewDisplay(null)
            } catch (e: IOException) {
                Log.e(TAG, "Failed to clear the preview display", e)
            }
            release()
        }
        camera = null
        // quitSafely lets an already queued frame finish. Its returnBuffer then finds camera null
        // and adds nothing.
        processingThread?.quitSafely()
        processingThread = null
        processingHandler = null
    }

    fun release() {
        stop()
        // Frames are skipped after this until setFrameProcessor supplies a new processor.
        frameProcessor?.stop()
        frameProcessor = null
    }

    fun setFrameProcessor(processor: BarcodeProcessor) {
        frameProcessor?.stop()
        frameProcessor = processor
    }

    private fun onPreviewFrame(data: ByteArray) {
        val processor = frameProcessor
        val size = previewSize
        val handler = processingHandler
        // Example: a frame arriving while the previous one is still on the processing thread sees
        // isProcessing true, and its buffer goes straight back to the camera.
        if (processor == null || size == null || handler == null || isProcessing) {
            returnBuffer(data)
            return
        }
        isProcessing = true
        val frameRotation = rotation
        handler.post {
            try {
                processor.process(ByteBuffer.wrap(data), size.width, size.height, frameRotation)
            } finally {
                isProcessing = false
                returnBuffer(data)
            }
        }
    }

    @Synchronized
    private fun returnBuffer(data: ByteArray) {
        camera?.addCallbackBuffer(data)
    }

    companion object {
        private const val TAG = "CameraSource"
        private const val PREFERRED_PREVIEW_AREA = 1280 * 720
    }
}
