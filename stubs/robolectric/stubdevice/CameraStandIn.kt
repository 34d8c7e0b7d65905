// Stand-in for the device's camera (android.hardware.Camera) under Robolectric, whose own shadow
// has no camera and sends no frames: one back camera, mounted turned a quarter clockwise as on a
// phone, whose lens sees the picture in the image file (PNG or JPEG) that the system property
// stubdevice.camera.image names, upright and centred as a user holds the phone before it (read
// again when the setting or the file changes; with none, a plain grey wall). While the preview
// runs it hands the preview callback an NV21 frame of the preview size that the app set, every
// 100 ms, in the buffers that the app gives it (addCallbackBuffer), on the looper of the thread
// that opened it, as the camera service does.
package stubdevice

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import javax.imageio.ImageIO

@Suppress("DEPRECATION")
@Implements(Camera::class)
class CameraStandIn {

    @RealObject
    private lateinit var camera: Camera
    private var handler: Handler? = null
    private var parameters = DEFAULT_PARAMETERS
    private var callback: Camera.PreviewCallback? = null
    private val buffers = ArrayDeque<ByteArray>()
    private var previewing = false

    private val frame = object : Runnable {
        override fun run() {
            if (!previewing) return
            val size = preview()
            val buffer = synchronized(buffers) { buffers.firstOrNull { it.size >= size.first * size.second * 3 / 2 }?.also { buffers.remove(it) } }
            val target = callback
            if (buffer != null && target != null) {
                Scene.fill(buffer, size.first, size.second)
                target.onPreviewFrame(buffer, camera)
            }
            handler?.postDelayed(this, FRAME_MS)
        }
    }

    private fun preview(): Pair<Int, Int> {
        val size = parameters.split(";").first { it.startsWith("preview-size=") }.substringAfter("=").split("x")
        return size[0].toInt() to size[1].toInt()
    }

    @Implementation
    fun getParameters(): Camera.Parameters {
        val result = ReflectionHelpers.callStaticMethod<Camera.Parameters>(Camera::class.java, "getEmptyParameters")
        parameters.split(";").filter { it.contains("=") }.forEach { result.set(it.substringBefore("="), it.substringAfter("=")) }
        return result
    }

    @Implementation
    fun setParameters(parameters: Camera.Parameters) {
        this.parameters = parameters.flatten()
    }

    @Implementation
    fun setDisplayOrientation(degrees: Int) {}

    @Implementation
    fun setPreviewDisplay(holder: SurfaceHolder?) {}

    @Implementation
    fun setPreviewCallbackWithBuffer(callback: Camera.PreviewCallback?) {
        this.callback = callback
    }

    @Implementation
    fun addCallbackBuffer(buffer: ByteArray) {
        synchronized(buffers) { buffers.addLast(buffer) }
    }

    @Implementation
    fun startPreview() {
        if (previewing) return
        previewing = true
        handler?.postDelayed(frame, FRAME_MS)
    }

    @Implementation
    fun stopPreview() {
        previewing = false
        handler?.removeCallbacks(frame)
    }

    @Implementation
    fun release() {
        stopPreview()
        callback = null
        synchronized(buffers) { buffers.clear() }
    }

    /** What the lens sees, as the luminance of a frame; the colour planes are left neutral. */
    private object Scene {
        private var source: Pair<String, Long>? = null
        private var image: java.awt.image.BufferedImage? = null
        private var luminance: ByteArray? = null
        private var luminanceSize = 0 to 0

        @Synchronized
        fun fill(buffer: ByteArray, width: Int, height: Int) {
            val path = System.getProperty(IMAGE_SETTING)
            val now = path?.let { it to File(it).lastModified() }
            if (now != source) {
                source = now
                image = path?.let { ImageIO.read(File(it)) }
                luminance = null
            }
            if (luminance == null || luminanceSize != width to height) {
                luminance = luminance(width, height)
                luminanceSize = width to height
            }
            System.arraycopy(luminance!!, 0, buffer, 0, width * height)
            java.util.Arrays.fill(buffer, width * height, width * height * 3 / 2, 128.toByte())
        }

        /**
         * The sensor frame is the upright view turned a quarter anticlockwise: frame point (x, y) is
         * upright point (height - 1 - y, x) of an upright picture height wide and width tall. The
         * picture is scaled smoothly (bilinear), as a lens blurs an edge across its pixels; picking
         * the nearest pixel makes some modules of a QR code a pixel wider than others, which can
         * leave a clean code unreadable.
         */
        private fun luminance(width: Int, height: Int): ByteArray {
            val out = ByteArray(width * height) { GREY }
            val original = image ?: return out
            val uprightWidth = height
            val uprightHeight = width
            val scale = minOf(uprightWidth.toFloat() / original.width, uprightHeight.toFloat() / original.height)
            val picture = java.awt.image.BufferedImage(
                maxOf(1, (original.width * scale).toInt()), maxOf(1, (original.height * scale).toInt()),
                java.awt.image.BufferedImage.TYPE_INT_RGB
            )
            picture.createGraphics().apply {
                setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR)
                drawImage(original, 0, 0, picture.width, picture.height, null)
                dispose()
            }
            val left = (uprightWidth - picture.width) / 2
            val top = (uprightHeight - picture.height) / 2
            for (y in 0 until height) for (x in 0 until width) {
                val px = height - 1 - y - left
                val py = x - top
                if (px < 0 || py < 0 || px >= picture.width || py >= picture.height) continue
                val rgb = picture.getRGB(px, py)
                val luma = (299 * (rgb shr 16 and 0xff) + 587 * (rgb shr 8 and 0xff) + 114 * (rgb and 0xff)) / 1000
                out[y * width + x] = luma.toByte()
            }
            return out
        }
    }

    companion object {
        /** The system property that names the image file the camera sees. */
        const val IMAGE_SETTING = "stubdevice.camera.image"
        private const val FRAME_MS = 100L
        private const val GREY: Byte = 0x80.toByte()
        private const val DEFAULT_PARAMETERS = "preview-size=640x480;preview-size-values=1920x1080,1280x720,640x480;" +
            "picture-size=640x480;picture-size-values=1920x1080,1280x720,640x480;preview-format=yuv420sp;" +
            "preview-format-values=yuv420sp;focus-mode=auto;focus-mode-values=auto,continuous-picture"

        @JvmStatic
        @Implementation
        fun getNumberOfCameras(): Int = 1

        @JvmStatic
        @Implementation
        fun getCameraInfo(cameraId: Int, info: Camera.CameraInfo) {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK
            info.orientation = 90
        }

        @JvmStatic
        @Implementation
        fun open(cameraId: Int): Camera {
            val camera = Shadow.newInstanceOf(Camera::class.java)
            Shadow.extract<CameraStandIn>(camera).handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            return camera
        }

        @JvmStatic
        @Implementation
        fun open(): Camera = open(0)
    }
}
